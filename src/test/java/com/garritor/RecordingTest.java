/*
 * Drives the app with the events a phone would send: a phone-state broadcast with a call, an
 * incoming SMS, a change to the sms content, and boot. It then checks what ends up in the location
 * history read through history(). Each test saves which kinds are tracked with track() before it
 * sends any event, then feeds a location fix. It checks the stored entry (time, coordinates,
 * address, name, number, type) and, in most tests, that pending() reaches zero. The tracking-off
 * test checks that no alarm other than the reminder's is scheduled.
 */
package com.garritor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Issue 4: each call and SMS is recorded with where the phone was. */
public class RecordingTest extends PhoneTest {

	// An SMS-DELIVER PDU from 5551234 saying "hi".
	private static final byte[] PDU = { 0x00, 0x04, 0x07, (byte) 0x81, 0x55, 0x15, 0x32, (byte) 0xF4, 0x00, 0x00,
			0x42, 0x20, 0x21, 0x21, 0x43, 0x00, 0x00, 0x02, (byte) 0xE8, 0x34 };

	/**
	 * Every test starts with GPS on, a geocoder result and a contact row that maps 5551234 to a
	 * name; assertEntry expects exactly these values.
	 */
	@Before
	public void phone() {
		gps(true);
		geocodesTo("1 Main St", "Springfield");
		phoneRow("com.android.contacts", "number", "5551234", "display_name", "Ann", "photo_uri", null);
	}

	/**
	 * Both switches are saved together, so a test always states its choice for calls and SMS
	 * before it triggers anything.
	 */
	private void track(boolean calls, boolean sms) {
		Settings settings = settings();
		settings.setCallCheckEnabled(calls);
		settings.setSMSCheckEnabled(sms);
		settings.SaveSettings();
	}

	/**
	 * With a null state the broadcast carries no EXTRA_STATE extra at all.
	 */
	private void phoneState(String state) {
		Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		if (state != null)
			intent.putExtra(TelephonyManager.EXTRA_STATE, state);
		app.sendBroadcast(intent);
		idle();
	}

