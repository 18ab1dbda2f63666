/*
 * Keeps the call-location history as parallel arrays indexed by entry, oldest first, and stores
 * them in the private SharedPreferences file "local_lat_lon_details.db" under keys made of the
 * field name plus the index. Initialize loads the count and every slot and records the Context.
 * AppendLocationDetails and AddAddressIfMissing change only memory, so SaveSettings must be called
 * afterwards to keep the changes. SaveSettings and a null-address append use the stored Context,
 * so Initialize must run before them. ReplaceLastLocationDetails works on its own, reading the
 * count from preferences and writing the edited last slot straight back.
 */
package com.garritor;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class LocalLatLonSettings {
    /**
     * Number of filled slots; slots 0..numItems-1 are valid.
     */
    int numItems = 0;
    /**
     * Each slot holds "time,lat,lon" with an optional fourth accuracy field, where time is
     * "dd-MM-yy-HH:mm".
     */
    String[] time_lat_lon = new String[Constants.MAX_HISTORY];
    String[] address_string = new String[Constants.MAX_HISTORY];
    String[] name = new String[Constants.MAX_HISTORY];
    String[] number = new String[Constants.MAX_HISTORY];
    int[] call_type = new int[Constants.MAX_HISTORY];
    String[] pic_uri = new String[Constants.MAX_HISTORY];
    private Context mContext = null;

    /**
     * A missing key loads as null, or 0 for the call type.
     */
    public void Initialize(Context context)
    {
        SharedPreferences mPrefs = context.getSharedPreferences("local_lat_lon_details.db", Context.MODE_PRIVATE);
        mContext = context;
        // Read Shared Prefs
        numItems = mPrefs.getInt("numItems", 0);
        for (int i = 0; i < numItems; i++)
        {
        	time_lat_lon[i] = mPrefs.getString("time_lat_lon" + i, null);
        	address_string[i] = mPrefs.getString("address_string" + i, null);
        	name[i] = mPrefs.getString("name" + i, null);
        	number[i] = mPrefs.getString("number" + i, null);
        	call_type[i] = mPrefs.getInt("call_type" + i, 0);
        	pic_uri[i] = mPrefs.getString("pic_uri" + i, null);
        }
    }

    /**
     * Writes only slots below numItems. Keys at higher indices stay in the file but are not read
     * back, because Initialize stops at the stored count. commit writes synchronously.
     */
    public void SaveSettings()
    {
        SharedPreferences mPrefs = mContext.getSharedPreferences("local_lat_lon_details.db", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = mPrefs.edit();
        for (int i = 0; i < numItems; i++)
        {
        	ed.putString("time_lat_lon" + i, time_lat_lon[i]);
        	ed.putString("address_string" + i, address_string[i]);
        	ed.putString("name" + i, name[i]);
        	ed.putString("number" + i, number[i]);
        	ed.putInt("call_type" + i, call_type[i]);
        	ed.putString("pic_uri" + i, pic_uri[i]);
        }
        ed.putInt("numItems", numItems);
        ed.commit();
    }
    
	public void AppendLocationDetails(String TimeLatLon, String call_address, String contact_name, String contact_number, int callType, String picURI) {
		// Several entries can arrive separated by ';'. Each one takes its own slot with the same
		// contact data, so "t1,1,2;t2,3,4" adds two slots.
		String[] time_lat_lon_array = TimeLatLon.split(";");
		for (int i=0; i< time_lat_lon_array.length; i++) {
			if (numItems >= Constants.MAX_HISTORY) {
				// When full, the newest 100 entries are kept and the new one goes after them.
				CompressTo(100);
			}
			int index = numItems++;
			this.time_lat_lon[index] = time_lat_lon_array[i];
			this.name[index] = contact_name;
			this.number[index] = contact_number;
			this.call_type[index] = callType;
			this.pic_uri[index] = picURI;
			// With no address supplied, the entry is reverse geocoded. Any parse or Geocoder
			// exception is swallowed, which leaves the slot without an address.
			if (call_address == null) {
				try {
					Double dlat = 0.0;
					Double dlon = 0.0;
					String stime_lat_lon = time_lat_lon[index];
					if (stime_lat_lon != null)
					{
						String[] tlatlon = stime_lat_lon.split(",");
						// For 3 or 4 fields, lon and then lat are read by fall-through, and
						// accuracy is ignored. With 1 field, or more than 4, the lookup uses 0,0.
						switch(tlatlon.length) {
							case 4:
							case 3:
								if (tlatlon[2]!= null) {dlon = Double.parseDouble(tlatlon[2]);}
							case 2:
								if (tlatlon[1]!= null) {dlat = Double.parseDouble(tlatlon[1]);}
								break;
							default:
								break;
						}
						Geocoder gc = new Geocoder(mContext, Locale.getDefault());
						// Asks the platform Geocoder for at most one address, which may need a
						// network lookup.
						List<Address> addresses = gc.getFromLocation(dlat, dlon, 1);
						if(addresses != null && addresses.size() > 0 ) {
							Address address = addresses.get(0);
							this.address_string[index] = LocationInfo.AddressText(address);
						} else {
							this.address_string[index] = null;
						}
					}
				}
				catch (Exception e) { this.address_string[index] = null; }
			} else {
				this.address_string[index] = call_address;
			}	
		}
	}

	/**
	 * Overwrites only the time and position of the last slot. The address changes only when
	 * geocoding finds one; otherwise the stored address stays. Only the slot-index arrays for
	 * these two fields are touched in memory.
	 */
	public void ReplaceLastLocationDetails(String TimeLatLon, Context context) {
		
        SharedPreferences mPrefs = context.getSharedPreferences("local_lat_lon_details.db", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = mPrefs.edit();
        // Read Shared Prefs
        numItems = mPrefs.getInt("numItems", 0);
        
        if (numItems != 0) {
    		int index = numItems - 1;
			this.time_lat_lon[index] = TimeLatLon;
	    	ed.putString("time_lat_lon" + index, time_lat_lon[index]);
			try {
				Double dlat = 0.0;
				Double dlon = 0.0;
				String stime_lat_lon = time_lat_lon[index];
				if (stime_lat_lon != null)
				{
					String[] tlatlon = stime_lat_lon.split(",");
					switch(tlatlon.length) {
						case 4:
						case 3:
							if (tlatlon[2]!= null) {dlon = Double.parseDouble(tlatlon[2]);}
						case 2:
							if (tlatlon[1]!= null) {dlat = Double.parseDouble(tlatlon[1]);}
							break;
						default:
							break;
					}
					Geocoder gc = new Geocoder(context, Locale.getDefault());
					List<Address> addresses = gc.getFromLocation(dlat, dlon, 1);
					if(addresses != null && addresses.size() > 0 ) {
						Address address = addresses.get(0);
						this.address_string[index] = LocationInfo.AddressText(address);
						ed.putString("address_string" + index, address_string[index]);
					}
				}
			}
			catch (Exception e){}
    		// Commits only when at least one entry exists; the geocoding result is already in the
    		// editor by then.
    		ed.commit();
        }
	}

	public int GetNumItems() {
		return this.numItems;
	}
	
	/**
	 * Counts entries whose date part matches the calendar day of millisec in the default time
	 * zone. Entries with null info are skipped.
	 */
	public int GetNumItemsOnDate(long millisec, Context context) {
		int NumItemsForToday = 0;
		int numitems = GetNumItems(); 
		
		if (numitems != 0)
		{
			for (int i=0; i<numitems; i++) {
				String time = null;
				String stime_lat_lon = GetInfoAtIndex(i);
				if (stime_lat_lon != null)
				{
					String[] time_lat_lon = stime_lat_lon.split(",");
					
					switch(time_lat_lon.length) {
						case 4:
						case 3:
						case 2:
						case 1:
							if (time_lat_lon[0]!= null) {time = time_lat_lon[0];}
						default:
							break;
					}
					
					if (isSameDate(millisec, time))
						NumItemsForToday++;
				}
			}
		}
		return NumItemsForToday;
	}
	
    /**
     * "05-03-24-14:30" matches any instant on 5 March 2024, with the year read as "20" plus the
     * two digits.
     */
    public static boolean isSameDate(long millisec, String time)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millisec);
    	String[] newdate = time.split("-");
    	String year = "20"+newdate[2];
        return (cal.get(Calendar.DATE) == Integer.parseInt(newdate[0]) && 
        		cal.get(Calendar.MONTH)+1 == Integer.parseInt(newdate[1]) && 
        		cal.get(Calendar.YEAR) == Integer.parseInt(year));
    }

	public String GetInfoAtIndex(int index) {
		// Returns null only for an index above numItems; other indices read the array directly.
		return index > this.numItems ? null : this.time_lat_lon[index];
	}
	
	public String GetAddressAtIndex(int index) {
		return index > this.numItems ? null : this.address_string[index];
	}
	
	public String GetNameAtIndex(int index) {
		return index > this.numItems ? null : this.name[index];
	}
	
	public String GetNumberAtIndex(int index) {
		return index > this.numItems ? null : this.number[index];
	}
	
	public String GetPicURIAtIndex(int index) {
		return index > this.numItems ? null : this.pic_uri[index];
	}

	public int GetCallTypeAtIndex(int index) {
		return index > this.numItems ? 0 : this.call_type[index];
	}
	
	
	/**
	 * Expects a full array. It moves the last count slots to the front and clears the rest. With
	 * count 100, slots MAX_HISTORY-100..MAX_HISTORY-1 become 0..99 and numItems becomes 100.
	 */
	private void CompressTo(int count) {
		int curindex = 0;
		int start = Constants.MAX_HISTORY - count;
		for (int i = start; i < Constants.MAX_HISTORY; i++) {
			time_lat_lon[curindex] = time_lat_lon[i];
			address_string[curindex] = address_string[i];
			name[curindex] = name[i];
			number[curindex] = number[i];
			pic_uri[curindex] = pic_uri[i];
			call_type[curindex] = call_type[i];
			curindex++;
		}
		for (int i = count; i < Constants.MAX_HISTORY; i++) {
			time_lat_lon[i] = null;
			address_string[i] = null;
			name[i] = null;
			number[i] = null;
			pic_uri[i] = null;
			call_type[i] = 0;
		}
		this.numItems = count;
	}

	/**
	 * Scans from newest to oldest and geocodes addresses that are null or shorter than 5
	 * characters. The limit counts only lookups that succeed, and any exception, including a null
	 * info string, skips that slot.
	 */
	public void AddAddressIfMissing(Context context) {
		int count = 0;
		for (int i=numItems - 1; i >= 0 && count < Constants.ADDRESS_UPDATE_LIMIT; i--)
		// Geocode at most 20 missing addresses per call
		{
			try {
				Double dlat = 0.0;
				Double dlon = 0.0;
				String str_time_lat_lon = time_lat_lon[i];
				String str_address_string = address_string[i];
				if (str_address_string == null || str_address_string.length() < 5)
				{
					String[] tlatlon = str_time_lat_lon.split(",");
					switch(tlatlon.length) {
						case 4:
						case 3:
							if (tlatlon[2]!= null) {dlon = Double.parseDouble(tlatlon[2]);}
						case 2:
							if (tlatlon[1]!= null) {dlat = Double.parseDouble(tlatlon[1]);}
							break;
						default:
							break;
					}
					
					Geocoder gc = new Geocoder(context, Locale.getDefault());
					List<Address> addresses = gc.getFromLocation(dlat, dlon, 1);
					if(addresses != null && addresses.size() > 0 ) {
						Address address = addresses.get(0);
						str_address_string = LocationInfo.AddressText(address);
						address_string[i] = str_address_string;
						count++;
					}
				}
			}
			catch (Exception e){
			}
		}
	}

	
	
	public void ClearData() {
		// Resets only the count; the arrays keep their old values until they are overwritten.
		numItems = 0;
	}
}
