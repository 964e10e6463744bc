/*
 * Makes TLS connections and HTTP clients for the terminal. Before each connection it sets the
 * process-wide javax.net.ssl.keyStoreProvider and javax.net.ssl.certAlias properties, so they are
 * in place when the connection is made. Sockets use a default TLS context and are checked against
 * the host name. The HTTP helpers build DefaultHttpClient instances with equal connect and read
 * timeouts, 20000 ms unless a value is given. WebView loading goes through a client-certificate
 * WebViewClient and shows an alert with the error message if loading throws. Because the
 * properties are system-wide, they also affect other code in the process.
 */
package com.ixvivik.tunguska.cpossdk.service.impl;

import android.app.AlertDialog;
import android.util.Log;
import android.webkit.WebView;

import com.ixvivik.tunguska.cpossdk.service.CposService;
import com.ixvivik.tunguska.cpossdk.service.ISslService;
import com.brarovik.android.webkit.ClientCertificateWebViewClient;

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

public class SslHandler implements ISslService {

    private static String TAG = "SslHandler";
    private CposService mHolder;

    private String keyStoreProvider = "SunPKCS11-cloudpos";
    private String terminalPublicCertAlias = "terminal";
    /**
     * Milliseconds, used as both the connect and the socket read timeout when no other value is
     * given.
     */
    private int TIMEOUT = 20000;// 超时

    public SslHandler(CposService holder) {
        this.mHolder = holder;
    }

    /**
     * Returns a connected socket or null: any failure, including a host name the certificate does
     * not match, is printed and swallowed.
     */
    public SSLSocket getSslSocket(String ip, int port) {
        System.err.println("enter this");
        System.setProperty("javax.net.ssl.keyStoreProvider", keyStoreProvider);
        System.setProperty("javax.net.ssl.certAlias", terminalPublicCertAlias);
        SSLSocket sSocket = null;
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // default trust managers validate the server certificate chain
            sslContext.init(null, null, null);

            sSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(ip, port);
            HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
            // The session's certificate is verified against the same ip string used to connect.
            if (!verifier.verify(ip, sSocket.getSession())) {
                // Closed and cleared before throwing, so the caller gets null rather than an
                // unverified socket.
                sSocket.close();
                sSocket = null;
                throw new SSLPeerUnverifiedException("Hostname not verified: " + ip);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return sSocket;
    }

    public HttpResponse getHttpResponse(String strURL) {
        return getHttpResponse(strURL, TIMEOUT);
    }

    /**
     * Sends a POST with no body and returns the response, or null when execution throws.
     */
    public HttpResponse getHttpResponse(String strURL, int Timeout) {

        System.setProperty("javax.net.ssl.keyStoreProvider", keyStoreProvider);
        System.setProperty("javax.net.ssl.certAlias", terminalPublicCertAlias);
        HttpPost httpPost = new HttpPost(strURL);
        HttpClient httpClient = new DefaultHttpClient();

        // The connect and read timeouts both use the given value.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), Timeout);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), Timeout);
        HttpResponse result = null;
        try {
            result = httpClient.execute(httpPost);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return result;
    }

    /**
     * A null timeout falls back to 20000 ms. The properties are set now, so they are already in
     * place for any request later made with the client.
     */
    public HttpClient getHttpClient(Integer timeout) {
        if (timeout == null) {
            timeout = TIMEOUT;
        }
        System.setProperty("javax.net.ssl.keyStoreProvider", keyStoreProvider);
        System.setProperty("javax.net.ssl.certAlias", terminalPublicCertAlias);
        HttpClient httpClient = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeout);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeout);
        return httpClient;
    }

    public void loadWebKit(WebView mWebView, String strURL) {
        System.setProperty("javax.net.ssl.keyStoreProvider", keyStoreProvider);
        System.setProperty("javax.net.ssl.certAlias", terminalPublicCertAlias);
        // With a null WebView only the properties are set.
        if (mWebView != null) {
            // The client is installed before loading, so it handles the first request.
            mWebView.setWebViewClient(new ClientCertificateWebViewClient());
            try {
                mWebView.loadUrl(strURL);
            } catch (Throwable tr) {
                Log.e("WebViewWithClientCertificate", tr.getMessage(), tr);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mHolder.getmContext());
                alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                alertDialogBuilder.setTitle("error");
                alertDialogBuilder.setMessage(tr.getMessage());
                alertDialogBuilder.show();
            }
        }
    }

}
