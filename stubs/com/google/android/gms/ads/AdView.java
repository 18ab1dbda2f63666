/*
 * Stand-in for the ads SDK's banner view (an ad service, not served here): a blank View that
 * layouts can hold. No ad is ever loaded, so loadAd tells the listener that none loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	private AdListener mAdListener = null;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	public void loadAd(AdRequest request) {
		// This always fails at once, before loadAd returns, unlike the real view, which loads
		// asynchronously.
		if (mAdListener != null)
			mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
	}
}
