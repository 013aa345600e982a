/*
 * Checks under Robolectric that CommonHeaderBuilder and CommonQueryStringBuilder fill in values
 * from the manifest settings, the install id, the stored viewer id and the push SDK version. The
 * expected strings match the test manifest and KonectNotificationsAPI, so changing either one
 * breaks these assertions. Robolectric resets preferences and logs between tests, and the
 * viewer-id and log-count checks rely on that.
 */
package jp.zenvanex.omotenashi.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.zenvanex.omotenashi.api.InstallIdApi;
import jp.zenvanex.omotenashi.conf.SdkVersion;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CommonValuesTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Writes the id to the same file and key that AppViewerIdManager reads, as the app itself
	 * would.
	 */
	private void keepViewerId(String id) {
		app.getSharedPreferences("omotenashi_sdk", Context.MODE_PRIVATE).edit()
				.putString("app_viewer_id", id).commit();
	}

	private static String header(HttpRequestBase request, String name) {
		return request.getFirstHeader(name).getValue();
	}

	/**
	 * Parses a header in the yyyy-MM-dd HH:mm:ss pattern and returns how many milliseconds ago
	 * that time was; a date made 1.5 seconds earlier gives about 1500.
	 */
	private static long millisAgo(String date) throws Exception {
		return System.currentTimeMillis()
				- new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN).parse(date).getTime();
	}

	@Test
	public void setsHeadersFromManifestSettingsWithPrefixesStripped() {
		keepViewerId("viewer1");
		HttpGet request = new HttpGet("http://localhost:8080/api");

		// The builder fills in the request it is given and returns that same object.
		assertSame(request, CommonHeaderBuilder.setCommonHeaders(app, request, "2020-01-02 03:04:05", 2));

		assertEquals("1001", header(request, "App-id"));
		assertEquals("dev", header(request, "Environment-mode"));
		assertEquals("http://localhost:8080", header(request, "Server-url"));
		assertEquals("salt_example", header(request, "App-salt"));
		// This expects 2.3.0, while versions() expects 2.3 from SdkVersion, so the header does not
		// take its value from that method.
		assertEquals("2.3.0", header(request, "Sdk-version"));
		assertEquals("1.0", header(request, "App-version"));
		assertEquals(InstallIdApi.getInstallId(app), header(request, "Install-id"));
		assertEquals("viewer1", header(request, "App-viewer-id"));
		assertEquals("Android", header(request, "Os"));
		assertEquals("1.0.0", header(request, "Push-sdk-version"));
		assertEquals("2020-01-02 03:04:05", header(request, "Event-date"));
		assertEquals("2", header(request, "Retry-count"));
	}

	@Test
	public void defaultsEventDateToNowAndRetryCountToZero() throws Exception {
		HttpGet request = new HttpGet("http://localhost:8080/api");

		CommonHeaderBuilder.setCommonHeaders(app, request);

		long ago = millisAgo(header(request, "Event-date"));
		// Allows up to one minute between building the request and checking it; a negative value
		// would mean the date lies in the future.
		assertTrue(ago >= 0 && ago < 60000);
		assertEquals("0", header(request, "Retry-count"));
	}

	@Test
	public void nullRequestIsReturnedAsNull() {
		assertNull(CommonHeaderBuilder.setCommonHeaders(app, null, "2020-01-02 03:04:05", 1));
	}

	@Test
	public void missingViewerIdIsSentEmptyAndLoggedOnlyForHeaders() {
		HttpGet request = new HttpGet("http://localhost:8080/api");

		CommonHeaderBuilder.setCommonHeaders(app, request);
		// When no viewer id is stored, the header is sent as an empty string and exactly one line
		// is logged under omote_sdk.
		assertEquals("", header(request, "App-viewer-id"));
		assertEquals(1, ShadowLog.getLogsForTag("omote_sdk").size());

		URI uri = CommonQueryStringBuilder.buildFullURI(app, "http://localhost:8080", "/api");
		assertTrue(uri.getRawQuery().startsWith("APP_ID=1001&"));
		assertTrue(uri.getRawQuery().contains("&APP_VIEWER_ID=&"));
		// The count is still one, so building the URI logs nothing for the missing id.
		assertEquals(1, ShadowLog.getLogsForTag("omote_sdk").size());
	}

	@Test
	public void buildsUriWithCallerParamsThenCommonValues() {
		keepViewerId("viewer1");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("q", "a b"));

		URI uri = CommonQueryStringBuilder.buildFullURI(app, "http://localhost:8080", "/api/items", params);

		// The regex fixes the order: the caller's params, then APP_ID, INSTALL_ID, EVENT_DATE,
		// RETRY_COUNT, APP_VIEWER_ID and PUSH_SDK_VERSION. The query is form-encoded, so a space
		// becomes + (a b gives q=a+b) and a colon becomes %3A.
		assertTrue(uri.toString(), uri.toString().matches("http://localhost:8080/api/items\\?q=a\\+b&APP_ID=1001"
				+ "&INSTALL_ID=" + InstallIdApi.getInstallId(app) + "&EVENT_DATE=\\d{4}-\\d\\d-\\d\\d\\+\\d\\d%3A\\d\\d%3A\\d\\d"
				+ "&RETRY_COUNT=0&APP_VIEWER_ID=viewer1&PUSH_SDK_VERSION=1\\.0\\.0"));
	}

	@Test
	public void invalidServerGivesNoUri() {
		// A space in the host makes the URI invalid, and both overloads then return null instead
		// of throwing.
		assertNull(CommonQueryStringBuilder.buildFullURI(app, "http://local host", "/api"));
		assertNull(CommonQueryStringBuilder.buildFullURI(app, "http://local host", "/api", null));
	}

	@Test
	public void versions() {
		assertEquals("2.3", SdkVersion.GetSdkVersion());
		assertEquals("1.0.0", ExternalParam.getPushSdkVersionName());
	}
}
