package com.garritor;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start, not a test: run with `mvn -q test -Dtest=Launch`. It starts the launcher activity as
 * a phone's home screen does and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() {
		// The launcher intent comes from the manifest, as a home screen reads it.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.garritor");
		System.out.println("Launching " + intent.getComponent().getClassName());
		// setup runs create, start and resume, so a dialog shown on opening is up afterwards.
		Robolectric.buildActivity(Call_SMS_Tracker.class, intent).setup();

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// A dialog that was shown and then dismissed counts as none.
		if (dialog == null || !dialog.isShowing()) {
			System.out.println("No dialog: the main view shows.");
			return;
		}
		System.out.println("Dialog: " + org.robolectric.Shadows.shadowOf(dialog).getTitle());
		// Buttons a dialog does not set are hidden, so only the set ones print.
		for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE }) {
			Button button = dialog.getButton(which);
			if (button != null && button.getVisibility() == android.view.View.VISIBLE)
				System.out.println("  [" + button.getText() + "]");
		}
	}
}
