/*
 * Sends a resume to the Vungle SDK on the UI thread. resumeAds posts it.
 */
package com.evvivan.u3d.plugins.vungle;

final class ResumeAdRunnable implements Runnable {
	final VungleAdAgent agent;
	
	ResumeAdRunnable(VungleAdAgent agent) {
		this.agent = agent;
	}
	
	@Override
	public final void run() {
		agent.vunglePub.onResume();
	}
}
