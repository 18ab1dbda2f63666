/*
 * Stand-in for the maps SDK's MarkerOptions (a map renderer's type, not served here): where a
 * marker goes, its title and its image.
 */
package com.google.android.gms.maps.model;

public class MarkerOptions {

	private LatLng mPosition = null;
	private String mTitle = null;
	private BitmapDescriptor mIcon = null;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions title(String title) {
		mTitle = title;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public String getTitle() {
		return mTitle;
	}

	public BitmapDescriptor getIcon() {
		return mIcon;
	}
}
