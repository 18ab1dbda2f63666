/*
 * Builds the list that shows stored call-location history, newest entry first, with a heading item
 * placed before each group of entries that share a date. getItems reads every stored entry through
 * LocalLatLonSettings and splits its "time,lat,lon,accuracy" string into an ItemBO. Entries whose
 * address matches the one just visited are skipped. The static helpers turn "dd-MM-yy-HH:mm"
 * strings into short labels, 12-hour times and "Today"/"Yesterday" text, and the getters feed
 * these values to the display.
 */
package com.garritor;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ItemBO {
    /**
     * Coordinates in microdegrees, truncated by getItems: a latitude of 12.3456789 is stored as
     * 12345678.
     */
    private int mLatitude = 0;
    private int mLongitude = 0;
    private String mTime = null;
    private String mAddress = null;
    private double mDLat = 0.0;
    private double mDLon = 0.0;
    /**
     * True only for date heading items, which carry their date in mDateIfHeading and their
     * "d/m/yyyy" label in mAddress.
     */
    private boolean mIsHeading = false;
    private Date mDateIfHeading = null;
    /**
     * Heading items get -1 here; entries with no accuracy field get 0.
     */
    private float mAccuracy = 0.0f;
    private String mName = null;
    private String mNumber = null;
    private String mPicURI = null;
    private int mCallType = 0;
    
    /**
     * Sets every field in one call; getItems is the only caller and uses it for both entries and
     * headings.
     */
    private void SetLatitudeLongitudeTime(double dlat, double dlon, float accuracy, int lat, int lon, String time, String address, boolean bIsHeading, Date headingdate,
			int call_type, String name, String number, String picuri) {
        mLatitude = lat;
        mLongitude = lon;
        mTime = time;
        mAddress = address;
        mDLat = dlat;
        mDLon = dlon;
        mIsHeading = bIsHeading;
        mDateIfHeading = headingdate;
        mAccuracy = accuracy;
        mName = name;
        mNumber = number;
        mPicURI = picuri;
        mCallType = call_type;
    }
    
    public String GetName()  { return mName; }
    public String GetNumber()  { return mNumber; }
    public String GetPicURI() { return mPicURI; }
    public int GetCallType() { return mCallType; }
    public String GetLatitude() { return Integer.toString(mLatitude); }
    public String GetLongitude() { return Integer.toString(mLongitude); }
    public String GetDLatitude() { return Double.toString(mDLat); }
    public String GetDLongitude() { return Double.toString(mDLon); }
    /**
     * Formatted as "h:mm AM/PM" plus a day label; returns null when mTime has fewer than four
     * dash-separated parts.
     */
    public String GetTime() { return ConvertToShortTime(mTime, true); }
    public String GetStdTime() { return mTime; }
    public String GetAddress() { return mAddress;}
    public boolean IsHeading() { return mIsHeading; }
    public Date GetDate() { return mDateIfHeading; }
    
    /**
     * Returns a raw list of ItemBO. It walks indices from last to first, so the newest appended
     * entry comes first, and it returns an empty list when nothing is stored.
     */
    public static ArrayList getItems(Context context) {
    	
        ArrayList list = new ArrayList();
        String prev_address = null;
        Date prev_date = null;
        LocalLatLonSettings MyLocalSettings = new LocalLatLonSettings();
        MyLocalSettings.Initialize(context);
        int numitems = MyLocalSettings.GetNumItems(); 
        if (numitems == 0)
        	return list;
        for (int i=numitems - 1; i >= 0 ; i--) {
        	Double dlat = 0.0;
        	Double dlon = 0.0;
        	float  facc = 0.0f;
        	String time = null;
        	String address_string = MyLocalSettings.GetAddressAtIndex(i);
			// If the same location, do not add.        		
        	if (prev_address != null && address_string != null && prev_address.compareToIgnoreCase(address_string) == 0)
        		continue;
        	// Updated before the null-info check, so an entry with no info still counts as the
        	// previous address.
        	prev_address = address_string;
    	    String stime_lat_lon = MyLocalSettings.GetInfoAtIndex(i);
    	    if (stime_lat_lon == null) continue;
	    	// The switch cases fall through on purpose, so each field up to the count is read and
	    	// later fields keep their defaults. For example "05-03-24-14:30,12.5,77.6" has 3
	    	// fields, which gives lon 77.6, lat 12.5, the time string and accuracy 0. With more
	    	// than 4 fields everything stays at its default, including a null time.
	    	String[] time_lat_lon = stime_lat_lon.split(",");
	    	
	    	switch(time_lat_lon.length) {
	    		case 4:
	    			if (time_lat_lon[3]!= null) {facc = (float) Double.parseDouble(time_lat_lon[3]);}
	    		case 3:
	    			if (time_lat_lon[2]!= null) {dlon = Double.parseDouble(time_lat_lon[2]);}
	    		case 2:
	    			if (time_lat_lon[1]!= null) {dlat = Double.parseDouble(time_lat_lon[1]);}
	    		case 1:
	    			if (time_lat_lon[0]!= null) {time = time_lat_lon[0];}
	    		default:
	    			break;
	    	}
	    	
	    	ItemBO item = new ItemBO();
	    	item.SetLatitudeLongitudeTime(dlat, dlon, facc, (int) (dlat*1e6), (int) (dlon*1e6), time, address_string, false, null, MyLocalSettings.GetCallTypeAtIndex(i), MyLocalSettings.GetNameAtIndex(i), MyLocalSettings.GetNumberAtIndex(i), MyLocalSettings.GetPicURIAtIndex(i));
	    	
			// On a new date, add a heading item first.
    		if (prev_date == null || isDifferentDate(prev_date, time)) {
        		String[] newdate = time.split("-");
        		// The date constructor takes year minus 1900 and a 0-based month. For
        		// "05-03-24-14:30" it is new Date(124, 2, 5), which is 5 March 2024, and the
        		// heading label becomes "5/3/2024".
        		prev_date = new Date (Integer.parseInt("20"+newdate[2]) - 1900, Integer.parseInt(newdate[1]) - 1, Integer.parseInt(newdate[0]));
    			ItemBO dateitem = new ItemBO();
    			int year = prev_date.getYear() + 1900;
    			int month = prev_date.getMonth() + 1;
    			dateitem.SetLatitudeLongitudeTime(0.0, 0.0, -1.0f, 0, 0, time, 
    					"" + prev_date.getDate() + "/" + month + "/" + year, true, prev_date, 0, null, null, null);
    	    	// The heading is added before the entry, so it sits above the entry in the list.
    	    	list.add(dateitem);
    		}
	    	list.add(item);
        }
        return list;
    }
    
    /**
     * True when the day, month or year of olddate differs from the "dd-MM-yy" prefix of the
     * string. The year is read as "20" plus the two digits.
     */
    private static boolean isDifferentDate(Date olddate, String new_str_date)
    {
    	String[] newdate = new_str_date.split("-");
    	return (!(olddate.getDate() == Integer.parseInt(newdate[0]) && 
    		olddate.getMonth() + 1 == Integer.parseInt(newdate[1]) && 
    		olddate.getYear() + 1900 == Integer.parseInt("20"+newdate[2])));
    }
    
    /**
     * "05-03-24-14:30" becomes "2:30 PM\n05-Mar". When addtoday is set and the day and month match
     * today, the result is "2:30 PM\nToday" instead. With fewer than four dash parts the result is
     * null.
     */
    public static String ConvertToShortTime(String DateTime, boolean addtoday) {
    	String s;
    	// Expected format: dd-MM-yy-HH:mm...
    	String[] date = DateTime.split("-");
    	
    	if (date.length >= 4) {
    		String stringMonth = null;
			switch (Integer.parseInt(date[1])) {
				case 1: stringMonth = "Jan"; break;
				case 2: stringMonth = "Feb"; break;
				case 3: stringMonth = "Mar"; break;
				case 4: stringMonth = "Apr"; break;
				case 5: stringMonth = "May"; break;
				case 6: stringMonth = "Jun"; break;
				case 7: stringMonth = "Jul"; break;
				case 8: stringMonth = "Aug"; break;
				case 9: stringMonth = "Sep"; break;
				case 10: stringMonth = "Oct"; break;
				case 11: stringMonth = "Nov"; break;
				case 12: stringMonth = "Dec"; break;
			}
			// date[3] must contain a colon, or time[1] is out of bounds.
			String[] time = date[3].split(":");
			String sampmtime = ConvertToAMPMTime(time[0], time[1]);

			s = sampmtime + "\n" + date[0] + "-" + stringMonth;
			if (addtoday) {
				int is_TodayOrYesterday = CheckTodayOrYesterday(Integer.parseInt(date[0]), Integer.parseInt(date[1]));
				if (is_TodayOrYesterday == 1)
					s = sampmtime + "\n" + "Today";
				else if (is_TodayOrYesterday == 2)
					s = sampmtime + "\n" + "Yesterday";
				
			}
    	} else {
    		s = null;
    	}
        
        return s;
    }

    /**
     * Same parsing as ConvertToShortTime, but it returns only the 12-hour time, for example "2:30
     * PM".
     */
    public static String ConvertToOnlyTime(String DateTime) {
    	String s;
    	// Expected format: dd-MM-yy-HH:mm...
    	String[] date = DateTime.split("-");
    	
    	if (date.length >= 4) {
			// Rejects a non-numeric month field
			Integer.parseInt(date[1]);
			String[] time = date[3].split(":");
			String sampmtime = ConvertToAMPMTime(time[0], time[1]);

			s = sampmtime;
    	} else {
    		s = null;
    	}
        
        return s;
    }
    
    public static String ConvertToAMPMTime (String hh, String mm)
    {
    	boolean bIsAM = true;
        int hr = Integer.parseInt(hh);
        if (hr > 11) bIsAM = false;
        // Maps the 24-hour value to 1..12: 0 becomes 12, 12 stays 12 and 13 becomes 1. The minutes
        // are passed through unchanged, so ("00","05") gives "12:05 AM".
        hr = ((hr + 11) % 12) + 1;
        return  (bIsAM) ? hr + ":" + mm + " AM" : hr + ":" + mm + " PM";
	}
	    
    
    /**
     * "05-03-24-14:30" gives "05 Mar", or "Today" / "Yesterday" when CheckTodayOrYesterday
     * matches. The year and time are ignored.
     */
    public static String ConvertToString(String DateTime) {
    	String s;
    	// Expected format: dd-MM-yy-HH:mm...
    	String[] date = DateTime.split("-");
    	
    	if (date.length >= 4) {
    		String stringMonth = null;
			switch (Integer.parseInt(date[1])) {
				case 1: stringMonth = "Jan"; break;
				case 2: stringMonth = "Feb"; break;
				case 3: stringMonth = "Mar"; break;
				case 4: stringMonth = "Apr"; break;
				case 5: stringMonth = "May"; break;
				case 6: stringMonth = "Jun"; break;
				case 7: stringMonth = "Jul"; break;
				case 8: stringMonth = "Aug"; break;
				case 9: stringMonth = "Sep"; break;
				case 10: stringMonth = "Oct"; break;
				case 11: stringMonth = "Nov"; break;
				case 12: stringMonth = "Dec"; break;
			}
			s = date[0] + " " + stringMonth;
			int is_TodayOrYesterday = CheckTodayOrYesterday(Integer.parseInt(date[0]), Integer.parseInt(date[1]));
			if (is_TodayOrYesterday == 1)
				s = "Today";
			else if (is_TodayOrYesterday == 2)
				s = "Yesterday";
    		
    	} else {
    		s = null;
    	}
        
        return s;
    }
    
    /**
     * Returns 1 when the day and month equal today's, and 2 when the day is one less within the
     * same month. Otherwise it returns 0, which includes the last day of the previous month. The
     * year is never checked.
     */
    public static int CheckTodayOrYesterday(int date, int month) {
		Calendar cal = Calendar.getInstance();
    	
    	int cur_date = cal.get(Calendar.DAY_OF_MONTH);
    	int cur_month = cal.get(Calendar.MONTH) + 1;
    	int return_val = 0;
    	
    	if (date == cur_date && cur_month == month) {
    		return_val = 1;
    	} else if (date == cur_date - 1 && cur_month == month) {
    		return_val = 2;
    	}

    	return return_val;
    }
}
