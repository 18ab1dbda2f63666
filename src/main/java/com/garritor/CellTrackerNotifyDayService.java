package com.garritor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.sql.Date;

/**
 * Started by the daily alarm. All the work happens in onCreate, and the service then stops itself.
 */
public class CellTrackerNotifyDayService extends Service{

	public void onCreate() {
		super.onCreate();

		try {
			Settings mSettings = new Settings();
			mSettings.Initialize(this);
						
			LocalLatLonSettings locationSettings = new LocalLatLonSettings();
			locationSettings.Initialize(this.getApplicationContext());
			
			try {
				// A failure while filling in addresses is ignored, so the notification check still
				// runs.
				locationSettings.AddAddressIfMissing(this);
				locationSettings.SaveSettings();
			} catch (Exception ex) {
			}
			
			// Notifies only when the notify setting is on and today has more than one location
			// entry.
			if ( mSettings.getNotify() && ( locationSettings.GetNumItemsOnDate(System.currentTimeMillis(), this) > 1) ) {
				Intent intent = new Intent(this, Call_SMS_Tracker.class);
				intent.putExtra("origin", "1");
				intent.putExtra("date", new Date(System.currentTimeMillis()));
				NotificationManager mManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
				Notification notification = new Notification(R.drawable.icon, "Day's Track!", System.currentTimeMillis());
				// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent, so the date extra is
				// always today's.
				notification.setLatestEventInfo(this, "Cell Tracker", "Check out today's track!", PendingIntent.getActivity(getBaseContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				// Fixed id 0, so a new notification replaces the previous day's.
				mManager.notify(0, notification);
			}
		} catch (Exception ex) {
		}
		stopSelf();
	}
	
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public void onDestroy() {
		super.onDestroy();
	}
}
