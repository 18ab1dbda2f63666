/*
 * Holds up to 200 call or SMS records in parallel arrays and persists them to a private
 * SharedPreferences file, using one key per field and index, such as "name0" and "number0".
 * Initialize loads the stored records and must run before SaveSettings, which uses the context it
 * stores. That context field is static, so every instance shares it.
 */
package com.garritor;

import android.content.Context;
import android.content.SharedPreferences;

public class CallSMSSettings {
	
	public static final int SMS_TYPE_INCOMING = 100;
	public static final int SMS_TYPE_OUTGOING = 101;	
	public static final int CALL_TYPE_IDLE = 0;
	public static final int CALL_TYPE_INCOMING = 1;
	public static final int CALL_TYPE_OUTGOING = 2;
	public static final int CALL_TYPE_MISSED = 3;
	public static final int CALL_TYPE_REJECTED = 5;
	
	private static Context mContext = null;
	private SharedPreferences mPrefs = null;

	/* Shared Prefs start.. */
	private static final int MAX_COUNT = 200;
	/**
	 * Slot i across these five arrays forms one record; only indices below numItems hold current
	 * data.
	 */
	String time[] = new String[MAX_COUNT];
	String name[] = new String[MAX_COUNT];
	String number[] = new String[MAX_COUNT];
	int call_type[] = new int[MAX_COUNT];
	String pic_uri[] = new String[MAX_COUNT];
	int numItems = 0;

	/* Shared Prefs end.. */
		
	public void Initialize(Context context) {
		mContext = context;
		int i;
		
		mPrefs = mContext.getSharedPreferences("call_sms_settings_temp.db", Context.MODE_PRIVATE);
		
		// Only the first numItems indexed keys are read, so keys left over from a larger earlier
		// count are ignored.
		numItems = mPrefs.getInt("numItems", 0);
		for (i=0; i<numItems; i++) {
			name[i] = mPrefs.getString( "name" + i, null);
			number[i] = mPrefs.getString("number" + i, null);
			time[i] = mPrefs.getString("time" + i, null);
			call_type[i] = mPrefs.getInt("call_type" + i, 0);
			pic_uri[i] = mPrefs.getString("pic_uri" + i, null);
		}
	}

	public void SaveSettings() {
		
		
		mPrefs = mContext.getSharedPreferences("call_sms_settings_temp.db", Context.MODE_PRIVATE);

		SharedPreferences.Editor ed = mPrefs.edit();
		
		int i;
		for (i=0; i<numItems; i++) {
			ed.putString( "name" + i, name[i]);
			ed.putString("number" + i, number[i]);
			ed.putString("time" + i, time[i]);
			ed.putInt("call_type" + i, call_type[i]);
			ed.putString("pic_uri" + i, pic_uri[i]);
		}
		// Keys at indices beyond numItems are left in the file, and the count written here hides
		// them.
		ed.putInt("numItems", numItems);
		ed.commit();
	}
	
	public void AddCallDetails(String contactNumber, String contactName, String call_time, int callType, String picURI) {
		// Once 200 records are held, further calls are dropped without notice.
		if (numItems < MAX_COUNT) {
			name[numItems] = contactName;
			number[numItems] = contactNumber;
			call_type[numItems] = callType;
			time[numItems] = call_time;
			pic_uri[numItems] = picURI;
			numItems++;
		}
	}
	
	public int GetNumItems() {
		return numItems;
	}
	
	/**
	 * The index is not checked against numItems: an index up to 199 but past the count returns
	 * stale or null data, and 200 or more throws ArrayIndexOutOfBoundsException.
	 */
	public String GetNumber(int index) {
		return number[index];
	}
	
	public String GetName(int index) {
		return name[index];
	}
	
	public String GetTime(int index) {
		return time[index];
	}
	
	public int GetCallType(int index) {
		return call_type[index];
	}
	
	public String GetPicURI(int index) {
		return pic_uri[index];
	}
	
	/**
	 * Only resets the count; SaveSettings must follow to persist the empty list.
	 */
	public void ClearCallDetails() {
		numItems = 0;
	}
}
