// The short example of the device SDK com.ixvivik.tunguska.cpos.device (not a stand-in): it opens each device
// through DeviceManager, does its job and prints what came back. Run:
//   mvn -q -B test -Dtest=CposDeviceExample [-Dcpos.swipe=..] [-Dcpos.insert=..] [-Dcpos.tap=..] [-Dcpos.pin=..]
// Unnamed, the card is stubs/data/cpos/card.properties, the PIN 123456 and the serial input
// stubs/data/cpos/serial-in.txt. What the devices were sent lands in target/device/cpos (CposRun).
package host.cpos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixvivik.tunguska.cpos.device.CPosEmvInterface;
import com.ixvivik.tunguska.cpos.device.ContactlessCardReader;
import com.ixvivik.tunguska.cpos.device.Device;
import com.ixvivik.tunguska.cpos.device.DeviceManager;
import com.ixvivik.tunguska.cpos.device.MagneticStripeCardReader;
import com.ixvivik.tunguska.cpos.device.MoneyBox;
import com.ixvivik.tunguska.cpos.device.PinPad;
import com.ixvivik.tunguska.cpos.device.Printer;
import com.ixvivik.tunguska.cpos.device.SerialPortDevice;
import com.ixvivik.tunguska.cpos.device.SmartCardReader;
import com.ixvivik.tunguska.cpos.device.protocol.ATR;
import com.ixvivik.tunguska.cpos.device.protocol.MagStripeCardTrack;
import com.ixvivik.tunguska.cpos.device.protocol.PrintContent;
import com.ixvivik.tunguska.cpos.device.protocol.PrintStyle;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CposDeviceExample {
	static final String[] PERMISSIONS = { "CLOUDPOS_ACCESS_PRINTER", "CLOUDPOS_ACCESS_MAGNETICSTRIPCARDREADER",
			"CLOUDPOS_ACCESS_SMARTCARDREADER", "CLOUDPOS_ACCESS_CONTACTLESSCARDREADER", "CLOUDPOS_ACCESS_SERIALPORTDEVICE",
			"CLOUDPOS_ACCESS_MONEYBOX", "CLOUDPOS_PINPAD_UPDATE_MASTERKEY", "CLOUDPOS_PINPAD_UPDATE_USERKEY",
			"CLOUDPOS_PINPAD_GET_PINBLOCK", "CLOUDPOS_PINPAD_GET_MAC", "CLOUDPOS_SAFE_MODULE_READONLY" };
	static final byte[] MASTER_KEY = CposRun.hex("00112233445566778899AABBCCDDEEFF");
	static final byte[] WORKING_KEY = CposRun.hex("0123456789ABCDEFFEDCBA9876543210");
	static final byte[] SELECT_PSE = CposRun.hex("00A404000E315041592E5359532E444446303100");
	static final byte[] SELECT_PPSE = CposRun.hex("00A404000E325041592E5359532E444446303100");

	public final List<String> out = new ArrayList<>();

	@Test
	public void main() throws Exception {
		present("cpos.swipe", "stubs/data/cpos/card.properties");
		present("cpos.insert", "stubs/data/cpos/card.properties");
		present("cpos.tap", "stubs/data/cpos/card.properties");
		present("cpos.pin", "123456");
		present("cpos.serial.in", "stubs/data/cpos/serial-in.txt");
		DeviceManager manager = start(RuntimeEnvironment.getApplication());
		try {
			run(manager);
		} finally {
			manager.stop();
		}
		for (String line : out)
			System.out.println(line);
	}

	static void present(String property, String value) {
		if (System.getProperty(property) == null)
			System.setProperty(property, value);
	}

	/** the app holds the CLOUDPOS permissions, then the manager is started and its service awaited */
	public static DeviceManager start(Application app) throws Exception {
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		int had = info.requestedPermissions == null ? 0 : info.requestedPermissions.length;
		info.requestedPermissions = Arrays.copyOf(had == 0 ? new String[0] : info.requestedPermissions, had + PERMISSIONS.length);
		info.requestedPermissionsFlags = Arrays.copyOf(had == 0 ? new int[0] : info.requestedPermissionsFlags, had + PERMISSIONS.length);
		for (int i = 0; i < PERMISSIONS.length; i++) {
			info.requestedPermissions[had + i] = "android.permission." + PERMISSIONS[i];
			info.requestedPermissionsFlags[had + i] = PackageInfo.REQUESTED_PERMISSION_GRANTED;
		}
		final CountDownLatch ready = new CountDownLatch(1);
		DeviceManager manager = DeviceManager.createInstance(app);
		manager.start(new DeviceManager.DeviceManagerListener() {
			public int serviceEventNotify(int status) {
				if (status == 0)
					ready.countDown();
				return 0;
			}

			public int deviceEventNotify(Device device, int event) {
				return 0;
			}
		});
		if (!ready.await(5, TimeUnit.SECONDS))
			throw new IllegalStateException("device service not ready");
		return manager;
	}

	public void run(DeviceManager manager) throws Exception {
		Printer printer = (Printer) manager.getDeviceByType(Device.TYPE_PRINTER)[0];
		PrintContent.SectionContent text = new PrintContent.SectionContent();
		text.mText = "CPOS 设备示例";
		text.printStyle = new PrintStyle(PrintStyle.Align.CENTER, PrintStyle.Font.BOLD_NORMAL);
		printer.open();
		int printed = printer.print(new PrintContent.Builder().addSectionContent(text).addLine().getPrintContent());
		out.add("printer: print " + printed + ", status " + printer.getStatus() + " -> " + CposRun.out("printer.txt"));
		printer.close();

		MagneticStripeCardReader msr = (MagneticStripeCardReader) manager.getDeviceByType(Device.TYPE_MAGSTRIPECARDREADER)[0];
		msr.open();
		int swiped = msr.waitForCard(3000);
		MagStripeCardTrack track = new MagStripeCardTrack(msr.getTrackData(0), msr.getTrackData(1), msr.getTrackData(2));
		out.add("magnetic stripe: wait " + swiped + ", PAN " + track.getPAN() + ", expires " + track.getExpireDate());
		msr.close();

		SmartCardReader icc = (SmartCardReader) manager.getDeviceByType(Device.TYPE_SMARTCARDREADER)[0];
		int slot = icc.open(0, null);
		int inserted = icc.waitForCard(slot, 3000);
		ATR atr = icc.getATR();
		byte[] rsp = new byte[256];
		int n = icc.transmit(slot, SELECT_PSE, rsp);
		out.add("smart card: wait " + inserted + ", ATR " + (atr == null ? "none (no card: timed out)" : hex(atr.buffer, atr.nLength))
				+ ", SELECT PSE -> " + hex(rsp, n));
		icc.close();

		ContactlessCardReader picc = (ContactlessCardReader) manager.getDeviceByType(Device.TYPE_CONTACTLESSCARDREADER)[0];
		picc.open();
		int tapped = picc.waitForCard(0, 0, 3000);
		ContactlessCardReader.CardInfo card = picc.getCardInfo();
		n = picc.transmit(SELECT_PPSE, rsp);
		out.add("contactless: wait " + tapped + ", uid " + (card == null ? null : CposRun.hex(card.uid))
				+ ", SELECT PPSE -> " + hex(rsp, n));
		picc.close();

		PinPad pad = (PinPad) manager.getDeviceByType(Device.TYPE_PINPAD)[0];
		pad.open();
		pad.updateMasterKey(0, MASTER_KEY, MASTER_KEY);
		pad.updateUserKey(0, 1, des3(MASTER_KEY, WORKING_KEY));
		pad.selectKey(PinPad.KEY_TYPE_MASTER, 0, 1, PinPad.DES_TYPE_DES3);
		pad.showText(0, "请输入密码".getBytes("GBK"), false);
		byte[] block = new byte[8];
		int pinLength = pad.calculatePinBlock(track.getPAN().getBytes(), block, 10000, 0);
		byte[] mac = new byte[8];
		int macLength = pad.calculateMac("0200 payload".getBytes(), PinPad.MAC_TYPE_CBC, mac);
		out.add("pin pad: PIN block " + hex(block, pinLength) + ", MAC " + hex(mac, macLength));
		pad.close();

		SerialPortDevice serial = (SerialPortDevice) manager.getDeviceByType(Device.TYPE_SERIALPORTDEVICE)[0];
		serial.open();
		serial.setBaud(9600);
		int written = serial.write("hello serial\r\n".getBytes());
		byte[] buf = new byte[64];
		n = serial.read(buf, 1000);
		out.add("serial: wrote " + written + ", read " + (n > 0 ? new String(buf, 0, n).trim() : "error " + n));
		serial.close();

		MoneyBox box = (MoneyBox) manager.getDeviceByType(Device.TYPE_MONEYBOX)[0];
		box.open();
		out.add("money box: popup " + box.popup() + " -> " + CposRun.out("moneybox.txt"));
		box.close();

		final int[] cardEvent = { -1 };
		CPosEmvInterface emv = manager.getCPosEmvInterface();
		emv.initialize(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				if (msg.what == 0x6FFFFFFF)
					cardEvent[0] = msg.arg1;
			}
		});
		emv.openReaders(0);
		int cardType = emv.waitForCard(3000);
		shadowOf(Looper.getMainLooper()).idle();
		n = emv.transmit(SELECT_PSE, rsp);
		out.add("emv: card type " + cardType + ", card event " + cardEvent[0] + ", SELECT PSE -> " + hex(rsp, n));
		emv.closeReader(0);
		emv.close();

		out.add("ssl: " + ssl(manager));
	}

	/** a loopback HTTPS server with a key made for this run; the SDK's SSL client posts to it */
	static String ssl(DeviceManager manager) throws Exception {
		File store = sslStore();
		// the SDK client trusts the run's key through the JVM's trust store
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
			byte[] body = ("received " + ex.getRequestMethod() + " " + ex.getRequestURI()).getBytes();
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream o = ex.getResponseBody()) {
				o.write(body);
			}
		});
		server.start();
		try {
			HttpResponse r = manager.getCPosSsl().getHttpResponse("https://127.0.0.1:" + server.getAddress().getPort() + "/cpos");
			return r == null ? "no response" : r.getStatusLine() + " " + EntityUtils.toString(r.getEntity());
		} finally {
			server.stop(0);
			for (String key : new String[] { "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType" })
				System.clearProperty(key);
			freshTrust();
		}
	}

	/**
	 * the loopback server's key, made once a JVM: the SDKs' HTTP clients keep the TLS socket factory they first
	 * made, with the trust it read then, so both SDKs' examples serve this one key
	 */
	public static File sslStore() throws Exception {
		if (System.getProperty("host.ssl.store") != null) return new File(System.getProperty("host.ssl.store"));
		File store = CposRun.out("ssl.p12");
		store.delete();
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
				"-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "example", "-alias", "loopback",
				"-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1").inheritIO().start();
		p.waitFor();
		System.setProperty("host.ssl.store", store.getPath());
		return store;
	}

	/** the sandbox's TLS (Conscrypt) keeps the trust it first read for the JVM: dropped so the run's trust store is read */
	static void freshTrust() throws Exception {
		java.lang.reflect.Field f = Class.forName("org.conscrypt.SSLParametersImpl").getDeclaredField("defaultX509TrustManager");
		f.setAccessible(true);
		f.set(null, null);
	}

	public static byte[] des3(byte[] key, byte[] data) throws Exception {
		Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
		byte[] k = Arrays.copyOf(key, 24);
		System.arraycopy(key, 0, k, 16, 8);
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"));
		return c.doFinal(data);
	}

	static String hex(byte[] b, int n) {
		return n < 0 ? "error " + n : CposRun.hex(Arrays.copyOf(b, n));
	}
}
