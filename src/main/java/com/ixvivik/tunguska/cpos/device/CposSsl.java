package com.ixvivik.tunguska.cpos.device;

import android.webkit.WebView;

import javax.net.ssl.SSLSocket;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;

/**
 * SSL client of the terminal: sockets and HTTP clients that present the terminal's certificate.
 */
public abstract class CposSsl {
	public abstract SSLSocket getSslSocket(String host, int port);

	public abstract HttpResponse getHttpResponse(String url);

	public abstract HttpResponse getHttpResponse(String url, int timeoutMs);

	/** a null timeout means the default of 20000 ms */
	public abstract HttpClient getHttpClient(Integer timeoutMs);

	public abstract void loadWebKit(WebView webView, String url);
}
