/*
 * Connects a Unity game to the Samsung in-app purchase service. The constructor stores the
 * settings and trims the ids, then posts InitRunnable to the UI thread. bindIapService binds the
 * billing service through an IapServiceConnection; the query methods then call iapConnector and
 * turn a RemoteException into a null bundle or an empty status. Results and notifications are
 * handed to the UI thread as runnables built with this agent, which then read and change its
 * package-visible fields. postVerification sends purchase data to a server as a form post.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;

import com.sec.android.iap.IAPConnector;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

class SamsungIapAgent {

	/* ====== BEGIN Declaration ====== */
	
	// Operation mode
	private static final int MODE_NORMAL = 0;
	private static final int MODE_ALT = 2;
	
	// Bundle keys
	static final String THIRD_PARTY_NAME_KEY = "THIRD_PARTY_NAME";
	static final String STATUS_CODE_KEY = "STATUS_CODE";
	static final String ERROR_STRING_KEY = "ERROR_STRING";
	private static final String UPGRADE_URL_KEY = "IAP_UPGRADE_URL";
	static final String ITEM_GROUP_ID_KEY = "ITEM_GROUP_ID";
	static final String ITEM_ID_KEY = "ITEM_ID";
	static final String RESULT_LIST_KEY = "RESULT_LIST";
	static final String RESULT_OBJECT_KEY = "RESULT_OBJECT";
	static final String DEVELOPER_PAYLOAD_KEY = "DEVELOPER_PAYLOAD";
	
	// Constants
	static final String IAP_PACKAGE_NAME = "com.sec.android.iap";//the package name of billing server
	private static final String IAP_SERVICE_ACTION = "com.sec.android.iap.service.iapService";//the action name of billing service
	
	static final String CODE_SUCCESS = "00";
	static final String CODE_VALUE_01 = "01";
	static final String CODE_VALUE_02 = "02";
	static final String CODE_VALUE_10 = "10";
	static final int RESULT_OK = 0;
	static final int RESULT_ONE = 1;
	static final int ERROR_CODE_NEG_1000 = -1000;
	static final int ERROR_CODE_NEG_1001 = -1001;
	static final int ERROR_CODE_NEG_1002 = -1002;
	static final int ERROR_CODE_NEG_1003 = -1003;
	static final int ERROR_CODE_NEG_1004 = -1004;
	static final int ERROR_CODE_NEG_1005 = -1005;
	static final int ERROR_CODE_NEG_1006 = -1006;
	static final int ERROR_CODE_NEG_1100 = -1100;
	static final int ERROR_CODE_NEG_1101 = -1101;
	static final int ERROR_CODE_NEG_1102 = -1102;
	static final int ERROR_CODE_NEG_1103 = -1103;
	static final int ERROR_CODE_NEG_1104 = -1104;
	static final int ERROR_CODE_NEG_1105 = -1105;
	static final int ERROR_CODE_NEG_2000 = -2000;
	
	/**
	 * Equals 32.
	 */
	private static final int PAYMENT_FLAGS = 1<<5;
	private static final int MAX_RETRY_COUNT = 5;      
	/**
	 * Compared in isSignatureValid with the hashCode of the first signature of the installed IAP
	 * package.
	 */
	private static final int EXPECTED_SIGNATURE_HASH = 2055122763;
	private static final int VERSION_CODE = 12;
	/**
	 * onIapActivityResult only forwards results that carry one of these two codes, and
	 * openAccountActivity starts with the account code.
	 */
	static final int REQUEST_CODE_PURCHASE = 19768;
	static final int REQUEST_CODE_ACCOUNT = 19769;
	
	// connection timeout value
	private static int CONNECT_TIMEOUT_MS = 30000;
	// socket timeout value
	private static int SOCKET_TIMEOUT_MS = 30000;
	
	/**
	 * unbindIapService resets this to null. requestBundle, requestIapBundle and fetchUpgradeStatus
	 * call it with no null check, so they must run only while a connection is set.
	 */
	IAPConnector iapConnector = null;
	private ServiceConnection serviceConnection = null;
	/**
	 * When true, bindIapService reports success at once and does not bind again.
	 */
	boolean bound = false;
	
	private boolean sandboxMode = false;
	/**
	 * Read when the agent is created, so a Unity activity must already exist. appContext comes
	 * from it and is used for binding and for the package name.
	 */
	Activity activity = UnityPlayer.currentActivity;
	private Context appContext = activity.getApplicationContext();
	
	PurchaseListener purchaseListener = null;
	InboxListener inboxListener = null;
	PaymentCallback paymentCallback = null;
	
	/**
	 * Keys are looked up trimmed by findProduct and findAccount, so entries must be stored under
	 * trimmed ids or they will not be found.
	 */
	HashMap<String, ProductInfo> productCache = new HashMap<String, ProductInfo>();
	HashMap<String, PromotionInfo> promotionCache = new HashMap<String, PromotionInfo>();
	
	HashMap<String, String> stringCache = new HashMap<String, String>();
	UnityCallback unityCallback = null;
	SdkConfig sdkConfig = null;
	String appId = null;
	String defaultGroupId = null;
	
	/**
	 * Decides whether refreshIfAutoEnabled and resetReadyAndNotify post their runnables.
	 */
	private boolean autoRefresh = false;
	boolean restoreRequested = false;
	boolean purchaseInProgress = false;
	boolean billingChecked = false;
	boolean verifyPending = false;
	
	String lastErrorMessage = null;
	IapResult pendingResult = null;
	
	ProgressDialog progressDialog = null;
	Handler mainHandler = null;
	/**
	 * Cleared by resetReadyAndNotify and returned by isReady.
	 */
	boolean ready = false;
	
	/* ====== END Declaration ====== */
	
	SamsungIapAgent(){}
	
	/**
	 * A null group id or app id stays null. Other values lose surrounding spaces, so "  " becomes
	 * "", and requestPurchase later treats that as having no group.
	 */
	SamsungIapAgent(UnityCallback unityListener, SdkConfig config,String itemGroupId, String applicationId, boolean useSandbox, boolean useAutoRefresh) {
		unityCallback = unityListener;
		sdkConfig = config;
		
		sandboxMode = useSandbox;
		defaultGroupId = itemGroupId;
		autoRefresh = useAutoRefresh;

		if(defaultGroupId != null) {
			defaultGroupId = defaultGroupId.trim();
		}
		
		appId = applicationId;
		
		if(appId != null) {
			appId = appId.trim();
		}
		
		// Initialization runs later on the UI thread, so callers cannot assume it has finished
		// when the constructor returns.
		activity.runOnUiThread(new InitRunnable(this));
	}
	
	/**
	 * Requests an item list bundle from the IAP service; null on a remote error.
	 */
	private Bundle requestBundle(String itemGroupId, int startNum, int endNum, String itemType) {
		// Mode 1 is sent in sandbox mode and MODE_NORMAL (0) otherwise.
		int mode = MODE_NORMAL;
		Bundle bundle = null;
		
		if(sandboxMode) {
			mode = 1;
		}
		
		try {
			bundle = iapConnector.a(mode,appContext.getPackageName(), itemGroupId, startNum, endNum, itemType);
		}
		catch(RemoteException e) {
			e.printStackTrace();
		}
		
		return bundle;
	}
	
	/**
	 * Requests a bundle for the given date range from the IAP service; null on a remote error.
	 */
	private Bundle requestIapBundle(String itemGroupId, int startNum, int endNum, String startDate, String endDate) {
		Bundle bundle = null;
		
		try {
            // No mode argument is passed here, so the sandbox setting has no effect on this
            // request.
            bundle = iapConnector.a(appContext.getPackageName(), itemGroupId, startNum, endNum, startDate, endDate);
		}
		catch(RemoteException e) {
			e.printStackTrace();
		}
		
		return bundle;
	}
	
	Bundle queryDefaultBundle(String itemGroupId, String itemType) {
		// Always asks for the fixed range 1 to 5000.
		return requestBundle(itemGroupId, 1, 5000, itemType);
	}
	
	/**
	 * Posts the form parameters to the URL and returns the response body, or null on failure.
	 */
	private String postForm(String url, List<NameValuePair> paramList) {
		// Stays null if any of the three exceptions below is caught.
		String result = null;
		HttpPost request = new HttpPost(url);
		
		try {
			// Configure timeout values
			BasicHttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT_MS);
			HttpConnectionParams.setSoTimeout(httpParams, SOCKET_TIMEOUT_MS);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
			// Values are form-encoded as UTF-8. An encoding failure is caught below and the method
			// returns null.
			request.setEntity(new UrlEncodedFormEntity(paramList, "UTF-8"));
			HttpResponse response = httpClient.execute(request);
			HttpEntity responseEntity = response.getEntity();
			result = EntityUtils.toString(responseEntity);
		}
		catch(ClientProtocolException e) {
			e.printStackTrace();
		}
		catch(UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		catch(IOException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Builds and shows the dialog directly, so it must be called on the UI thread. The OK button
	 * hands run, forceFinish and the activity to DialogOkListener.
	 */
	void showDialog(Activity activity, String title, String msg, boolean forceFinish, Runnable run) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(android.R.string.ok, new DialogOkListener(this, run, forceFinish, activity));
		
		// A cancel listener is set only when forceFinish is true. Otherwise cancelling closes the
		// dialog with no extra action.
		if(forceFinish) {
			builder.setOnCancelListener(new DialogCancelListener(this, activity));
		}
		
		builder.show();
	}
	
	/**
	 * Skips a null or hidden dialog. Any exception from dismissing is logged and swallowed so the
	 * caller continues.
	 */
	private void dismissDialog(ProgressDialog progress) {
		try {
			if(progress != null && progress.isShowing()) {
				progress.dismiss();
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Binds to the IAP service, or reports 0 at once when already bound.
	 */
	void bindIapService(ServiceCallback callback) {

		if(bound) {
			if(callback != null) {
				callback.onResult(RESULT_OK);
			}
		}
		else {
			// A new connection object replaces any earlier reference, and the callback is handed
			// to it.
			serviceConnection = new IapServiceConnection(this, callback);
			Intent intent = new Intent(IAP_SERVICE_ACTION);
			// The explicit package limits the match to the IAP package. Newer Android versions
			// reject binding with an implicit service intent.
			intent.setPackage(IAP_PACKAGE_NAME);
			// BIND_AUTO_CREATE starts the service if it is not running.
			appContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}
	
	/**
	 * Null fields become "" and the others are trimmed before being posted. A null result posts
	 * nothing.
	 */
	private void showResult(IapResult result) {
		if(result != null) {
			String itemId = "";
			String itemGroupId = "";
			String payload = "";
			
			if(result.itemId != null) {
				itemId = result.itemId.trim();
			}
			
			if(result.groupId != null) {
				itemGroupId = result.groupId.trim();
			}
			
			if(result.payload != null) {
				payload = result.payload.trim();
			}
			
			// The runnable takes its arguments in the order group, payload, item, which differs
			// from the IapResult constructor order.
			activity.runOnUiThread(new ShowResultRunnable(this, itemGroupId, payload, itemId));
		}
	}
	
	/**
	 * Posts the purchase data and the verify URL to the given server URL.
	 */
	final String postVerification(String url, String purchaseData, String verifyUrl) {
		// Sends four fields: store=samsung, platform=android, the purchase data and the verify
		// URL. The result is the response body, or null if the post failed.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("store", "samsung"));
		list.add(new BasicNameValuePair("platform", "android"));
		list.add(new BasicNameValuePair("purchaseData", purchaseData));
		list.add(new BasicNameValuePair("verifyUrl", verifyUrl));
		return postForm(url, list);
	}
	
	/**
	 * Queries the items bought from 2013-01-01 until today.
	 */
	final Bundle queryPurchaseList(String itemGroupId) {
		Date date = new Date();
		// Asks for range 1 to 15. The end date is today formatted as eight digits (year, month,
		// day) in the default locale.
		return requestIapBundle(itemGroupId, 1, 15, "20130101", new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(date));
	}

	/**
	 * Needs no binding. Returns true when at least one service in the IAP package answers the
	 * action.
	 */
	static boolean isIapServiceAvailable() {
		Intent intent = new Intent(IAP_SERVICE_ACTION);
		intent.setPackage(IAP_PACKAGE_NAME);
		return !UnityPlayer.currentActivity.getPackageManager().queryIntentServices(intent, 0).isEmpty();
	}
	
	/**
	 * The status keeps its defaults when the bundle is null or a RemoteException occurs.
	 */
	final UpgradeStatus fetchUpgradeStatus() {
		UpgradeStatus status = new UpgradeStatus();
		
		try {
			int mode = MODE_NORMAL;
			
			if(sandboxMode) {
				mode = 1;
			}
			
			// Uses the same mode rule as requestBundle.
			Bundle bundle = iapConnector.a(mode);
			if(bundle != null) {
				status.setStatusCode(bundle.getInt(STATUS_CODE_KEY));
				status.setErrorString(bundle.getString(ERROR_STRING_KEY));
				status.setUpgradeUrl(bundle.getString(UPGRADE_URL_KEY));
			}
		}
		catch(RemoteException e) {
			e.printStackTrace();
		}
		
		return status;
	}
	
	/**
	 * Returns false only when the network state can be read and neither Wi-Fi nor mobile is connected.
	 */
	final boolean isNetworkAvailable() {
		if(!PermissionChecker.checkPermission("android.permission.ACCESS_NETWORK_STATE", false, "Network error prompt will show up")) {
			return true;
		}
		
		boolean wifiEnabled = false;
		boolean mobileEnabled = false;
		ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] list = cm.getAllNetworkInfo();
		
		// Any single connected entry typed WIFI or MOBILE is enough. For example, Wi-Fi down and
		// mobile up gives true, while other network types never count.
		for(NetworkInfo info : list) {
			if(info.getTypeName().equalsIgnoreCase("WIFI") && info.isConnected()) {
				wifiEnabled = true;
			}
			if(info.getTypeName().equalsIgnoreCase("MOBILE") && info.isConnected()) {
				mobileEnabled = true;
			}
		}
		
		return wifiEnabled || mobileEnabled;
	}
	
	final void notifyAccountUpdated() {
		activity.runOnUiThread(new AccountUpdatedRunnable(this));
	}
	
	final void notifyItemsUpdated() {
		activity.runOnUiThread(new ItemsUpdatedRunnable(this));
	}
	
	final void notifyInitFinished() {
		activity.runOnUiThread(new InitFinishedRunnable(this));
	}
	
	/**
	 * Posts nothing when auto-refresh is off.
	 */
	final void refreshIfAutoEnabled() {
		if(autoRefresh) {
			activity.runOnUiThread(new AutoRefreshRunnable(this));
		}
	}

	final void resetReadyAndNotify() {
		// Cleared at once on the calling thread, before any runnable is posted, so isReady returns
		// false immediately.
		ready = false;
		
		if(autoRefresh) {
			activity.runOnUiThread(new ResetReadyRunnable(this));
		}
	}
	
	/**
	 * Trims the id before the lookup, so " sku " finds the entry stored under "sku". A null id or
	 * a missing entry gives null.
	 */
	ProductInfo findProduct(String itemId) {
		ProductInfo info = null;
		
		if(itemId != null) {
			itemId = itemId.trim();
			info = productCache.get(itemId);
		}
		
		return info;
	}

	void onIapActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Any other request code is ignored here.
		if(requestCode == REQUEST_CODE_PURCHASE || requestCode == REQUEST_CODE_ACCOUNT) {
			activity.runOnUiThread(new IapActivityResultRunnable(this, requestCode, data, resultCode));
		}
	}
	
	/**
	 * Does nothing for a null item id. A group id that is null or blank after trimming is replaced
	 * by defaultGroupId, so "  " becomes the default group.
	 */
	void requestPurchase(String itemId, String groupId, String payload) {
		if(itemId != null) {
			
			if(groupId != null) {
				groupId = groupId.trim();
			}
			
			if((groupId == null) || (groupId.length() == 0)) {
				groupId = defaultGroupId;
			}
			
			// The payload is not trimmed here, because showResult trims it before posting.
			IapResult result = new IapResult(this, groupId, itemId, payload);
			showResult(result);
		}
	}
	
	boolean isReady() {
		return ready;
	}
	
	PromotionInfo findAccount(String accountId) {
		PromotionInfo info = null;
		
		if(accountId != null) {
			accountId = accountId.trim();
			info = promotionCache.get(accountId);
		}
		
		return info;
	}
	
	void openAccountActivity() {
		// Starts the account screen in the IAP package by explicit component. Its result carries
		// REQUEST_CODE_ACCOUNT, which onIapActivityResult accepts.
		ComponentName com = new ComponentName(IAP_PACKAGE_NAME, "com.sec.android.iap.activity.AccountActivity");
		Intent intent = new Intent();
		intent.setComponent(com);
		activity.startActivityForResult(intent, REQUEST_CODE_ACCOUNT);
	}
	
	void notifyLoggedOut() {
		activity.runOnUiThread(new LoggedOutRunnable(this));
	}
	
	void showErrorMessage(String message) {
		if(message != null) {
			activity.runOnUiThread(new ErrorMessageRunnable(this, message));
		}
	}
	
	/**
	 * Checks whether the IAP package is installed.
	 */
	boolean isIapPackageInstalled() {
		PackageManager pm = activity.getPackageManager();
		// Becomes false only when the package manager reports the IAP package as not found.
		boolean result = true;
		
		try {
			pm.getApplicationInfo(IAP_PACKAGE_NAME, PackageManager.GET_META_DATA);
		}
		catch(PackageManager.NameNotFoundException e) {
			result = false;
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Checks that the installed IAP package carries the expected signature.
	 */
	boolean isSignatureValid() {
		try {
			PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(IAP_PACKAGE_NAME, PackageManager.GET_SIGNATURES);
			// Only the first signature is compared. Any exception, such as a missing package or an
			// empty signature array, leads to false.
			if(packageInfo.signatures[0].hashCode() == EXPECTED_SIGNATURE_HASH) {
				return true;
			}
		}
		catch(Exception exception) {
			exception.printStackTrace();
		}

		return false;
	}
	
	void unbindIapService() {
		
		// Does nothing when no connection is held. Otherwise it clears both references so the next
		// bindIapService creates a new connection.
		if(serviceConnection != null) {
			
			if(appContext != null) {
				appContext.unbindService(serviceConnection);
			}
			
			serviceConnection = null;
			iapConnector = null;
		}
		
	}

	void notifyBillingReady() {
		activity.runOnUiThread(new BillingReadyRunnable(this));
	}
	
	void notifyRestoreDone() {
		activity.runOnUiThread(new RestoreDoneRunnable(this));
	}
}
