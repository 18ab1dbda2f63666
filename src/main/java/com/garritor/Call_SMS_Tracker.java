/*
 * Runs the main screen. On first launch it shows a terms dialog and builds the DisplayView only
 * after Accept; otherwise it builds the view at once and schedules two delayed display updates.
 * Every launch starts BackgroundService, and a launch that carries origin "1" and a date, as the
 * day notification sends, is forwarded to Splash. Static helpers let other components start that
 * service, register one shared SMS content observer and schedule the daily notification alarm. The
 * options menu, the back-key dialog and the tagged button handlers lead to help, preferences, data
 * clearing, export, the map and list views, and store pages.
 */
package com.garritor;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.appbrain.AppBrain;

import java.sql.Date;
import java.util.Calendar;

public class Call_SMS_Tracker extends Activity {
		
	/**
	 * Loaded in onCreate and reloaded in onBackPressed, so the ad count is worked out from the
	 * latest stored values.
	 */
	Settings mSettings = new Settings();
	private DisplayView mDisplay = null;
	/**
	 * Static so that at most one observer is registered per process; see RegisterSMSListener.
	 */
	public static SMSListener customSMSListener = null;
	/**
	 * Reset on every onCreate; this class never sets it to true.
	 */
	public static boolean AppRateDialogDisplayed = false;
	
	private Activity mActivity = null;
	private AlertDialog adExit = null;
	private Context mContext = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		mContext = this;
        
		AppRateDialogDisplayed = false;
				
		mSettings.Initialize(this);
		
		AppBrain.init(this);
				
		mActivity.setContentView(R.layout.mainview);
		utils.AddAdView(mActivity);
		