	/**
	 * Walks one number through ringing, off-hook and back to idle, the sequence of an answered
	 * call that has ended.
	 */
	private void call() {
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "5551234");
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "5551234");
		idle();
	}

	private void smsReceived() {
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { PDU }));
		idle();
	}

	private void assertEntry(int index, String time, String name, int type) {
		LocalLatLonSettings history = history();
		assertEquals(time + ",51.5,-0.25", history.GetInfoAtIndex(index));
		assertEquals("1 Main St, Springfield", history.GetAddressAtIndex(index));
		assertEquals(name, history.GetNameAtIndex(index));
		assertEquals("5551234", history.GetNumberAtIndex(index));
		assertEquals(type, history.GetCallTypeAtIndex(index));
	}

	@Test
	public void callIsRecordedWhereThePhoneWas() throws Exception {
		track(true, false);
		long date = System.currentTimeMillis();
		// The call-log row's date, not the moment of the fix, is what assertEntry expects as the
		// entry's time.
		phoneRow("call_log", "number", "5551234", "type", 1, "date", date);

		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		call();
		// Fires the next scheduled alarm. The loop then skips any other started services until it
		// finds ServiceReadContactAndLocate, which is built from that intent.
		shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
		idle();
		Intent started = shadowOf(app).getNextStartedService();
		while (started != null && !started.getComponent().getClassName().equals(ServiceReadContactAndLocate.class.getName()))
			started = shadowOf(app).getNextStartedService();
		Robolectric.buildService(ServiceReadContactAndLocate.class, started).create();
		// The fix arrives only after the service is created.
		gpsFix(51.5, -0.25);

		assertEquals(1, history().GetNumItems());
		assertEntry(0, utils.getTime(date), "Ann", 1);
		assertEquals(0, pending());
	}

	@Test
	public void incomingSmsIsRecordedAsType100() throws Exception {
		track(false, true);
		smsReceived();
		gpsFix(51.5, -0.25);

		assertEquals(1, history().GetNumItems());
		assertEquals(100, history().GetCallTypeAtIndex(0));
		assertEquals("Ann", history().GetNameAtIndex(0));
	}

	@Test
	public void sentSmsIsRecordedOnceAsType101() throws Exception {
		track(false, true);
		// The service is created before the row is added and the change is notified, so that it
		// exists when the notification goes out.
		Robolectric.buildService(BackgroundService.class).create();
		// An sms row of type 2 is expected to be stored as type 101.
		phoneRow("sms", "_id", "7", "type", 2, "address", "5551234");
		app.getContentResolver().notifyChange(Uri.parse("content://sms"), null);
		idle();
		gpsFix(51.5, -0.25);
		assertEquals(1, history().GetNumItems());
		assertEquals(101, history().GetCallTypeAtIndex(0));

		// Notifying again for the same row must leave nothing pending. Every cursor that PhoneData
		// handed out must be closed by then.
		app.getContentResolver().notifyChange(Uri.parse("content://sms"), null);
		idle();
		assertEquals(0, pending());
		for (Cursor cursor : PhoneData.cursors)
			assertTrue(cursor.isClosed());
	}

	@Test
	public void nothingIsRecordedWithTrackingOff() {
		// Every kind of event is sent with both switches off. The only alarms allowed afterwards
		// are those for CellTrackerNotifyDayService.
		track(false, false);
		phoneRow("call_log", "number", "5551234", "type", 1, "date", System.currentTimeMillis());
		phoneRow("sms", "_id", "7", "type", 2, "address", "5551234");
		Robolectric.buildService(BackgroundService.class).create();

		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		call();
		smsReceived();
		app.getContentResolver().notifyChange(Uri.parse("content://sms"), null);
		idle();

		for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			assertEquals(CellTrackerNotifyDayService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertEquals(0, pending());
	}

	@Test
	public void bootStartsTheServiceAndFillsInMissingAddresses() {
		// The geocoder first returns nothing, so the entry is stored with a null address. The
		// geocoder is then restored so that the boot broadcast can fill in the address.
		geocodesTo(null, null);
		record(utils.getTime(), 51.5, -0.25, null, "Ann", "5551234", 1);
		assertNull(history().GetAddressAtIndex(0));
		geocodesTo("1 Main St", "Springfield");

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();

		assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals("1 Main St, Springfield", history().GetAddressAtIndex(0));
	}

	@Test
	public void fusedFixStampsOnlyEntriesOfTheLastTenMinutes() throws Exception {
		// GPS is off, so the fix comes from the fused provider. Of three pending entries (an empty
		// stamp, one 11 minutes old, and one from now), only the last falls inside ten minutes. It
		// becomes the single history entry, and pending() reaching zero shows the other two are
		// dropped too.
		gps(false);
		CallSMSSettings pending = new CallSMSSettings();
		pending.Initialize(app);
		// A stamp in no known form counts as out of the interval.
		pending.AddCallDetails("5559999", null, "", 2, null);
		pending.AddCallDetails("5550000", null, utils.getTime(System.currentTimeMillis() - 11 * 60 * 1000), 2, null);
		pending.AddCallDetails("5551234", "Ann", utils.getTime(), 2, null);
		pending.SaveSettings();

		LocationInfo.GetLocation(app);
		fix(LocationManager.FUSED_PROVIDER, 51.5, -0.25);

		assertEquals(1, history().GetNumItems());
		assertEquals("5551234", history().GetNumberAtIndex(0));
		assertEquals(0, pending());
	}

	@Test
	public void theStoreGivesEachNewEntryItsOwnSlotAndAddress() {
		// Near the 200-slot capacity, a batch of three: the newest 100 are kept, then the batch follows in turn.
		LocalLatLonSettings history = history();
		// 199 entries plus a batch of three, so the store passes its capacity partway through the
		// batch. The expected count and indices fit this trace: the first new entry makes 200, and
		// the second entry trims the store to its newest 100. Those 100 are 99 old entries plus
		// the first new one at index 99. The second and third entries then follow at 100 and 101,
		// giving 102.
		for (int i = 0; i < 199; i++)
			history.AppendLocationDetails("05-03-24-10:00:00,51.5,-0.25", "1 Old St, Springfield", "Ann", "5551234", 2, null);
		history.AppendLocationDetails("06-03-24-10:00:00,51.5,-0.25;06-03-24-10:01:00,51.5,-0.25;06-03-24-10:02:00,51.5,-0.25",
				"1 Main St, Springfield", "Ann", "5551234", 2, null);
		assertEquals(102, history.GetNumItems());
		assertEquals("06-03-24-10:00:00,51.5,-0.25", history.GetInfoAtIndex(99));
		assertEquals("06-03-24-10:01:00,51.5,-0.25", history.GetInfoAtIndex(100));
		assertEquals("06-03-24-10:02:00,51.5,-0.25", history.GetInfoAtIndex(101));

		// Cleared, and then the geocoder fails: the new entry gets no address, not an old entry's.
		history.ClearData();
		Geocoding.addresses = null;
		history.AppendLocationDetails("07-03-24-10:00:00,51.5,-0.25", null, "Ann", "5551234", 2, null);
		assertNull(history.GetAddressAtIndex(0));
	}
}
