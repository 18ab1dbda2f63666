/*
 * Collects one location fix after a call or SMS event and writes it into the stored call and SMS
 * log. GetLocation resets shared static state, starts the fused provider helper where the platform
 * allows it, and then registers a listener on the GPS provider, or on the network provider when
 * GPS is not enabled. Each listener unregisters itself on its first fix and passes the coordinates
 * to LocationUpdateCallBack, which records them in the public cur fields, reverse-geocodes an
 * address and starts a background thread. That thread stamps the location onto pending call and
 * SMS entries, clears those entries and saves both stores, while mThreadStarted keeps further
 * fixes from starting another thread meanwhile.
 */
package com.garritor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import java.util.List;
import java.util.Locale;

public class LocationInfo {

	//Method by which location is fetched
	public static final int METHOD_GPS_PROVIDER = 1;
	/**
	 * Values stored in curMethod; the _MUL variants mark fixes from continuous update requests,
	 * used below API 9 where requestSingleUpdate does not exist.
	 */
	public static final int METHOD_NETWORK_PROVIDER = 2;
	public static final int METHOD_CUSTOM = 3;
	public static final int METHOD_GPS_PROVIDER_MUL = 4;
	public static final int METHOD_NETWORK_PROVIDER_MUL = 5;

	/**
	 * Shared across calls; each GetLocation call overwrites these, so only the most recent
	 * request's context, manager, listener and fused helper are held.
	 */
	private static Context mContext = null;
	private static LocationManager mLocationManager = null;
	private static LocationListener mLocationListener = null;
	private static FusedLocationInfo mFusedLocationInfo = null;
	
	/**
	 * Last recorded fix, written by LocationUpdateCallBack; latitude and longitude are kept as
	 * float, so the double coordinates lose some precision.
	 */
	public static Context curContext = null;
	public static float curLatitude = 0;
	public static float curLongitude = 0;
	public static int curMethod = 0;
	public static String curAddress = null;
	public static String curCountryCode = null;
	public static float curAccuracy = 50000;
	
	//The variable to see if a thread is already started or not
	public static boolean mThreadStarted = false;

	/**
	 * Starts a location request and returns at once; the fix arrives later through a listener
	 * callback. Clearing mThreadStarted here lets the next fix start a logging thread even if the
	 * flag was left set earlier. Every provider step swallows its exceptions, so missing
	 * permissions or providers end quietly with no fix.
	 */
	public static void GetLocation(Context context) {
		mContext = context;
		mThreadStarted = false;
		//Need to reset the accuracy for getting the new location detail
		curAccuracy = 50000;

		//If android version is >=2.3 then use fused location provider API
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			try {
				// Kept in mFusedLocationInfo so the logging thread can close its connection later;
				// a failure here is ignored and the platform providers below still run.
				mFusedLocationInfo = new FusedLocationInfo(context);
				mFusedLocationInfo.FetchLocationInfo();
			}
			catch (Exception e) {}
		}
		
		//Try to get location info
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean isGPSEnabled = false;
		boolean isNetworkEnabled = false;
		try
		{
			// Only currently enabled providers are listed; both flags stay false if the list lacks
			// them or the query throws, and then no platform request is made.
			List<String> availProviders = locationManager.getProviders(true);
			
			for(String provider : availProviders)
			{
				if (provider.equals(LocationManager.GPS_PROVIDER))
				{
					isGPSEnabled = locationManager.isProviderEnabled(provider);
				}
				else if (provider.equals(LocationManager.NETWORK_PROVIDER))
				{
					isNetworkEnabled = locationManager.isProviderEnabled(provider);
				}
			}
		}
		catch (Exception ex)
		{
		}
		
