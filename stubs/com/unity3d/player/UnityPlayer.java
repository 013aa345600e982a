// Stand-in for Unity's UnityPlayer (Unity is an engine, not rebuilt here): it logs each message
// under the tag "Unity" instead of handing it to a game object. Not packed into the jar.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

	/**
	 * Shows what reached Unity as "gameObject.method(message)".
	 */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", gameObject + "." + method + "(" + message + ")");
	}
}
