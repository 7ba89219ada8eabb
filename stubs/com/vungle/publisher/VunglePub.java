// Stand-in for the Vungle ad SDK, which is not rebuilt here; not the SDK's code. init makes an ad
// and the global config available; playing an ad logs its config and reports a fixed-length, fully
// watched video.
package com.vungle.publisher;

import android.content.Context;
import android.util.Log;

public class VunglePub {
	private static final String TAG = "VunglePub";
	private static final int VIDEO_MILLIS = 5000;
	private static final VunglePub instance = new VunglePub();
	private final AdConfig globalAdConfig = new AdConfig();
	private String appId;
	private EventListener listener;
	
	public static VunglePub getInstance() {
		return instance;
	}
	
	public void init(Context context, String appId) {
		// Only stores the id, where the real SDK also starts preparing ads, so here an ad is
		// available at once.
		this.appId = appId;
	}
	
	public void setEventListener(EventListener listener) {
		this.listener = listener;
	}
	
	public AdConfig getGlobalAdConfig() {
		// As in the SDK, there is no global config before init.
		return appId == null ? null : globalAdConfig;
	}
	
	public boolean isCachedAdAvailable() {
		return appId != null;
	}
	
	public void playAd() {
		playAd(globalAdConfig);
	}
	
	public void playAd(AdConfig config) {
		Log.i(TAG, "playAd " + config);
		
		// Events go to the listener that init's caller registers; without one nobody hears them.
		if(listener == null) {
			return;
		}
		
		if(!isCachedAdAvailable()) {
			listener.onAdUnavailable("SDK not initialized");
		}
		else {
			listener.onAdStart();
			listener.onVideoView(true, VIDEO_MILLIS, VIDEO_MILLIS);
			listener.onAdEnd(true);
		}
	}
	
	public void onPause() {
		Log.i(TAG, "onPause");
	}
	
	public void onResume() {
		Log.i(TAG, "onResume");
	}
}
