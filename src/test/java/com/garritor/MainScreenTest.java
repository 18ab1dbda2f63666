/*
 * Robolectric tests for the launcher screen, Call_SMS_Tracker. They cover the terms dialog on
 * first run, the tracking switches, the buttons and delayed labels, the start of
 * BackgroundService, and the exit dialog. Settings are seeded or read back through
 * PhoneTest.settings(), so every check looks at stored state rather than widget state alone.
 * startRegistered saves the registered flag first so that the terms dialog stays away.
 */
package com.garritor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** Issue 3: the first run, the main screen and its exit dialog. */
public class MainScreenTest extends PhoneTest {

	private Call_SMS_Tracker start() {
		// setup() takes the activity through create, start and resume, as a launch would.
		return Robolectric.buildActivity(Call_SMS_Tracker.class).setup().get();
	}

	private Call_SMS_Tracker startRegistered() {
		Settings settings = settings();
		// Saved before the launch, because the terms dialog is decided while the screen opens.
		settings.setRegistered(true);
		settings.SaveSettings();
		return start();
	}

	@Test
	public void termsShowOnceAndOnlyAcceptRegisters() {
		Call_SMS_Tracker activity = start();
		assertEquals("Terms of Use for Call & SMS Tracker!", shadowOf(dialog()).getTitle());
		// The neutral button declines the terms: the screen closes and the user stays
		// unregistered.
		dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertTrue(activity.isFinishing());
		assertFalse(settings().getRegistered());

		activity = start();
		// The terms show again on the next launch, because declining saved nothing.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(settings().getRegistered());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.call_check_box).getVisibility());
		// The ad stays hidden because the exit count is still 0, below Constants.AD_LIMIT.
		assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());

		ShadowDialog.reset();
		start();
		assertNull(dialog());
	}

	@Test
	public void switchesSaveTrackingAndShowItAfterARestart() {
		Call_SMS_Tracker activity = startRegistered();
		// Each click flips a switch that starts unchecked. The listener reloads and saves the
		// settings at once, so the stored values change with no further step.
		activity.findViewById(R.id.call_check_box).performClick();
		activity.findViewById(R.id.sms_check_box).performClick();
		assertTrue(settings().getCallCheckEnabled());
		assertTrue(settings().getSMSCheckEnabled());
		activity.findViewById(R.id.call_check_box).performClick();
		assertFalse(settings().getCallCheckEnabled());

		activity = start();
		// A new launch reads the switches back from the saved settings.
		assertFalse(((CheckBox) activity.findViewById(R.id.call_check_box)).isChecked());
		assertTrue(((CheckBox) activity.findViewById(R.id.sms_check_box)).isChecked());
	}

	@Test
	public void buttonsOpenMapAndListAndLabelsShowAfter20Seconds() throws Exception {
		Call_SMS_Tracker activity = startRegistered();
		// Throws away the activity the screen starts by itself on launch, so the next reads see
		// only the button clicks.
		nextActivity();
		activity.findViewById(R.id.map_view_button).performClick();
		assertEquals(MapViewDemo.class.getName(), nextActivity().getComponent().getClassName());
		activity.findViewById(R.id.text_view_button).performClick();
		assertEquals(Splash.class.getName(), nextActivity().getComponent().getClassName());

		View label = activity.findViewById(R.id.ft_label1);
		assertEquals(View.GONE, label.getVisibility());
		// The labels appear after a delay measured in real time, so the test sleeps and runs the
		// main looper, giving up after 250 × 100 ms = 25 s.
		for (int i = 0; i < 250 && label.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(100);
			idle();
		}
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ft_label2).getVisibility());
		label.performClick();
		assertEquals(Uri.parse("market://details?id=com.others_cell_tracker"), nextActivity().getData());
	}

	@Test
	public void appAndPhoneStateStartTheServiceWhichObservesSmsAndSetsTheReminder() {
		Settings settings = settings();
		// The reminder time is saved before launch, so the service that the launch starts
		// schedules 20:30.
		settings.setNotificationTime(20, 30);
		settings.SaveSettings();
		start();
		assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// A phone-state broadcast must also start the service.
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(BackgroundService.class.getName(), started.getComponent().getClassName());

		// Creating the service runs its onCreate, which registers the SMS observer and sets the
		// daily reminder.
		Robolectric.buildService(BackgroundService.class, started).create();
		// Exactly one observer on the SMS store.
		assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(Uri.parse("content://sms")).size());
		ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(CellTrackerNotifyDayService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// The alarm repeats daily at the saved hour and minute, in local time.
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, at.get(Calendar.MINUTE));
	}

	@Test
	public void exitDialogOpensStoreLinksExitsAndCountsExits() {
		Call_SMS_Tracker activity = startRegistered();
		nextActivity();
		activity.onBackPressed();
		AlertDialog exit = dialog();
		// The exit dialog's custom views are found by their tags; each one opens its own page.
		exit.getWindow().getDecorView().findViewWithTag("wmi").performClick();
		assertEquals(Uri.parse("market://details?id=com.send_my_location_next"), nextActivity().getData());
		exit.getWindow().getDecorView().findViewWithTag("likeus").performClick();
		assertEquals(Uri.parse("https://pages.example/android-apps"), nextActivity().getData());
		// Opening the exit dialog counted one exit: DisplayView.GetAdCount(0) returns 1.
		assertEquals(1, settings().getAdCount());

		// The neutral button exits the app.
		exit.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertTrue(activity.isFinishing());

		start().onBackPressed();
		// Opening the exit dialog once more takes the count from 1 to 0, the wrap that GetAdCount
		// makes once the count passes Constants.AD_LIMIT.
		assertEquals(0, settings().getAdCount());
	}
}
