/*
 * Wraps the manifest meta-data bundle and looks settings up in it by key.
 */
package jp.zenvanex.omotenashi.conf;

import android.os.Bundle;

/**
 * The SDK's settings: the app's manifest meta-data.
 */
public class Config {
	private final Bundle mValues;

	Config(Bundle values) {
		// A null bundle becomes an empty one, so get returns null instead of throwing.
		mValues = values != null ? values : new Bundle();
	}

	/**
	 * @param key setting name, such as OMOTENASHI_SDK_APP_ID
	 * @return the value, or null when it is not set
	 */
	public Object get(String key) {
		return mValues.get(key);
	}
}
