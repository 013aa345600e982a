// Stand-in for the optional push SDK (another company's, not served here), with the one method
// that ExternalParam finds by reflection. Not packed into the jar.
package com.unicon_ltd.konect.sdk;

public class KonectNotificationsAPI {
	private static final String SDK_VERSION_NAME = "1.0.0";

	public static String getSdkVersionName() {
		return SDK_VERSION_NAME;
	}
}
