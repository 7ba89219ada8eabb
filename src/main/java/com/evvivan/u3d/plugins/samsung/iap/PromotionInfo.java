/*
 * Parses one owned-item JSON. Absent fields become empty strings through optString, and only
 * malformed JSON throws JSONException out of the constructor.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One owned item of the purchase list, read from its JSON.
 */
final class PromotionInfo {
	final String itemId;
	final String paymentId;
	final String purchaseDate;
	
	PromotionInfo(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		itemId = object.optString("mItemId");
		paymentId = object.optString("mPaymentId");
		purchaseDate = object.optString("mPurchaseDate");
	}
}
