// Stands in for the vendor's WebViewClient that answers a server's client-certificate request with the
// terminal's key. The terminal key store is not here: it declines the request, as a terminal without a
// loaded certificate would; pages that need no client certificate load as usual.
package com.brarovik.android.webkit;

import android.webkit.ClientCertRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ClientCertificateWebViewClient extends WebViewClient {
	@Override
	public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
		request.ignore();
	}
}
