/*
 * Stand-in for the AppBrain ad SDK, which no registry here serves. An ad service is not rebuilt:
 * this one only lets the app's calls run, and it shows nothing.
 */
package com.appbrain;

import android.content.Context;

public class AppBrain {

	private static final AdService ADS = new AdService();

	public static void init(Context context) {
	}

	public static void initApp(Context context) {
	}

	public static AdService getAds() {
		return ADS;
	}
}
