/*
 * Builds GET URIs by joining the server, the endpoint and a URL-encoded query. The query holds the
 * caller's parameters, followed by app ID, install ID, the current event time, a fixed retry count
 * of "0", viewer ID and push SDK version. Server and endpoint are concatenated without adding a
 * slash, so they must already fit together. On a URISyntaxException the error is logged and null
 * is returned.
 */
package jp.zenvanex.omotenashi.common;

import android.content.Context;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.zenvanex.omotenashi.api.InstallIdApi;
import jp.zenvanex.omotenashi.conf.Config;
import jp.zenvanex.omotenashi.conf.ConfigManager;
import jp.zenvanex.omotenashi.id.AppViewerIdManager;
import jp.zenvanex.omotenashi.util.OmoteLog;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class CommonQueryStringBuilder
{
    public static final String APP_ID_KEY = "APP_ID";
    public static final String INSTALL_ID_KEY = "INSTALL_ID";
    public static final String EVENT_DATE_KEY = "EVENT_DATE";
    public static final String RETRY_COUNT_KEY = "RETRY_COUNT";
    public static final String APP_VIEWER_ID_KEY = "APP_VIEWER_ID";

    /**
     * Appends the common pairs to the caller's list itself, so reusing one list for two calls
     * repeats every common key. A null list is replaced by a new one.
     */
    private static String build(Context context, List<NameValuePair> params)
    {
        Config conf = ConfigManager.getDefaultConfig(context);

        Date date = new Date(System.currentTimeMillis()); /** 現在時刻の取得  */
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN);

        String strAppId = (String) conf.get("OMOTENASHI_SDK_APP_ID");

        if( strAppId != null )
        {
            strAppId = strAppId.replace("appid_", "");
        }

        String appViewerId = AppViewerIdManager.getInstance(context).getAppViewerId();

        // Only null is replaced here; an empty ID is kept and nothing is logged, unlike the header
        // builder.
        if( appViewerId == null )
        {
            appViewerId = "";
        }

        if (params == null)
        {
            params = new ArrayList<NameValuePair>();
        }

        params.add(new BasicNameValuePair(APP_ID_KEY, strAppId));
        params.add(new BasicNameValuePair(INSTALL_ID_KEY, InstallIdApi.getInstallId(context)));
        params.add(new BasicNameValuePair(EVENT_DATE_KEY, formatter.format(date)));
        // This query always reports retry count "0"; no retry value is passed in.
        params.add(new BasicNameValuePair(RETRY_COUNT_KEY, "0"));
        params.add(new BasicNameValuePair(APP_VIEWER_ID_KEY, appViewerId));
        params.add(new BasicNameValuePair(ExternalParam.PUSH_SDK_VERSION_QUERY_KEY, ExternalParam.getPushSdkVersionName()));
        // Form encoding turns "2 a:b" style values into "2+a%3Ab", so the date's space and colons
        // arrive encoded; pairs are joined with "&".
        return URLEncodedUtils.format(params, "UTF-8");
    }

    /**
     * サーバ-URL, エンドポイントパス, パラメータから、Omotenashiで使うことの出来るURIを生成する
     * @param context context
     * @param server server URL
     * @param endPoint エンドポイントパス
     * @param params パラメータ
     * @return 生成したURI
     */
    public static URI buildFullURI(Context context, String server, String endPoint, List<NameValuePair> params)
    {
        // Stays null if the concatenated string is not a valid URI, so callers must check for
        // null.
        URI uri = null;
        try
        {
            //GET
            uri = new URI(server + endPoint + "?" + build( context, params));
        }
        catch (URISyntaxException e)
        {
            OmoteLog.e("omote_sdk", "URLのフォーマットが不正です。");
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * サーバ-URL, エンドポイントパスから、Omotenashiで使うことの出来るURIを生成する
     * @param context context
     * @param server server URL
     * @param endPoint エンドポイントパス
     * @return 生成したURI
     */
    public static URI buildFullURI(Context context, String server, String endPoint)
    {
        // Same as the overload above, but the query holds only the common pairs.
        URI uri = null;
        try
        {
            //GET
            uri = new URI(server + endPoint + "?" + build( context, null) );
        }
        catch (URISyntaxException e)
        {
            OmoteLog.e("omote_sdk", "URLのフォーマットが不正です。");
            e.printStackTrace();
        }
        return uri;
    }
}
