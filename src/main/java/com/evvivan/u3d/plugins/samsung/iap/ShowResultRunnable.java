/*
 * Builds an explicit Intent to the payment activity inside the IAP package and starts it with
 * REQUEST_CODE_PURCHASE, so its answer comes back tagged as a purchase result.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.content.ComponentName;
import android.content.Intent;

/**
 * Runs on the UI thread. It opens Samsung's payment activity for one item.
 */
final class ShowResultRunnable implements Runnable {
	final SamsungIapAgent agent;
	private final String itemGroupId;
	private final String payload;
	private final String itemId;
	
	/**
	 * The constructor takes group, payload and item in that order, unlike the extras below, and
	 * swapped arguments would silently send the wrong values.
	 */
	ShowResultRunnable(SamsungIapAgent agent, String itemGroupId, String payload, String itemId) {
		this.agent = agent;
		this.itemGroupId = itemGroupId;
		this.payload = payload;
		this.itemId = itemId;
	}
	
	@Override
	public final void run() {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(SamsungIapAgent.IAP_PACKAGE_NAME, "com.sec.android.iap.activity.PaymentMethodListActivity"));
		// THIRD_PARTY_NAME carries the game's own package name.
		intent.putExtra(SamsungIapAgent.THIRD_PARTY_NAME_KEY, agent.activity.getPackageName());
		intent.putExtra(SamsungIapAgent.ITEM_GROUP_ID_KEY, itemGroupId);
		intent.putExtra(SamsungIapAgent.ITEM_ID_KEY, itemId);
		intent.putExtra(SamsungIapAgent.DEVELOPER_PAYLOAD_KEY, payload);
		agent.activity.startActivityForResult(intent, SamsungIapAgent.REQUEST_CODE_PURCHASE);
	}
}
