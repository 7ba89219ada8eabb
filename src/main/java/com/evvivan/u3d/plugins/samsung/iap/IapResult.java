/*
 * Holds the group, item and payload of one purchase request as three immutable strings.
 */
package com.evvivan.u3d.plugins.samsung.iap;

/**
 * A purchase request on its way to the payment activity.
 */
final class IapResult {
	final String groupId;
	final String itemId;
	final String payload;
	
	IapResult(SamsungIapAgent agent, String groupId, String itemId, String payload) {
		this.groupId = groupId;
		this.itemId = itemId;
		this.payload = payload;
	}
}
