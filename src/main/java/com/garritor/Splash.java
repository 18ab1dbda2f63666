/*
 * Shows the list of recorded call and SMS locations, with date heading rows, and routes taps to
 * the map, export, preferences and clear-data screens. onCreate loads the items from ItemBO. With
 * no items it either asks the user to open the location settings or shows a toast. With items it
 * binds them through the inner ListAdapter and decides whether a rating prompt may appear on exit.
 * The back key either runs the rating prompt once or counts exits in the stored Settings and shows
 * an interstitial ad when the count is reached. An origin extra of "1" sends the user straight on
 * to the map for a given date.
 */
package com.garritor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.appbrain.AppBrain;

import java.sql.Date;
import java.util.ArrayList;

public class Splash extends Activity implements View.OnClickListener{

    private ListView listview;
    /**
     * Raw list of ItemBO rows; it is also handed to the adapter, which reads rows from it by
     * position.
     */
    private ArrayList mListItem;
    AlertDialog mADSettings = null;
    private Context mContext = null;
	/**
	 * Set in onCreate when there are more than two rows; onBackPressed clears it once the rating
	 * prompt has been tried.
	 */
	private boolean mShowAppRate = false;    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=this;
        mShowAppRate = false ;
        setContentView(R.layout.list_view);  
        utils.AddAdView(this);
		// Get ListView object from xml
        listview = (ListView) findViewById(R.id.list_view);   
        
        mListItem = ItemBO.getItems(this);
        
