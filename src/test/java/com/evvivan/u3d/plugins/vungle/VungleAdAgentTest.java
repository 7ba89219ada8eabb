/*
 * Tests VungleAdAgent under Robolectric by reading back what gets written to the Android log.
 * Messages to Unity appear under the tag "Unity", calls into the SDK under "VunglePub", and the
 * agent's own errors under "VungleAdAgent". setUp gives each test a fresh activity, clears the
 * agent singleton and de-initializes the shared VunglePub singleton, so no test sees state left by
 * an earlier one. logs filters the captured entries, and initialized builds an agent through the
 * normal init path.
 */
package com.evvivan.u3d.plugins.vungle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.vungle.publisher.VunglePub;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VungleAdAgentTest {
	private Activity activity;
	
	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		// With the singleton cleared, each test's first getInstance builds a new agent, so the
		// manifest checks run again inside that test.
		VungleAdAgent.instance = null;
		// Each test starts with the SDK not initialized.
		VunglePub.getInstance().init(activity, null);
	}
	
	/**
	 * Keeps only entries whose level equals the given one exactly, for example Log.ERROR, in
	 * logging order; other levels under the same tag are dropped.
	 */
	private static List<String> logs(String tag, int level) {
		List<String> messages = new ArrayList<String>();
		
		for(ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if(item.type == level) {
				messages.add(item.msg);
			}
		}
		
		return messages;
	}
	
	private VungleAdAgent initialized() {
		VungleAdAgent agent = VungleAdAgent.getInstance();
		// The padded id checks trimming, since "app-1" is expected afterwards. Back button true,
		// sound false and orientation 1 are expected to give backButton=true, sound=false and
		// autoRotate in the global config.
		agent.init(" app-1 ", true, false, 1, true);
		return agent;
	}
	
	@Test
	public void getInstanceChecksTheManifestOnce() {
		VungleAdAgent agent = VungleAdAgent.getInstance();
		
		// With the test manifest as built, no error is expected, so any logged error means a check
		// failed wrongly.
		assertSame(agent, VungleAdAgent.getInstance());
		assertEquals(0, logs("VungleAdAgent", Log.ERROR).size());
	}
	
	@Test
	public void getInstanceLogsEachMissingManifestEntry() {
		// Leaves INTERNET as the only requested permission and removes the SDK's activity and
		// service, so four checks fail. The expected list also fixes their order: permissions,
		// then the activity, then the service.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).requestedPermissions = new String[] {Manifest.permission.INTERNET};
		shadowOf(activity.getPackageManager()).removeActivity(new ComponentName(activity, "com.vungle.publisher.FullScreenAdActivity"));
		shadowOf(activity.getPackageManager()).removeService(new ComponentName(activity, "com.vungle.publisher.VungleService"));
		VungleAdAgent.getInstance();
		
		assertEquals(List.of("[NPVungleAd]: Missing permission android.permission.ACCESS_NETWORK_STATE, ad won't display",
				"[NPVungleAd]: Missing permission android.permission.WRITE_EXTERNAL_STORAGE, ad won't display",
				"[NPVungleAd]: Missing activity com.vungle.publisher.FullScreenAdActivity, ad won't display",
				"[NPVungleAd]: Missing service com.vungle.publisher.VungleService, ad won't display"), logs("VungleAdAgent", Log.ERROR));
	}
	
	@Test
	public void initSetsUpTheSdkAndItsGlobalConfig() {
		VungleAdAgent agent = initialized();
		agent.playVideoAd();
		
		assertEquals("app-1", agent.appId);
		assertTrue(agent.isAdAvailable());
		assertEquals(List.of("playAd orientation=autoRotate backButton=true sound=false incentivized=false userId=null"), logs("VunglePub", Log.INFO));
	}
	
	@Test
	public void initWithABlankAppIdLogsAndKeepsTheSettings() {
		VungleAdAgent agent = VungleAdAgent.getInstance();
		// An id of only spaces counts as missing: appId stays null and orientation keeps 0, so
		// init stops before storing any setting.
		agent.init("  ", true, false, 1, true);
		
		assertNull(agent.appId);
		assertEquals(0, agent.orientation);
		assertEquals(List.of("[NPVungleAd]: Missing App ID."), logs("VungleAdAgent", Log.ERROR));
	}
	
	@Test
	public void playedAdsSendTheirEventsToUnity() {
		initialized().playVideoAd();
		
		assertEquals(List.of("VungleAdAgent.c()", "VungleAdAgent.e(5000|5000|1)", "VungleAdAgent.d()"), logs("Unity", Log.INFO));
	}
	
	@Test
	public void eachPlayCallBuildsItsConfig() {
		VungleAdAgent agent = initialized();
		agent.playAdWithConfig(false, true, 0);
		agent.playIncentivizedAd(" user-7 ");
		// A null user id is expected to reach the SDK as an empty string. Orientation 5, outside 0
		// and 1, leaves the config's orientation null.
		agent.playIncentivizedAdWithConfig(null, false, true, 5);
		
		assertEquals(List.of("playAd orientation=matchVideo backButton=false sound=true incentivized=false userId=null",
				"playAd orientation=autoRotate backButton=true sound=false incentivized=true userId=user-7",
				"playAd orientation=null backButton=false sound=true incentivized=true userId="), logs("VunglePub", Log.INFO));
	}
	
	@Test
	public void playIncentivizedAdBeforeInitKeepsTheDefaults() {
		// Before init the agent still plays, using its own defaults: orientation 0 (matchVideo),
		// back button off and sound on.
		VungleAdAgent.getInstance().playIncentivizedAd("user-7");
		
		assertEquals(List.of("playAd orientation=matchVideo backButton=false sound=true incentivized=true userId=user-7"), logs("VunglePub", Log.INFO));
	}
	
	@Test
	public void pauseAndResumeReachTheSdk() {
		VungleAdAgent agent = initialized();
		agent.pauseAds();
		agent.resumeAds();
		
		assertEquals(List.of("onPause", "onResume"), logs("VunglePub", Log.INFO));
	}
	
	@Test
	public void sdkEventsReachUnityAsShortMethods() {
		VungleAdAgent agent = VungleAdAgent.getInstance();
		agent.onCachedAdAvailable();
		agent.onAdUnavailable(null);
		// An incomplete view sends 0 as the third field, against 1 for the completed view above.
		agent.onVideoView(false, 1200, 5000);
		
		assertEquals(List.of("VungleAdAgent.a()", "VungleAdAgent.b()", "VungleAdAgent.e(1200|5000|0)"), logs("Unity", Log.INFO));
	}
}
