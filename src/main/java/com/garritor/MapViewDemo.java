/*
 * Shows stored call and SMS location records on a Google Map, one custom-drawn marker per record,
 * joined by a red path. onCreate reads pixel sizes, fills the date spinner and reads the launching
 * Intent. The Intent picks one of three modes: focus on one visit (mIsGreen), show one day
 * (mIsHeading), or show everything. DisplayItemsOnMap reloads the records, draws them with
 * createMarker and moves the camera, and it runs again each time a spinner date is picked. Back
 * presses, the ad timeout thread and the options menu handle leaving the screen, clearing data and
 * export.
 */
package com.garritor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.appbrain.AppBrain;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class MapViewDemo extends FragmentActivity implements AdapterView.OnItemSelectedListener {
	 private GoogleMap mMap;
	 AlertDialog mADSettings = null;
	 Context mContext = null;
	 Activity mActivity = null;
	// AlertDialog -  Questions
	   AlertDialog adExit = null;
	   /**
	    * The one visit to highlight, passed in the Intent: its time string, address and
	    * coordinates in decimal degrees.
	    */
	   String mGreenTime = null;
	   String mGreenAddress = null;
	   double mGreenLat = 0.0;
	   double mGreenLon = 0.0;
	   
	   /**
	    * The last filtered point and the running sums and count of the points drawn in date mode;
	    * their average centres the camera.
	    */
	   double mLastHeadingLat = 0.0;
	   double mLastHeadingLon = 0.0;
	   double mLastHeadingLatSum = 0.0;
	   double mLastHeadingLonSum = 0.0;
	   int mLatLonCount = 0;
	   
	   /**
	    * mIsGreen and mIsHeading choose the display mode. mShowApps turns true once at least one
	    * record is drawn, and onBackPressed reads it. mDate is the day being shown in date mode.
	    */
	   boolean mIsGreen = false;
	   boolean mShowApps = false;
	   boolean mIsHeading = false;
	   Date mDate = null;
	 
	 
	 /**
	  * Marker that matches the highlighted visit; its info window opens after drawing.
	  */
	 private Marker mDisplayMarker = null;
	 
	 LocalLatLonSettings locationSettings = new LocalLatLonSettings();
	 /**
	  * Record store read by DisplayItemsOnMap, createMarker and SetDatesInSpinner. Initialize
	  * reloads it before each use.
	  */
	 private LocalLatLonSettings locationDetails = new LocalLatLonSettings();
	  /**
	   * Parallel arrays of equal length: labels shown in the spinner, and the raw time strings
	   * used to match dates at the same index. Index 0 is "All".
	   */
	  private String[] array_spinner=null;
	  private String[] array_spinner_time=null;
	  
	  /**
	   * Pixel sizes from dimension resources. The start/end pairs are the left, top, right and
	   * bottom of the rectangles inside the marker bitmap.
	   */
	  private int font_size, marker_total_width, marker_total_height;
	  private int marker_pic_start_width, marker_pic_start_height, marker_pic_end_width, marker_pic_end_height;
	  private int marker_time_start_width, marker_time_start_height;
	  private int marker_call_start_width, marker_call_start_height, marker_call_end_width, marker_call_end_height;
	  /**
	   * Set on the UI thread by the delay thread started in onStart.
	   */
	  private boolean mTimedOut = false;
	  
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		 mContext = this;
		 mActivity = this;
		 mTimedOut = false;
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.map_view);
		 utils.AddAdView(this);
		
		 mIsHeading= false;
		 // The spinner is filled before the map so that SetSpinnerSelectDate can find the passed
		 // date. ReadFromResource must run before setUpMapIfNeeded, because markers are drawn with
		 // these sizes.
		 SetDatesInSpinner();
		 ReadFromResource();
		 
		 // Get data from Intent (Activity)
		 Bundle extras = getIntent().getExtras(); 
		 if(extras !=null)
		 {
			 // A missing "heading" key reads as false, so such an Intent is treated as a single
			 // visit to highlight.
			 mIsHeading = extras.getBoolean("heading");
			 if(mIsHeading == false)
			 {
				 mIsGreen = true;
				 mGreenTime = extras.getString("time");
			 

				 mGreenAddress = extras.getString("address");
				 // Coordinates arrive as integer micro-degrees, for example "12971598" / 1000000 =
				 // 12.971598. The value must parse as an int, or a NumberFormatException ends
				 // onCreate.
				 mGreenLat = (double)Integer.parseInt( extras.getString("latitude"))/1000000;
				 mGreenLon = (double)Integer.parseInt( extras.getString("longitude"))/1000000;
			 }
			 else
			 {
				 mIsGreen = false;
				 mIsHeading= true;
				 // The date-mode sums restart at zero so that the average uses only this day's
				 // points.
				 mDate = (Date) extras.get("date");
				 mLastHeadingLatSum = 0.0;
			   	 mLastHeadingLonSum = 0.0;
			   	 mLatLonCount = 0;
			 }
		 }
		 else
		 {
			 mIsGreen = false;
		 }
		 // Reading from the map
		 mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapview)).getMap();
		 // If the map is still null, this shows a toast and finishes the activity. Otherwise it
		 // draws all records at once.
		 setUpMapIfNeeded();
		 // Selecting the passed date makes the spinner listener redraw with the date filter and
		 // reset the sums.
		 if(mIsHeading == true)
			 SetSpinnerSelectDate(mDate); // set the current date in the spinner
	 }
	 
	 /**
	  * Converts each dimension resource to whole pixels for the current screen density. The sizes
	  * are read once and reused for every marker.
	  */
	 public void ReadFromResource()
	 {
		 font_size = getResources().getDimensionPixelSize(R.dimen.font_size);
		 
		// Total icon size 
		 marker_total_width = getResources().getDimensionPixelSize(R.dimen.marker_total_width);
		 marker_total_height = getResources().getDimensionPixelSize(R.dimen.marker_total_height);
		 
		 // Picture, image or name icon inside the marker template
		 marker_pic_start_width = getResources().getDimensionPixelSize(R.dimen.marker_pic_start_width);
		 marker_pic_start_height = getResources().getDimensionPixelSize(R.dimen.marker_pic_start_height);
		 marker_pic_end_width = getResources().getDimensionPixelSize(R.dimen.marker_pic_end_width);
		 marker_pic_end_height = getResources().getDimensionPixelSize(R.dimen.marker_pic_end_height);
		 
		 // start time start width/height in the marker template  
		 marker_time_start_width = getResources().getDimensionPixelSize(R.dimen.marker_time_start_width);
		 marker_time_start_height = getResources().getDimensionPixelSize(R.dimen.marker_time_start_height);
		 
		 // Start and end bitmap coordinates of the call icon overlay
		 marker_call_start_width = getResources().getDimensionPixelSize(R.dimen.marker_call_start_width);
		 marker_call_start_height = getResources().getDimensionPixelSize(R.dimen.marker_call_start_height);
		 marker_call_end_width = getResources().getDimensionPixelSize(R.dimen.marker_call_end_width);
		 marker_call_end_height = getResources().getDimensionPixelSize(R.dimen.marker_call_end_height);
	 }

	private void setUpMapIfNeeded() {
	        // Do a null check to confirm that we have not already instantiated the map.
	        if (mMap == null) {
	            mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapview))
	                    .getMap();
	        }
	        // Check if we were successful in obtaining the map.
	        if (mMap == null) {
	            Toast.makeText(mContext, "Google Map not available on your device. Can't display map!", 
	            Toast.LENGTH_LONG).show();
	            // Every later step dereferences mMap, so the activity ends rather than continuing
	            // without a map.
	            finish();
	        }
	        else
    	    {  
            	    DisplayItemsOnMap(false);      
            	    mMap.setTrafficEnabled(true);       
    	    }
	}
	
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
		
	/**
	 * Reloads the records, clears old markers and lines, and adds a marker and path point for each
	 * record that passes the date filter. After that it moves the camera by mode, or asks for
	 * location settings when there are no records. FromSpinner is not read.
	 */
	private void DisplayItemsOnMap(boolean FromSpinner)
	{
		   PolylineOptions lines = new PolylineOptions();
		 
		 LatLng latlng;
		 double cur_latitude = 0, cur_longitude = 0;
		 
		  locationDetails.Initialize(this);
		  // Add markers for each location.
		  	mMap.clear();
		  	
		  	int numItems = locationDetails.GetNumItems();
		  	if(numItems != 0)
		  	{
		  		for(int i=0;i < numItems; i++)
		  		{
		  			mShowApps = true;
		  			Double lat = 0.0;
		  			Double lon =0.0;
		  			String time = null;
		  			String[] fields;
		  			
		  			String loc =  locationDetails.GetInfoAtIndex(i);
		  			if(loc != null)
		  			{
		  				// Each record is "time,lat,lon". With only one or two fields, the missing
		  				// coordinates stay 0.0.
		  				fields = loc.split(",");
		  				switch(fields.length)
		  				{
		  				case 1:
		  				case 2:
		  				case 3:	if(fields.length >= 3)
		  							if(fields[2] != null)
		  								lon =  Double.parseDouble(fields[2]);	
		  						if(fields.length >= 2)
		  							if(fields[1] != null)
		  								lat =  Double.parseDouble(fields[1]);
		  						if(fields.length >= 1)
		  							if(fields[0] != null)
		  							{
		  								time = fields[0];
		  							}
		  					break;
		  			
		  				}
		  				
		  				// In date mode only records on mDate are drawn. In the other modes every
		  				// parsed record is drawn.
		  				if((mIsHeading != true) || (mIsHeading == true && isSameDate(mDate, time) == true))
		  				{
		  					MarkerOptions marker = createMarker(i,time);
                			latlng = new LatLng(lat, lon);
                			marker.position(latlng);            
			  		
                			lines.add(latlng);
                			
                			Marker tempMarker = mMap.addMarker(marker);
                			
                			// Coordinates are compared at six decimal places by truncating
                			// micro-degrees to long. The time must also match exactly for the
                			// marker to count as the highlighted visit.
                			if((mIsGreen == true) && ((long)(lat*1000000) == ((long)(mGreenLat*1000000))) &&
                				((long)(lon*1000000) == ((long)(mGreenLon*1000000))) &&
                				(time.compareTo(mGreenTime) == 0))
                			{
                				mDisplayMarker = tempMarker;
                			}
		  				
                			// Only the last stored record sets cur_latitude and cur_longitude, and
                			// only if it passed the filter. The later camera move uses them in
                			// "All" mode.
                			if(i == numItems-1)
			  				{
			  			  		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latlng, 16);
			  			  		mMap.animateCamera(cameraUpdate);
			  			  	
			  			  		cur_latitude = lat;
			  			  		cur_longitude = lon;
			  				}
                		    	
                			if(mIsHeading == true)
                			{
                				mLastHeadingLat = lat;
                				mLastHeadingLon = lon;
                				mLastHeadingLatSum = (mLastHeadingLatSum + mLastHeadingLat);
                				mLastHeadingLonSum = (mLastHeadingLonSum + mLastHeadingLon);
                				mLatLonCount++;
                			}
		  				}				          
		  			}   		  		
		  		}  		  		
		  	}
		  	
		  	// Add the lines/ path of the visited geo-locations.
		  	if(numItems != 0)
		  	{
		  		// A polyline needs at least two points. A single drawn record gets only its
		  		// marker.
		  		if(lines.getPoints().size() > 1)
		  		{
		  			lines.width(5);
		  			lines.color(Color.RED);
		  			mMap.addPolyline(lines);
		  		}
		  	
		  	
		  		CameraUpdate cameraUpdate = null;
		  		
		  		if(mIsGreen == true)
		  		{
		  			LatLng cenlatlng = new LatLng(mGreenLat, mGreenLon);
		  			
		  			cameraUpdate = CameraUpdateFactory.newLatLngZoom(cenlatlng, 17);
		  			// This second animation, with a 1 ms duration, replaces the zoom-16 move to
		  			// the last record. Each mode gets its own centre: highlighted visit at zoom
		  			// 17, day average at zoom 13, last record at zoom 17.
		  			mMap.animateCamera(cameraUpdate, 1, null);
		  			if(mDisplayMarker != null)
		  			{
                				mDisplayMarker.showInfoWindow();
		  			}	
		  		}
		  		else if(mIsHeading == true)
		  		{
		  			// mLatLonCount counts only the records that matched mDate.
		  			LatLng cenlatlng = new LatLng(mLastHeadingLatSum/mLatLonCount, mLastHeadingLonSum/mLatLonCount);
		  			cameraUpdate = CameraUpdateFactory.newLatLngZoom(cenlatlng, 13);
		  			mMap.animateCamera(cameraUpdate, 1, null);
		  		}
		  		else
		  		{
		  			cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(cur_latitude, cur_longitude), 17);
		  			mMap.animateCamera(cameraUpdate, 1, null);
		  		}
		  		
		  		Toast.makeText(this, "Tap on the icons to know the time of visit!", Toast.LENGTH_SHORT).show();
		  	}
		  	
		  	if(numItems == 0)
		  	{
		  		// With no records, a non-cancelable dialog appears only when neither the GPS nor
		  		// the network provider is enabled. Both of its buttons finish the activity.
		  		if(isLocationSettingsEnabled(this)==false)
		  		{
		  			mADSettings = new AlertDialog.Builder(this)
                		.setTitle("Change Location settings?")
                		.setMessage("\nLocation info could not be fectched. Please enable Settings->Location>'Use Wireless Networks' for this app to read location info of the device.\n")
                		.setPositiveButton("Go to Settings", new DialogInterface.OnClickListener() {
                			@Override
                			public void onClick(DialogInterface dialog, int which) {
                				mADSettings.dismiss();
                				Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                				startActivity(gpsOptionsIntent);
                				finish();
                			}
                		})
                		.setNeutralButton("Not now", new DialogInterface.OnClickListener() {
            				@Override
            				public void onClick(DialogInterface dialog, int which) {
            					mADSettings.dismiss();
                				finish();
            				}
            			})
                		.setCancelable(false)
                		.show();
		  		}
		  		else
		  		{
		  			Toast.makeText(this, "Call and Location details not available yet. View again after a while!", Toast.LENGTH_SHORT).show();
		  		}
		  		
		  	}
	}
	
	@Override  
    protected void onStart() 
    {  
	    // AppBrain is initialised here before onBackPressed may show its interstitial.
	    super.onStart();
		try
		{
			AppBrain.initApp(this);
			// Mark the timeout once 6.5 seconds have passed
			new Thread(new Runnable() {
				  public void run() {
					  try 
					  {
						  Thread.sleep(6500);
				          // The flag is set through runOnUiThread, so onBackPressed, which also
				          // runs on the UI thread, sees the change. Each onStart starts a new
				          // delay thread.
				          runOnUiThread(new Runnable() 
				          {
				        	  @Override
				        	  public void run()
				        	  {
				        		  try
				        		  {
				        			  mTimedOut = true;
				        		  }catch(Exception e){}			
				              }
				          });
					  }
					  catch (Exception e) {}
				  }
				 }).start();
		}catch(Exception e){}
    }
	
	@Override
	public void onBackPressed()
   	{ 
		// After the timeout, Back just closes. Before it, Back counts views without an ad. When
		// the stored count exceeds VIEW_WITHOUT_AD, it shows an interstitial and resets the count.
		if(mShowApps == true && mTimedOut == true)
		{
			try
			{
				finish();
			}catch(Exception e)
			{
				finish();
			}
			mShowApps = false;
			mTimedOut = false;
		}
		else if(mShowApps == true)
		{
			// The count of views without an ad is stored in Settings, so it carries over between
			// visits to this screen. SaveSettings persists both the cleared and the incremented
			// value.
			Settings settings = new Settings();
			settings.Initialize(this);
			if(settings.getViewWithoutAd() > Constants.VIEW_WITHOUT_AD)
			{
				AppBrain.getAds().showInterstitial(this);
				settings.clearViewWithoutAd();
			}
			else
				settings.incrementViewWithoutAd();
			settings.SaveSettings();
			finish();
		}
		else
			finish();
   	}
	
	/**
	 * Builds a marker from the record at index. The title describes the call or SMS and its time.
	 * The icon is drawn in layers on a bitmap: template, then photo or name, then call-type icon,
	 * then time. Later layers cover earlier ones.
	 */
	private MarkerOptions createMarker(int index, String time)
    {
		MarkerOptions marker = new MarkerOptions();
		// Uses the stored number unless a name is stored for the same index.
		String name = locationDetails.GetNumberAtIndex(index);
		if(locationDetails.GetNameAtIndex(index)!= null)
			name = locationDetails.GetNameAtIndex(index);
		
		// Any call type not matched below keeps the incoming-call icon and the "called you at"
		// title.
		int incoming_outgoing_call = R.drawable.ic_call_log_header_incoming_call;
		
		int call_type =  locationDetails.GetCallTypeAtIndex(index);
		String title = name + " called you at ";
		if(call_type == CallSMSSettings.CALL_TYPE_MISSED)
		{
		 title = "You missed a call from "+ name + " at ";
		 incoming_outgoing_call = R.drawable.ic_call_log_header_missed_call;
		}
		else if(call_type == CallSMSSettings.CALL_TYPE_OUTGOING)
		{
		 title = "You called "+ name + " at ";
		 incoming_outgoing_call = R.drawable.ic_call_log_header_outgoing_call;
		}
		else if(call_type == CallSMSSettings.CALL_TYPE_REJECTED)
		{
		 title = "You rejected a call from "+ name + " at ";
		 incoming_outgoing_call = R.drawable.reject;
		}
		else if(call_type == CallSMSSettings.SMS_TYPE_INCOMING)
		{
		 title = "You got SMS from "+ name + " at ";
		 incoming_outgoing_call = R.drawable.incoming_sms;
		}
		else if(call_type == CallSMSSettings.SMS_TYPE_OUTGOING)
		{
		 title = "You sent SMS to "+ name + " at ";
		 incoming_outgoing_call = R.drawable.outgoing_sms;
		}
		
		// The Marker title
		marker.title(title + ItemBO.ConvertToShortTime(time, true));
		 
		// First initialize the URI with the pic
		String fileUri = locationDetails.GetPicURIAtIndex(index);
		Bitmap bitmap = null;
		// Skips URIs that are null or contain the text "null". If loading the image fails, bitmap
		// stays null and the name is drawn instead.
		if((fileUri != null) && (fileUri.contains("null") != true))
	    {
		 // URI to the photo image associated with the contact
		 Uri profilePhotoUri = Uri.parse(fileUri);
		 try 
		 {
		 	bitmap = MediaStore.Images.Media.getBitmap(
                getContentResolver(), profilePhotoUri);
		 } 
		 catch (Exception e) 
		 {
		 }
	    }
		
		// Blank ARGB canvas the size of the whole marker. The pole picture is scaled to fill it.
		Bitmap template =Bitmap.createBitmap(marker_total_width, marker_total_height, Bitmap.Config.ARGB_8888);
		Bitmap marker_icon = Bitmap.createBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.polepic));
		
		Bitmap call_icon = Bitmap.createBitmap(BitmapFactory.decodeResource(getResources(),incoming_outgoing_call));
		Bitmap bitmap_contact = null;
		
		if(bitmap != null)
			bitmap_contact = Bitmap.createBitmap(bitmap);	
		
		Canvas c = new Canvas(template);
		Paint toPaint = new Paint();
		toPaint.setAlpha(255);
		// A null source rect draws the whole bitmap scaled into the destination rect.
		c.drawBitmap(marker_icon, null, new Rect(0,0,marker_total_width, marker_total_height),toPaint);
		
		if(bitmap_contact != null)
		{
			c.drawBitmap(bitmap_contact, null, new Rect(marker_pic_start_width, marker_pic_start_height, marker_pic_end_width, marker_pic_end_height),toPaint);
		}
		else
		{
			String name_to_write = name;
			// Set the size and color of the paint object
			Paint paint = new Paint();
			paint.setColor(Color.BLACK);
			int font_set = font_size;
			if(name != null)
			{
				// Font size depends on name length. More than 13 chars: the first 11 chars plus
				// "..." at 4 px smaller; for example, a 15-char name keeps 11 chars. 10 to 13
				// chars: 2 px smaller. 7 to 9 chars: unchanged. 4 to 6 chars: 2 px larger. Under 4
				// chars: 4 px larger.
				if(name.length() > 13)
				{
					name_to_write = name.substring(0,11)+"...";
					font_set = font_set-4;
				}
				else if(name.length() > 9)
				{
					font_set = font_set-2;
				}
				else if(name.length() < 7 && name.length() >= 4)
				{
					font_set = font_set+2;
				}
				else if(name.length() < 4)
				{
					font_set = font_set+4;
				}
			}		
			paint.setTextSize(font_set);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setColor(Color.WHITE);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			// With center alignment, x is the middle of the text. y is the baseline, placed at
			// half the marker height.
			c.drawText(name_to_write, (marker_total_width/2),(marker_total_height/2),paint);
		}
		
		// Drawn after the photo or name so the call-type badge stays on top.
		c.drawBitmap(call_icon, null, new Rect(marker_call_start_width, marker_call_start_height, marker_call_end_width, marker_call_end_height),toPaint);
		
		Paint ptext = new Paint();
		ptext.setColor(Color.WHITE);
		ptext.setAlpha(255);
		ptext.setTypeface(Typeface.DEFAULT_BOLD);
		ptext.setTextSize(14);
		// The time text uses a fixed 14 px size, not the resource font size. It is drawn last so
		// nothing covers it.
		c.drawText(ItemBO.ConvertToOnlyTime(time), marker_time_start_width, marker_time_start_height, ptext);
		  
		marker.icon(BitmapDescriptorFactory.fromBitmap(template));
		return marker;
        
    }
	
	/**
	 * Fills the spinner with "All" followed by one label per date, scanning from the last record
	 * to the first. It keeps labels and raw time strings in parallel arrays and redraws the map
	 * when a row is picked.
	 */
	private void SetDatesInSpinner()
	{
		Spinner spinner = (Spinner) findViewById(R.id.layers_spinner);
		String curDate = null;
		// At most MAX_HISTORY spinner entries, "All" included. Extra dates are dropped.
		String[] array_spinner_loc=new String[Constants.MAX_HISTORY];
		String[] array_spinner_time_loc=new String[Constants.MAX_HISTORY];
		
		for(int i=0; i<Constants.MAX_HISTORY; i++)
		{
			array_spinner_loc[i] = null;
			array_spinner_time_loc[i] = null;
		}
		locationDetails.Initialize(this);
		int j = 0; 
		array_spinner_loc[j] = "All";
		array_spinner_time_loc[j] = "All";
		j++;
		// Add one spinner entry for each distinct date, newest first.
		int numItems = locationDetails.GetNumItems();
		if(numItems != 0)
	  	{
			for(int i=numItems-1;i >=0;i--)
	  		{
	  			String time = null;
	  			String loc =  locationDetails.GetInfoAtIndex(i);
	  			String[] fields;
	  			
	  			if(loc != null)
	  			{  				
	  				fields = loc.split(",");		  			
		  			switch(fields.length)
		  			{
		  			case 1:
		  			case 2:
		  			case 3:
		  			case 4:	if(fields.length >= 1)
	  							if(fields[0] != null)
	  							{	
	  								time = fields[0];
	  							}
	  						break;
		  			}
		  				
		  			// Compares only with the date of the previous entry added. A run of records on
		  			// the same day therefore adds one row.
		  			if((curDate == null) || (isSameDateString(curDate, time) == false))
		  			{
		  				curDate = time;
		  				array_spinner_loc[j] = ItemBO.ConvertToString(curDate);
		  				array_spinner_time_loc[j] =  time;
		  				j++;
		  				if(j >= Constants.MAX_HISTORY)
		  					break;
		  			}
	  			}
	  		}
	  	}
		 
		// Copies the filled part into arrays of exact size, so the adapter shows no null rows.
		array_spinner = new String[j];
	    array_spinner_time = new String[j];
	    
		for(int i=0; i<j; i++)
		{
			array_spinner[i] = array_spinner_loc[i];
			array_spinner_time[i] = array_spinner_time_loc[i];
		}
		
		 ArrayAdapter<CharSequence> adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, array_spinner);
	     adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	     spinner.setAdapter(adapter);
	     spinner.setSelection(0);
	     
	     spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Row 0 ("All") only turns the date filter off. Every other row sets mDate from
				// the stored time string.
				if(id == 0)
					mIsHeading = false;
				else
				{
					mIsGreen = false;
					mIsHeading = true;
					// Times begin with "dd-MM-yy". For example, "05-03-14" becomes the date string
					// "03/05/2014" for Date's month/day/year parser. id is the row id, which for
					// this ArrayAdapter equals the position. Row 0 is "All".
					String[] str = array_spinner_time[(int)id].split("-");
					String year = "20"+str[2];
					String month = str[1];
					String day = str[0];
					mDate = new Date(month+"/"+day+"/"+year);
					// DisplayItemsOnMap adds to these sums without clearing them, so they are
					// reset before each redraw.
					mLastHeadingLatSum = 0.0;
				   	mLastHeadingLonSum = 0.0;
				   	mLatLonCount = 0;
				}
				DisplayItemsOnMap(true);
			}
	     });  
	}
	
	/**
	 * Starts at 1 to skip "All". If several rows match, the last matching one is selected. If none
	 * match, the selection stays at 0.
	 */
	private void SetSpinnerSelectDate(Date date)
	{
		for(int i=1; i< array_spinner_time.length; i++)
		{
			if(isSameDate(date, array_spinner_time[i]) == true)
			{
				Spinner spinner = (Spinner) findViewById(R.id.layers_spinner);
				spinner.setSelection(i);
			}
		}
	}
	
	/**
	 * Returns true only when both strings are non-null and their first three dash-separated parts
	 * are equal as integers. For example, "5-3-14" equals "05-03-14". Each part must parse as an
	 * int.
	 */
	public static boolean isSameDateString(String old_time, String forward_time) { 
	    boolean result = true; 
	    if((old_time != null) && (forward_time != null))
	    {
	    	String[] old_date = old_time.split("-");
	    	String[]  new_date = forward_time.split("-"); 
	        if(Integer.parseInt(old_date[0])!=Integer.parseInt(new_date[0]) || Integer.parseInt(old_date[1])!=Integer.parseInt(new_date[1]) || Integer.parseInt(old_date[2])!=Integer.parseInt(new_date[2])) 
	        { 
	                result = false; 
	        } 
	    	}
	    else
	    	result = false;
	    return result; 
	} 
	
