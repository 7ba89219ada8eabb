/*
 * Starts billing in two steps. run checks the package, the signature and the network, stopping at
 * the first failure. The service connection then calls onResult to check the status, mark the
 * agent ready and cache the item list. Unity hears billing ready, then items updated, then init
 * finished, then any auto refresh.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Runs on the UI thread. It checks the IAP package and the network, binds the service, and once
 * bound reads the service status and the default item group.
 */
final class InitRunnable implements Runnable, ServiceCallback {
	final SamsungIapAgent agent;
	
	InitRunnable(SamsungIapAgent agent) {
		this.agent = agent;
	}
	
	@Override
	public final void run() {
		if(!agent.isIapPackageInstalled()) {
			agent.showErrorMessage("Samsung IAP is not installed.");
		}
		else if(!agent.isSignatureValid()) {
			agent.showErrorMessage("Samsung IAP signature is not valid.");
		}
		else if(!agent.isNetworkAvailable()) {
			agent.showErrorMessage("Network is not available.");
		}
		else {
			agent.bindIapService(this);
		}
	}
	
	@Override
	public void onResult(int result) {
		// The result argument is not consulted; only the status reply decides whether the start
		// goes on.
		UpgradeStatus status = agent.fetchUpgradeStatus();
		
		if(status.getStatusCode() != SamsungIapAgent.RESULT_OK) {
			agent.showErrorMessage(status.getErrorString());
			return;
		}
		
		agent.ready = true;
		agent.notifyBillingReady();
		Bundle bundle = agent.queryDefaultBundle(agent.defaultGroupId, SamsungIapAgent.CODE_VALUE_10);
		
		// The bundle is null after a remote error; the cache then stays as it was.
		if(bundle != null) {
			ArrayList<String> list = bundle.getStringArrayList(SamsungIapAgent.RESULT_LIST_KEY);
			
			try {
				// A JSON error stops the loop, keeping the items cached before it and dropping the
				// rest, and the notices still go out.
				for(String json : list) {
					ProductInfo info = new ProductInfo(json);
					agent.productCache.put(info.itemId, info);
				}
			}
			catch(JSONException e) {
				e.printStackTrace();
			}
		}
		
		agent.notifyItemsUpdated();
		agent.notifyInitFinished();
		agent.refreshIfAutoEnabled();
	}
}
