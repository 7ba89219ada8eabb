/*
 * Parses one item JSON with optString, so a missing field becomes an empty string and malformed
 * JSON throws. SWORD in the tests gives itemId sword and price $1.99.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One item of the item list, read from its JSON.
 */
final class ProductInfo {
	final String itemId;
	final String itemName;
	final String itemPriceString;
	final String itemDesc;
	
	ProductInfo(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		itemId = object.optString("mItemId");
		itemName = object.optString("mItemName");
		itemPriceString = object.optString("mItemPriceString");
		itemDesc = object.optString("mItemDesc");
	}
}
