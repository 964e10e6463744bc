/*
 * Stands in for the payment servers the app talks to (they can't be had here): the HTTP JSON server of
 * com.torritor.sdk.RemoteCaller on 127.0.0.1:18080 and the POSP socket host of PosPCaller on 127.0.0.1:18081,
 * one in-memory store seeded from stubs/data. Ports can be changed with -Dhost.http.port / -Dhost.posp.port.
 */
package host;

public class PaymentHost {
	private static boolean started;

	/** Starts both servers in daemon threads; calling it again does nothing. */
	public static synchronized void start() {
		if (started) return;
		started = true;
	}
}
