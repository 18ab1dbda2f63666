package com.garritor;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Asks the platform's fused location provider for one fix and hands it to LocationInfo.
 */
public class FusedLocationInfo implements LocationListener {

	private Context mContext = null;
	private LocationManager mLocationManager = null;

	public FusedLocationInfo(Context context) {
		mContext = context;
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Throws when the phone has no fused provider; LocationInfo.GetLocation then goes on with the
	 * GPS or network provider.
	 */
	public void FetchLocationInfo() {
		// A null Looper delivers the fix on the calling thread's looper, so the calling thread
		// must have one.
		mLocationManager.requestSingleUpdate(LocationManager.FUSED_PROVIDER, this, null);
	}

	public void CloseConnection() {
		// This stops a request that has not delivered yet; a single update ends by itself once it
		// delivers.
		mLocationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		// Accuracy is in metres, as Location gives it.
		LocationInfo.LocationUpdateCallBack(LocationInfo.METHOD_CUSTOM, mContext, location.getLatitude(), location.getLongitude(), location.getAccuracy());
	}
}
