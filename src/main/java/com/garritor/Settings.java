/*
 * Holds the app's user preferences and counters in memory and persists them in one
 * SharedPreferences file. A caller constructs it, calls Initialize to load every stored key over
 * the constructor defaults, changes values through the setters, and calls SaveSettings to write
 * them back. Setters alone change nothing on disk. The context is kept in a static field, so it is
 * shared by every instance, and SaveSettings needs Initialize to have run on some instance first.
 */
package com.garritor;

import android.content.Context;
import android.content.SharedPreferences;

public class Settings 
{

	/**
	 * Static, so the last context passed to Initialize by any instance is the one every instance's
	 * SaveSettings uses.
	 */
	private static Context mContext;
	private SharedPreferences mPrefs;
	private boolean bRegistered;
	private boolean bCallEnabled;
	private boolean bSMSEnabled;
	private boolean bAppRated;
	private boolean bNotify;
	private int iSMSCount;
	
	//Evening time at which user will be reminded of the app
	private int ieveninghour;
	private int ieveningmin;		
	private int ilastsmsid;
	private int iadcount;
	
	private int viewwithoutad;
	
	/**
	 * These defaults match the fallback values Initialize passes to the preference getters, so a
	 * fresh install reads the same as an unloaded instance, e.g. a notification at 21:00 with
	 * notify on.
	 */
	public Settings()
	{
		mPrefs = null;		
		bRegistered = false;
		bCallEnabled = false;
		bSMSEnabled = false;
		bAppRated = false;
		bNotify = true;
		iSMSCount = 0;		
		ieveninghour = 21;
		ieveningmin = 0;
		ilastsmsid = 0;
		iadcount = 0;
		viewwithoutad = 0;
	}
	
	public void Initialize(Context c)
	{
		mContext=c;
		mPrefs = mContext.getSharedPreferences("shriek_call_sms_tracker.db",
		Context.MODE_PRIVATE);
		bRegistered = mPrefs.getBoolean("bRegistered", false);
		bCallEnabled = mPrefs.getBoolean("bCallEnabled", false);
		bSMSEnabled = mPrefs.getBoolean("bSMSEnabled", false);
		bAppRated = mPrefs.getBoolean("bAppRated", false);
		bNotify = mPrefs.getBoolean("bNotify", true);
		iSMSCount = mPrefs.getInt("iSMSCount", 0);	
		ieveninghour = mPrefs.getInt("ieveninghour", 21);
		ieveningmin = mPrefs.getInt("ieveningmin", 0);
		ilastsmsid = mPrefs.getInt("ilastsmsid", 0);
		iadcount = mPrefs.getInt("iadcount", 0);
		viewwithoutad = mPrefs.getInt("viewwithoutad", 0);
	}
	
	public void SaveSettings()
	{
		// Reopens the same file by name, writes all eleven keys in one editor and commits
		// synchronously, so unchanged values are rewritten as they are.
		mPrefs = mContext.getSharedPreferences("shriek_call_sms_tracker.db",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putBoolean("bRegistered", bRegistered);
		ed.putBoolean("bCallEnabled", bCallEnabled);
		ed.putBoolean("bSMSEnabled", bSMSEnabled);
		ed.putBoolean("bAppRated", bAppRated);
		ed.putBoolean("bNotify", bNotify);
		ed.putInt("iSMSCount", iSMSCount);
		ed.putInt("ieveninghour", ieveninghour);
		ed.putInt("ieveningmin", ieveningmin);
		ed.putInt("ilastsmsid", ilastsmsid);
		ed.putInt("iadcount", iadcount);
		ed.putInt("viewwithoutad", viewwithoutad);
		ed.commit();
	}	
	
	public void setRegistered(boolean value)
	{
		bRegistered = value;
	}
	
	public void setCallCheckEnabled(boolean value)
	{
		bCallEnabled = value;
	}
	
	public void setSMSCheckEnabled(boolean value)
	{
		bSMSEnabled = value;
	}
		
	public void setAppRated(boolean value)
	{
		bAppRated = value;
	}
	
	public void setSMSCount(int value)
	{
		iSMSCount = value;
	}	
	
	public void setNotify(boolean value)
	{
		bNotify = value;
	}	
	
	public void setLastSMSID(int id)
	{
		ilastsmsid = id;
	}	
		
	public boolean getRegistered()
	{
		return bRegistered;
	}
	
	public boolean getCallCheckEnabled()
	{
		return bCallEnabled;
	}
	
	public boolean getSMSCheckEnabled()
	{
		return bSMSEnabled;
	}
		
	public boolean getAppRated()
	{
		return bAppRated;
	}	
	
	public boolean getNotify()
	{
		return bNotify;
	}
	
	public int getSMSCount()
	{
		return iSMSCount;
	}
	
	/**
	 * Stores hour and minute together; no range check is made on either.
	 */
	public void setNotificationTime(int eve_hour, int eve_min)
	{
		ieveninghour=eve_hour;
		ieveningmin=eve_min;
	}
	
	public int getEveningHourNotificationTime()
	{
		return ieveninghour;
	}
	
	public int getEveningMinNotificationTime()
	{
		return ieveningmin;
	}
	
	public int getLastSMSID()
	{
		return ilastsmsid;
	}
		
	public int getAdCount()
	{
		return iadcount;
	}
	
	public void setAdCount(int count)
	{
		iadcount = count;
	}
	
	/**
	 * Counts back-press exits that showed no interstitial. Splash compares it against
	 * Constants.VIEW_WITHOUT_AD.
	 */
	public void incrementViewWithoutAd()
	{
		viewwithoutad++;
	}
	
	public int getViewWithoutAd()
	{
		return viewwithoutad;
	}
	
	public void clearViewWithoutAd()
	{
		viewwithoutad=0;
	}
	
}
