/*
 * Checks the game's manifest for a requested permission, an activity or a service, all looked up
 * through the PackageManager of UnityPlayer.currentActivity. Each answer goes through report,
 * which logs a miss and returns the answer unchanged. logMessage always logs at error level.
 */
package com.evvivan.u3d.plugins.vungle;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

/**
 * Checks the game's manifest for what the Vungle SDK needs. A miss is logged, as an error when it
 * is required and as a warning otherwise, and gives false.
 */
final class PermissionChecker {
	private static final String TAG = "VungleAdAgent";
	
	static boolean checkPermission(String permission, boolean required, String reason) {
		Activity activity = UnityPlayer.currentActivity;
		boolean found = false;
		
		try {
			String[] requested = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
			found = (requested != null) && Arrays.asList(requested).contains(permission);
		}
		catch(PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// A failed package lookup leaves found false, so the permission is reported as missing.
		return report(found, "permission " + permission, required, reason);
	}
	
	static boolean checkActivity(String className, boolean required, String reason) {
		return report(isDeclared(className, false), "activity " + className, required, reason);
	}
	
	static boolean checkService(String className, boolean required, String reason) {
		return report(isDeclared(className, true), "service " + className, required, reason);
	}
	
	static void logMessage(String message) {
		Log.e(TAG, message);
	}
	
	/**
	 * ComponentName takes the package from the activity and uses className as given, so the name
	 * must match the declared full class name.
	 */
	private static boolean isDeclared(String className, boolean service) {
		Activity activity = UnityPlayer.currentActivity;
		ComponentName component = new ComponentName(activity, className);
		
		try {
			if(service) {
				activity.getPackageManager().getServiceInfo(component, 0);
			}
			else {
				activity.getPackageManager().getActivityInfo(component, 0);
			}
		}
		catch(PackageManager.NameNotFoundException e) {
			// An undeclared component throws NameNotFoundException, which becomes false here.
			return false;
		}
		
		return true;
	}
	
	private static boolean report(boolean found, String what, boolean required, String reason) {
		if(!found) {
			// For example, a required service a.B missing with reason "needed for ads" logs the
			// error "[NPVungleAd]: Missing service a.B, needed for ads" and returns false.
			String message = "[NPVungleAd]: Missing " + what + ", " + reason;
			
			if(required) {
				Log.e(TAG, message);
			}
			else {
				Log.w(TAG, message);
			}
		}
		
		return found;
	}
}
