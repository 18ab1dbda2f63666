/*
 * Robolectric tests for the history list in Splash and the history map in MapViewDemo. Every test
 * starts from the three entries that twoDays records. The list tests call the adapter's getView
 * directly, passing a row built earlier to mimic ListView recycling. The map tests read markers,
 * polylines and the camera from the GoogleMap held by the layout's SupportMapFragment. Row taps
 * are checked through the intents they start, and the last test follows the rating dialog and the
 * back-press counter across simulated restarts.
 */
package com.garritor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Date;

/** Issue 5: the history as a list (Splash) and on the map (MapViewDemo). */
public class HistoryTest extends PhoneTest {

	@Before
	public void twoDays() {
		// The three entries are: 05 Mar 14:30, an outgoing call (type 2) with a name and address;
		// 06 Mar 09:15, an SMS (type 100) with no name or address; and 06 Mar 10:00, a missed call
		// (type 3) with a name and address.
		recordTwoDays();
	}

	private View row(Splash splash, int position) {
		ListView list = (ListView) splash.findViewById(R.id.list_view);
		// A null convertView makes the adapter inflate a fresh row; passing an earlier row instead
		// reproduces the ListView's reuse of row views.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Whether the view and each of its groups up to the row are visible. */
	private static boolean shows(View row, int id) {
		// Walks up from the view to the row, stopping before the row itself, so a child marked
		// VISIBLE inside a GONE group still counts as hidden.
		for (View view = row.findViewById(id); view != row; view = (View) view.getParent())
			if (view.getVisibility() != View.VISIBLE)
				return false;
		return true;
	}

	private static int icon(View row, int id) {
		// Compares icons by the resource they were made from, as Robolectric's drawable shadow
		// records, rather than by their pixels.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static GoogleMap map(MapViewDemo activity) {
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapview)).getMap();
	}

	@Test
	public void listShowsNewestFirstWithADateHeadingPerDay() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// Five rows: the three entries plus one date heading for each of the two days.
		assertEquals(5, ((ListView) splash.findViewById(R.id.list_view)).getAdapter().getCount());

		// The heading reuses the address view for its date, written as day/month/year without
		// leading zeros.
		assertEquals("6/3/2024", text(row(splash, 0), R.id.tv_address));
		assertEquals(View.VISIBLE, row(splash, 0).findViewById(R.id.tv_address).getVisibility());
		assertEquals("Bob", text(row(splash, 1), R.id.tv_main_text));
		// When the contact has a name, the number appears beside it in parentheses.
		assertEquals(" (5559999)", text(row(splash, 1), R.id.tv_number));
		assertEquals("2 High St, Shelbyville", text(row(splash, 1), R.id.tv_address));
		assertEquals(R.drawable.ic_call_log_header_missed_call, icon(row(splash, 1), R.id.call_icon));
		assertEquals("5550000", text(row(splash, 2), R.id.tv_main_text));
		// With no name, the number becomes the main text and the number view is empty.
		assertEquals("", text(row(splash, 2), R.id.tv_number));
		// With no address, the coordinates are shown times one million: 51.25 becomes 51250000 and
		// -0.5 becomes -500000.
		assertEquals("Latitude, Longitude = 51250000,-500000 (tap to see on map)", text(row(splash, 2), R.id.tv_address));
		assertEquals(R.drawable.incoming_sms, icon(row(splash, 2), R.id.call_icon));
		assertEquals("5/3/2024", text(row(splash, 3), R.id.tv_address));
		assertEquals(R.drawable.ic_call_log_header_outgoing_call, icon(row(splash, 4), R.id.call_icon));

		// A heading bound into a row view that showed an entry keeps none of its picture.
		ListView list = (ListView) splash.findViewById(R.id.list_view);
		View recycled = row(splash, 1);
		// Row 1 is an entry row whose picture group is visible.
		assertTrue(shows(recycled, R.id.secondary_action_icon));
		list.getAdapter().getView(0, recycled, list);
		// After the heading is bound into that same row view, the picture group must be hidden.
		assertFalse(shows(recycled, R.id.secondary_action_icon));

		// An entry whose picture is stored as the text "null" shows the marker, not the picture of
		// the entry that the row view showed before.
		String photo = "content://com.android.contacts/contacts/7/photo";
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A real 2x2 PNG behind the photo URI lets the adapter load an actual picture for the
		// first new entry.
		Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(app.getContentResolver()).registerInputStream(Uri.parse(photo), new ByteArrayInputStream(png.toByteArray()));
		LocalLatLonSettings history = history();
		// Two 07 Mar entries: the first has a picture at the registered URI, the second has the
		// text "null" as its picture.
		history.AppendLocationDetails("07-03-24-08:00:00,51.5,-0.25", "3 Elm St, Ogdenville", "Cy", "5557777", 1, photo);
		history.AppendLocationDetails("07-03-24-09:00:00,51.5,-0.25", "4 Oak St, Ogdenville", "Di", "5558888", 1, "null");
		history.SaveSettings();
		splash = Robolectric.buildActivity(Splash.class).setup().get();
		list = (ListView) splash.findViewById(R.id.list_view);
		// Newest first, the rows are the 07 Mar heading, the 09:00 entry, then the 08:00 entry,
		// which is the one with the picture.
		recycled = row(splash, 2);
		assertEquals("Cy", text(recycled, R.id.tv_main_text));
		assertNotEquals(R.drawable.green_marker, icon(recycled, R.id.secondary_action_icon));
		list.getAdapter().getView(1, recycled, list);
		// Rebinding the row for the 09:00 entry, whose picture is "null", must replace the earlier
		// picture with the marker.
		assertEquals(R.drawable.green_marker, icon(recycled, R.id.secondary_action_icon));
	}

	@Test
	public void tappingARowOrAHeadingOpensTheMap() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// Row 1 is the 06 Mar 10:00 missed call.
		row(splash, 1).performClick();
		Intent entry = nextActivity();
		assertEquals(MapViewDemo.class.getName(), entry.getComponent().getClassName());
		assertFalse(entry.getBooleanExtra("heading", true));
		assertEquals("06-03-24-10:00:00", entry.getStringExtra("time"));
		// Coordinates travel as strings times one million, so 51.75 becomes "51750000".
		assertEquals("51750000", entry.getStringExtra("latitude"));
		assertEquals("-750000", entry.getStringExtra("longitude"));

		row(splash, 0).performClick();
		Intent day = nextActivity();
		assertTrue(day.getBooleanExtra("heading", false));
		// The deprecated Date constructor counts years from 1900 and months from 0, so (124, 2, 6)
		// is 6 March 2024.
		assertEquals(new Date(124, 2, 6), day.getSerializableExtra("date"));
		// The heading's map button opens the same day as tapping the heading itself.
		row(splash, 0).findViewById(R.id.view_in_map_button).performClick();
		assertEquals(new Date(124, 2, 6), nextActivity().getSerializableExtra("date"));
	}

	@Test
	public void emptyListAsksForLocationSettingsOrSaysComeBackLater() {
		LocalLatLonSettings history = history();
		history.ClearData();
		// Saved, so the Splash built next loads an empty history.
		history.SaveSettings();

		// gps() also turns the network provider off, so no location provider is enabled.
		gps(false);
		Robolectric.buildActivity(Splash.class).setup();
		assertEquals("Change Location settings?", shadowOf(dialog()).getTitle());

		// Forgets the earlier dialog, so dialog() can only see one shown by the second launch.
		ShadowDialog.reset();
		gps(true);
		Robolectric.buildActivity(Splash.class).setup();
		assertNull(dialog());
		// With a provider on, the empty list gives a toast rather than a dialog.
		assertEquals("Call & Location details not available yet. View again after a while!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mapShowsEachEntryThePathAndTheDays() {
		MapViewDemo activity = Robolectric.buildActivity(MapViewDemo.class).setup().get();
		idle();
		GoogleMap map = map(activity);
		// One marker per entry; the titles run oldest first, with the date on a second line.
		assertEquals(3, map.getMarkers().size());
		assertEquals("You called Ann at 2:30 PM\n05-Mar", map.getMarkers().get(0).getTitle());
		assertEquals("You got SMS from 5550000 at 9:15 AM\n06-Mar", map.getMarkers().get(1).getTitle());
		assertEquals("You missed a call from Bob at 10:00 AM\n06-Mar", map.getMarkers().get(2).getTitle());
		// A single red path joins all three points in turn.
		assertEquals(1, map.getPolylines().size());
		assertEquals(3, map.getPolylines().get(0).getPoints().size());
		assertEquals(Color.RED, map.getPolylines().get(0).getColor());

		Spinner days = (Spinner) activity.findViewById(R.id.layers_spinner);
		// "All", then each day, newest first.
		assertEquals(3, days.getCount());
		assertEquals("All", days.getItemAtPosition(0));
		assertEquals("06 Mar", days.getItemAtPosition(1));
		assertEquals("05 Mar", days.getItemAtPosition(2));
		// Position 2 is 05 Mar, the day with a single entry.
		days.setSelection(2);
		idle();
		assertEquals(1, map.getMarkers().size());
		assertEquals(51.5, map.getMarkers().get(0).getPosition().latitude, 0);
		// That day's single entry draws no path.
		assertTrue(map.getPolylines().isEmpty());
	}

	@Test
	public void mapOpenedForOneEntryCentresOnItAndShowsItsInfoWindow() {
		// The same extras a tap on the 10:00 row sends.
		Intent intent = new Intent(app, MapViewDemo.class).putExtra("heading", false).putExtra("time", "06-03-24-10:00:00")
				.putExtra("latitude", "51750000").putExtra("longitude", "-750000");
		GoogleMap map = map(Robolectric.buildActivity(MapViewDemo.class, intent).setup().get());
		idle();
		// The camera target is the coordinates divided back by one million: 51750000 becomes
		// 51.75, and -750000 becomes -0.75.
		assertEquals(51.75, map.getCamera().getTarget().latitude, 1e-9);
		assertEquals(-0.75, map.getCamera().getTarget().longitude, 1e-9);
		assertEquals(17, map.getCamera().getZoom(), 0);
		for (Marker marker : map.getMarkers())
			assertEquals(marker.getTitle().contains("Bob"), marker.isInfoWindowShown());
	}

	@Test
	public void backAsksForARatingOnceThenCountsToTheInterstitial() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		splash.onBackPressed();
		// The first back press shows the rating dialog instead of closing the screen.
		assertFalse(splash.isFinishing());
		assertEquals("Rate Call & SMS Tracker", shadowOf(dialog()).getTitle());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Uri.parse("market://details?id=com.garritor"), nextActivity().getData());
		// Rate opens the store page for the package and saves the rated flag.
		assertTrue(settings().getAppRated());

		// A new process: rated, so the dialog stays away and every sixth back shows the interstitial.
		Call_SMS_Tracker.AppRateDialogDisplayed = false;
		ShadowDialog.reset();
		for (int back = 1; back <= 6; back++) {
			splash = Robolectric.buildActivity(Splash.class).setup().get();
			splash.onBackPressed();
			assertTrue(splash.isFinishing());
			// Each back press now closes the screen and adds one to the counter, taken modulo 6:
			// the counts are 1 to 5, then back to 0 on the sixth.
			assertEquals(back % 6, settings().getViewWithoutAd());
		}
		// Once the app is rated, no rating dialog shows on any of the six launches.
		assertNull(dialog());
	}
}
