/*
 * Receives incoming SMS broadcasts and, when SMS tracking is enabled, logs the sender as an
 * incoming SMS entry and starts a location request for it.
 */
package com.garritor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

public class SMSInfo extends BroadcastReceiver {

    private Settings mSettings = new Settings();
    
    private String mSMSData = null;
    private String mRemoteNumber = null;
    
    @Override
    public void onReceive(Context context, Intent intent) {
   	 
    	mSettings.Initialize(context);
    	
    	//If not enabled then exit
    	if (!intent.getAction().equalsIgnoreCase("android.provider.Telephony.SMS_RECEIVED") ||
    			!mSettings.getSMSCheckEnabled())
    		return;
    	
    	// Reset so a broadcast without extras logs nothing instead of a sender left from an
    	// earlier message.
    	mSMSData = null;
    	mRemoteNumber = null;
    			
    	// Retrieves a map of extended data from the intent.
    	ParseIncomingSMS(context, intent);

    	//Read contact information
        if (mRemoteNumber != null)
        {
            String name = Contact_utils.GetContactNameByNumber(context, mRemoteNumber);
            String picURI = Contact_utils.GetContactPicByNumber(context,  mRemoteNumber);
        	CallSMSSettings callSMSsettings = new CallSMSSettings();
        	callSMSsettings.Initialize(context);
        	// Saved before GetLocation so the logging thread started by the fix finds this entry
        	// among the pending ones.
        	callSMSsettings.AddCallDetails(mRemoteNumber, name, utils.getTime(), CallSMSSettings.SMS_TYPE_INCOMING, picURI);
        	callSMSsettings.SaveSettings();

        	LocationInfo.GetLocation(context);
        }
   }

    public void ParseIncomingSMS(Context context, Intent intent) {
    	Bundle bundle = intent.getExtras();

        if (bundle != null) {
            // Retrieves the pdus
            Object[] pdu_Objects = (Object[]) bundle.get("pdus");
            // Only the first PDU is decoded, so for a message split into several parts only the
            // first part's body is kept.
            SmsMessage sms_message = SmsMessage.createFromPdu((byte[]) pdu_Objects[0]);
			
            // Retrieves the remote number
            mRemoteNumber = sms_message.getDisplayOriginatingAddress();
            
            // Retrieves the message body
            mSMSData = sms_message.getMessageBody();
        }
    }
}
