/*
 * Stand-in for the object that AppBrain.getAds() gives (an ad service): it shows no interstitial.
 */
package com.appbrain;

import android.content.Context;

public class AdService {

	public void showInterstitial(Context context) {
	}
}
