/*
 * Reads the version name of an optional push-notification SDK by reflection, so this code builds
 * and runs when that SDK is not on the classpath. It also defines the header and query keys that
 * the two builders use for that version.
 */
package jp.zenvanex.omotenashi.common;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jp.zenvanex.omotenashi.util.OmoteLog;

/**
 * 他社SDKからの値（プッシュSDKの情報など）
 */
public final class ExternalParam {

	public static final String PUSH_SDK_VERSION_HEADER_KEY = "Push-sdk-version";
	public static final String PUSH_SDK_VERSION_QUERY_KEY = "PUSH_SDK_VERSION";

	// Constructor is not public. This class is Utility class.
	private ExternalParam() {
	}

	public static String getPushSdkVersionName() {
		final String CLASS_NAME = "com.unicon_ltd.konect.sdk.KonectNotificationsAPI";
		final String METHOD_NAME = "getSdkVersionName";

		try {
			Class<?> clazz = Class.forName(CLASS_NAME);
			Method method = clazz.getMethod(METHOD_NAME);
			// invoke(null) works only for a static, no-argument method, and the result is cast to
			// String.
			return (String)method.invoke(null);
		}
		catch (ClassNotFoundException e) {
			OmoteLog.i("omote_sdk", String.format("Class %s was not found.", CLASS_NAME));
		}
		catch (NoSuchMethodException e) {
			OmoteLog.i("omote_sdk", String.format("Method %s was not found.", METHOD_NAME));
		}
		catch (SecurityException e) {
			OmoteLog.w("omote_sdk", e.getMessage());
		}
		catch (IllegalArgumentException e) {
			OmoteLog.w("omote_sdk", e.getMessage());
		}
		catch (IllegalAccessException e) {
			OmoteLog.w("omote_sdk", e.getMessage());
		}
		catch (InvocationTargetException e) {
			OmoteLog.w("omote_sdk", e.getMessage());
		}

		// Any caught reflection failure is logged and ends here, so callers get "" instead of
		// null.
		return "";
	}
}
