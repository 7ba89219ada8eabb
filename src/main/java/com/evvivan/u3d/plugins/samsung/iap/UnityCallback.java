/*
 * Receives the plug-in's notices, each sent after the state it reports, such as ready, the caches
 * or lastErrorMessage, is already updated.
 */
package com.evvivan.u3d.plugins.samsung.iap;

/**
 * Implemented on the Unity side and handed to the SamsungIapAgent constructor.
 */
public interface UnityCallback {
	void onBillingReady();
	
	void onInitFinished();
	
	void onItemsUpdated();
	
	void onRestoreDone();
	
	void onAccountUpdated();
	
	void onLoggedOut();
	
	void onReadyReset();
	
	void onErrorMessage(String message);
	
	void onPurchaseFinished(String itemId, String purchaseData);
}
