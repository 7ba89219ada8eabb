/*
 * Refreshes the promotion cache from the purchase list of the default group. It always reports
 * restore done afterwards, even when the query or the parse failed.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Runs on the UI thread. It reads the owned items of the default group into the promotion cache.
 */
final class AutoRefreshRunnable implements Runnable {
	final SamsungIapAgent agent;
	
	AutoRefreshRunnable(SamsungIapAgent agent) {
		this.agent = agent;
	}
	
	@Override
	public final void run() {
		Bundle bundle = agent.queryPurchaseList(agent.defaultGroupId);
		
		// The bundle is null after a remote error; the cache then stays as it was.
		if(bundle != null) {
			ArrayList<String> list = bundle.getStringArrayList(SamsungIapAgent.RESULT_LIST_KEY);
			
			try {
				for(String json : list) {
					PromotionInfo info = new PromotionInfo(json);
					// put only adds or replaces by itemId, so entries missing from the new list
					// stay cached.
					agent.promotionCache.put(info.itemId, info);
				}
			}
			catch(JSONException e) {
				e.printStackTrace();
			}
		}
		
		agent.notifyRestoreDone();
	}
}
