/*
 * Connects Unity to the Vungle SDK through one shared instance made on the first getInstance call.
 * Its public methods post runnables to the UI thread, which read its vunglePub, appId and
 * orientation fields. As the SDK's event listener it sends each event to the Unity object named by
 * UNITY_RECEIVER_NAME. init must run first, because it stores the app id and orientation those
 * runnables read.
 */
package com.evvivan.u3d.plugins.vungle;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

public class VungleAdAgent implements EventListener {

    /**
     * Each value is the Unity method name for one event, so the receiving script must define
     * methods with these exact names.
     */
    private static final String EVENT_CACHED_AVAILABLE = "a";
    private static final String EVENT_UNAVAILABLE = "b";
    private static final String EVENT_AD_START = "c";
    private static final String EVENT_AD_END = "d";
    private static final String EVENT_VIDEO_VIEW = "e";
    /**
     * Joins the three onVideoView values into one message string.
     */
    private static final String FIELD_SEPARATOR = "|";
    static final int ORIENTATION_MATCH_VIDEO = 0;
    static final int ORIENTATION_AUTO_ROTATE = 1;
    private static final String UNITY_RECEIVER_NAME = "VungleAdAgent";
    
	/**
	 * Set by getInstance, and registered as the SDK event listener by ConfigAdRunnable.
	 */
	static VungleAdAgent instance = null;
	final VunglePub vunglePub = VunglePub.getInstance();
	Activity activity = UnityPlayer.currentActivity;
	private boolean adsEnabled = true;
	String appId = null;
	
	private boolean backButtonFlag = false;
	
	int orientation = ORIENTATION_MATCH_VIDEO;
	
	/**
	 * A null payload is sent as "", so every message passes a string.
	 */
	private void sendUnityMessage(String method, String content) {
		if(content == null) {
			content = "";
		}
		
		UnityPlayer.UnitySendMessage(UNITY_RECEIVER_NAME, method, content);
	}
	
	/**
	 * All five checks run even after one fails, so each missing permission or component is checked
	 * in turn.
	 */
	private VungleAdAgent() { 
		if(!PermissionChecker.checkPermission(android.Manifest.permission.INTERNET, true, "ad won't display")) {
			adsEnabled = false;
		}

		if(!PermissionChecker.checkPermission(android.Manifest.permission.ACCESS_NETWORK_STATE, true, "ad won't display")) {
			adsEnabled = false;
		}

		if(!PermissionChecker.checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, true, "ad won't display")) {
			adsEnabled = false;
		}

		if(!PermissionChecker.checkActivity("com.vungle.publisher.FullScreenAdActivity", true, "ad won't display")) {
			adsEnabled = false;
		}
		
		if(!PermissionChecker.checkService("com.vungle.publisher.VungleService", true, "ad won't display")) {
			adsEnabled = false;
		}
	}

	/**
	 * Creates the agent on the first call, so the checks in the constructor run once.
	 */
	public static VungleAdAgent getInstance() {
		
		if(instance == null) {
			instance = new VungleAdAgent();
		}
		
		return instance;
	}

	/**
	 * A null or blank key posts nothing. Otherwise the trimmed key is stored, so " abc " becomes
	 * "abc". backButtonEnabled goes to the global config, while useBackButton is only stored.
	 */
	public void init(String keyId, boolean backButtonEnabled, boolean useSoundEnable, int currentOrientation, boolean useBackButton) {
		
		if((keyId == null) || (keyId.trim().length() == 0)) {
			PermissionChecker.logMessage("[NPVungleAd]: Missing App ID.");
			adsEnabled = false;
		}
		else {
			backButtonFlag = useBackButton;
			orientation = currentOrientation;
			appId = keyId.trim();
			activity.runOnUiThread(new ConfigAdRunnable(this, backButtonEnabled, useSoundEnable));
		}
	}

	public void playVideoAd() {
		activity.runOnUiThread(new PlayAdRunnable(this));
	}

	public void playAdWithConfig(boolean backButtonEnabled, boolean useSoundEnable, int currentOrientation) {
		activity.runOnUiThread(new PlayAdConfigRunnable(this, currentOrientation, useSoundEnable, backButtonEnabled));
	}

	public void playIncentivizedAd(String userId) {
		activity.runOnUiThread(new PlayIncentivizedRunnable(this, userId));
	}

	public void playIncentivizedAdWithConfig(String userId, boolean backButtonEnabled, boolean useSoundEnable, int currentOrientation) {
		activity.runOnUiThread(new PlayIncentivizedConfigRunnable(this, userId, useSoundEnable, backButtonEnabled, currentOrientation));
	}

	public void resumeAds() {
		activity.runOnUiThread(new ResumeAdRunnable(this));
	}

	public void pauseAds() {
		activity.runOnUiThread(new PauseAdRunnable(this));
	}

	/**
	 * Calls the SDK directly on the calling thread instead of posting to the UI thread.
	 */
	public boolean isAdAvailable() { 
		return vunglePub.isCachedAdAvailable();
	}

	@Override
	public void onAdEnd(boolean wasSuccessfulView) {
		// wasSuccessfulView is not sent; the event always carries an empty payload.
		sendUnityMessage(EVENT_AD_END, "");
	}

	@Override
	public void onAdStart() {
		sendUnityMessage(EVENT_AD_START, "");
	}

	@Override
	public void onAdUnavailable(String reason) {
		sendUnityMessage(EVENT_UNAVAILABLE, reason);
	}

	@Override
	public void onCachedAdAvailable() {
		sendUnityMessage(EVENT_CACHED_AVAILABLE, "");
	}

	@Override
	public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
		String completed = "0";
		
		if(isCompletedView) {
			completed = "1";
		}
		
		// Sends watched time, duration and a completion flag. For example, 15000 ms watched of
		// 30000 with a completed view gives "15000|30000|1".
		sendUnityMessage(EVENT_VIDEO_VIEW, watchedMillis + FIELD_SEPARATOR + videoDurationMillis + FIELD_SEPARATOR + completed);
	}
}
