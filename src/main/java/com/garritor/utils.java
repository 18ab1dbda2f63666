/*
 * Static helpers for the app's screens: attaching and loading a banner ad, building mail intents
 * for history, feedback and sharing, formatting one history entry as HTML, and producing and
 * checking timestamps in the dd-MM-yy-kk:mm:ss pattern. getTime produces strings in the same
 * pattern that WithinAcceptedInterval parses.
 */
package com.garritor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;

class utils {

	/**
	 * Does nothing when the layout has no adView. Otherwise the listener gets the application
	 * context, not the activity, before the request is loaded.
	 */
	public static void AddAdView(Activity activity) {
		AdView mAdView = (AdView) activity.findViewById(R.id.adView);

        if(mAdView!=null) {
		    AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.setAdListener(new GoogleAdListener(activity.getApplicationContext(), mAdView));
            mAdView.loadAd(adRequest);
        }
    }

    /**
     * Same as the one-argument form, but looks the adView up in the given view, e.g. an inflated
     * layout, while the activity only supplies the context.
     */
    public static void AddAdView(View view, Activity activity) {
    AdView mAdView = (AdView) view.findViewById(R.id.adView);

    if(mAdView!=null) {
		    AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.setAdListener(new GoogleAdListener(activity.getApplicationContext(), mAdView));
            mAdView.loadAd(adRequest);
    }
}
	
	public static void sendMail(Context context, String messageStr, int DayOfTheMonth, int Month, int Year)
	{
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					
		emailIntent.setType("text/html");
		String dateText ="";
		
		// A negative day selects the undated subject. Otherwise the subject date reads
		// day-month-year, e.g. 5, 3 and 2014 give "5-Mar-2014"; a month outside 1 to 12 adds no
		// name, giving "5--2014".
		if(DayOfTheMonth>=0)
		{
		
			dateText = DayOfTheMonth+"-";
			switch(Month)
			{
				case 1:
					dateText+="Jan";break;
				case 2:
					dateText+="Feb";break;
				case 3:
					dateText+="Mar";break;
				case 4:
					dateText+="Apr";break;
				case 5:
					dateText+="May";break;
				case 6:
					dateText+="Jun";break;
				case 7:
					dateText+="Jul";break;
				case 8:
					dateText+="Aug";break;
				case 9:
					dateText+="Sep";break;
				case 10:
					dateText+="Oct";break;
				case 11:
					dateText+="Nov";break;
				case 12:
					dateText+="Dec";break;					
			}
					
			dateText+="-"+Year;
			
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "My Call & SMS Location History for " + dateText);
		}
		else
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "My Call & SMS Location History");
		
		// The body is parsed as HTML into styled text, matching the text/html type, so anchors
		// built by MakeHTMLString become link spans.
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(messageStr));
		context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	}
	
	public static void sendMailTellAFriend(Context context)
	{
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);		
		emailIntent.setType("text/html");						
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Get this Android app");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml("Hi, Check out this Android app in which you can blow through the mic and use your mobile as a flute. To download go to Adobe Market and search for com.fluteapp"));
		context.startActivity(Intent.createChooser(emailIntent, "Email:"));
	}
	
	/**
	 * Joins the shortened time, the call type label with the name, the address and a coordinates
	 * link, each separated by " : ". The name part is added only when name is non-null, and an
	 * unknown type leaves the label empty. An address is added only when longer than two
	 * characters. For example, a missed call with a null name and an empty address yields just the
	 * time and the link.
	 */
	public static String MakeHTMLString(String time, int type,String name, String address, String lat, String lon)
	{
		String retstr="";
		time=ItemBO.ConvertToShortTime(time, false);
		retstr = time;
		String strCallType="";
		
		switch(type)
		{
		case CallSMSSettings.CALL_TYPE_INCOMING:
			strCallType+="Incoming Call from ";
			break;
		case CallSMSSettings.CALL_TYPE_MISSED:
			strCallType+="Missed Call from ";
			break;
		case CallSMSSettings.CALL_TYPE_OUTGOING:
			strCallType+="Outgoing Call to ";
			break;
		case CallSMSSettings.CALL_TYPE_REJECTED:
			strCallType+="Rejected Call of ";
			break;
		case CallSMSSettings.SMS_TYPE_INCOMING:
			strCallType+="Incoming SMS from ";			
			break;
		case CallSMSSettings.SMS_TYPE_OUTGOING:
			strCallType+="Outgoing SMS to ";			
			break;			
		}
		
		
		if(name!=null)
			retstr+=" : " + strCallType+name;
		
		if(address!=null && address.length()>2)
			retstr+=" : " + address; 		

		retstr+=" : <a href=\"http://www.maplink.example/cgi-bin/sl.cgi?"+
		"lat=" + lat+
		"&lon=" + lon+
		"\">" + "Show Location" + "</a>"; 		

		return retstr;
	}	

	public static void sendMail(Context context)
	{
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		String to = "support@appfeedback.example";
					
		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { to});
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Local Call & SMS Tracker Feedback");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
		context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	}
	
	public static String getTime()
	{
        CharSequence date_time = android.text.format.DateFormat.format("dd-MM-yy-kk:mm:ss",
            	System.currentTimeMillis());
        
        if(date_time!=null)
    		return date_time.toString();
    	else
    		return null;	
	}

	/**
	 * Takes milliseconds since the epoch; the no-argument form does the same for the current time.
	 */
	public static String getTime(long timeInMS)
	{
        CharSequence date_time = android.text.format.DateFormat.format("dd-MM-yy-kk:mm:ss",
            	timeInMS);
        
        if(date_time!=null)
    		return date_time.toString();
    	else
    		return null;	
	}	
	
	/**
	 * Parses with the same pattern getTime writes. A timestamp in the future gives a negative
	 * difference and is accepted.
	 */
	public static boolean WithinAcceptedInterval(String TimeStamp)
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yy-kk:mm:ss");
		java.util.Date date=null;
		try
		{
			date = dateFormat.parse(TimeStamp);
		}
		catch(Exception e)
		{
		}
		
		//Accept timestamps no older than 10 minutes; an unparseable one is not accepted
		if(date == null || System.currentTimeMillis() - date.getTime() > Constants.ACCEPTABLE_DIFF_IN_TIME)
			return false;
		else
			return true ;
			
	}	

}
