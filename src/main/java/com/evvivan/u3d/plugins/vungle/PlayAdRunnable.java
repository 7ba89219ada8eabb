/*
 * Starts an ad with no per-call config. playVideoAd posts it on the UI thread.
 */
package com.evvivan.u3d.plugins.vungle;

final class PlayAdRunnable implements Runnable {
	final VungleAdAgent agent;
	
	PlayAdRunnable(VungleAdAgent agent) {
		this.agent = agent;
	}
	
	@Override
	public final void run() {
		agent.vunglePub.playAd();
	}
}
