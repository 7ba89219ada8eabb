/*
 * Carries the restore-done notice to the agent's Unity callback, taking the callback from the
 * agent when it runs.
 */
package com.evvivan.u3d.plugins.samsung.iap;

final class RestoreDoneRunnable implements Runnable {
	final SamsungIapAgent agent;
	
	RestoreDoneRunnable(SamsungIapAgent agent) {
		this.agent = agent;
	}
	
	@Override
	public final void run() {
		// Passes the notice on to Unity on the UI thread.
		agent.unityCallback.onRestoreDone();
	}
}
