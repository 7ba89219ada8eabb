// Stand-in for Samsung's IAP service, which is not rebuilt here; not Samsung's code. It sells the
// items given to it and answers unpaid: nobody owns anything until a test's own call says so.
package com.sec.android.iap;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StandInIapService extends IAPConnector.Stub {
	private static final String STATUS_CODE = "STATUS_CODE";
	private static final String RESULT_LIST = "RESULT_LIST";
	private final List<String> items;
	private final ArrayList<String> ownedItems = new ArrayList<String>();
	
	/**
	 * Each item is one JSON object with the keys mItemId, mItemName, mItemPriceString and mItemDesc.
	 */
	public StandInIapService(String... items) {
		this.items = Arrays.asList(items);
	}
	
	/**
	 * For tests only: records a purchase, as a JSON object with mItemId, mPaymentId and mPurchaseDate.
	 */
	public void addOwnedItem(String item) {
		ownedItems.add(item);
	}
	
	@Override
	public Bundle a(int mode) {
		Bundle bundle = new Bundle();
		bundle.putInt(STATUS_CODE, 0);
		return bundle;
	}
	
	@Override
	public Bundle a(int mode, String packageName, String itemGroupId, int startNum, int endNum, String itemType) {
		// The group id and item type are ignored, so every item is listed, whereas Samsung's
		// service lists only that group's items of that type.
		return list(items, startNum, endNum);
	}
	
	@Override
	public Bundle a(String packageName, String itemGroupId, int startNum, int endNum, String startDate, String endDate) {
		return list(ownedItems, startNum, endNum);
	}
	
	/**
	 * startNum and endNum count from 1 and both are included.
	 */
	private static Bundle list(List<String> source, int startNum, int endNum) {
		Bundle bundle = new Bundle();
		bundle.putInt(STATUS_CODE, 0);
		bundle.putStringArrayList(RESULT_LIST, new ArrayList<String>(source.subList(Math.min(startNum - 1, source.size()), Math.min(endNum, source.size()))));
		return bundle;
	}
}
