/*
 * Plays one rewarded ad using only the per-call user id, sound, back-button and orientation
 * values, ignoring the agent's stored orientation. playIncentivizedAdWithConfig posts it on the UI
 * thread.
 */
package com.evvivan.u3d.plugins.vungle;

import com.vungle.publisher.AdConfig;
import com.vungle.publisher.Orientation;

class PlayIncentivizedConfigRunnable implements Runnable {
	final VungleAdAgent agent;
	private final String userId;
	private final boolean soundEnabled;
	private final boolean backButtonEnabled;
	private final int orientation;
	
	PlayIncentivizedConfigRunnable(VungleAdAgent agent, String userId, boolean soundEnabled, boolean backButtonEnabled, int orientation) {
		this.agent = agent;
		this.userId = userId;
		this.soundEnabled = soundEnabled;
		this.backButtonEnabled = backButtonEnabled;
		this.orientation = orientation;
	}
	
	@Override
	public final void run() {
		// A null user id is sent as "". Other ids are trimmed, so " u42 " is sent as "u42".
		String trimmedUserId = "";
		
		if(userId != null) {
			trimmedUserId = userId.trim();
		}
		
		AdConfig config = new AdConfig();
		config.setIncentivized(true);
		config.setSoundEnabled(soundEnabled);
		config.setIncentivizedUserId(trimmedUserId);
		config.setBackButtonImmediatelyEnabled(backButtonEnabled);
		
		// An orientation other than the two constants keeps the config's default.
		if(orientation == VungleAdAgent.ORIENTATION_MATCH_VIDEO) {
			config.setOrientation(Orientation.matchVideo);
		}
		else if(orientation == VungleAdAgent.ORIENTATION_AUTO_ROTATE) {
			config.setOrientation(Orientation.autoRotate);
		}
		
		agent.vunglePub.playAd(config);
	}
}
