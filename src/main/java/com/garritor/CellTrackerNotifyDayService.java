/*
 * Started by the daily alarm from SetNotifications, it does all its work in onCreate and then
 * stops itself. It first fills missing addresses in the stored location data. Then, if
 * notifications are on and today has more than one location record, it posts a notification that
 * reopens Call_SMS_Tracker with origin "1" and today's date.
 */
package com.garritor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.sql.Date;

public class CellTrackerNotifyDayService extends Service{

	public void onCreate() {
		super.onCreate();

		try {
			Settings mSettings = new Settings();
			mSettings.Initialize(this);
						
			LocalLatLonSettings locationSettings = new LocalLatLonSettings();
			locationSettings.Initialize(this.getApplicationContext());
			
			// A failure while adding addresses is swallowed here, so the notification check still
			// runs.
			try {
				locationSettings.AddAddressIfMissing(this);
				locationSettings.SaveSettings();
			} catch (Exception ex) {
			}
			
			if ( mSettings.getNotify() && ( locationSettings.GetNumItemsOnDate(System.currentTimeMillis(), this) > 1) ) {
				Intent intent = new Intent(this, Call_SMS_Tracker.class);
				intent.putExtra("origin", "1");
				intent.putExtra("date", new Date(System.currentTimeMillis()));
				NotificationManager mManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
				// FLAG_CANCEL_CURRENT drops any older PendingIntent, so the date extra is always
				// the current one; id 0 in notify replaces an earlier day's notification.
				Notification notification = new Notification.Builder(this)
						.setSmallIcon(R.drawable.icon)
						.setTicker("Day's Track!")
						.setWhen(System.currentTimeMillis())
						.setContentTitle("Cell Tracker")
						.setContentText("Check out today's track!")
						.setContentIntent(PendingIntent.getActivity(getBaseContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT))
						.build();
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				mManager.notify(0, notification);
			}
		} catch (Exception ex) {
		}
		// Reached even when the code above throws, since the outer catch takes every exception.
		stopSelf();
	}
	
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public void onDestroy() {
		super.onDestroy();
	}
}
