/*
 * Builds a Config from the meta-data that PackageManager gives for the app's own package; if the
 * package cannot be found, it logs an error and returns an empty Config.
 */
package jp.zenvanex.omotenashi.conf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import jp.zenvanex.omotenashi.util.OmoteLog;

public class ConfigManager {

	/**
	 * Reads the settings from the app's manifest meta-data.
	 * @param context context
	 * @return the settings; empty when the manifest cannot be read
	 */
	public static Config getDefaultConfig(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return new Config(info.metaData);
		} catch (PackageManager.NameNotFoundException e) {
			OmoteLog.e("omote_sdk", "設定が読めません。");
			// Config turns null into an empty bundle, so callers always get a usable Config.
			return new Config(null);
		}
	}
}
