/*
 * Watches phone-call state so that each finished call schedules a repeating alarm that starts
 * ServiceReadContactAndLocate, and fills in missing stored addresses at boot. Each broadcast
 * starts the background service. While call tracking is enabled, a broadcast also registers one
 * process-wide PhoneStateListener, and disabling tracking unregisters it. The listener turns
 * ringing, off-hook and idle reports into a call type and acts only when a non-idle call returns
 * to idle.
 */
package com.garritor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class CallInfo extends BroadcastReceiver {

	/**
	 * Static so it outlives the receiver instance, since a new instance can handle each broadcast;
	 * as an inner class it keeps using the mContext and call_state of the receiver that created
	 * it.
	 */
	private static MyPhoneStateListener PhoneListener = null;
	
	private Context mContext = null;
	int call_state = CallSMSSettings.CALL_TYPE_IDLE;
	Settings mSettings = new Settings();
		
	/**
	 * Traces: ringing then idle gives MISSED, then the alarm; ringing, off-hook, idle gives
	 * MISSED, INCOMING, then the alarm; off-hook from idle, then idle, gives OUTGOING, then the
	 * alarm.
	 */
	private class MyPhoneStateListener extends PhoneStateListener {
		
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {			
			if ((state == TelephonyManager.CALL_STATE_IDLE) && (call_state != CallSMSSettings.CALL_TYPE_IDLE)) {
				// Call Ended...set alarm...					
				AlarmManager mgr = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
				Intent i = new Intent(mContext, ServiceReadContactAndLocate.class);
				PendingIntent pi = PendingIntent.getService(mContext, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
				// First run 5 s after the call ends, then every ADDRESS_UPDATE_LIMIT*50000 ms
				// (about 16.7 minutes at 20); the matching PendingIntent makes this replace an
				// earlier alarm instead of adding a second one.
				mgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()+5000, Constants.ADDRESS_UPDATE_LIMIT*50000L, pi);
				// Resetting to idle keeps a later idle report from scheduling again.
				call_state = CallSMSSettings.CALL_TYPE_IDLE;
			} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
				if (call_state == CallSMSSettings.CALL_TYPE_IDLE)
					call_state = CallSMSSettings.CALL_TYPE_OUTGOING;
				else if (call_state == CallSMSSettings.CALL_TYPE_MISSED)
					call_state = CallSMSSettings.CALL_TYPE_INCOMING;
			} else if (state == TelephonyManager.CALL_STATE_RINGING) {
				call_state = CallSMSSettings.CALL_TYPE_MISSED;
			}
		}     
	};
			
	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		Bundle bundle = intent.getExtras();
		mSettings.Initialize(context);
		
		Call_SMS_Tracker.StartBackgroundService(context);
		
		if(intent.getAction().equalsIgnoreCase("android.intent.action.BOOT_COMPLETED")){
			// Boot time...fill in any missing addresses...
			LocalLatLonSettings locationSettings = new LocalLatLonSettings();
			locationSettings.Initialize(context);
			locationSettings.AddAddressIfMissing(context);
			locationSettings.SaveSettings();
			return;
		}
		
		// With call tracking off, the listener stops so that no ended call sets the alarm.
		if (!mSettings.getCallCheckEnabled()) {
			if (PhoneListener != null)
				((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).listen(PhoneListener, PhoneStateListener.LISTEN_NONE);
			PhoneListener = null;
			return;
		}

		if (bundle != null) {
			String state = bundle.getString(TelephonyManager.EXTRA_STATE);
			if (state == null)
				return;
			
			 
			// Registering once keeps a single listener, so each call end schedules the alarm once.
			if (PhoneListener == null) {
				TelephonyManager tmgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				PhoneListener = new MyPhoneStateListener();
				tmgr.listen(PhoneListener,PhoneStateListener.LISTEN_CALL_STATE);
			}
		}
	}
}
