/*
 * Screen that shows and edits the notification switch and notification time, and offers menu
 * actions for help, clearing stored locations and exporting them. onResume reloads Settings each
 * time the screen returns and binds the check box and time button to it; each change reloads
 * Settings, sets one value and saves at once. Choosing a new time also reschedules notifications
 * through Call_SMS_Tracker.SetNotifications.
 */
package com.garritor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TimePicker;

public class Preferences_Activity extends Activity  {

	Context mContext = null;

	/**
	 * Shared by the screen and its listeners; each handler calls Initialize again before changing
	 * it, so edits start from the stored values.
	 */
	Settings mSettings = new Settings();

	Activity mActivity = null;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
        setContentView(R.layout.preferences_activity);
        
        utils.AddAdView(mActivity);
        
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	// Loaded in onResume rather than onCreate so the screen reflects settings saved elsewhere
    	// while it was hidden.
    	mSettings.Initialize(this);
    	boolean isNotificationEnabled = mSettings.getNotify();
    	CheckBox cb = (CheckBox) findViewById(R.id.notification_check_box);
    	cb.setChecked(isNotificationEnabled);
    	// Attached after setChecked, so restoring the stored value above does not fire the
    	// listener and save again.
    	cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		    @Override
		    public void onCheckedChanged(CompoundButton buttonView,
		            boolean isChecked) {
		    	
		    	mSettings.Initialize(mContext);
		    	mSettings.setNotify(isChecked);
		    	mSettings.SaveSettings();

		    	Button btn = (Button) findViewById(R.id.notication_time_button);
	    		// The time button is usable only while notifications are on.
	    		btn.setEnabled(isChecked);
		    }
		});

    	Button btn = (Button) findViewById(R.id.notication_time_button);
    	btn.setEnabled(isNotificationEnabled);
    	// Zero-padded HH:MM text, for example hour 7 and minute 5 give "07:05".
    	String stime = String.format("%02d", mSettings.getEveningHourNotificationTime()) + ":" + String.format("%02d", mSettings.getEveningMinNotificationTime());
    	btn.setText(stime);
    	
    	btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				ShowTimePickerDialog();
			}
		});

    }
    
    void ShowTimePickerDialog()
    {
    	// get time_picker.xml view
    	LayoutInflater layoutInflater = LayoutInflater.from(this);
    	// Inflated once and captured by the Set handler, so the handler reads the same TimePicker
    	// that is filled in after show().
    	final View textEntryView = layoutInflater.inflate(R.layout.time_picker, null);
   
    	new AlertDialog.Builder(this)
	      	.setTitle("Set Notification Time!")
	      	.setView(textEntryView)
	      	.setPositiveButton("Set", new DialogInterface.OnClickListener() {
	       		 @Override
	       		 public void onClick(DialogInterface dialog, int id) {
	       			// retrieve value from time picker
	    			 mSettings.Initialize(mContext);
	       			 TimePicker tp_eve_view=(TimePicker)textEntryView.findViewById(R.id.timepicker_evening);
	            	 // Reads the hour in 24-hour form, since the picker is switched to 24-hour
	            	 // view below.
	            	 mSettings.setNotificationTime(tp_eve_view.getCurrentHour(), tp_eve_view.getCurrentMinute());
	            	 mSettings.SaveSettings();
	            	 
	                 dialog.dismiss();
	            	 
	            	 Button btn = (Button) findViewById(R.id.notication_time_button);
	            	 String stime = String.format("%02d", mSettings.getEveningHourNotificationTime()) + ":" + String.format("%02d", mSettings.getEveningMinNotificationTime());

	            	 btn.setText(stime);
	            	 
	            	 //Set the notifications
	            	 Call_SMS_Tracker.SetNotifications(mContext, mSettings);
	       		 }
	      	})
	      	.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	       		@Override
	       		public void onClick(DialogInterface dialog, int id) {
	       			//canceled
	       			dialog.dismiss(); 
	        		}
	       	})
	      	.show();
    	 
    	// Configured after show(); the picker belongs to textEntryView, which already exists, so
    	// it gets the 24-hour view and stored time before the user can touch it.
    	TimePicker tp_eve_view=(TimePicker)textEntryView.findViewById(R.id.timepicker_evening);
    	tp_eve_view.setIs24HourView(true);
    	tp_eve_view.setCurrentHour(mSettings.getEveningHourNotificationTime());
    	tp_eve_view.setCurrentMinute(mSettings.getEveningMinNotificationTime());
    }

    //Menu items
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
   		// All three items go into group 1, which onPrepareOptionsMenu makes visible each time the
   		// menu opens.
   		menu.add(1,
    			R.id.help,
    			0,
    			"Help").setIcon(android.R.drawable.ic_menu_help);
  
   		menu.add(1,
    			R.id.clear,
    			0,
    			"Clear Data").setIcon(android.R.drawable.ic_menu_close_clear_cancel);

   		menu.add(1,
    			R.id.export,
    			0,
    			"Export").setIcon(android.R.drawable.ic_menu_share);

    	return true;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		menu.setGroupVisible(1, true);
		return true;
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean bResult = true;

    	switch(item.getItemId()) {
    	case R.id.export:
    		
    		LocalLatLonSettings ll = new LocalLatLonSettings();
    		ll.Initialize(this);
    		
    		// Export opens only when at least one location record exists; otherwise an alert
    		// explains that nothing has been collected.
    		if (ll.GetNumItems() == 0)
    		{
    			new AlertDialog.Builder(this)
                .setTitle("No data to export!")
                .setMessage("No location info is collected. Check if you have enabled location settings or any Call is made or received or an SMS is sent or received.")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("OK", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                    	dialog.dismiss();
                   }
                })
                .show();
    		}
    		else
    		{
    	    	Intent intent = new Intent(Preferences_Activity.this, ExportActivity.class);
        		startActivity(intent);
    		}
    		break;
		 // This id is not added by onCreateOptionsMenu; if it arrives, the branch starts this same
		 // screen again and still returns false.
		 case R.id.settings:
			 Intent intent = new Intent(Preferences_Activity.this, Preferences_Activity.class);
	    		startActivity(intent);
			 bResult = false;
			 break;
		 case (R.id.help):
			 new AlertDialog.Builder(this)
			 		.setTitle("Help!")
			 		
			 		.setMessage("The 'Call & SMS Tracker' app tracks your location when a call is made or received or when an SMS is sent or received. The app fetches locaton info only when a SMS is sent or received or when a call is made or received. The app works even when the GPS is switched off and hence the impact on battery is minimal. The location visited are displayed on Google Map inside the app itself. No information is sent from the app to anywhere outside the app and hence the information is safe.\n\nIf you have any issues or grieviences about the app please drop us a mail at support@mailbox.example. We will be happy to hear from you!\n\nThank you!\n")
			 		.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) { 
			            	dialog.dismiss();
			            	}
			            })
			 		.setPositiveButton("E-Mail", new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) { 
		            		dialog.dismiss();
	            			// Builds a plain-text send intent with address and subject filled in
	            			// and lets the user pick the mail app through a chooser.
	            			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	            			emailIntent.setType("text/plain");
	            			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"support@mailbox.example"});
	            			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Call & SMS Tracker Help!!");
	            			startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			            	}
			            })
			 		.show();
			 break;
		 case (R.id.clear):
			 new AlertDialog.Builder(this)
			 		.setTitle("Clear all location data?")
			 		.setMessage("If you choose \"clear\", all the location details collected till now by this application will be erased. If you have enabled reading location info for call or SMS, the application will continue to read location info.")
			 		.setPositiveButton("Clear", new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) { 
			            	dialog.dismiss();

				            LocalLatLonSettings locationSettings = new LocalLatLonSettings();
				    		locationSettings.Initialize(mContext);
				            // Only the location records are cleared and saved; pending call and
				            // SMS entries are left untouched, and the screen then closes.
				            locationSettings.ClearData();
				            locationSettings.SaveSettings();
				            
				            finish();
				        	}
			            })
			 		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) { 
			            	dialog.dismiss();
			            	}
			            })
			 		.show();
			 break;
		 default:
			 // Unhandled items return false so other handlers can process them.
			 bResult = false;
			 break;
    	}
    	
    	return bResult; 
    }
}
