// Stand-in for the Vungle ad SDK's event listener, which the real SDK supplies; not the SDK's code.
package com.vungle.publisher;

public interface EventListener {
	void onAdEnd(boolean wasSuccessfulView);
	
	void onAdStart();
	
	void onAdUnavailable(String reason);
	
	void onCachedAdAvailable();
	
	void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis);
}
