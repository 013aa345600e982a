/*
 * Runs under Robolectric so that the app's manifest settings and preferences can be read. It
 * prints the common headers that CommonHeaderBuilder adds to a GET request, then the full URI that
 * CommonQueryStringBuilder builds from a server, a path and the caller's parameters.
 */
package jp.zenvanex.omotenashi.common;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Example, run by the README: sets the common headers on a request and builds a GET URI with the
 * settings of src/main/AndroidManifest.xml, and prints both.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonValuesExample {

	@Test
	public void run() {
		Application app = RuntimeEnvironment.getApplication();

		HttpGet request = new HttpGet("http://localhost:8080/api/events");
		// The two-argument form picks the event date and the retry count itself; the tests show
		// these are the current time and 0.
		CommonHeaderBuilder.setCommonHeaders(app, request);
		System.out.println("Headers of " + request.getRequestLine() + ":");
		for (Header header : request.getAllHeaders()) {
			System.out.println("  " + header.getName() + ": " + header.getValue());
		}

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("category", "food"));
		params.add(new BasicNameValuePair("page", "2"));
		// In the built query the caller's parameters come first and the common values follow them.
		System.out.println("GET URI: " + CommonQueryStringBuilder.buildFullURI(app, "http://localhost:8080", "/api/items", params));
	}
}
