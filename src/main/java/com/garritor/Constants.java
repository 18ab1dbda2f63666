package com.garritor;

public class Constants {

	public static final int VERSION = 3; /* initialize the version for every new version */
	/**
	 * Caps the missing addresses geocoded in one pass. It also scales the post-call alarm period:
	 * 20*50000 ms = 1,000,000 ms.
	 */
	public static final int ADDRESS_UPDATE_LIMIT = 20;
	public static final int MAX_HISTORY = 200;
	public static final boolean DEBUG_LOGS = false;
	public static final boolean ENABLE_TOAST = false;
	public static final int ACCURACY_LIMIT = 500;
	/**
	 * 10*60*1000 = 600,000 ms.
	 */
	public static final int ACCEPTABLE_DIFF_IN_TIME = 10*60*1000; /* 10 mins.*/
	public static final int VIEW_WITHOUT_AD = 5;
	public static final int AD_LIMIT = 1;

}
