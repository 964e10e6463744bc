/*
 * Supplies TLS sockets and Apache HTTP clients for terminal networking. Before each connection or
 * client, system-wide properties naming a key-store provider and certificate alias are set. The
 * HTTP helpers apply one timeout, 20000 ms by default, to both the connect and read phases.
 * Failures are printed rather than thrown, so callers receive null.
 */
package com.ixvivik.tunguska.cpos.device.impl;

import android.webkit.WebView;

import com.ixvivik.tunguska.cpos.device.CposSsl;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class CPosSslImpl extends CposSsl
{
	private DeviceManagerImpl mHolder;
	public CPosSslImpl(DeviceManagerImpl holder)
	{
		mHolder = holder;
	}

	/**
	 * Written into JVM-wide system properties on every call, so they also affect other TLS code in
	 * the process.
	 */
	private String keyStoreProvider = "SunPKCS11-cloudpos";
	private String terminalPublicCertAlias = "terminal";

	private int TIMEOUT =20000;

	@Override
	public SSLSocket getSslSocket(String host, int port)
	{
		System.setProperty("javax.net.ssl.keyStoreProvider", keyStoreProvider);
		System.setProperty("javax.net.ssl.certAlias", terminalPublicCertAlias);


		SSLSocket socket = null;

		try
		{
			// Null key managers, trust managers and random source make the context use the
			// platform defaults.
			SSLContext context = SSLContext.getInstance("TLS");

			// 使用系统默认的证书校验
			context.init(null, null, null);

			socket = (SSLSocket) context.getSocketFactory().createSocket(host, port);
			// Checks the peer certificate against the requested host name; on a mismatch the
			// socket is closed and the resulting exception lands in the catch below.
			HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
			if (!verifier.verify(host, socket.getSession()))
			{
				socket.close();
				socket = null;
				throw new SSLPeerUnverifiedException("Hostname not verified: " + host);
			}
			System.out.println("socket:" + socket);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// null if creating the context, connecting or the hostname check failed; callers must check.
		return socket;
	}

	@Override
	public HttpResponse getHttpResponse(String url)
	{
		return this.getHttpResponse(url,TIMEOUT);
	}

	@Override
	public HttpResponse getHttpResponse(String url,int timeout)
	{
		System.setProperty("javax.net.ssl.keyStoreProvider", keyStoreProvider);
		System.setProperty("javax.net.ssl.certAlias", terminalPublicCertAlias);

		HttpResponse response = null;
		// Sends a POST with no body; the client is created per call and not reused.
		HttpPost request  = new HttpPost(url);
		HttpClient httpClient = new DefaultHttpClient();
		// The connection and socket read timeouts both use the given value.
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeout);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeout);
		try
		{
			response =  httpClient.execute(request);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return response;
	}
	@Override
	public HttpClient getHttpClient(Integer timeout)
	{
		// A null timeout falls back to the 20000 ms default.
		if(timeout == null)
			timeout = TIMEOUT;

		System.setProperty("javax.net.ssl.keyStoreProvider", keyStoreProvider);
		System.setProperty("javax.net.ssl.certAlias", terminalPublicCertAlias);

		HttpClient httpClient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),timeout);//设置连接超时
		HttpConnectionParams.setSoTimeout(httpClient.getParams(),timeout);

		return httpClient;
	}
	
	/**
	 * Body is empty, so the view and url are ignored.
	 */
	@Override
	public void loadWebKit(WebView webView, String url){
		
	}
}
