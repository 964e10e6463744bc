/*
 * Stands in for the payment servers the app talks to (they can't be had here), on this machine's loopback:
 * the HTTP JSON server of com.torritor.sdk.RemoteCaller (host.payment.JsonServer, 127.0.0.1:18080, also
 * /update/ files and the customer's /customer/pay) and the POSP socket host of PosPCaller
 * (host.payment.PospServer, 127.0.0.1:18081), over one in-memory store (host.payment.Store) seeded from
 * stubs/data. System properties: host.address, host.http.port, host.posp.port, host.data (seed directory),
 * host.sms (file the verify codes are appended to, default target/host/sms.txt).
 */
package host;

import com.sun.net.httpserver.HttpServer;

import host.payment.JsonServer;
import host.payment.PospServer;
import host.payment.Store;

import java.io.File;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

public class PaymentHost {
	public static final String LOOPBACK = System.getProperty("host.address", "127.0.0.1");

	public static int httpPort() { return Integer.getInteger("host.http.port", 18080); }

	public static int pospPort() { return Integer.getInteger("host.posp.port", 18081); }

	public static File smsFile() { return new File(System.getProperty("host.sms", "target/host/sms.txt")); }

	/** The URL a customer's phone opens to pay a QR bill: the bill's tag 36 is this plus "?order=...". */
	public static String payUrl() { return "http://" + LOOPBACK + ":" + httpPort() + "/customer/pay"; }

	/**
	 * The customer's side of a QR bill: pays it from the pay code payer (stubs/data/accounts.txt) through the
	 * loopback request the host takes; order null pays the newest unpaid bill. Returns the host's rspDesc.
	 */
	public static String customerPays(String order, String payer) throws Exception {
		String q = (order == null ? "" : "order=" + order + "&") + "payer=" + payer;
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(payUrl() + "?" + q).openConnection();
		c.setRequestMethod("POST");
		try (java.io.InputStream in = c.getInputStream()) {
			String json = new String(in.readAllBytes(), "UTF-8");
			return new org.json.JSONObject(json).getString("rspDesc");
		}
	}

	/**
	 * Starts both servers in daemon threads; calling it again does nothing. The flag is a system property, so
	 * a second Robolectric class loader in the same JVM sees the servers already running too.
	 */
	public static synchronized void start() {
		if (System.getProperty("host.PaymentHost.started") != null) return;
		try {
			File data = new File(System.getProperty("host.data", "stubs/data"));
			Store store = new Store(data);
			InetAddress lo = InetAddress.getByName(LOOPBACK);
			ServerSocket posp = new ServerSocket(pospPort(), 50, lo);
			HttpServer http = HttpServer.create(new InetSocketAddress(lo, httpPort()), 50);
			http.createContext("/", new JsonServer(store, data, smsFile()));
			http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "payment-http");
				t.setDaemon(true);
				return t;
			}));
			http.start();
			Thread t = new Thread(new PospServer(store, posp, payUrl()), "payment-posp");
			t.setDaemon(true);
			t.start();
		} catch (BindException e) {
			// another class loader of this JVM (or another run still alive) already serves these ports
			System.err.println("payment host: ports " + httpPort() + "/" + pospPort() + " in use, the host listening there serves this run");
		} catch (Exception e) {
			throw new IllegalStateException("payment host: " + e, e);
		}
		System.setProperty("host.PaymentHost.started", "1");
	}
}
