/*
 * Plays one ad with a new AdConfig built from the per-call orientation, sound and back-button
 * values. The agent's stored orientation and the global config are not used. playAdWithConfig
 * posts it on the UI thread.
 */
package com.evvivan.u3d.plugins.vungle;

import com.vungle.publisher.AdConfig;
import com.vungle.publisher.Orientation;

final class PlayAdConfigRunnable implements Runnable {
	final VungleAdAgent agent;
	private final int orientation;
	private final boolean soundEnabled;
	private final boolean backButtonEnabled;
	
	PlayAdConfigRunnable(VungleAdAgent agent, int orientation, boolean soundEnabled, boolean backButtonEnabled) {
		this.agent = agent;
		this.orientation = orientation;
		this.soundEnabled = soundEnabled;
		this.backButtonEnabled = backButtonEnabled;
	}
	
	@Override
	public final void run() {
		AdConfig config = new AdConfig();

		// An orientation value other than 0 or 1 leaves the config's default orientation.
		if(orientation == VungleAdAgent.ORIENTATION_MATCH_VIDEO) {
			config.setOrientation(Orientation.matchVideo);
		}
		else if(orientation == VungleAdAgent.ORIENTATION_AUTO_ROTATE) {
			config.setOrientation(Orientation.autoRotate);
		}
		
		config.setSoundEnabled(soundEnabled);
		config.setBackButtonImmediatelyEnabled(backButtonEnabled);
		agent.vunglePub.playAd(config);
	}
}
