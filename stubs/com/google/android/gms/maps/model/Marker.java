/*
 * Stand-in for the maps SDK's Marker (a map renderer's type, not served here): a marker added to
 * the map, with its options and whether its info window shows.
 */
package com.google.android.gms.maps.model;

public class Marker {

	private final MarkerOptions mOptions;
	private boolean mInfoWindowShown = false;

	public Marker(MarkerOptions options) {
		mOptions = options;
	}

	public void showInfoWindow() {
		mInfoWindowShown = true;
	}

	public boolean isInfoWindowShown() {
		return mInfoWindowShown;
	}

	public String getTitle() {
		return mOptions.getTitle();
	}

	public LatLng getPosition() {
		return mOptions.getPosition();
	}
}
