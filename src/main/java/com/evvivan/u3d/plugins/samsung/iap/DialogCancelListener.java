/*
 * Ends the given activity when the dialog is cancelled, so backing out of such a dialog closes the
 * screen instead of leaving it open.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Finishes the activity when a dialog that must finish it is cancelled.
 */
final class DialogCancelListener implements DialogInterface.OnCancelListener {
	private final Activity activity;
	
	DialogCancelListener(SamsungIapAgent agent, Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}
