/*
 * Stand-in for the maps SDK's GoogleMap (a map renderer, not served here). Nothing is drawn, but
 * the map keeps what was added to it (the markers with their options, the polylines, the last
 * camera target and zoom) so that a run can read what the map would show; clear() empties it.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	/** Told when a camera move is done; with nothing to animate, that is at once. */
	public interface CancelableCallback {
		void onFinish();
	}

	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private final List<PolylineOptions> mPolylines = new ArrayList<PolylineOptions>();
	private CameraUpdate mCamera = null;

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		mMarkers.add(marker);
		return marker;
	}

	public void addPolyline(PolylineOptions options) {
		mPolylines.add(options);
	}

	public void clear() {
		mMarkers.clear();
		mPolylines.clear();
	}

	/**
	 * The camera update is kept at once; the real map moves the camera over time.
	 */
	public void animateCamera(CameraUpdate update) {
		mCamera = update;
	}

	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		mCamera = update;
		if (callback != null)
			callback.onFinish();
	}

	/** Traffic is a layer of the renderer; nothing here draws it. */
	public void setTrafficEnabled(boolean enabled) {
	}

	public List<Marker> getMarkers() {
		return mMarkers;
	}

	public List<PolylineOptions> getPolylines() {
		return mPolylines;
	}

	/** The last camera move, or null before the first. */
	public CameraUpdate getCamera() {
		return mCamera;
	}
}
