/*
 * Sends a pause to the Vungle SDK on the UI thread. pauseAds posts it.
 */
package com.evvivan.u3d.plugins.vungle;

final class PauseAdRunnable implements Runnable {
	final VungleAdAgent agent;
	
	PauseAdRunnable(VungleAdAgent agent) {
		this.agent = agent;
	}
	
	@Override
	public final void run() {
		agent.vunglePub.onPause();
	}
}