		// Until the terms are accepted, no DisplayView exists and CheckForAdView is not scheduled.
		if (!mSettings.getRegistered()){
			adExit = new AlertDialog.Builder(this)
			.setTitle("Terms of Use for Call & SMS Tracker!")
			.setView(LayoutInflater.from(this).inflate(R.layout.terms_of_use, null))
			.setPositiveButton("Accept", new OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					adExit.dismiss();
					
					// Saving the accepted state before the view is built makes later launches skip
					// the dialog.
					mSettings.setRegistered(true);
					mSettings.SaveSettings();
					
					// The layout is set again so the display is built on a fresh content view once
					// the dialog closes.
					mActivity.setContentView(R.layout.mainview);
					utils.AddAdView(mActivity);
					mDisplay = new DisplayView(mActivity);
					mDisplay.ProcessDisplay(mActivity, mSettings);
				}
			})
			.setNeutralButton("Decline", new OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					adExit.dismiss();
					// Registration stays false, so the terms dialog returns on the next launch.
					finish();
				}
			})
			.setCancelable(false)
			.show();
		}else{			
			mDisplay = new DisplayView(this);
			mDisplay.ProcessDisplay(this, mSettings);
			CheckForAdView();
		}
		
		// Runs whether or not the terms have been accepted yet.
		StartBackgroundService(this);
				
		String res = getIntent().getStringExtra("origin");
		// Origin "1" is set by the day notification; its date extra is passed on to Splash
		// unchanged.
		if (res != null) {
			if(res.equalsIgnoreCase("1")){
				Date date = (Date) getIntent().getExtras().get("date");

			    Intent listActivity = new Intent(getBaseContext(), Splash.class);
			    listActivity.putExtra("origin", "1");
			    listActivity.putExtra("date", date);
			    startActivity(listActivity);
			}
		}
	}
	
	/**
	 * Works off the UI thread: it waits 10 s, runs the ad check on the UI thread, waits another 10
	 * s, then calls MakeFTTextsVisible there. Each UI step swallows its exceptions, so a null
	 * mDisplay or a closed activity is ignored; an interrupt skips the steps left.
	 */
	public void CheckForAdView() {
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(10000);
					mActivity.runOnUiThread(new Runnable() {
						public void run() {
							try {
								mDisplay.CheckForAdView(mSettings);
							} catch (Exception ex) {
							}
						}
					});
					Thread.sleep(10000);
					mActivity.runOnUiThread(new Runnable() {
						public void run() {
							try {
								mDisplay.MakeFTTextsVisible();
							} catch (Exception ex) {
							}
						}
					});
				} catch (Exception ex) {
				}
			}
		} ).start();
	}
	
	/**
	 * Called from each CallInfo broadcast and each onCreate; starting a service that is already
	 * running only delivers another start command to it.
	 */
	public static void StartBackgroundService(Context context) {
		context.startService(new Intent(context, BackgroundService.class));
	}
	
	public static void RegisterSMSListener(Context context) {
		
		if (customSMSListener == null) {
			ContentResolver contentResolver = context.getContentResolver();
			customSMSListener = new SMSListener(new Handler(), context);
			contentResolver.registerContentObserver(Uri.parse("content://sms"), true, customSMSListener);
		}
	}
	
	public static void SetNotifications(Context context, Settings settings) {
		
		// Request code 0 with no flags gives the same PendingIntent on each call, so setRepeating
		// replaces the earlier alarm rather than adding another.
		Intent intent = new Intent(context, CellTrackerNotifyDayService.class);
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);
		
		// Targets today at the configured hour and minute: with 21:30 set, a call at 22:00 moves
		// the first alarm to tomorrow at 21:30, while a call at 20:00 keeps today; the alarm then
		// repeats daily.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, settings.getEveningHourNotificationTime());
		calendar.set(Calendar.MINUTE, settings.getEveningMinNotificationTime());
		calendar.set(Calendar.SECOND, 0);
		
		/* Check if time has passed in the current day...then we will send notification on the next day...*/
		if (System.currentTimeMillis() > calendar.getTimeInMillis())
			calendar.setTimeInMillis(calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY);
		// RTC_WAKEUP follows wall-clock time and wakes the device so the service runs at the set
		// time.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
		
	}
		
	@Override
	public void onBackPressed() {
		// Reloaded so the new ad count builds on the latest stored value, not the one read in
		// onCreate.
		mSettings.Initialize(this);
		int adCount = mSettings.getAdCount();
		adCount = DisplayView.GetAdCount(adCount);
		mSettings.setAdCount(adCount);
		mSettings.SaveSettings();
		
		View textEntryView = LayoutInflater.from(this).inflate(R.layout.all_apps, null);
		utils.AddAdView(textEntryView, this);
		
		// Without a call to super, Back never closes the activity directly; in either branch only
		// the dialog's Exit button calls finish.
		if (!mSettings.getAppRated()) {
			adExit = new AlertDialog.Builder(Call_SMS_Tracker.this)
			.setView(textEntryView)
			.setPositiveButton("Cancel", new OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.setNeutralButton("Exit", new OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					adExit.dismiss();					
					finish();	
				}
			})
			.setCancelable(false)
			.show();
		} else {
			adExit = new AlertDialog.Builder(Call_SMS_Tracker.this)
			.setView(textEntryView)
			.setPositiveButton("Cancel", new OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.setNeutralButton("Exit", new OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					adExit.dismiss();
					finish();
				}
			})
			.setCancelable(false)
			.show();
		} 
	}

	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Before API 5 the platform never calls onBackPressed, so the back key is routed to it
		// here; a repeat count of 0 keeps a held key from opening several dialogs.
		if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.DONUT)) {
	    	if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
	    		
	    		onBackPressed();
	    	}
		}
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
				
		// All items share group 1, which onPrepareOptionsMenu makes visible each time the menu
		// opens.
		menu.add(1, R.id.help, 0, "Help").setIcon(android.R.drawable.ic_menu_help);
		menu.add(1, R.id.settings, 0, "Preferences").setIcon(android.R.drawable.ic_menu_preferences);		
		menu.add(1, R.id.clear, 0, "Clear Data").setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		menu.add(1, R.id.export, 0, "Export").setIcon(android.R.drawable.ic_menu_share);
				
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		menu.setGroupVisible(1, true); 
		return true;
	}
	
	   @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
		   boolean processed = false;
		   
	        switch (item.getItemId()) {
	            case R.id.help:
	            	processed = true;
	            	new AlertDialog.Builder(this)
	 				.setTitle("Help!")
	 				.setMessage("The 'Call & SMS Tracker' app tracks your location when a call is made or received or when an SMS is sent or received. The app fetches locaton info only when a SMS is sent or received or when a call is made or received. The app works even when the GPS is switched off and hence the impact on battery is minimal. The location visited are displayed on Google Map inside the app itself. No information is sent from the app to anywhere outside the app and hence the information is safe.\n\nIf you have any issues or grieviences about the app please drop us a mail at support@apps.example. We will be happy to hear from you!\n\nThank you!\n")
	 				.setNeutralButton("OK", new OnClickListener(){
	 					public void onClick(DialogInterface dialog, int which) {
	 						dialog.dismiss();
	 					}
	 				})
	 				.setPositiveButton("E-Mail", new OnClickListener(){
	 					public void onClick(DialogInterface dialog, int which) {
	 						dialog.dismiss();
	 						// SEND with text/plain, shown through a chooser, lets the user pick
	 						// any mail app; EXTRA_EMAIL takes an array of addresses.
	 						Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	 						emailIntent.setType("text/plain");
	 						emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@apps.example"});
	 						emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT , "Call & SMS Tracker Help!!");
							startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	 					}
	 				})
	 				.show();
    	            break;
	            case R.id.settings:
	            	Intent intent = new Intent(this, Preferences_Activity.class);
	    	        this.startActivity(intent);
	     	       	break;
	            case R.id.clear:
	            	processed = true;
					new AlertDialog.Builder(this)
					.setTitle("Clear all location data?")
					.setMessage("If you choose \"clear\", all the location details collected till now by this application will be erased. If you have enabled reading location info for call or SMS, the application will continue to read location info.")
					.setPositiveButton("Clear", new OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Loads, clears and saves the location store, then closes this screen.
							LocalLatLonSettings locationSettings = new LocalLatLonSettings();
							locationSettings.Initialize(mContext);
							locationSettings.ClearData();
							locationSettings.SaveSettings();
						
							finish();
						}
					})
					.setNegativeButton("Cancel", new OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.show();
                    break;

	            case R.id.export:
		            	processed = true;
		            	/* First check if we have anything to export or not...*/
		            	LocalLatLonSettings ll = new LocalLatLonSettings();
		            	ll.Initialize(this);
		            	// Checking the stored count first keeps ExportActivity from opening with
		            	// nothing to export.
		            	if (ll.GetNumItems() == 0) {
		            		/* No data to export!!*/
	            			new AlertDialog.Builder(this)
	            			.setTitle("No data to export!")
	            			.setMessage("No location info is collected. Check if you have enabled location settings or any Call is made or received or an SMS is sent or received.")
	            			.setIcon(android.R.drawable.ic_dialog_alert)
	                		.setPositiveButton("OK", new OnClickListener() { 
	                			public void onClick(DialogInterface dialog, int which) { 
	                				dialog.dismiss();
	                			}
	                		})
	                		.show();
		            	} else {		            		
		            		Intent export_intent = new Intent(this, ExportActivity.class);
		            		startActivity(export_intent);
		            	}
		            	break;
	                          
	            default:
	            	break;
	        }
	        return processed;
	    }
	   
	    /**
	     * Called from the layout; the view's tag picks the map, the list or a store page, and a
	     * tag that matches none does nothing.
	     */
	    public void buttonClick(View v){
	    	
	    	if(v.getTag().equals("viewinmap")){
	    	 	Intent intent = new Intent(this, MapViewDemo.class);
	        	startActivity(intent);
	    	}
	    	else if(v.getTag().equals("viewaslist")){
	    		Intent intent = new Intent(this, Splash.class);
	    	 	startActivity(intent);
	    	}
	    	else if(v.getTag().equals("friendstrackerclicked")){
	    		Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.others_cell_tracker"));
	    		startActivity(goToMarket);
	    	}
	    }
	    
	    /**
	     * Maps a view tag to a store or web URL; an unmatched tag leaves url null, so nothing is
	     * started.
	     */
	    public void downloadUrl(View v){
	    	String url = null;
    		
	    	if(v.getTag().equals("likeus"))
	    		url = "https://pages.example/android-apps";
	    	else if(v.getTag().equals("wmi"))
	    		url = "market://details?id=com.send_my_location_next";
	    	else if(v.getTag().equals("soh"))
    			url = "market://details?id=com.soh";
	    	else if(v.getTag().equals("cnh"))
    			url = "market://details?id=com.smart_apps_era.calvin_hobbes";
	    	else if(v.getTag().equals("worldfamous"))
    			url = "market://details?id=com.smart_apps_era.world_famous_quotes";
	    	else if(v.getTag().equals("tt"))
	    		url = "market://details?id=com.apps.thief_tracker";
	    	else if(v.getTag().equals("hmhd"))
	    		url = "market://details?id=com.apps.hindimovieshd"; 
	    	else if(v.getTag().equals("omchant"))
	    		url = "market://details?id=com.song_om_mantra_adv"; 
	    	else if(v.getTag().equals("remotecontrol"))
	    		url = "market://details?id=com.trackmyphone_pro";
	    	else if(v.getTag().equals("antitheft"))
	    		url = "market://details?id=com.apps_era.anti_theft_alarm";
	    	else if(v.getTag().equals("streetlens"))
	    		url = "market://details?id=com.trackyapps.street_lens"; 
	    	else if(v.getTag().equals("remotecelltracker"))
	    		url = "market://details?id=com.apps.rct"; 
	    	else if(v.getTag().equals("mobilelocator"))
	    		url = "market://details?id=com.mobile_locator_simple"; 
	    	else if(v.getTag().equals("scareyourfriends"))
	    		url = "market://details?id=com.apps.scare_your_friends_video";
	    	else if(v.getTag().equals("foodplacesnearme"))
	    		url = "market://details?id=com.trackyapps.food_places_near_me"; 
	    	else if(v.getTag().equals("spyvideo"))
	    		url = "market://details?id=com.app.spyvideo"; 
	    	else if(v.getTag().equals("friendstracker"))
	    		url = "market://details?id=com.others_cell_tracker"; 
	    	else if(v.getTag().equals("virtualflute"))
	    		url = "market://details?id=com.virtual_flute"; 
	    	else if(v.getTag().equals("ct"))
	    		url = "market://details?id=com.local_cell_tracker"; 
	    	else if(v.getTag().equals("bomberdroid"))
	    		url = "market://details?id=com.bomberdroidgame"; 
	    	else if(v.getTag().equals("mobiletracker"))
	    		url = "market://details?id=com.gcm_celltracker"; 
	    	else if(v.getTag().equals("gcmcallsmstracker"))
	    		url = "market://details?id=com.gcm_call_sms_tracker"; 
		    
		    if(url != null){
		    	Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(goToMarket);
		    }
	    }
}