        // With no rows the list is left without an adapter. The dialog path below ends the
        // activity from either button, and setCancelable(false) keeps the user from dismissing it
        // any other way.
        if(mListItem.size() == 0)
        {
        	//First check if location settings enabled
		    
        	if(!MapViewDemo.isLocationSettingsEnabled(Splash.this))
        	{		        		
        		mADSettings = new AlertDialog.Builder(this)
		    	.setTitle("Change Location settings?")
		    	.setMessage("\nLocation info could not be fectched. Please enable Settings->Location>'Use Wireless Networks' for this app to read location info of the device.\n")
				.setPositiveButton("Go to Settings", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// The listener reaches the dialog through the field, which is assigned once
					// show() returns and before any button click can be handled.
					mADSettings.dismiss();
					Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(intent);
					finish();
				}
				}).setNeutralButton("Not now", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int whichButton) {
						mADSettings.dismiss();
						finish();
					}
				}).setCancelable(false).show();
        	}
        	
        	else
        		Toast.makeText(this, "Call & Location details not available yet. View again after a while!", Toast.LENGTH_SHORT).show();
        	
        	
        }
        else
        {   
        	
	        listview.setAdapter(new ListAdapter(this, R.id.list_view, mListItem));

	        // For example, three rows give true and two give false; heading rows count toward the
	        // size too.
	        if(mListItem.size() > 2)
	        	mShowAppRate = true ;
	        else
	        	mShowAppRate = false ;
        	
        }
        
        // An origin extra equal to "1", compared ignoring case, forwards to the map with heading
        // true and the date extra from the launching intent. This runs after the list setup,
        // whether or not rows exist.
        String res = getIntent().getStringExtra("origin");
		if(res!=null && res.equalsIgnoreCase("1"))
		{
			Date date = (Date)getIntent().getExtras().get("date");
			Intent myIntent = new Intent(this, MapViewDemo.class);
			myIntent.putExtra("heading", true);
			myIntent.putExtra("date", date);        				        				
			startActivity(myIntent);        							
		}
        
    }

    
    @Override
    protected void onStart()
    {
    	super.onStart();
    	// Any exception from the ad library's initialization is swallowed so the screen still
    	// starts.
    	try{
           AppBrain.initApp(this);
         }
         catch(Exception e){}
    }
    
    /**
     * Reads a fresh Settings so the exit counter reflects what earlier visits saved. The rating
     * prompt runs at most once while the shared Call_SMS_Tracker flag stays true. When
     * AppRater.app_launched returns true, no ad is shown and the activity is not finished here.
     * Any exception in this first step finishes the activity at once.
     */
    @Override
	public void onBackPressed() 
	{
		boolean bShowAd = false ;
		
		//Decide if AD has to be shown
		Settings settings = new Settings();
        settings.Initialize(this);
		try
		{
     		//If already shown once then don't bother
     		if (mShowAppRate && !Call_SMS_Tracker.AppRateDialogDisplayed) {
     			if( AppRater.app_launched(this,this))
     			{
     				bShowAd = false;
     			}
     			else
     			{
     				bShowAd = true ;
     			}
     			mShowAppRate = false ; 	
     			Call_SMS_Tracker.AppRateDialogDisplayed=true;
     		}
     		else
     		{
     			//No settings to be shown so simply show AD
     			bShowAd=true;
     		}
		}
		catch(Exception e)
		{
			finish(); 
			return ;
		}
		
		try{
			if(bShowAd)
			{
				//Show AD or AD exit--but show after VIEW_WITHOUT_AD clicks
				if(settings.getViewWithoutAd()>=Constants.VIEW_WITHOUT_AD)
				{
					AppBrain.getAds().showInterstitial(this); 
					settings.clearViewWithoutAd();	
				}
				else
				{
					settings.incrementViewWithoutAd();
				}
				// Saved before finish so the updated counter survives. An exception anywhere here
				// still finishes the activity through the catch.
				settings.SaveSettings();
				finish();
			}
		}
		catch(Exception e)
		{
			finish();
		}
	}
    
    @Override
    public void onClick(View view) 
    {    
    }
    
    
    //Preferences Menu
    @Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
	    	   
	    // All four items share group 1, which onPrepareOptionsMenu makes visible before each
	    // display.
	    menu.add(1,R.id.settings,0,"Preferences").setIcon(android.R.drawable.ic_menu_preferences);	    	    
	    menu.add(1,R.id.help,0,"Help").setIcon(android.R.drawable.ic_menu_help);
	    menu.add(1,R.id.clear,0,"Clear Data").setIcon(android.R.drawable.ic_menu_close_clear_cancel);
	    menu.add(1,R.id.export,0,"Export").setIcon(android.R.drawable.ic_menu_share);	    
	    return true;
	}
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
	    menu.setGroupVisible(1, true);
	    return true;
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        switch(item.getItemId()) 
        {                        
	        case R.id.settings:	        	
	            startActivity(new Intent(this, Preferences_Activity.class));                        
	            return false;
	        case R.id.help:
	        	
	        	// The E-Mail button builds a send intent with a fixed recipient and subject, and
	        	// lets the user pick the mail app through a chooser.
	        	new AlertDialog.Builder(this)
							.setTitle("Help!")	  
							.setMessage(
							"The 'Call & SMS Tracker' app tracks your location when a call is made or received or when an SMS is sent or received. "+
							"The app fetches locaton info only when a SMS is sent or received or when a call is made or received. " +
							"The app works even when the GPS is switched off and hence the impact on battery is minimal. " +
							"The location visited are displayed on Google Map inside the app itself. " +
							"No information is sent from the app to anywhere outside the app and hence the information is safe.\n\n" +
							"If you have any issues or grieviences about the app please drop us a mail at support@appfeedback.example. " +
							"We will be happy to hear from you!\n\nThank you!\n")
							.setNeutralButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {								
								dialog.dismiss();								
								}								
							})
							.setPositiveButton("E-Mail", new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int which)
								{
									//Display Mail Activity
									dialog.dismiss();								
									Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
									String to = "support@appfeedback.example";
					
									emailIntent.setType("text/plain");
									emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { to});
									emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Call & SMS Tracker Help!!");
									startActivity(Intent.createChooser(emailIntent, "Send mail..."));
								}
							})
							.show();	        		
	        	return true;
	        case R.id.clear:	        	
	        	
	        	new AlertDialog.Builder(this)
							.setTitle("Clear all location data?")		
							.setMessage(
							"If you choose \"clear\", all the location details collected till now by this application will be erased. "+
							"If you have enabled reading location info for call or SMS, "+							
							"the application will continue to read location info.")
							.setPositiveButton("Clear", new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int which)
								{
									//Clear the collected location data
									dialog.dismiss();
									
									// mContext is used because inside the listener this refers to
									// the listener, not the activity. The data is cleared and
									// saved, then the activity finishes so the list it showed is
									// not left on screen.
									LocalLatLonSettings ll=new LocalLatLonSettings();
									ll.Initialize(mContext);
									ll.ClearData();
									ll.SaveSettings();
									finish();
								}
							})
							.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int which) 
								{
									dialog.dismiss();	
								}
							})
							.show();
							
	        	
	            return true;
	            
	        case R.id.export:
	        	                                   
	        	LocalLatLonSettings ll = new LocalLatLonSettings();
	         	ll.Initialize(this);
	        	// Export opens only when stored location items exist; with none, an alert explains
	        	// what to check instead.
	        	if(ll.GetNumItems() == 0)
	        	{
                	new AlertDialog.Builder(this).setTitle("No data to export!").setMessage("No location info is collected. Check if you have enabled location settings or any Call is made or received or an SMS is sent or received.")
	                        .setIcon(android.R.drawable.ic_dialog_alert)
	                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dialog, int which) {
	                                dialog.dismiss();
	                            }
	                        }).show();
	        		
	        	}
	        	else
	        	{
	        		startActivity(new Intent(this, ExportActivity.class)); 	        		
	        	}
	        	
	        	return true;
	            
	        	
        }
        // Unknown item ids fall through and report the event as not handled.
        return false;
    }

    /**
     * Binds ItemBO rows to the view_in_map_link layout, which holds both an entry row and a
     * heading row and shows one or the other by toggling visibility.
     */
    private class ListAdapter extends ArrayAdapter {

        private ArrayList  mList;
        private Context mContext;

        public ListAdapter(Context context, int textViewResourceId,
                ArrayList  list) {
            super(context, textViewResourceId, list);
            mList = list;
            mContext = context;
        }

        /**
         * Reuses convertView when given, so every branch must set every visible piece again.
         * Otherwise a row recycled from a heading would keep its dark background, hidden entry
         * views or old texts. Any exception is swallowed and the view is returned as far as it was
         * bound. A null item leaves the view white but otherwise unchanged.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            try {
                    final ItemBO listItem =  (ItemBO) mList.get(position);
                    if (view == null) {
                        LayoutInflater vi = (LayoutInflater) getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
                        view = vi.inflate(R.layout.view_in_map_link, null);
                    }
				// Reset first because heading rows set a dark background.
				view.setBackgroundColor(Color.WHITE);
                if ((listItem != null) && !listItem.IsHeading()) {
                    view.findViewById(R.id.button_view).setVisibility(View.GONE);
                    view.findViewById(R.id.name_number_layout).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.text_view).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.call_icon_view).setVisibility(View.VISIBLE);
                    
                    TextView time = (TextView) view.findViewById(R.id.tv_time);
                    
                    time.setText(listItem.GetTime());
                    TextView address = (TextView) view.findViewById(R.id.tv_address);
                    TextView main_text = (TextView) view.findViewById(R.id.tv_main_text);
                    TextView number_text = (TextView) view.findViewById(R.id.tv_number);
                    // With a name, the name becomes the main text and the number moves into the
                    // second field, e.g. name N and number 555 give "N" and " (555)". Without a
                    // name, the number is the main text and the second field is set empty so a
                    // recycled view loses its old value.
                    String text= listItem.GetNumber();
                    String number="";
                    if (listItem.GetName() != null)
                    {
                    	text = listItem.GetName();
                    	number = " ("+listItem.GetNumber()+")";
                    } 
                    	
                    main_text.setText(text);
                    
                    number_text.setText(number);
                    
                    String addressText=listItem.GetAddress();
                    // Addresses shorter than three characters, null included, are replaced by the
                    // coordinates. For example, an empty address with 12.5 and 77.6 shows
                    // "Latitude, Longitude = 12.5,77.6 (tap to see on map)".
                    if(addressText==null || addressText.length()<3)
                    	addressText="Latitude, Longitude = "+listItem.GetLatitude()+","+listItem.GetLongitude()+ " (tap to see on map)"; 
                    		
                    address.setText(addressText);
                    address.setTextColor(Color.BLACK);
                    					 
                    ImageView call_image_view = (ImageView) view.findViewById(R.id.call_icon);
                    // Incoming call is the fallback, so any type not matched below also shows the
                    // incoming call icon.
                    int resource = R.drawable.ic_call_log_header_incoming_call;
                    if(listItem.GetCallType() == CallSMSSettings.CALL_TYPE_MISSED)
                    	resource = R.drawable.ic_call_log_header_missed_call;                                	
                    else if(listItem.GetCallType() == CallSMSSettings.CALL_TYPE_OUTGOING)
                    	resource = R.drawable.ic_call_log_header_outgoing_call;
                    else if(listItem.GetCallType() == CallSMSSettings.CALL_TYPE_REJECTED)
                                       	resource = R.drawable.reject;
                    else if(listItem.GetCallType() == CallSMSSettings.SMS_TYPE_INCOMING)
                        resource = R.drawable.incoming_sms;
                    else if(listItem.GetCallType() == CallSMSSettings.SMS_TYPE_OUTGOING)
                        resource = R.drawable.outgoing_sms;
                    
                    call_image_view.setImageResource(resource);
                    ImageView im  = (ImageView) view.findViewById(R.id.secondary_action_icon);    
                  
                    String uriString = listItem.GetPicURI();
                
                    // A picture URI that is null or contains the text null gets the marker
                    // drawable. If loading the bitmap throws, uriString is set to null so the same
                    // fallback applies.
                    if(uriString!=null)
                    {
	                    if(uriString!=null && !uriString.contains("null"))
	                    {
		                    Uri uri = Uri.parse(uriString);
		                   
		                    Bitmap bitmap;
							try {
								bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), uri);
								
								im.setImageBitmap(bitmap);
		                    } catch (Exception e) {
		                      uriString = null;
		                    }
	                    }
                    }
                    
                    if(uriString==null || uriString.contains("null"))
                    {
                    	im.setImageDrawable(getResources().getDrawable(R.drawable.green_marker));
                    }
                    
                    
					// The tapped entry opens the map with its address, standard time and
					// coordinates. listItem is final, so the listener keeps the item this view was
					// bound to.
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) 
						{
							Intent myIntent = new Intent(Splash.this, MapViewDemo.class);													
							myIntent.putExtra("heading", listItem.IsHeading());
							myIntent.putExtra("address", listItem.GetAddress());
							myIntent.putExtra("time", listItem.GetStdTime());
	        				myIntent.putExtra("latitude", listItem.GetLatitude());
	        				myIntent.putExtra("longitude", listItem.GetLongitude());						
	        				startActivity(myIntent);	
						}					 
					}); 
                    
                } else if ((listItem != null) && listItem.IsHeading()) {
                        // Heading rows hide the entry parts, show the map button and use a dark
                        // background with white text holding the heading's address text.
                        view.findViewById(R.id.text_view).setVisibility(View.GONE);
                        view.findViewById(R.id.name_number_layout).setVisibility(View.GONE);
                        view.findViewById(R.id.call_icon_view).setVisibility(View.GONE);
                        view.findViewById(R.id.button_view).setVisibility(View.VISIBLE);
                        view.setBackgroundColor(0xFF323236);
                        TextView address = (TextView) view.findViewById(R.id.tv_address);
                        address.setText(listItem.GetAddress());
                        address.setTextColor(Color.WHITE);
                        // Tapping the heading row and pressing its button start the same map
                        // intent with the heading's date.
                        view.setOnClickListener(new View.OnClickListener() {
    						@Override
    						public void onClick(View arg0) 
    						{
    							Intent myIntent = new Intent(Splash.this, MapViewDemo.class);													
    														
    							myIntent.putExtra("heading", listItem.IsHeading());
                                myIntent.putExtra("date", listItem.GetDate());
                                startActivity(myIntent);	
    						}					 
    					});
                        view.findViewById(R.id.view_in_map_button).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) 
							{
								Intent myIntent = new Intent(Splash.this, MapViewDemo.class);													
																
								myIntent.putExtra("heading", listItem.IsHeading());
                                myIntent.putExtra("date", listItem.GetDate());
                                startActivity(myIntent);	
							}					 
						});
                    	
                        
                }
            } catch(Exception e) {
            	
            }
            return view;
        }
    }   
    
    
}
