package jp.zenvanex.omotenashiunity.picture;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
