/*
 * Robolectric tests for the option menus shared by four screens and for ExportActivity, checked
 * through the intents that the app hands to the mail chooser. Each test seeds the history with
 * recordTwoDays from PhoneTest. It then opens a screen with open(), which empties the
 * started-activity queue so that nextActivity returns only what the click under test starts. The
 * export tests build ExportActivity from the intent that the Export item started, press its send
 * button, and unwrap the chooser's inner mail intent to read the subject, the body and its link
 * spans. The menu tests loop over SCREENS, so every screen gets the same checks.
 */
package com.garritor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Issue 7: export by mail, and the Help, Clear Data and Export menus of the four screens. */
public class ExportTest extends PhoneTest {

	/**
	 * The screens that carry the Help, Clear Data and Export menus. Each loop test runs its checks
	 * once per entry and passes the class name as the assertion message, so a failure names the
	 * screen.
	 */
	private static final Class<?>[] SCREENS = { Call_SMS_Tracker.class, Splash.class, MapViewDemo.class, Preferences_Activity.class };

	@SuppressWarnings("unchecked")
	private Activity open(Class<?> screen) {
		// buildActivity wants a Class of an Activity subtype, while SCREENS holds Class<?>, hence
		// the unchecked cast.
		Activity activity = Robolectric.buildActivity((Class<Activity>) screen).setup().get();
		// Runs the work the screen posted while it opened, so anything it starts on launch is
		// already queued before the queue is cleared.
		idle();
		// Without this, nextActivity would return an activity the screen started by itself rather
		// than the one the menu click started.
		shadowOf(app).clearNextStartedActivities();
		return activity;
	}

	private ExportActivity openExport(Class<?> screen) {
		// The Export item is expected to start ExportActivity. This only holds when there is
		// history; with none, a dialog shows instead and nothing starts.
		shadowOf(open(screen)).clickMenuItem(R.id.export);
		// Builds ExportActivity from the very intent the menu started, so it sees the same extras
		// the real start would carry.
		return Robolectric.buildActivity(ExportActivity.class, nextActivity()).setup().get();
	}

	/** Sends, and gives the mail that the chooser offers. */
	private Intent send(ExportActivity export) {
		((ViewGroup) export.findViewById(R.id.period).getParent()).getChildAt(1).performClick();
		Intent chooser = nextActivity();
		// The app must go through a chooser, not straight to a mail app.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser's EXTRA_INTENT is the mail itself, which carries the subject, body and
		// addresses.
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	private static URLSpan[] links(Intent mail) {
		// The body is read as a Spanned so its link spans can be counted; the cast fails if the
		// mail carries plain text.
		Spanned body = (Spanned) mail.getCharSequenceExtra(Intent.EXTRA_TEXT);
		return body.getSpans(0, body.length(), URLSpan.class);
	}

	@Test
	public void exportAllMailsEveryEntryWithItsLink() {
		recordTwoDays();
		ExportActivity export = openExport(Splash.class);
		Spinner period = (Spinner) export.findViewById(R.id.period);
		// One "All" row plus one row for each of the two recorded days.
		assertEquals(3, period.getCount());
		// Position 1 is the newest day, because ExportActivity walks the history from its last
		// index down.
		assertEquals("06 Mar", period.getItemAtPosition(1));

		Intent mail = send(export);
		assertEquals("My Call & SMS Location History", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		// The rendered body puts a newline where each "<br>" stood between entries, so every line
		// but the last ends in one.
		assertTrue(body, body.contains("2:30 PM 05-Mar : Outgoing Call to Ann : 1 Main St, Springfield : Show Location\n"));
		// The SMS entry has no name and no address, so only its time and link remain on its line.
		assertTrue(body, body.contains("9:15 AM 06-Mar : Show Location\n"));
		assertTrue(body, body.contains("10:00 AM 06-Mar : Missed Call from Bob : 2 High St, Shelbyville : Show Location"));
		// One "Show Location" link per entry.
		assertEquals(3, links(mail).length);
		// The first link belongs to the oldest entry (lat 51.5, lon -0.25), because exportClick
		// runs from index 0 upward.
		assertEquals("http://www.maplink.example/cgi-bin/sl.cgi?lat=51.5&lon=-0.25", links(mail)[0].getURL());
	}

	@Test
	public void exportOfOneDayMailsOnlyThatDay() {
		recordTwoDays();
		ExportActivity export = openExport(MapViewDemo.class);
		((Spinner) export.findViewById(R.id.period)).setSelection(1);
		// The day's time stored for this row is "06-03-24-10:00:00". Splitting it on "-" gives 6,
		// 3 and 24, which are sent as day 6, month 3, year 2000 + 24 = 2024.
		Intent mail = send(export);
		assertEquals("My Call & SMS Location History for 6-Mar-2024", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(body, body.contains("Bob"));
		assertFalse(body, body.contains("Ann"));
		// Only the two entries of 6 Mar remain.
		assertEquals(2, links(mail).length);
	}

	@Test
	public void exportWithNoHistorySaysSoOnEachScreen() {
		for (Class<?> screen : SCREENS) {
			shadowOf(open(screen)).clickMenuItem(R.id.export);
			// With an empty history, Export shows this dialog instead of opening ExportActivity.
			assertEquals(screen.getName(), "No data to export!", shadowOf(dialog()).getTitle());
			assertNull(screen.getName(), nextActivity());
		}
	}

	@Test
	public void clearDataEmptiesTheHistoryOnEachScreenCancelKeepsIt() {
		for (Class<?> screen : SCREENS) {
			// Recorded again on every pass, because the previous pass cleared the history.
			recordTwoDays();
			Activity activity = open(screen);
			shadowOf(activity).clickMenuItem(R.id.clear);
			// Cancel must leave all three entries in place.
			dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			idle();
			assertEquals(screen.getName(), 3, history().GetNumItems());

			shadowOf(activity).clickMenuItem(R.id.clear);
			assertEquals("Clear all location data?", shadowOf(dialog()).getTitle());
			// Confirming empties the history and closes the screen.
			dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			assertEquals(screen.getName(), 0, history().GetNumItems());
			assertTrue(screen.getName(), activity.isFinishing());
		}
	}

	@Test
	public void helpMailsTheAddressInItsTextOnEachScreen() {
		for (Class<?> screen : SCREENS) {
			shadowOf(open(screen)).clickMenuItem(R.id.help);
			assertEquals("Help!", shadowOf(dialog()).getTitle());
			String text = shadowOf(dialog()).getMessage().toString();
			dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			Intent chooser = nextActivity();
			assertEquals(screen.getName(), Intent.ACTION_CHOOSER, chooser.getAction());
			String address = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringArrayExtra(Intent.EXTRA_EMAIL)[0];
			// The mail goes to the same address that the help text tells the user to write to.
			assertTrue(screen.getName(), text.contains("mail at " + address + "."));
		}
	}
}
