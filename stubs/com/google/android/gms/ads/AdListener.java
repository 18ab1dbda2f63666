/*
 * Stand-in for the ads SDK's AdListener (an ad service, not served here): AdView tells it that no
 * ad loaded.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdFailedToLoad(int errorCode) {
	}
}
