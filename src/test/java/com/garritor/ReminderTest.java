/*
 * Checks the evening reminder: the preferences screen opened from the main menu, the daily alarm
 * that its time button sets, and what CellTrackerNotifyDayService does when the alarm set by
 * BackgroundService fires. By default the reminder is on at 21:00. In each case shown, the service
 * stops itself. It posts a notification only when the reminder is on and at least two entries are
 * dated today. Tapping that notification leads through Call_SMS_Tracker and Splash to MapViewDemo,
 * showing today's date.
 */
package com.garritor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TimePicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;

/** Issue 6: the reminder's preferences, its alarm and its notification. */
public class ReminderTest extends PhoneTest {

	/**
	 * Clicks the settings menu item, then builds the preferences activity from the intent that
	 * click started.
	 */
	private Preferences_Activity openPreferences() {
		Call_SMS_Tracker main = Robolectric.buildActivity(Call_SMS_Tracker.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.settings);
		return Robolectric.buildActivity(Preferences_Activity.class, nextActivity()).setup().get();
	}

	private ScheduledAlarm alarm() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
	}

	/**
	 * The click opens a dialog holding the time picker. The button argument, positive or negative,
	 * decides whether the chosen time is kept.
	 */
	private void setTime(Button timeButton, int hour, int minute, int button) {
		timeButton.performClick();
		AlertDialog dialog = dialog();
		TimePicker picker = (TimePicker) dialog.findViewById(R.id.timepicker_evening);
		picker.setHour(hour);
		picker.setMinute(minute);
		dialog.getButton(button).performClick();
		idle();
	}

	/** The daily alarm that BackgroundService sets goes off. */
	private ServiceController<CellTrackerNotifyDayService> reminderAlarmFires() throws Exception {
		// BackgroundService is created so that its alarm is scheduled. The service that the alarm
		// starts must be the reminder service, which is then created from that intent.
		Robolectric.buildService(BackgroundService.class).create();
		alarm().operation.send();
		idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(CellTrackerNotifyDayService.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildService(CellTrackerNotifyDayService.class, started).create();
	}

	private int notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size();
	}

	@Test
	public void preferencesShowTheSavedChoiceAndTheSwitchEnablesTheTime() {
		Preferences_Activity preferences = openPreferences();
		CheckBox remind = (CheckBox) preferences.findViewById(R.id.notification_check_box);
		Button time = (Button) preferences.findViewById(R.id.notication_time_button);
		// Default state: the reminder is on and the time is 21:00.
		assertTrue(remind.isChecked());
		assertEquals("21:00", time.getText().toString());
		assertTrue(time.isEnabled());

		// Turning the switch off saves notify as false and disables the time button. Turning it
		// back on restores both.
		remind.performClick();
		assertFalse(settings().getNotify());
		assertFalse(time.isEnabled());
		remind.performClick();
		assertTrue(settings().getNotify());
		assertTrue(time.isEnabled());
	}

	@Test
	public void setTimeSavesItAndSetsTheDailyAlarmCancelChangesNothing() {
		Button time = (Button) openPreferences().findViewById(R.id.notication_time_button);
		// 7 and 5 show zero-padded as "07:05".
		setTime(time, 7, 5, DialogInterface.BUTTON_POSITIVE);
		assertEquals("07:05", time.getText().toString());
		assertEquals(7, settings().getEveningHourNotificationTime());
		assertEquals(5, settings().getEveningMinNotificationTime());

		ScheduledAlarm alarm = alarm();
		assertEquals(CellTrackerNotifyDayService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		// The trigger lies at most one day ahead. If 07:05 has already passed today, it falls
		// tomorrow.
		long fromNow = alarm.triggerAtTime - System.currentTimeMillis();
		assertTrue(fromNow > 0 && fromNow <= AlarmManager.INTERVAL_DAY);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(5, at.get(Calendar.MINUTE));

		// Cancel leaves both the shown text and the saved hour unchanged.
		setTime(time, 8, 30, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("07:05", time.getText().toString());
		assertEquals(7, settings().getEveningHourNotificationTime());
	}

	@Test
	public void reminderWithTwoEntriesTodayOpensTodaysTrack() throws Exception {
		// Two entries dated today with no address. The reminder is expected to fill in the first
		// one's address before it notifies.
		record(utils.getTime(), 51.5, -0.25, null, "Ann", "5551234", 2);
		record(utils.getTime(), 51.75, -0.75, null, "Bob", "5559999", 1);
		geocodesTo("1 Main St", "Springfield");

		ServiceController<CellTrackerNotifyDayService> service = reminderAlarmFires();
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertEquals("1 Main St, Springfield", history().GetAddressAtIndex(0));
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertEquals("Cell Tracker", shadowOf(notification).getContentTitle());
		assertEquals("Check out today's track!", shadowOf(notification).getContentText());

		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Call_SMS_Tracker.class.getName(), tap.getComponent().getClassName());
		// The tap intent carries origin "1", and the next two activities started follow from it.
		assertEquals("1", tap.getStringExtra("origin"));
		Robolectric.buildActivity(Call_SMS_Tracker.class, tap).setup();
		Intent list = nextActivity();
		assertEquals(Splash.class.getName(), list.getComponent().getClassName());
		Robolectric.buildActivity(Splash.class, list).setup();
		Intent map = nextActivity();
		assertEquals(MapViewDemo.class.getName(), map.getComponent().getClassName());
		assertTrue(map.getBooleanExtra("heading", false));
		assertTrue(LocalLatLonSettings.isSameDate(((java.util.Date) map.getSerializableExtra("date")).getTime(), utils.getTime()));
	}

	@Test
	public void noReminderWhenOffOrWithOneEntryToday() throws Exception {
		// One entry today and one on an old date: only one counts as today, so there is no
		// notification.
		record(utils.getTime(), 51.5, -0.25, "1 Main St, Springfield", "Ann", "5551234", 2);
		record("05-03-24-14:30:00", 51.75, -0.75, "2 High St, Shelbyville", "Bob", "5559999", 1);
		assertTrue(shadowOf(reminderAlarmFires().get()).isStoppedBySelf());
		assertEquals(0, notifications());

		// A third entry makes two today, but with notify off there is still no notification.
		record(utils.getTime(), 51.25, -0.5, "3 Low St, Springfield", "Cy", "5550000", 2);
		Settings settings = settings();
		settings.setNotify(false);
		settings.SaveSettings();
		reminderAlarmFires();
		assertEquals(0, notifications());
	}
}