/**
 * Checks a Date against a "dd-MM-yy..." string. Calendar months start at 0, so 1 is added. The
 * two-digit year gets "20" in front. For example, 5 March 2014 against "05-03-14" gives day 5 = 5,
 * month 2+1 = 3, year 2014 = 2014, so the result is true. A null on either side gives false.
 */
public static boolean isSameDate(Date date, String forward_time) { 
	    
    Calendar old = Calendar.getInstance(); 
    boolean result = true; 
    if((date != null) && (forward_time != null))
    {
    	old.setTime(date); 
    	String[]  newdate = forward_time.split("-"); 
    	String year = "20"+newdate[2];
        if(old.get(Calendar.DATE)!=Integer.parseInt(newdate[0]) || (old.get(Calendar.MONTH) + 1)!=Integer.parseInt(newdate[1]) || old.get(Calendar.YEAR)!=Integer.parseInt(year)) 
        { 
                result = false; 
        } 
    }
    else
    	result = false;
    return result; 
}
	
	public static boolean isLocationSettingsEnabled(Context context)
	{
		boolean gps_network = false;
        boolean gps_enabled = false;
        boolean network_enabled = false;
        
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try{

        // getProviders(true) returns only enabled providers. Any exception is swallowed, which
        // leaves both flags false and makes the method return false.
        List<String> providers = lm.getProviders(true);
        Iterator<String> it = providers.iterator();
        while(it.hasNext())
        {
        	String provider = it.next();
        	if(provider.equals(LocationManager.GPS_PROVIDER))
        	{
        		gps_enabled=lm.isProviderEnabled(provider);
            } 
        	else if(provider.equals(LocationManager.NETWORK_PROVIDER))
        	{
        		network_enabled=lm.isProviderEnabled(provider);
        	}
        }
        }catch(Exception ex){}
        // True when at least one of GPS or network location is enabled.
        if(gps_enabled==false && network_enabled==false)
        {
                gps_network = false;
        }
        else
        {
        	gps_network = true;
        }
        
        return gps_network;
	 }
	
	@Override
	   public boolean onCreateOptionsMenu(Menu menu) 
	   {
		   // All four items are in group 1, and onPrepareOptionsMenu shows that group.
		   menu.add(1, R.id.settings, 0, "Preferences").setIcon(android.R.drawable.ic_menu_preferences);
		   menu.add(1, R.id.help, 0, "Help").setIcon(android.R.drawable.ic_menu_help);
		   menu.add(1, R.id.clear, 0, "Clear Data").setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		   menu.add(1, R.id.export, 0, "Export").setIcon(android.R.drawable.ic_menu_share);
		   return true;   
	   }
	   
	   @Override
	   public boolean onPrepareOptionsMenu(Menu menu) 
	   {
		   menu.setGroupVisible(1, true);
		           
		   return true;
	   }
		
		/** {@inheritDoc} */
	   @Override
	   public boolean onOptionsItemSelected(MenuItem item) 
	   {
		   switch (item.getItemId())
		   {
		      case R.id.settings:
		    	  // Opens preferences and then returns false, so the item still counts as not
		    	  // handled.
		    	  Intent myIntent = new Intent(this, Preferences_Activity.class);
		    	  startActivity(myIntent);
		    	  return false;
		    	  
		      case R.id.help:
		           new AlertDialog.Builder(this)
		           .setTitle("Help!")
		           .setMessage("The 'Call & SMS Tracker' app tracks your location when a call is made or received or when an SMS is sent or received. The app fetches locaton info only when a SMS is sent or received or when a call is made or received. The app works even when the GPS is switched off and hence the impact on battery is minimal. The location visited are displayed on Google Map inside the app itself. No information is sent from the app to anywhere outside the app and hence the information is safe.\n\nIf you have any issues or grieviences about the app please drop us a mail at support@tracker.example. We will be happy to hear from you!\n\nThank you!\n")
		           .setNeutralButton("OK",new DialogInterface.OnClickListener() {
			    	    public void onClick(DialogInterface dialog, int whichButton)
			    	    {
			    	    	dialog.dismiss();
			    	    }
			    	})
			    	.setPositiveButton("E-Mail",new DialogInterface.OnClickListener() 
			    	{
			    	    public void onClick(DialogInterface dialog, int whichButton) 
			    	    { 
			    	    	dialog.dismiss();
			    	    	// ACTION_SEND with text/plain goes through a chooser, so the user
			    	    	// picks the mail app.
			    	    	final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			    	    	emailIntent.setType("text/plain");
			    	    	emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@tracker.example" });
			    	    	emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Call & SMS Tracker Help!!");
			    	    	startActivity(Intent.createChooser(emailIntent, "Send mail..."));	    	    	
			    	    } 
			    	})
			    	.show();
			    	return true;
			    	
		     case R.id.clear:
		           new AlertDialog.Builder(this)
		           .setTitle("Clear all location data?")
		           .setMessage("If you choose \"clear\", all the location details collected till now by this application will be erased. If you have enabled reading location info for call or SMS, the application will continue to read location info.")
		           .setPositiveButton("Clear",new DialogInterface.OnClickListener() 
		           {
		        	    public void onClick(DialogInterface dialog, int whichButton) 
		        	    { 
		        	    	dialog.dismiss();
		        	    	LocalLatLonSettings ll = new LocalLatLonSettings();
		        	    	ll.Initialize(mContext);
		        	    	// Clears the stored records. SaveSettings persists the empty store,
		        	    	// and the activity closes because its map would be out of date.
		        	    	ll.ClearData();
		        	    	ll.SaveSettings();
		        	    	finish();
		        	    } 
		           })
		            .setNegativeButton("Cancel",new DialogInterface.OnClickListener()
		            {
			    	    public void onClick(DialogInterface dialog, int whichButton)
			    	    {
			    	    	dialog.dismiss();
			    	    }
			    	})
			    	.show();
		           return true;
		           
		      case R.id.export:
		    	  LocalLatLonSettings ll = new LocalLatLonSettings();
		    	  ll.Initialize(this);
		    	  // Export opens only when at least one record is stored. Otherwise a dialog
		    	  // explains why nothing can be exported.
		    	  if(ll.GetNumItems() == 0)
		    	  {
		    		  new AlertDialog.Builder(this)
		    		    	.setTitle("No data to export!")
		    		    	.setMessage("No location info is collected. Check if you have enabled location settings or any Call is made or received or an SMS is sent or received.")
		    		    	.setIcon(android.R.drawable.ic_dialog_alert)
		    		    	.setPositiveButton("OK", new DialogInterface.OnClickListener()
		    		    	{
		    		    	    public void onClick(DialogInterface dialog, int whichButton) 
		    		    	    { 
		    		    	    	dialog.dismiss();
		    		    	    } 
		    		    	})
		    		    	.show();
		    		  
		    	  }
		    	  else
		    	  {
		    		  Intent export_act = new Intent(this, ExportActivity.class);
			    	  startActivity(export_act);
		    	  }
		    	  return true;
		      
		      default:
		          // Unknown item ids return false so the superclass or the fragments can still
		          // handle them.
		          return false;
		   }
	   }
}
