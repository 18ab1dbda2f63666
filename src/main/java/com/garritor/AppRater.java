package com.garritor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;

/**
 * Asks the user to rate the app until it is rated.
 */
public class AppRater {

	/**
	 * Shows the rate dialog and returns true while the app is not rated; once rated it shows
	 * nothing and returns false.
	 */
	public static boolean app_launched(final Context context, final Activity activity) {
		final Settings settings = new Settings();
		settings.Initialize(context);
		if (settings.getAppRated())
			return false;

		new AlertDialog.Builder(activity)
		.setTitle("Rate Call & SMS Tracker")
		.setMessage("If you like the app, please take a moment to rate it. Thank you!")
		.setPositiveButton("Rate", new OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Reloads the settings before setting the flag, so the save writes the current
				// stored state with only the rated flag changed.
				settings.Initialize(context);
				settings.setAppRated(true);
				settings.SaveSettings();
				// The flag is saved before the store opens, so the app counts as rated even if the
				// store cannot be started.
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
			}
		})
		.setNegativeButton("Later", new OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.show();
		// "Later" saves nothing, so the next call shows the dialog again.
		return true;
	}
}
