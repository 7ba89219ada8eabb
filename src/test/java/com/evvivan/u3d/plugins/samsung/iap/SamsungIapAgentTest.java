/*
 * Drives the agent under Robolectric, with UnityPlayer.currentActivity set to a fresh activity and
 * Unity replaced by a proxy that records each call. Most tests use started, which installs
 * StandInIapService and binds it directly, because a plain start stops at the signature check.
 * Each test clears calls before the step it checks, then compares the recorded calls, the caches
 * and the intents the agent starts.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.sec.android.iap.StandInIapService;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SamsungIapAgentTest {
	/**
	 * Item JSON in the shape ProductInfo reads; the service offers both items in every started
	 * test.
	 */
	private static final String SWORD = "{\"mItemId\":\"sword\",\"mItemName\":\"Sword\",\"mItemPriceString\":\"$1.99\",\"mItemDesc\":\"Sharp\"}";
	private static final String SHIELD = "{\"mItemId\":\"shield\",\"mItemName\":\"Shield\",\"mItemPriceString\":\"$2.99\",\"mItemDesc\":\"Round\"}";
	/**
	 * Filled by the recording proxy as a name plus bracketed arguments, for example
	 * onErrorMessage[Store closed].
	 */
	private final List<String> calls = new ArrayList<String>();
	private Activity activity;
	private StandInIapService service;
	
	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Code under test, such as PermissionChecker, reads the activity from this static field.
		UnityPlayer.currentActivity = activity;
	}
	
	/**
	 * Starts an agent on the stand-in service, behind the signature check.
	 */
	private SamsungIapAgent started(boolean autoRefresh) {
		service = SamsungIapExample.installIap(activity, SWORD, SHIELD);
		// The padded ids check trimming, and the start test expects group-1 to be stored. The
		// constructor's own start stops at the signature error, which calls.clear() discards.
		SamsungIapAgent agent = new SamsungIapAgent(SamsungIapExample.unity(calls), null, " group-1 ", " app-1 ", false, autoRefresh);
		calls.clear();
		// Binding directly skips InitRunnable.run and its checks, and idling the main looper then
		// delivers the connection and the posted notices.
		agent.bindIapService(new InitRunnable(agent));
		shadowOf(Looper.getMainLooper()).idle();
		return agent;
	}
	
	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
	
	@Test
	public void startStopsWhenTheIapPackageIsMissing() {
		SamsungIapAgent agent = new SamsungIapAgent(SamsungIapExample.unity(calls), null, "group-1", "app-1", false, false);
		
		// No looper idle is needed, because the error is expected before the constructor returns.
		// bound stays false because binding never started.
		assertEquals(List.of("onErrorMessage[Samsung IAP is not installed.]"), calls);
		assertFalse(agent.bound);
	}
	
	@Test
	public void startStopsAtTheSignatureCheck() {
		SamsungIapExample.installIap(activity, SWORD);
		new SamsungIapAgent(SamsungIapExample.unity(calls), null, "group-1", "app-1", false, false);
		
		assertEquals(List.of("onErrorMessage[Samsung IAP signature is not valid.]"), calls);
		assertTrue(shadowOf(activity.getApplication()).getBoundServiceConnections().isEmpty());
	}
	
	@Test
	public void startBehindTheCheckLoadsTheItemsAndReportsReady() {
		SamsungIapAgent agent = started(false);
		
		// autoRefresh is false, so no onRestoreDone follows, and billing ready must come before
		// the items.
		assertEquals(List.of("onBillingReady", "onItemsUpdated", "onInitFinished"), calls);
		assertEquals("group-1", agent.defaultGroupId);
		assertEquals(2, agent.productCache.size());
	}
	
	@Test
	public void serviceAvailabilityAndReadinessFollowTheService() {
		// isIapServiceAvailable is static and is false until started installs the package.
		assertFalse(SamsungIapAgent.isIapServiceAvailable());
		SamsungIapAgent agent = started(false);
		
		assertTrue(SamsungIapAgent.isIapServiceAvailable());
		assertTrue(agent.isReady());
	}
	
	@Test
	public void findProductLooksUpTrimmedItemIds() {
		SamsungIapAgent agent = started(false);
		ProductInfo info = agent.findProduct(" shield ");
		
		assertEquals("Shield", info.itemName);
		assertEquals("$2.99", info.itemPriceString);
		assertEquals("Round", info.itemDesc);
		assertNull(agent.findProduct(null));
		assertNull(agent.findProduct("axe"));
	}
	
	@Test
	public void purchaseOpensThePaymentActivityAndReportsAPaidResult() {
		SamsungIapAgent agent = started(true);
		calls.clear();
		// A blank group falls back to the default group-1, and the padded item and payload are
		// trimmed, as the extras show.
		agent.requestPurchase(" sword ", " ", " order-1 ");
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		Bundle extras = started.intent.getExtras();
		
		assertEquals(SamsungIapAgent.REQUEST_CODE_PURCHASE, started.requestCode);
		assertEquals("com.sec.android.iap.activity.PaymentMethodListActivity", started.intent.getComponent().getClassName());
		assertEquals(activity.getPackageName(), extras.getString("THIRD_PARTY_NAME"));
		assertEquals("group-1", extras.getString("ITEM_GROUP_ID"));
		assertEquals("sword", extras.getString("ITEM_ID"));
		assertEquals("order-1", extras.getString("DEVELOPER_PAYLOAD"));
		
		// STATUS_CODE 0 is what the agent counts as a paid result here.
		Intent data = new Intent().putExtra("STATUS_CODE", 0).putExtra("ITEM_ID", "sword").putExtra("RESULT_OBJECT", "{\"mPaymentId\":\"p-1\"}");
		agent.onIapActivityResult(SamsungIapAgent.REQUEST_CODE_PURCHASE, Activity.RESULT_OK, data);
		
		// With autoRefresh on, a paid result also triggers the owned-item refresh, so
		// onRestoreDone follows onPurchaseFinished.
		assertEquals(List.of("onPurchaseFinished[sword, {\"mPaymentId\":\"p-1\"}]", "onRestoreDone"), calls);
	}
	
	@Test
	public void unpaidOrFailedPaymentsReportAnError() {
		SamsungIapAgent agent = started(false);
		calls.clear();
		agent.onIapActivityResult(SamsungIapAgent.REQUEST_CODE_PURCHASE, Activity.RESULT_CANCELED, null);
		agent.onIapActivityResult(SamsungIapAgent.REQUEST_CODE_PURCHASE, Activity.RESULT_OK, new Intent().putExtra("STATUS_CODE", -1003).putExtra("ERROR_STRING", "Already purchased"));
		// With no STATUS_CODE the default error status applies, and the generic message is used.
		agent.onIapActivityResult(SamsungIapAgent.REQUEST_CODE_PURCHASE, Activity.RESULT_OK, new Intent());
		// The unknown request code is expected to reach Unity with nothing, so only three errors
		// are listed.
		agent.onIapActivityResult(12345, Activity.RESULT_OK, new Intent().putExtra("STATUS_CODE", 0));
		
		assertEquals(List.of("onErrorMessage[Payment was not completed.]", "onErrorMessage[Already purchased]", "onErrorMessage[Payment was not completed.]"), calls);
	}
	
	@Test
	public void accountActivityReportsSignInOrSignOut() {
		SamsungIapAgent agent = started(false);
		calls.clear();
		agent.openAccountActivity();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// Account results ignore data: OK means signed in, and anything else means logged out.
		agent.onIapActivityResult(SamsungIapAgent.REQUEST_CODE_ACCOUNT, Activity.RESULT_OK, null);
		agent.onIapActivityResult(SamsungIapAgent.REQUEST_CODE_ACCOUNT, Activity.RESULT_CANCELED, null);
		
		assertEquals(SamsungIapAgent.REQUEST_CODE_ACCOUNT, started.requestCode);
		assertEquals("com.sec.android.iap.activity.AccountActivity", started.intent.getComponent().getClassName());
		assertEquals(List.of("onAccountUpdated", "onLoggedOut"), calls);
	}
	
	@Test
	public void restoreReadsTheOwnedItemsIntoFindAccount() {
		SamsungIapAgent agent = started(true);
		
		assertNull(agent.findAccount("sword"));
		
		service.addOwnedItem("{\"mItemId\":\"sword\",\"mPaymentId\":\"p-9\",\"mPurchaseDate\":\"20260101\"}");
		calls.clear();
		// A direct refresh reads the new owned item, and findAccount trims its id.
		agent.refreshIfAutoEnabled();
		PromotionInfo info = agent.findAccount(" sword ");
		
		assertEquals(1, agent.queryPurchaseList("group-1").getStringArrayList("RESULT_LIST").size());
		assertEquals("p-9", info.paymentId);
		assertEquals("20260101", info.purchaseDate);
		assertEquals(List.of("onRestoreDone"), calls);
	}
	
	@Test
	public void postVerificationSendsTheFormAndGivesNullWhenNoServerAnswers() throws Exception {
		// Port 0 picks a free port, and the handler echoes the request body, so the returned
		// string is the form the agent sent.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = exchange.getRequestBody().readAllBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/verify";
		SamsungIapAgent agent = new SamsungIapAgent();
		
		try {
			assertEquals("store=samsung&platform=android&purchaseData=%7B%7D&verifyUrl=http%3A%2F%2Fh%2Fv", agent.postVerification(url, "{}", "http://h/v"));
		}
		finally {
			server.stop(0);
		}
		
		// With the server stopped the request fails, and postVerification gives null instead of
		// throwing.
		assertNull(agent.postVerification(url, "{}", "http://h/v"));
	}
	
	@Test
	public void showErrorMessageShowsADialogAndTellsUnity() {
		SamsungIapAgent agent = started(false);
		calls.clear();
		agent.showErrorMessage("Store closed");
		// A null message is expected to do nothing: no call, no new dialog and no change to
		// lastErrorMessage.
		agent.showErrorMessage(null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		
		assertEquals("Store closed", dialogMessage());
		assertEquals("Store closed", agent.lastErrorMessage);
		assertEquals(List.of("onErrorMessage[Store closed]"), calls);
		
		// Clicking OK dismisses the dialog without finishing the activity, since error dialogs
		// don't ask for it.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
	}
	
	@Test
	public void lostServiceClearsReadyAndTellsUnityWithAutoRefresh() {
		SamsungIapAgent agent = started(true);
		calls.clear();
		// Calling onServiceDisconnected on the recorded connection simulates the service dying,
		// and only onReadyReset is expected.
		shadowOf(activity.getApplication()).getBoundServiceConnections().get(0).onServiceDisconnected(null);
		
		assertFalse(agent.isReady());
		assertFalse(agent.bound);
		assertNull(agent.iapConnector);
		assertEquals(List.of("onReadyReset"), calls);
	}
	
	@Test
	public void unbindReleasesTheConnection() {
		SamsungIapAgent agent = started(false);
		agent.unbindIapService();
		
		// Unbinding is expected to clear the connector as well, and installIap keeps it from also
		// firing onServiceDisconnected.
		assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
		assertNull(agent.iapConnector);
	}
}
