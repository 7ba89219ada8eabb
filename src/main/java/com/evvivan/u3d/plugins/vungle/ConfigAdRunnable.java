/*
 * Runs on the UI thread to start the Vungle SDK with the agent's app id and register the shared
 * agent as its event listener. It then applies orientation, back-button and sound settings to the
 * SDK's global ad config.
 */
package com.evvivan.u3d.plugins.vungle;

import com.vungle.publisher.AdConfig;
import com.vungle.publisher.Orientation;

final class ConfigAdRunnable implements Runnable {
	final VungleAdAgent agent;
	private final boolean backButtonEnabled;
	private final boolean soundEnabled;
	
	ConfigAdRunnable(VungleAdAgent agent, boolean backButtonEnabled, boolean soundEnabled) {
		this.agent = agent;
		this.backButtonEnabled = backButtonEnabled;
		this.soundEnabled = soundEnabled;
	}
	
	@Override
	public final void run() {
		// Reads agent.appId and agent.orientation, so init must store both before posting this.
		agent.vunglePub.init(agent.activity, agent.appId);
		agent.vunglePub.setEventListener(VungleAdAgent.instance);
		AdConfig globalAdConfig = agent.vunglePub.getGlobalAdConfig();
		
		// When no global config is returned, all settings are skipped. An orientation other than
		// the two constants leaves the SDK default in place.
		if(globalAdConfig != null) {
			if(agent.orientation == VungleAdAgent.ORIENTATION_MATCH_VIDEO) {
				globalAdConfig.setOrientation(Orientation.matchVideo);
			}
			else if(agent.orientation == VungleAdAgent.ORIENTATION_AUTO_ROTATE) {
				globalAdConfig.setOrientation(Orientation.autoRotate);
			}
			
			globalAdConfig.setBackButtonImmediatelyEnabled(backButtonEnabled);
			globalAdConfig.setSoundEnabled(soundEnabled);
		}
	}
}
