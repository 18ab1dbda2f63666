package com.garritor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The phone for the tests: a fresh app process, its permissions, and the call log, contacts and
 * SMS store as content providers holding rows that a test writes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneTest.Geocoding.class)
public abstract class PhoneTest {

	protected Application app;

	@Before
	public void startProcess() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Robolectric keeps the app's statics from test to test; a phone's new process would not.
		Field phoneListener = CallInfo.class.getDeclaredField("PhoneListener");
		phoneListener.setAccessible(true);
		// Cleared so each test sets up its phone listener anew.
		phoneListener.set(null, null);
		Call_SMS_Tracker.customSMSListener = null;
		Call_SMS_Tracker.AppRateDialogDisplayed = false;
		// Granting every permission up front lets no path stop at a permission check.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
				Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// The rows and cursors are static, so they must be emptied before each test.
		PhoneData.rows.clear();
		PhoneData.cursors.clear();
		// The geocoder starts by answering with no address; a failure needs addresses set to null.
		geocodesTo(null, null);
		// One provider per authority, all reading the same static rows and told apart by the URI's
		// authority.
		for (String authority : new String[] { "call_log", "com.android.contacts", "sms" })
			Robolectric.buildContentProvider(PhoneData.class).create(authority);
	}

	/** A row in the phone's store under that authority, given as column, value, column, value... */
	protected static void phoneRow(String authority, Object... columnsAndValues) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (int i = 0; i < columnsAndValues.length; i += 2)
			row.put((String) columnsAndValues[i], columnsAndValues[i + 1]);
		List<Map<String, Object>> list = PhoneData.rows.get(authority);
		if (list == null)
			PhoneData.rows.put(authority, list = new ArrayList<Map<String, Object>>());
		// Each new row goes to the front, so the last row written is the first a query returns,
		// like a log sorted newest first.
		list.add(0, row);
	}

	/** Writes one history entry through the app's own store. */
	protected void record(String time, double lat, double lon, String address, String name, String number, int type) {
		LocalLatLonSettings history = new LocalLatLonSettings();
		history.Initialize(app);
		// The entry is stored without a picture.
		history.AppendLocationDetails(time + "," + lat + "," + lon, address, name, number, type, null);
		history.SaveSettings();
	}

	/** Three entries on two days, each of another kind. */
	protected void recordTwoDays() {
		// Types 2, 100 and 3: an outgoing call, an incoming SMS and a missed call.
		record("05-03-24-14:30:00", 51.5, -0.25, "1 Main St, Springfield", "Ann", "5551234", 2);
		record("06-03-24-09:15:00", 51.25, -0.5, null, null, "5550000", 100);
		record("06-03-24-10:00:00", 51.75, -0.75, "2 High St, Shelbyville", "Bob", "5559999", 3);
	}

	protected LocalLatLonSettings history() {
		LocalLatLonSettings history = new LocalLatLonSettings();
		history.Initialize(app);
		return history;
	}

	protected Settings settings() {
		Settings settings = new Settings();
		settings.Initialize(app);
		return settings;
	}

	/** What the phone's geocoder answers from now on; null for no address. */
	protected static void geocodesTo(String line, String locality) {
		Address address = new Address(Locale.getDefault());
		address.setAddressLine(0, line);
		address.setLocality(locality);
		// A null line gives an empty list, meaning no address and no failure.
		Geocoding.addresses = line == null ? Collections.<Address>emptyList() : Collections.singletonList(address);
	}

	/** GPS on or off; the network provider is off. */
	protected void gps(boolean on) {
		LocationManager locationManager = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		// The network provider stays off, so only GPS decides.
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
	}

	protected void gpsFix(double lat, double lon) throws InterruptedException {
		fix(LocationManager.GPS_PROVIDER, lat, lon);
	}

	/** The provider gives a fix; the app's worker thread then stamps the pending entries. */
	protected void fix(String provider, double lat, double lon) throws InterruptedException {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lon);
		// The time is now, so the fix is current when the app reads it.
		location.setAccuracy(20);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(location);
		idle();
		// Waits up to 10 s for the worker to empty the pending list.
		for (int i = 0; i < 100 && pending() > 0; i++)
			Thread.sleep(100);
		// The worker saves the history right after it empties the pending list.
		Thread.sleep(300);
	}

	/** The calls and SMS that wait for a location. */
	protected int pending() {
		CallSMSSettings pending = new CallSMSSettings();
		pending.Initialize(app);
		return pending.GetNumItems();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The dialog shown last, or null when none shows. */
	protected static AlertDialog dialog() {
		List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
		return shown.isEmpty() ? null : (AlertDialog) shown.get(shown.size() - 1);
	}

	protected Intent nextActivity() {
		// Each call takes one started activity off the queue, or null when there is none.
		return shadowOf(app).getNextStartedActivity();
	}

	/** The phone's geocoder. Robolectric's own answers only on the Geocoder that a test holds. */
	@Implements(Geocoder.class)
	public static class Geocoding {

		/** Null when the geocoder fails, as it does with no network. */
		static List<Address> addresses;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
			// Null addresses act as a failed lookup and throw, as a real geocoder does without a
			// network.
			if (addresses == null)
				throw new IOException("Service not available");
			return addresses;
		}
	}

	/** The phone's call log, contacts and SMS store. */
	public static class PhoneData extends ContentProvider {

		static final Map<String, List<Map<String, Object>>> rows = new LinkedHashMap<String, List<Map<String, Object>>>();
		/** Each cursor that the store handed out. */
		static final List<Cursor> cursors = new ArrayList<Cursor>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			List<Map<String, Object>> list = rows.containsKey(uri.getAuthority()) ? rows.get(uri.getAuthority())
					: new ArrayList<Map<String, Object>>();
			// Columns come from the projection. Without one they are the first row's keys, or
			// "_id" when there are no rows.
			String[] columns = projection != null ? projection
					: list.isEmpty() ? new String[] { "_id" } : list.get(0).keySet().toArray(new String[0]);
			MatrixCursor cursor = new MatrixCursor(columns);
			cursors.add(cursor);
			for (Map<String, Object> row : list) {
				// A contact is looked up by the number at the end of the URI.
				if (uri.getAuthority().equals("com.android.contacts") && !uri.getLastPathSegment().equals(row.get("number")))
					continue;
				Object[] values = new Object[columns.length];
				for (int i = 0; i < columns.length; i++)
					values[i] = row.get(columns[i]);
				cursor.addRow(values);
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are ignored; tests add rows through phoneRow.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
