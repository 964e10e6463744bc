// The short example of the service SDK com.ixvivik.tunguska.cpossdk (not a stand-in): it takes each service from
// CposService, does its job and prints what came back. The device model (-Dcpos.model) picks the back end:
// "BRAROVIK 1" (default) the vendor JNI path, "ZTPOS 1" or any other the services bound by component name
// (host.libs.CposSdkServices). Run:
//   mvn -q -B test -Dtest=CposSdkExample [-Dcpos.model=..] [-Dcpos.swipe=..] [-Dcpos.insert=..] [-Dcpos.tap=..]
//       [-Dcpos.pin=..] [-Dcpos.serial.in=..] [-Dcamera.image=..]
// Unnamed, the card is stubs/data/cpos/card.properties, the PIN 123456, the serial input
// stubs/data/cpos/serial-in.txt and the camera sees stubs/data/libs/barcode.png. What the devices were sent
// lands in target/device/cpossdk.
package host.libs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.RelativeLayout;

import com.cloudpos.apidemo.jniinterface.DeviceIo;
import com.ixvivik.tunguska.cpossdk.entity.ContactScanInfo;
import com.ixvivik.tunguska.cpossdk.entity.MsrTrack;
import com.ixvivik.tunguska.cpossdk.entity.SmartPowerOnInfo;
import com.ixvivik.tunguska.cpossdk.service.CposService;
import com.ixvivik.tunguska.cpossdk.service.ICameraService;
import com.ixvivik.tunguska.cpossdk.service.IContactService;
import com.ixvivik.tunguska.cpossdk.service.ICustomerDisplayService;
import com.ixvivik.tunguska.cpossdk.service.IMsrService;
import com.ixvivik.tunguska.cpossdk.service.IPinpadService;
import com.ixvivik.tunguska.cpossdk.service.IPrintService;
import com.ixvivik.tunguska.cpossdk.service.ISerialService;
import com.ixvivik.tunguska.cpossdk.service.ISmartService;
import com.ixvivik.tunguska.cpossdk.service.impl.PinpadHandler;
import com.ixvivik.tunguska.cpossdk.service.impl.SmartHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CposSdkExample {
	static final byte[] MASTER_KEY = DeviceIo.hex("00112233445566778899AABBCCDDEEFF");
	/** the working key 0123456789ABCDEFFEDCBA9876543210 under MASTER_KEY, as a key host sends it */
	static final byte[] WORKING_KEY_CIPHER = DeviceIo.hex("4CD648347C7C41F1691C586546C2CBE1");
	static final byte[] SELECT_PSE = DeviceIo.hex("00A404000E315041592E5359532E444446303100");
	static final byte[] SELECT_PPSE = DeviceIo.hex("00A404000E325041592E5359532E444446303100");

	final List<Message> box = new ArrayList<>();
	final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message m) {
			box.add(Message.obtain(m));
		}
	};

	@Test
	public void main() throws Exception {
		present("cpos.swipe", "stubs/data/cpos/card.properties");
		present("cpos.insert", "stubs/data/cpos/card.properties");
		present("cpos.tap", "stubs/data/cpos/card.properties");
		present("cpos.pin", "123456");
		present("cpos.serial.in", "stubs/data/cpos/serial-in.txt");
		present("camera.image", "stubs/data/libs/barcode.png");
		ShadowBuild.setModel(System.getProperty("cpos.model", "BRAROVIK 1"));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CposService cpos = CposService.getIntance(activity);
		System.out.println("model " + android.os.Build.MODEL + ", remote service path: " + cpos.isPOSServer());
		if (cpos.isPOSServer()) CposSdkServices.register(activity.getApplication());
		IPrintService print = cpos.getPRINTService();
		IMsrService msr = cpos.getMsrService();
		PinpadHandler pinpad = (PinpadHandler) cpos.getPinpadService();
		SmartHandler smart = (SmartHandler) cpos.getSmartService();
		IContactService contact = cpos.getContactService();
		ICustomerDisplayService display = cpos.getCustomerDisplayService();
		shadowOf(Looper.getMainLooper()).idle(); // bound services connect

		Bitmap logo = text("AllPos", 200, 48);
		System.out.println("print: open " + print.open() + ", text " + print.printData("CposService 打印测试\n")
				+ ", bitmap " + print.printBitmap(logo, 0, 0) + ", status " + print.getStatus() + ", close " + print.close());

		System.out.println("msr: start " + msr.start(handler, 5000));
		Message m = await(1001, 1002, 1003, 1004);
		MsrTrack t = m.what == 1001 ? (MsrTrack) m.obj : null;
		System.out.println("msr: " + m.what + (t == null ? "" : " track1 " + t.getTrack1() + ", track2 " + t.getTrack2() + ", track3 " + t.getTrack3()));

		System.out.println("pinpad: open " + pinpad.open() + ", master key " + pinpad.loadMasterKey(0, MASTER_KEY, 16)
				+ ", working key " + pinpad.updateUserKey(0, 1, WORKING_KEY_CIPHER, 16));
		byte[] pan = "6212345678901234".getBytes();
		pinpad.calculatePin(0, 1, pan, pan.length, 10000, handler, IPinpadService.DesType.DES3);
		m = await(3001, 3002, 3003);
		System.out.println("pinpad: " + m.what + (m.obj instanceof byte[] ? " PIN block " + hex((byte[]) m.obj) : " code " + m.arg1)
				+ ", close " + pinpad.close());

		smart.setHandler(handler);
		System.out.println("smart card: open " + smart.open(0));
		System.out.println("smart card: event " + await(6001, 6002).what + ", power on " + smart.powerOn());
		System.out.println("smart card: ATR " + hex(((SmartPowerOnInfo) await(6003).obj).getData()));
		byte[] rsp = new byte[256];
		int n = smart.transmit(SELECT_PSE, SELECT_PSE.length, rsp);
		System.out.println("smart card: SELECT PSE -> " + hex(rsp, n) + ", close " + smart.close());

		contact.setHandler(handler);
		System.out.println("contactless: scan " + contact.startScan());
		m = await(5001, 5002);
		ContactScanInfo info = (ContactScanInfo) m.obj;
		System.out.println("contactless: " + m.what + " " + info.getCardType() + " data "
				+ hex(info.getContactEvent().arryEventData, info.getContactEvent().nEventDataLength));
		n = contact.sendAPDU(SELECT_PPSE, rsp);
		System.out.println("contactless: SELECT PPSE -> " + hex(rsp, n) + ", stop " + contact.stopScan());

		ISerialService serial = cpos.getSerialService();
		byte[] hello = "hello serial\r\n".getBytes();
		byte[] in = new byte[64];
		System.out.println("serial: open " + serial.open() + ", baud " + serial.baud(115200) + ", write " + serial.write(hello, hello.length));
		n = serial.read(in, 0, in.length, 1000);
		System.out.println("serial: read " + n + " \"" + (n > 0 ? new String(in, 0, n).trim() : "") + "\", close " + serial.close());

		Bitmap shown = text("合计 ¥ 88.00", 240, 64);
		System.out.println("display: open " + display.open() + ", background " + display.setBackground(0xFFFFFF)
				+ ", picture " + display.writePic(10, 10, 240, 64, rgb565(shown)) + ", beep " + display.buzzerBeep()
				+ ", close " + display.close());

		System.out.println("ssl: " + ssl(cpos));

		ICameraService camera = cpos.getCameraService();
		RelativeLayout layout = new RelativeLayout(activity);
		activity.setContentView(layout);
		camera.initCamera(layout);
		camera.setHandler(handler);
		camera.openCamera();
		m = await(6001);
		System.out.println("camera: " + m.what + " " + m.obj);
		camera.stopCamera();
		cpos.stopService();
		System.out.println("devices were sent: " + new File("target/device/cpossdk").getAbsolutePath());
	}

	static void present(String property, String value) {
		if (System.getProperty(property) == null) System.setProperty(property, value);
	}

	/** the main looper runs until one of the message codes reaches the handler (20 s at most) */
	Message await(int... what) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Message m : new ArrayList<>(box))
				for (int w : what)
					if (m.what == w) {
						box.remove(m);
						return m;
					}
			Thread.sleep(20);
		}
		throw new AssertionError("no message " + java.util.Arrays.toString(what));
	}

	static Bitmap text(String s, int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(Color.WHITE);
		Paint p = new Paint();
		p.setColor(Color.BLACK);
		p.setTextSize(h * 0.6f);
		c.drawText(s, 4, h * 0.75f, p);
		return b;
	}

	static byte[] rgb565(Bitmap b) {
		byte[] out = new byte[b.getWidth() * b.getHeight() * 2];
		for (int y = 0, k = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++, k += 2) {
				int c = b.getPixel(x, y);
				int v = (Color.red(c) >> 3) << 11 | (Color.green(c) >> 2) << 5 | Color.blue(c) >> 3;
				out[k] = (byte) v;
				out[k + 1] = (byte) (v >> 8);
			}
		return out;
	}

	/** a loopback HTTPS server with a key made for this run; the SDK's SSL client posts to it */
	public static String ssl(CposService cpos) throws Exception {
		File store = host.cpos.CposDeviceExample.sslStore();
		// the terminal trusts what this store holds (set before any TLS context picks its default trust)
		System.setProperty("javax.net.ssl.trustStore", store.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "example");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		freshTrust();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(store)) {
			ks.load(in, "example".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "example".toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ctx));
		server.createContext("/", ex -> {
			DeviceIo.log("cpossdk/ssl-server", "received " + ex.getRequestMethod() + " " + ex.getRequestURI());
			byte[] body = ("received " + ex.getRequestMethod() + " " + ex.getRequestURI()).getBytes();
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream o = ex.getResponseBody()) {
				o.write(body);
			}
		});
		server.start();
		try {
			HttpResponse r = cpos.getSslService().getHttpResponse("https://127.0.0.1:" + server.getAddress().getPort() + "/cpossdk");
			return r == null ? "no response" : r.getStatusLine() + " " + EntityUtils.toString(r.getEntity());
		} finally {
			server.stop(0);
			for (String p : new String[] { "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType" })
				System.clearProperty(p);
			freshTrust();
		}
	}

	/** the sandbox's TLS (Conscrypt) keeps the trust it first read for the JVM; a process of its own would read it anew */
	static void freshTrust() {
		try {
			java.lang.reflect.Field f = Class.forName("org.conscrypt.SSLParametersImpl").getDeclaredField("defaultX509TrustManager");
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			// another TLS provider: nothing kept
		}
	}

	static String hex(byte[] b) {
		return hex(b, b.length);
	}

	static String hex(byte[] b, int n) {
		return n < 0 ? "(" + n + ")" : DeviceIo.hex(b, 0, n);
	}
}
