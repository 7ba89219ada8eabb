// Stand-in for Unity's UnityPlayer, which the game's Unity player supplies at run time; not Unity's
// code. It holds the current activity and logs each message that the plug-ins send to Unity.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;
	
	public static void UnitySendMessage(String gameObject, String method, String message) {
		// Only logs; real Unity delivers the message to the GameObject.
		Log.i("Unity", gameObject + "." + method + "(" + message + ")");
	}
}
