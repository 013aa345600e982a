/*
 * Passes tag and message unchanged to android.util.Log at info, warning or error level.
 */
package jp.zenvanex.omotenashi.util;

import android.util.Log;

/**
 * The SDK's log, written through android.util.Log.
 */
public final class OmoteLog {

	private OmoteLog() {
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
