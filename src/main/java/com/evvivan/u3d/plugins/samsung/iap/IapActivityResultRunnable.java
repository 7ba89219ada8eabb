/*
 * Sorts one activity result by request code. Account results become sign-in or sign-out notices,
 * and any other result is treated as a payment. A payment succeeds only with RESULT_OK, non-null
 * data and a status equal to the agent's RESULT_OK.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.app.Activity;
import android.content.Intent;

/**
 * Runs on the UI thread. It hands the result of the account or payment activity on to Unity.
 */
final class IapActivityResultRunnable implements Runnable {
	final SamsungIapAgent agent;
	private final int requestCode;
	private final Intent data;
	private final int resultCode;
	
	IapActivityResultRunnable(SamsungIapAgent agent, int requestCode, Intent data, int resultCode) {
		this.agent = agent;
		this.requestCode = requestCode;
		this.data = data;
		this.resultCode = resultCode;
	}
	
	@Override
	public final void run() {
		// The account branch ignores data entirely, and any result other than RESULT_OK, cancel
		// included, is reported as logged out.
		if(requestCode == SamsungIapAgent.REQUEST_CODE_ACCOUNT) {
			if(resultCode == Activity.RESULT_OK) {
				agent.notifyAccountUpdated();
			}
			else {
				agent.notifyLoggedOut();
			}
		}
		else if(resultCode == Activity.RESULT_OK && data != null && data.getIntExtra(SamsungIapAgent.STATUS_CODE_KEY, SamsungIapAgent.ERROR_CODE_NEG_1000) == SamsungIapAgent.RESULT_OK) {
			agent.unityCallback.onPurchaseFinished(data.getStringExtra(SamsungIapAgent.ITEM_ID_KEY), data.getStringExtra(SamsungIapAgent.RESULT_OBJECT_KEY));
			agent.refreshIfAutoEnabled();
		}
		else {
			// A cancelled payment may come without data, or without an error string.
			String error = null;
			
			if(data != null) {
				error = data.getStringExtra(SamsungIapAgent.ERROR_STRING_KEY);
			}
			
			if(error == null) {
				error = "Payment was not completed.";
			}
			
			agent.showErrorMessage(error);
		}
	}
}
