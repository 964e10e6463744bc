/*
 * Fetches a URL with 15-second connect and read timeouts and parses the whole body, decoded as
 * UTF-8, as a JSON array. Any status other than 200 becomes an IOException, and the connection is
 * disconnected in both cases.
 */
package com.torritor.tool.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;

// 取服务器上的版本列表（JSON 数组，每项含 apkname、verCode）
public class JsonHttpClient {
	private static final int TIMEOUT = 15 * 1000;

	public JSONArray getJSONversion(String url) throws IOException, JSONException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			in.close();
			// The body is fully buffered first, so malformed JSON surfaces as a JSONException only
			// after the stream is closed.
			return new JSONArray(out.toString("UTF-8"));
		} finally {
			conn.disconnect();
		}
	}
}
