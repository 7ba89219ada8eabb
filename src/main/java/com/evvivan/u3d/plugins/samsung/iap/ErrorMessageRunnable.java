/*
 * Sets lastErrorMessage first, so a dialog or Unity handler that reads it already sees this
 * message.
 */
package com.evvivan.u3d.plugins.samsung.iap;

/**
 * Runs on the UI thread. It keeps the message, shows it in a dialog and tells Unity.
 */
final class ErrorMessageRunnable implements Runnable {
	final SamsungIapAgent agent;
	private final String message;
	
	ErrorMessageRunnable(SamsungIapAgent agent, String message) {
		this.agent = agent;
		this.message = message;
	}
	
	@Override
	public final void run() {
		agent.lastErrorMessage = message;
		// Passes no follow-up, and the OK button leaves the activity running.
		agent.showDialog(agent.activity, null, message, false, null);
		agent.unityCallback.onErrorMessage(message);
	}
}
