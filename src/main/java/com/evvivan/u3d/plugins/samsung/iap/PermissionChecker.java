/*
 * Reads the permissions the game's own package requests, through UnityPlayer.currentActivity, and
 * reports whether the given one is among them. Only the log level depends on required.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

/**
 * Checks the game's manifest for a permission. A miss is logged, as an error when it is required
 * and as a warning otherwise, and gives false.
 */
final class PermissionChecker {
	private static final String TAG = "SamsungIapAgent";
	
	static boolean checkPermission(String permission, boolean required, String reason) {
		Activity activity = UnityPlayer.currentActivity;
		boolean found = false;
		
		try {
			String[] requested = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
			// requestedPermissions is null when the manifest requests none, which counts as
			// missing.
			found = (requested != null) && Arrays.asList(requested).contains(permission);
		}
		catch(PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		if(!found) {
			String message = "[NPSamsungIap]: Missing permission " + permission + ", " + reason;
			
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
