/*
 * Plays Unity's part in one scripted run. It starts the agent without and then with the IAP
 * package and binds behind the signature check. It then walks through lookup, purchase, account,
 * restore, verification, an error, a lost service and unbinding. After each step, show idles the
 * main looper and prints only the Unity calls and the dialog that are new since the previous step.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.sec.android.iap.StandInIapService;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Does Unity's part for the Samsung IAP plug-in: calls each job of the agent once and prints what
 * Unity receives. Run with: mvn -B -q test -Dtest='*Example'
 */
@RunWith(RobolectricTestRunner.class)
public class SamsungIapExample {
	/**
	 * The package name the agent looks for; installIap also derives the service class and the bind
	 * action from it.
	 */
	static final String IAP_PACKAGE = "com.sec.android.iap";
	private final List<String> calls = new ArrayList<String>();
	/**
	 * Index of the first call not yet printed; show advances it.
	 */
	private int shown = 0;
	/**
	 * The last dialog printed, so an unchanged dialog is not printed again.
	 */
	private AlertDialog dialog = null;
	
	/**
	 * What Unity hands in: every call is recorded as its name and arguments.
	 */
	static UnityCallback unity(List<String> calls) {
		// Every method adds one entry and ignores its result: onBillingReady() records
		// onBillingReady, and onErrorMessage("x") records onErrorMessage[x].
		return (UnityCallback)Proxy.newProxyInstance(UnityCallback.class.getClassLoader(), new Class<?>[] {UnityCallback.class}, (proxy, method, args) -> calls.add(method.getName() + (args == null ? "" : Arrays.toString(args))));
	}
	
	/**
	 * Installs a stand-in IAP package, whose signature is not Samsung's, and has bindService reach
	 * a stand-in service that sells the given items.
	 */
	static StandInIapService installIap(Activity activity, String... items) {
		PackageInfo packageInfo = new PackageInfo();
		packageInfo.packageName = IAP_PACKAGE;
		packageInfo.signatures = new Signature[] {new Signature("0a0b0c")};
		// The installed package lets the installed check pass, but the agent's start still stops
		// at the signature check, as the tests expect.
		shadowOf(activity.getPackageManager()).installPackage(packageInfo);
		ComponentName component = new ComponentName(IAP_PACKAGE, IAP_PACKAGE + ".service.IAPService");
		ResolveInfo resolveInfo = new ResolveInfo();
		resolveInfo.serviceInfo = new ServiceInfo();
		resolveInfo.serviceInfo.packageName = IAP_PACKAGE;
		resolveInfo.serviceInfo.name = component.getClassName();
		// bindService matches this Intent by action and package, so the resolve info and the
		// service registration must both use it.
		Intent intent = new Intent(IAP_PACKAGE + ".service.iapService").setPackage(IAP_PACKAGE);
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, resolveInfo);
		StandInIapService service = new StandInIapService(items);
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent, component, service);
		// As on a device, unbinding does not report a lost service.
		shadowOf(activity.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
		return service;
	}
	
	private void show(String job) {
		// Idling first lets every runnable posted to the main thread deliver its calls before
		// anything is printed.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== " + job);
		
		for(; shown < calls.size(); shown++) {
			System.out.println("UnityCallback." + calls.get(shown));
		}
		
		// Reference comparison: only a dialog created since the last show is printed.
		if(ShadowAlertDialog.getLatestAlertDialog() != dialog) {
			dialog = ShadowAlertDialog.getLatestAlertDialog();
			System.out.println("dialog: " + shadowOf(dialog).getMessage());
		}
	}
	
	private static String describe(Intent intent) {
		// An intent without extras prints only its class name.
		return intent.getComponent().getClassName() + " " + (intent.getExtras() == null ? "" : intent.getExtras().toString());
	}
	
	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Must be set before any agent is built, since the code under test reads the activity from
		// it.
		UnityPlayer.currentActivity = activity;
		UnityCallback callback = unity(calls);
		
		// Without the package, this agent only reports the missing package and is then dropped.
		new SamsungIapAgent(callback, null, "group-1", "app-1", false, true);
		show("start, no IAP package installed");
		System.out.println("isIapServiceAvailable: " + SamsungIapAgent.isIapServiceAvailable());
		
		installIap(activity, "{\"mItemId\":\"gem-10\",\"mItemName\":\"10 gems\",\"mItemPriceString\":\"$0.99\",\"mItemDesc\":\"A few gems\"}",
				"{\"mItemId\":\"gem-100\",\"mItemName\":\"100 gems\",\"mItemPriceString\":\"$7.99\",\"mItemDesc\":\"A bag of gems\"}");
		// Padded ids show that the agent trims the group it stores.
		SamsungIapAgent agent = new SamsungIapAgent(callback, null, " group-1 ", " app-1 ", false, true);
		show("start, IAP package installed: stops at the signature check");
		System.out.println("isIapServiceAvailable: " + SamsungIapAgent.isIapServiceAvailable() + ", isReady: " + agent.isReady());
		
		// Gets past the signature check by binding directly with a fresh InitRunnable, as the
		// tests do.
		agent.bindIapService(new InitRunnable(agent));
		show("start, behind the signature check");
		System.out.println("isReady: " + agent.isReady());
		
		// The padded id should still match, and gem-1000 should print null.
		for(String itemId : new String[] {"gem-10", " gem-100 ", "gem-1000"}) {
			ProductInfo info = agent.findProduct(itemId);
			System.out.println("findProduct(" + itemId + "): " + (info == null ? "null" : info.itemName + ", " + info.itemPriceString + ", " + info.itemDesc));
		}
		
		// No group is given, and the payload travels to the payment activity as an extra.
		agent.requestPurchase("gem-100", null, "order-42");
		show("requestPurchase");
		// The next started activity is consumed here, so later steps see only newer ones.
		System.out.println("started: " + describe(shadowOf(activity).getNextStartedActivityForResult().intent));
		// A cancelled result with no data gives the generic payment error dialog.
		agent.onIapActivityResult(SamsungIapAgent.REQUEST_CODE_PURCHASE, Activity.RESULT_CANCELED, null);
		show("purchase result: unpaid");
		
		agent.openAccountActivity();
		show("openAccountActivity");
		System.out.println("started: " + describe(shadowOf(activity).getNextStartedActivityForResult().intent));
		agent.onIapActivityResult(SamsungIapAgent.REQUEST_CODE_ACCOUNT, Activity.RESULT_OK, null);
		show("account result: signed in");
		
		// Any notice from these direct calls is printed by the next show.
		System.out.println("== restore: " + agent.queryPurchaseList("group-1") + ", findAccount(gem-10): " + agent.findAccount("gem-10"));
		
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/verify", exchange -> {
			// Prefixes the echoed form, so the printed answer shows exactly what the agent posted.
			byte[] body = ("verified " + new String(exchange.getRequestBody().readAllBytes(), "UTF-8")).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try(OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.out.println("== postVerification: " + agent.postVerification("http://127.0.0.1:" + server.getAddress().getPort() + "/verify", "{\"mItemId\":\"gem-100\"}", "https://verify.invalid/check"));
		server.stop(0);
		
		agent.showErrorMessage("Purchases are paused for maintenance.");
		show("showErrorMessage");
		
		// Simulates the service dying on the connection the agent bound.
		shadowOf(activity.getApplication()).getBoundServiceConnections().get(0).onServiceDisconnected(null);
		show("service lost");
		System.out.println("isReady: " + agent.isReady());
		
		agent.unbindIapService();
		show("unbindIapService");
		System.out.println("unbound connections: " + shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
	}
}
