/*
 * Watches the SMS content provider and, on each change, logs the newest sent message as an
 * outgoing SMS entry and starts a location request for it.
 */
package com.garritor;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.Telephony;
import android.util.Log;

public class SMSListener extends ContentObserver {
	
	private Context localContext = null;
	
	public SMSListener(Handler handler, Context context) {
		super(handler);
		localContext = context;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);

		// Every change notification, including self notifications, leads to the same check of the
		// sent box.
		UpdateOutgoingSMSDetails(localContext);
	}
	

	@Override
	public boolean deliverSelfNotifications() {
	    return true;
	}
	
	public void UpdateOutgoingSMSDetails(Context mContext) {
		Settings mSettings = new Settings();
		mSettings.Initialize(mContext);
		
    	if (!mSettings.getSMSCheckEnabled())
    		return;

		Cursor cur = null;
		try
		{
	        Uri uriSMSURI = Uri.parse("content://sms/sent");
	        cur = mContext.getContentResolver().query(uriSMSURI, null, null, null,null);
	        if (cur != null) {
		        // Only the first row is examined; an empty result makes the reads below throw,
		        // which the catch absorbs.
		        cur.moveToFirst();
	
		        String idStr = cur.getString(cur.getColumnIndex("_id"));
		        int id = Integer.parseInt(idStr);
		
		    	// The stored id of the last handled sent message stops repeated change
		    	// notifications for the same message from logging it twice.
		    	int lastid = mSettings.getLastSMSID();
		
		    	//Process only a message not handled before
		    	if (lastid != id)
		    	{
		            int type = cur.getInt(cur.getColumnIndex("type"));
		            
		            {
			            // Rows of other types are skipped without updating the stored id.
			            if (type == Telephony.Sms.MESSAGE_TYPE_SENT)
			            {
				            int columnIndex = cur.getColumnIndex("address");
				            String number = cur.getString(columnIndex);
				            
				            String name = Contact_utils.GetContactNameByNumber(mContext, number);
				            String picURI = Contact_utils.GetContactPicByNumber(mContext,  number);
			            	CallSMSSettings callSMSsettings = new CallSMSSettings();
			            	callSMSsettings.Initialize(mContext);
			            	callSMSsettings.AddCallDetails(number, name, utils.getTime(), CallSMSSettings.SMS_TYPE_OUTGOING, picURI);
			            	callSMSsettings.SaveSettings();
				
				            LocationInfo.GetLocation(mContext);
				            
				            // Saved only after the entry is logged, so a skipped row or an
				            // exception leaves the id unchanged and the row is checked again next
				            // time.
				            mSettings.setLastSMSID(id);
				            mSettings.SaveSettings();
				            
						
			            }
		            }
		        }
	        }
		}
		catch (Exception e)
		{
			Log.e("Exception", "");
		}
		finally
		{
			if (cur != null)
				cur.close();
		}
	}
}
