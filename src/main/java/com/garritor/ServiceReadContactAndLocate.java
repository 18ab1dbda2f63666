package com.garritor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * One-shot service that records the most recent call log entry, requests a location, cancels its
 * own alarm and stops.
 */
public class ServiceReadContactAndLocate extends Service {

	private Context mContext = null;

	@Override
	public IBinder onBind(Intent arg0){
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		
		try {
			Contact_utils.GetLastCallDetails(mContext);
			
        	CallSMSSettings callSMSsettings = new CallSMSSettings();
        	callSMSsettings.Initialize(mContext);
        	
        	int type = 0;
        	long timeInMS = 0;
        	// Unparseable type or time fall back to 0 while the entry is still recorded.
        	try {
        		type = Integer.parseInt(Contact_utils.Type);
        		timeInMS = Long.parseLong(Contact_utils.TimeInMS);
        	}
        	catch (Exception ex) {}
        	
        	String picURI = null;
        	if (Contact_utils.PicURI != null)
        		picURI = Contact_utils.PicURI.toString();
        	
        	callSMSsettings.AddCallDetails(Contact_utils.Number, Contact_utils.Name, utils.getTime(timeInMS), type, picURI);
        	callSMSsettings.SaveSettings();
        	
        	LocationInfo.GetLocation(mContext);
		}
		catch (Exception ex) {}	
		
		try {
			//Call is done and a alarm has been configured to read the contact number. So need to stop that alarm
			// Get the alarm manager service
			AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		
			// Create an Intent that starts this service
			Intent updateServiceIntent = new Intent(ServiceReadContactAndLocate.this,ServiceReadContactAndLocate.class);
					
			// Create a PendingIntent that holds the service intent
			PendingIntent pendingUpdateIntent = PendingIntent.getService(ServiceReadContactAndLocate.this, 0, updateServiceIntent, 0);
	
			alarmManager.cancel(pendingUpdateIntent);
			
	
		}
		catch (Exception ex)
		{
		}
		
		// Stops as soon as the work is queued; the location callback runs independently of this
		// service.
		stopSelf();		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
