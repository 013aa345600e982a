/*
 * Reads the viewer id from the preferences file that also holds the install id, under its own key;
 * this class only reads it and never writes it.
 */
package jp.zenvanex.omotenashi.id;

import android.content.Context;

/**
 * The viewer id that the app keeps in the SDK's preferences.
 */
public class AppViewerIdManager {
	private static final String PREFS_NAME = "omotenashi_sdk";
	private static final String APP_VIEWER_ID_KEY = "app_viewer_id";

	private final Context mContext;

	private AppViewerIdManager(Context context) {
		mContext = context;
	}

	/**
	 * The id lives in the preferences, so each instance reads the current one.
	 */
	public static AppViewerIdManager getInstance(Context context) {
		// The instance keeps the application context rather than the caller's, so it holds no
		// activity alive.
		return new AppViewerIdManager(context.getApplicationContext());
	}

	/**
	 * @return the viewer id, or null when the app keeps none
	 */
	public String getAppViewerId() {
		return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
				.getString(APP_VIEWER_ID_KEY, null);
	}
}
