/*
 * Sets a fixed group of HTTP headers on an Apache request before it is sent. App ID, app options,
 * server URL, salt and SDK version come from the default SDK config, with the "appid_" and "opt_"
 * markers stripped from the first two. Install ID, app version, viewer ID and push SDK version are
 * looked up through other SDK classes. The request is changed in place and also returned. The
 * two-argument overload passes a null date and retry count 0, so the event time becomes the
 * current time.
 */
package jp.zenvanex.omotenashi.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.zenvanex.omotenashi.api.InstallIdApi;
import jp.zenvanex.omotenashi.conf.Config;
import jp.zenvanex.omotenashi.conf.ConfigManager;
import jp.zenvanex.omotenashi.id.AppViewerIdManager;
import jp.zenvanex.omotenashi.util.OmoteLog;

import org.apache.http.client.methods.HttpRequestBase;

public class CommonHeaderBuilder {
	private static final String APP_OPTIONS_KEY = "App-options";
	private static final String APP_ID_KEY = "App-id";
	private static final String APP_SALT_KEY = "App-salt";
	private static final String SERVER_URL_KEY = "Server-url";
	private static final String ENVIRONMENT_MODE_KEY = "Environment-mode";
	private static final String INSTALL_ID_KEY = "Install-id";
	private static final String APP_VERSION_KEY = "App-version";
	private static final String EVENT_DATE_KEY = "Event-date";
	private static final String SDK_VERSION_KEY = "Sdk-version";
	private static final String APP_VIEWER_ID_KEY = "App-viewer-id";
	private static final String RETRY_COUNT_KEY = "Retry-count";
	private static final String OS_KEY = "Os";

	/**
	 * 共通リクエストヘッダセット
	 * @param context context
	 * @param request HttpRequestBase
	 * @param event_date イベント発火日時
	 * @param retryCount リトライ回数
	 * @return request
	 */
	public static HttpRequestBase setCommonHeaders(Context context, HttpRequestBase request, String event_date, int retryCount) {

		// A null request returns null before any config or ID is read, so callers must check the
		// result.
		if (request == null)
			return null;

		// With no date given, the current time is formatted as year-month-day hour:minute:second
		// in the device's default time zone.
		if( event_date == null )
		{
			Date date = new Date(System.currentTimeMillis()); // 現在時刻の取得
			SimpleDateFormat formatter =
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN);
			event_date = formatter.format(date);
		}

		// sdkの設定ファイル読み出し
		Config conf = ConfigManager.getDefaultConfig(context);

		String strAppOptions = (String)conf.get("OMOTENASHI_SDK_APP_OPTIONS");
		if( strAppOptions != null )
		{
			// replace removes every "opt_", not only a leading one; for example "opt_debug"
			// becomes "debug", which is sent as Environment-mode.
			strAppOptions = strAppOptions.replace("opt_", "");
		}

		String strAppId = (String)conf.get("OMOTENASHI_SDK_APP_ID");
		if( strAppId != null )
		{
			strAppId = strAppId.replace("appid_", "");
		}

		String appViewerId = AppViewerIdManager.getInstance(context).getAppViewerId();

		// A missing or empty viewer ID is logged as an error, but the request still goes out with
		// an empty header.
		if( appViewerId == null || appViewerId.equals("") )
		{
			OmoteLog.e("omote_sdk", "アプリ内 viewer_id が空です。");
			appViewerId = "";
		}

		request.setHeader(APP_ID_KEY, strAppId);
		request.setHeader(SERVER_URL_KEY, (String)conf.get("OMOTENASHI_SDK_SERVER_URL"));
		request.setHeader(APP_SALT_KEY, (String)conf.get("OMOTENASHI_SDK_APP_SALT"));
		request.setHeader(ENVIRONMENT_MODE_KEY, strAppOptions );
		request.setHeader(INSTALL_ID_KEY, InstallIdApi.getInstallId(context));
		request.setHeader(APP_VERSION_KEY, getAppVersion(context));
		request.setHeader(EVENT_DATE_KEY, event_date);
		request.setHeader(SDK_VERSION_KEY, (String)conf.get("OMOTENASHI_SDK_VERSION"));
		request.setHeader(APP_VIEWER_ID_KEY, appViewerId);
		request.setHeader(OS_KEY, "Android");
		// Carries an empty string when the push SDK is absent, because getPushSdkVersionName falls
		// back to "".
		request.setHeader(ExternalParam.PUSH_SDK_VERSION_HEADER_KEY, ExternalParam.getPushSdkVersionName());
		// Sent as a decimal string, for example 2 becomes "2"; the two-argument overload always
		// sends "0".
		request.setHeader(RETRY_COUNT_KEY, String.valueOf( retryCount ));
		return request;
	}
	/**
	 * Reads versionName from this app's own package info; if the package lookup fails, the stack
	 * trace is printed and "" is returned.
	 */
	private static String getAppVersion(Context context) {
		String app_version = "";

		// コンテキストからパッケージ管理の インスタンスを取得
		PackageManager packageManager = context.getPackageManager();

		try {
			// 自身のアプリパッケージの詳細情報の取得
			PackageInfo myPackageInfo = packageManager
					.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			app_version = myPackageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return app_version;
	}
	/**
	 * Shortcut for a first attempt: current time and retry count 0.
	 */
	public static HttpRequestBase setCommonHeaders(Context context, HttpRequestBase request) {
		return  setCommonHeaders( context, request, null, 0	);
	}
}
