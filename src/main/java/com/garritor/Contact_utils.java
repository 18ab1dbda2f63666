package com.garritor;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract.PhoneLookup;

/**
 * Reads the phone's contacts and call log. GetLastCallDetails leaves the newest call in the static
 * fields.
 */
public class Contact_utils {

	/**
	 * Shared by all callers: each GetLastCallDetails call overwrites these, and callers read them
	 * afterwards.
	 */
	public static String Number = null;
	public static String Name = null;
	public static String Type = null;
	public static String TimeInMS = null;
	public static Uri PicURI = null;

	/**
	 * The contact's display name, or null when no contact has that number.
	 */
	public static String GetContactNameByNumber(Context context, String number) {
		return GetContactColumnByNumber(context, number, PhoneLookup.DISPLAY_NAME);
	}

	/**
	 * The contact's photo URI as a string, or null when there is no contact or no photo.
	 */
	public static String GetContactPicByNumber(Context context, String number) {
		return GetContactColumnByNumber(context, number, PhoneLookup.PHOTO_URI);
	}

	// PhoneLookup takes the number in its URI, not in a selection.
	private static String GetContactColumnByNumber(Context context, String number, String column) {
		// A call log row can have no number; then there is nothing to look up.
		if (number == null)
			return null;
		String value = null;
		// Encoding keeps characters such as '#' or '/' in the number from being read as URI
		// syntax.
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		Cursor cur = context.getContentResolver().query(uri, new String[] { column }, null, null, null);
		if (cur != null) {
			// When several contacts share the number, only the first row counts.
			if (cur.moveToFirst())
				value = cur.getString(0);
			cur.close();
		}
		return value;
	}

	/**
	 * Reads the newest row of the call log. Every field is cleared first, so an empty log leaves
	 * them null.
	 */
	public static void GetLastCallDetails(Context context) {
		Number = null;
		Name = null;
		Type = null;
		TimeInMS = null;
		PicURI = null;

		Cursor cur = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
				new String[] { CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE }, null, null,
				CallLog.Calls.DATE + " DESC");
		// A null cursor leaves every field null.
		if (cur == null)
			return;
		if (cur.moveToFirst()) {
			Number = cur.getString(0);
			// TYPE and DATE are read as text; DATE is milliseconds since the epoch.
			Type = cur.getString(1);
			TimeInMS = cur.getString(2);
			// Name and PicURI stay null when the number matches no contact.
			Name = GetContactNameByNumber(context, Number);
			String pic = GetContactPicByNumber(context, Number);
			if (pic != null)
				PicURI = Uri.parse(pic);
		}
		cur.close();
	}
}
