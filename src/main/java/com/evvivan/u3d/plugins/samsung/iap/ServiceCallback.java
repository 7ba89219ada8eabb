/*
 * Lets the binder report the connection; InitRunnable continues the start in onResult.
 */
package com.evvivan.u3d.plugins.samsung.iap;

/**
 * Told the result of binding the IAP service; RESULT_OK when it is connected.
 */
interface ServiceCallback {
	void onResult(int result);
}
