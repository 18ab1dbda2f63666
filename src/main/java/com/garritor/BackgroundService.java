package com.garritor;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started from every screen and receiver. It registers the outgoing-SMS observer and schedules the
 * daily reminder, and keeps running so that the observer lives on.
 */
public class BackgroundService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();

		// onCreate runs once per service instance, so later starts do not register a second
		// observer.
		Call_SMS_Tracker.RegisterSMSListener(this);

		Settings settings = new Settings();
		settings.Initialize(this);
		Call_SMS_Tracker.SetNotifications(this, settings);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY makes the system restart the service after killing it, which runs onCreate
		// again and registers the observer anew.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
