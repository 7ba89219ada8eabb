/*
 * Handles the dialog's OK button in a fixed order: it dismisses the dialog, runs the optional
 * follow-up, then finishes the activity when forceFinish is set.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Closes the dialog, runs the follow-up when there is one, and finishes the activity when asked.
 */
final class DialogOkListener implements DialogInterface.OnClickListener {
	private final Runnable run;
	private final boolean forceFinish;
	private final Activity activity;
	
	DialogOkListener(SamsungIapAgent agent, Runnable run, boolean forceFinish, Activity activity) {
		this.run = run;
		this.forceFinish = forceFinish;
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		
		if(run != null) {
			run.run();
		}
		
		// When false, the activity keeps running and only the dialog goes away.
		if(forceFinish) {
			activity.finish();
		}
	}
}
