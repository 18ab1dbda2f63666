package com.garritor;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

/**
 * Hides its ad view when no ad loads, so an empty banner takes no room.
 */
public class GoogleAdListener extends AdListener {

	private AdView mAdView = null;

	public GoogleAdListener(Context context, AdView adView) {
		mAdView = adView;
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		// GONE frees the banner's space, where INVISIBLE would keep it. Nothing here shows the
		// banner again.
		mAdView.setVisibility(View.GONE);
	}
}
