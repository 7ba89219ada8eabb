/*
 * Carries the account-updated notice to the agent's Unity callback, which is read when it runs,
 * not when built.
 */
package com.evvivan.u3d.plugins.samsung.iap;

final class AccountUpdatedRunnable implements Runnable {
	final SamsungIapAgent agent;
	
	AccountUpdatedRunnable(SamsungIapAgent agent) {
		this.agent = agent;
	}
	
	@Override
	public final void run() {
		// Passes the notice on to Unity on the UI thread.
		agent.unityCallback.onAccountUpdated();
	}
}
