/*
 * Holds the SDK version string and returns it from one static getter.
 */
package jp.zenvanex.omotenashi.conf;

public class SdkVersion {
	private static final String OMO_SDK_VER = "2.3";

	public static String GetSdkVersion(){
		return OMO_SDK_VER;
	}

}
