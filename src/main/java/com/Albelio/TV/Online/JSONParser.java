/*
 * Makes one HTTP request with form-encoded parameters and parses the whole reply as a JSON object,
 * returning null on any failure so callers only need to test for null.
 */
package com.Albelio.TV.Online;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Sends a request to the server and reads its reply as JSON. A GET carries the params as the
 * query string, a POST as a form body.
 */
public class JSONParser {

	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		try {
			StringBuilder query = new StringBuilder();
			// Each name and value is URL-encoded as UTF-8 and pairs are joined by &, e.g. id=5 and
			// q=a b become id=5&q=a+b.
			for (NameValuePair pair : params) {
				if (query.length() > 0) query.append('&');
				query.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
			// Any method other than exactly POST is sent as GET.
			boolean post = method.equals("POST");
			if (!post && query.length() > 0) {
				// Appends with & when the URL already has a query, e.g. a URL ending in ?x=1 gets
				// ?x=1&id=5.
				url += (url.contains("?") ? "&" : "?") + query;
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Waits at most 5 seconds to connect and 10 seconds for each read.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			if (post) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(query.toString().getBytes("UTF-8"));
				out.close();
			}
			// The whole body is read into memory and decoded as UTF-8.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			conn.disconnect();
			return new JSONObject(body.toString("UTF-8"));
		} catch (Exception e) {
			// Covers network errors, error statuses, a body that is not a JSON object and null
			// params; the logged URL includes any appended query.
			Log.e("JSONParser", "No JSON from " + url + ": " + e);
			return null;
		}
	}

	/**
	 * True when a reply was read. Called from background tasks, so it touches no view.
	 */
	public boolean readjson(Context context, JSONObject json) {
		// True exactly when a reply object exists.
		return json != null;
	}
}
