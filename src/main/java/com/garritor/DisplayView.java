package com.garritor;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * The main view's parts: the call and SMS tracking switches, the ad view and the two labels that
 * show after a while.
 */
public class DisplayView {

	private Activity mActivity = null;

	public DisplayView(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Binds each switch to its setting. A change reloads the settings first, so only that value
	 * changes on top of the stored state.
	 */
	public void ProcessDisplay(final Activity activity, final Settings settings) {
		CheckBox call_check_box = (CheckBox) activity.findViewById(R.id.call_check_box);
		// The box is set before its listener is attached, so showing the stored state saves
		// nothing.
		call_check_box.setChecked(settings.getCallCheckEnabled());
		call_check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				settings.Initialize(activity);
				settings.setCallCheckEnabled(isChecked);
				settings.SaveSettings();
			}
		});

		CheckBox sms_check_box = (CheckBox) activity.findViewById(R.id.sms_check_box);
		sms_check_box.setChecked(settings.getSMSCheckEnabled());
		sms_check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				settings.Initialize(activity);
				settings.setSMSCheckEnabled(isChecked);
				settings.SaveSettings();
			}
		});
	}

	/**
	 * Hides the ad view while the exit count is below Constants.AD_LIMIT.
	 */
	public void CheckForAdView(Settings settings) {
		// This only hides the ad view and never shows it again. With a limit of 3, counts 0 to 2
		// hide it and 3 leaves it as it is.
		if (settings.getAdCount() < Constants.AD_LIMIT)
			mActivity.findViewById(R.id.adView).setVisibility(View.GONE);
	}

	public void MakeFTTextsVisible() {
		mActivity.findViewById(R.id.ft_label1).setVisibility(View.VISIBLE);
		mActivity.findViewById(R.id.ft_label2).setVisibility(View.VISIBLE);
	}

	/**
	 * The exit count after one more exit: it goes back to 0 once it passes Constants.AD_LIMIT.
	 */
	public static int GetAdCount(int adCount) {
		// With a limit of 3 the counts run 1, 2, 3, 0, so one cycle takes four exits.
		adCount++;
		if (adCount > Constants.AD_LIMIT)
			adCount = 0;
		return adCount;
	}
}
