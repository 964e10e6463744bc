package com.ixvivik.tunguska.cpossdk.service;

import android.webkit.WebView;

import javax.net.ssl.SSLSocket;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;

/**
 * Failures are returned as null rather than thrown, so every result needs a null check. The
 * org.apache.http types were removed from the Android SDK in API 23.
 */
public interface ISslService {
	/**
	 * Get Certificate from SSL server and create the SSL socket
	 * @param host
	 * @param port
	 * @return return null is error
	 */
	public SSLSocket getSslSocket(String host, int port);
    /**
     * Build a httpClient that can support ssl encrypted communication
     * @param timeout  read/connect timeout
     * @return return null is error
     */
	public HttpClient getHttpClient(Integer timeout);
	 /**
     * Use httpClient to send a https request to a ssl server
     * @param reqUrl
     * @param timeout
     * @return return null is error
     */
	public HttpResponse getHttpResponse(String reqUrl, int timeout);
	 /**
     * Use httpClient to send a https request to a ssl server
     * @param reqUrl
     * @return return null is error
     */
	public HttpResponse getHttpResponse(String reqUrl);
	/**
     * Use webKit to load a reqUrl
     * @param webKit
     * @param reqUrl
     */
	public void loadWebKit(final WebView webKit,final String reqUrl);
}