		// GPS is preferred: the network provider is asked only when GPS is not enabled, so at most
		// one platform request is made per call.
		if (isGPSEnabled)
		{
			// API 9 and later use a one-shot request; older versions register for continuous
			// updates that the listener cancels after its first fix.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			{
				try {
					GetLocationInfoFromGPSManager(locationManager);
				} catch (Exception e) {
				}
			}
			else
			{
				try {
					GetLocationInfoFromGPSManagerMultiple(locationManager);
				}
				catch (Exception e){
				}
			}
		}
		else if (isNetworkEnabled)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			{
				try {
					GetLocationInfoFromLocationManager(locationManager);
				} catch (Exception e) {
				}
			}
			else
			{
				try {
					GetLocationInfoFromLocationManagerMultiple(locationManager);
				}
				catch (Exception e){
				}
			}
		}
		
	}
	
	//Returns true if location info is available
	public static boolean IsLocationInfoAvailable(Context context) {
		mContext = context;
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean isEnabled = false;
		boolean isGPSEnabled = false;
		boolean isNetworkEnabled = false;

		// Unlike GetLocation, exceptions from the provider queries here are not caught and reach
		// the caller.
		List<String> availProviders = locationManager.getProviders(true);
		
		for(String provider : availProviders)
		{
			if (provider.equals(LocationManager.GPS_PROVIDER))
			{
				isGPSEnabled = locationManager.isProviderEnabled(provider);
			}
			else if (provider.equals(LocationManager.NETWORK_PROVIDER))
			{
				isNetworkEnabled = locationManager.isProviderEnabled(provider);
			}
		}
		
		if (isGPSEnabled || isNetworkEnabled)
		{
			isEnabled = true;
		}
		else
		{
			isEnabled = false;
		}
		
		return isEnabled;
	}
	
	//Gets the location info from location manager
	@SuppressLint("NewApi" )
	private static void GetLocationInfoFromLocationManager(LocationManager locationManager) {
		// Stored statically so the anonymous listener can unregister itself through it.
		mLocationManager = locationManager;
		
		mLocationListener = new LocationListener() {

			@Override
			public void onLocationChanged(Location location) {
				// Called when a new location is found by the network location provider.
				try {
					// Unregisters itself before recording; the static listener may already be a
					// newer request's.
					mLocationManager.removeUpdates(this);
				}
				catch (Exception e) {}
	
				// Reported as a network fix; the Location's double coordinates are boxed into
				// LocationUpdateCallBack's Double parameters.
				LocationUpdateCallBack(LocationInfo.METHOD_NETWORK_PROVIDER, mContext, location.getLatitude(), location.getLongitude(), location.getAccuracy());
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {}

			@Override
			public void onProviderEnabled(String provider) {}

			@Override
			public void onProviderDisabled(String provider) {}
		    };
	    
		// A null Looper delivers the callback on the calling thread's looper, so the caller's
		// thread needs one.
		locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, mLocationListener, null);
	    
	}
		

	//Gets the location info from GPS manager
	@SuppressLint("NewApi" )
	private static void GetLocationInfoFromGPSManager(LocationManager locationManager) {
		mLocationManager = locationManager;
		
		mLocationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
			  // Called when a new location is found by the GPS provider.
				try {
					mLocationManager.removeUpdates(this);
				}
				catch (Exception e) {}
	
				LocationUpdateCallBack(LocationInfo.METHOD_GPS_PROVIDER, mContext, location.getLatitude(), location.getLongitude(), location.getAccuracy());
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {}
			
			@Override
			public void onProviderEnabled(String provider) {}

			@SuppressLint("NewApi" )
			@Override
			public void onProviderDisabled(String provider) {}
		};
	    	    
	    locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, mLocationListener, null);
	    
	}
	
	//Gets the location info from from location manager -> For android firmware < 2.3
	private static void GetLocationInfoFromLocationManagerMultiple(LocationManager locationManager) {
		mLocationManager = locationManager;
		
		mLocationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
			  // Called when a new location is found by the network location provider.
				try {
					mLocationManager.removeUpdates(this);
    			}
				catch (Exception e) {}

				LocationUpdateCallBack(LocationInfo.METHOD_NETWORK_PROVIDER_MUL, mContext, location.getLatitude(), location.getLongitude(), location.getAccuracy());
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {}

			@Override
			public void onProviderEnabled(String provider) {}

			@Override
			public void onProviderDisabled(String provider) {}
		    };
	    
		// Zero minimum time and distance ask for every update; because the listener removes itself
		// after the first, this acts like a single request.
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener, null);
	}
	
	//Gets the location info from GPS manager -> for android firmware < 2.3
	private static void GetLocationInfoFromGPSManagerMultiple(LocationManager locationManager) {
		mLocationManager = locationManager;
		
		mLocationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				try {
					mLocationManager.removeUpdates(this);
    			}
				catch (Exception e) {}

				LocationUpdateCallBack(LocationInfo.METHOD_GPS_PROVIDER_MUL, mContext, location.getLatitude(), location.getLongitude(), location.getAccuracy());
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {}
			
			@Override
			public void onProviderEnabled(String provider) {}

			@Override
			public void onProviderDisabled(String provider) {}
		};
	    	    
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener, null);
	}

	//The first address line, then the locality when the address has one
	public static String AddressText(Address address) {
		return address.getAddressLine(0) + (address.getLocality() != null ? ", " + address.getLocality() : "");
	}

	//Is called when location data is fetched either using fused api or using other method
	//This function is called.
	public static void LocationUpdateCallBack(int locMethod, Context context, Double latitude, Double longitude, float accuracy)
	{
		// The shared fields are overwritten first so the thread started below reads this fix;
		// curCountryCode keeps its previous value when geocoding yields no address.
		curContext = context;
		curLatitude = latitude.floatValue();
		curLongitude = longitude.floatValue();	
		curMethod = locMethod;
		curAddress = null;
		try
		{
			// Asks for at most one address and runs on the caller's thread; any failure, such as
			// no geocoder backend or no network, leaves curAddress null.
			Geocoder gc = new Geocoder(context, Locale.getDefault());
		    List <Address> addresses = gc.getFromLocation(latitude, longitude,1);
		    if (addresses != null)
		    {
		    	if (addresses.size() > 0)
		    	{
		    		Address address = addresses.get(0);
		    		curAddress = AddressText(address);
		    		curCountryCode = address.getCountryCode();
		    	}
		    }
		}catch(Exception e){
		}

		// Only one logging thread runs at a time; later fixes still update the cur fields, and a
		// running thread uses whatever values they hold when it appends.
		if (!mThreadStarted) {
    		//enable the flag so that subsequent call to location async
    		//does not start a new thread again
			mThreadStarted = true;
					new Thread( new Runnable(){
            		public void run(){

						LocalLatLonSettings locationSettings = new LocalLatLonSettings();
			    		locationSettings.Initialize(mContext);
			            // When stored locations already exist, the thread waits 10 seconds before
			            // logging, so any fix arriving in that window replaces the cur fields it
			            // will use.
			            if (locationSettings.GetNumItems() != 0) {
		    				try {
								Thread.sleep(10000);
							} catch (Exception e) {}
		    			}
			            
			    		try {
			            	// Initialized again after the possible wait so the store is read fresh
			            	// before entries are appended.
			            	locationSettings.Initialize(mContext);

			            	//Get the call & SMS info and fill location detail into the details
			            	CallSMSSettings callSMSsettings = new CallSMSSettings();
			            	callSMSsettings.Initialize(mContext);
			            	// Walks pending call and SMS entries from last to first; each within
			            	// the accepted interval gets one record keyed
			            	// "time,latitude,longitude", for example time T at 12.5, 77.25 gives
			            	// "T,12.5,77.25".
			            	for (int i = (callSMSsettings.GetNumItems() - 1); i >= 0; i--)
			            	{
			            		if (utils.WithinAcceptedInterval(callSMSsettings.GetTime(i)))
			            			locationSettings.AppendLocationDetails(callSMSsettings.GetTime(i) + "," + Double.toString(curLatitude) + "," + Double.toString(curLongitude), 
						            							   curAddress, 
						            							   callSMSsettings.GetName(i),
						            							   callSMSsettings.GetNumber(i),
						            							   callSMSsettings.GetCallType(i),
						            							   callSMSsettings.GetPicURI(i));
			            	}
			            	// All pending entries are cleared whether logged or not, so each call
			            	// or SMS is matched to at most one fix.
			            	callSMSsettings.ClearCallDetails();
			            	callSMSsettings.SaveSettings();

			            	locationSettings.SaveSettings();
			            	
			              	// Cleared only on success; after an exception the flag stays set until
			              	// the next GetLocation call resets it.
			              	mThreadStarted = false;
		                }
			    		catch (Exception e)
			    		{
			    			if (e != null)
			    				e.printStackTrace();
			    		}
		            	
		            	try {
		            		 // The fused helper is closed once the logging attempt ends, whether
		            		 // or not it succeeded.
		            		 if (mFusedLocationInfo != null)
		            		 {
		            			 mFusedLocationInfo.CloseConnection();
		            		 }
		            		 
		            		 mFusedLocationInfo = null;
		            	}
		            	catch (Exception ex) {
		            		if (ex != null)
		            			ex.printStackTrace();
		            		
		            	}
		            			            	
            			}
            	    	}).start();
    		}		
	}
}
