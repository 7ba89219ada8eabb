/*
 * Runs each agent job once, in order, and after each job prints under a heading the new log lines
 * from the Unity, VungleAdAgent and VunglePub tags. The output reads as a transcript of what Unity
 * would receive.
 */
package com.evvivan.u3d.plugins.vungle;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Does Unity's part for the Vungle plug-in: calls each job of the agent once and prints what
 * Unity receives. Run with: mvn -B -q test -Dtest='*Example'
 */
@RunWith(RobolectricTestRunner.class)
public class VungleAdExample {
	/**
	 * Index of the first log entry not yet printed. It carries over between show calls, so each
	 * heading lists only lines logged since the previous heading.
	 */
	private int shown = 0;
	
	private void show(String job) {
		System.out.println("== " + job);
		
		// The log size is re-read on every pass; lines under other tags are skipped but still
		// counted, so they never print later.
		for(; shown < ShadowLog.getLogs().size(); shown++) {
			ShadowLog.LogItem item = ShadowLog.getLogs().get(shown);
			
			if(item.tag.equals("Unity") || item.tag.equals("VungleAdAgent") || item.tag.equals("VunglePub")) {
				System.out.println(item.tag + ": " + item.msg);
			}
		}
	}
	
	@Test
	public void run() {
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		VungleAdAgent agent = VungleAdAgent.getInstance();
		show("getInstance: manifest checks passed");
		
		// The blank-id init comes first so that its error shows before the valid init with the
		// same settings.
		agent.init("  ", true, true, 0, false);
		show("init with a blank app id");
		agent.init("vungle-app-1", true, true, 0, false);
		show("init");
		
		agent.playVideoAd();
		show("playVideoAd");
		agent.playAdWithConfig(false, false, 1);
		show("playAdWithConfig");
		agent.playIncentivizedAd("player-17");
		show("playIncentivizedAd");
		agent.playIncentivizedAdWithConfig("player-17", true, false, 1);
		show("playIncentivizedAdWithConfig");
		
		agent.pauseAds();
		agent.resumeAds();
		show("pauseAds, resumeAds");
		System.out.println("== isAdAvailable: " + agent.isAdAvailable());
		
		// Called directly, in the SDK's place, to show the Unity messages for availability
		// changes.
		agent.onCachedAdAvailable();
		agent.onAdUnavailable("no fill");
		show("other SDK events");
	}
}
