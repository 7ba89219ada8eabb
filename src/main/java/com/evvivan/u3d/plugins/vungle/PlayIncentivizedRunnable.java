package com.evvivan.u3d.plugins.vungle;

import com.vungle.publisher.AdConfig;
import com.vungle.publisher.Orientation;

final class PlayIncentivizedRunnable implements Runnable {
	final VungleAdAgent agent;
	private final String userId;
	
	PlayIncentivizedRunnable(VungleAdAgent agent, String userId) {
		this.agent = agent;
		this.userId = userId;
	}
	
	@Override
	public final void run() {
		// A null user id is sent as an empty string.
		String trimmedUserId = "";
		
		if(userId != null) {
			trimmedUserId = userId.trim();
		}
		
		// Sound and back button come from the global config when one exists; before init there is
		// none and the defaults stay. Orientation comes from the value stored by init.
		AdConfig globalAdConfig = agent.vunglePub.getGlobalAdConfig();
		AdConfig config = new AdConfig();
		config.setIncentivized(true);
		config.setIncentivizedUserId(trimmedUserId);
		
		if(globalAdConfig != null) {
			config.setSoundEnabled(globalAdConfig.isSoundEnabled());
			config.setBackButtonImmediatelyEnabled(globalAdConfig.isBackButtonImmediatelyEnabled());
		}
		
		if(agent.orientation == VungleAdAgent.ORIENTATION_MATCH_VIDEO) {
			config.setOrientation(Orientation.matchVideo);
		}
		else if(agent.orientation == VungleAdAgent.ORIENTATION_AUTO_ROTATE) {
			config.setOrientation(Orientation.autoRotate);
		}
		
		agent.vunglePub.playAd(config);
	}
}
