/*
 * Returns a random UUID made on the first call and kept in the SDK's private preferences, so every
 * later call, including after a restart, gets the same id.
 */
package jp.zenvanex.omotenashi.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class InstallIdApi {
	private static final String PREFS_NAME = "omotenashi_sdk";
	private static final String INSTALL_ID_KEY = "install_id";

	/**
	 * This installation's id: made on the first call and kept in the preferences.
	 * @param context context
	 * @return install id
	 */
	public static synchronized String getInstallId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String installId = prefs.getString(INSTALL_ID_KEY, null);
		if (installId == null) {
			installId = UUID.randomUUID().toString();
			// commit writes before it returns, and the method is synchronized, so two first calls
			// in one process cannot store different ids.
			prefs.edit().putString(INSTALL_ID_KEY, installId).commit();
		}
		return installId;
	}
}
