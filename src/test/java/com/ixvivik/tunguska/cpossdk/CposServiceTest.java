package com.ixvivik.tunguska.cpossdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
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
import com.ixvivik.tunguska.cpossdk.service.IMsrService;
import com.ixvivik.tunguska.cpossdk.service.IPinpadService;
import com.ixvivik.tunguska.cpossdk.service.IPrintService;
import com.ixvivik.tunguska.cpossdk.service.ISerialService;
import com.ixvivik.tunguska.cpossdk.service.impl.PinpadHandler;
import com.ixvivik.tunguska.cpossdk.service.impl.SmartHandler;

import host.libs.CposSdkExample;
import host.libs.CposSdkServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Each CposService job on the vendor JNI path (model "BRAROVIK 1"), against the device stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CposServiceTest {
	static final String CARD = "stubs/data/cpos/card.properties";
	static final byte[] SELECT_PSE = DeviceIo.hex("00A404000E315041592E5359532E444446303100");

	final List<Message> box = new ArrayList<>();
	final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message m) {
			box.add(Message.obtain(m));
		}
	};
	Activity activity;
	CposService cpos;

	@Before
	public void start() throws Exception {
		// a fresh CposService and handlers for this test's application
		for (Field f : CposService.class.getDeclaredFields())
			if (Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive() && !Modifier.isFinal(f.getModifiers())
					&& f.getType() != Integer.class)
				ReflectionHelpers.setStaticField(CposService.class, f.getName(), null);
		ShadowBuild.setModel("BRAROVIK 1");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		cpos = CposService.getIntance(activity);
	}

	@After
	public void clear() {
		for (String p : new String[] { "cpos.swipe", "cpos.insert", "cpos.tap", "cpos.pin", "cpos.serial.in", "camera.image" })
			System.clearProperty(p);
	}

	@Test
	public void modelChoosesTheDevicePath() {
		assertFalse(cpos.isPOSServer());
		ShadowBuild.setModel("ZTPOS 1");
		assertTrue(cpos.isPOSServer());
		ShadowBuild.setModel("unknown");
		assertTrue("an unknown model keeps the last choice", cpos.isPOSServer());
	}

	@Test
	public void posServerModelWorksThroughTheBoundServices() throws Exception {
		ShadowBuild.setModel("ZTPOS 1");
		CposSdkServices.register(activity.getApplication());
		IPrintService print = cpos.getPRINTService();
		IMsrService msr = cpos.getMsrService();
		shadowOf(Looper.getMainLooper()).idle(); // the services connect
		File out = DeviceIo.file("cpossdk/printer.txt");
		long from = out.length();
		assertTrue(print.open());
		assertTrue(print.printData("via service\n"));
		assertTrue(print.close());
		assertTrue(since(out, from).contains("via service"));
		System.setProperty("cpos.swipe", CARD);
		assertEquals(0, msr.start(handler, 5000));
		assertEquals("6212345678901234=25122010000000000000", ((MsrTrack) await(1001, 1003).obj).getTrack2());
	}

	@Test
	public void printsTextAndBitmap() throws Exception {
		File out = DeviceIo.file("cpossdk/printer.txt"), bin = DeviceIo.file("cpossdk/printer.bin");
		long from = out.length(), binFrom = bin.length();
		IPrintService print = cpos.getPRINTService();
		assertTrue(print.open());
		assertTrue(print.printData("收银小票 No.42\n"));
		assertTrue(print.printBitmap(Bitmap.createBitmap(64, 16, Bitmap.Config.ARGB_8888), 0, 0));
		File baud = DeviceIo.file("getprop/wp.printer.baud");
		Files.write(baud.toPath(), "19200\n".getBytes());
		long slowFrom = bin.length();
		try {
			assertTrue(print.printBitmap(Bitmap.createBitmap(64, 16, Bitmap.Config.ARGB_8888), 0, 0));
		} finally {
			baud.delete();
		}
		assertTrue(print.close());
		String sent = since(out, from);
		assertTrue(sent, sent.contains("收银小票 No.42"));
		assertTrue(sent, sent.contains("bytes of raster/commands]"));
		// getprop answers an empty line for the unset wp.printer.baud: a GS v 0 raster, 48 bytes by 16 rows
		assertTrue(since(bin, binFrom).contains("\u001dv0\u00000\u0000\u0010\u0000"));
		// any other baud: DC2 V and the chunk's 16 rows, then its raster from the first row
		assertTrue(since(bin, slowFrom).startsWith("\u0012V\u0010\u0000\ufffd"));
	}

	@Test
	public void readsSwipedCardOrTimesOut() throws Exception {
		assertEquals(0, cpos.getMsrService().start(handler, 300));
		assertEquals(1003, await(1001, 1003).what);
		Thread.sleep(300); // the handler closes the reader on a thread of its own after each result
		System.setProperty("cpos.swipe", CARD);
		assertEquals(0, cpos.getMsrService().start(handler, 5000));
		MsrTrack t = (MsrTrack) await(1001, 1003).obj;
		assertEquals("6212345678901234=25122010000000000000", t.getTrack2());
		assertEquals(null, t.getTrack3());
	}

	@Test
	public void pinBlockOrTimeout() throws Exception {
		PinpadHandler pinpad = (PinpadHandler) cpos.getPinpadService();
		assertEquals(0, pinpad.open());
		assertEquals(0, pinpad.loadMasterKey(0, DeviceIo.hex("00112233445566778899AABBCCDDEEFF"), 16));
		assertEquals(0, pinpad.updateUserKey(0, 1, DeviceIo.hex("4CD648347C7C41F1691C586546C2CBE1"), 16));
		byte[] pan = "6212345678901234".getBytes();
		pinpad.calculatePin(0, 1, pan, pan.length, 200, handler, IPinpadService.DesType.DES3);
		assertEquals(3003, await(3001, 3002, 3003).what);
		System.setProperty("cpos.pin", "123456");
		pinpad.calculatePin(0, 1, pan, pan.length, 5000, handler, IPinpadService.DesType.DES3);
		Message m = await(3001, 3002, 3003);
		assertEquals(3001, m.what);
		// the working key decrypts it to the ISO format 0 block of PIN 123456 and this card
		assertEquals("061217139876FEDC", DeviceIo.hex(des3Decrypt(DeviceIo.hex("0123456789ABCDEFFEDCBA9876543210"), (byte[]) m.obj), 0, 8));
		assertEquals(-1, pinpad.updateUserKey(9, 1, new byte[16], 16));
		pinpad.close();
	}

	@Test
	public void smartCardApdu() throws Exception {
		System.setProperty("cpos.insert", CARD);
		SmartHandler smart = (SmartHandler) cpos.getSmartService();
		smart.setHandler(handler);
		assertTrue(smart.open(0) >= 0);
		assertEquals(6001, await(6001, 6002).what);
		assertEquals(12, smart.powerOn());
		assertEquals("3B6800000073C84013009000", DeviceIo.hex(((SmartPowerOnInfo) await(6003).obj).getData(), 0, 12));
		byte[] rsp = new byte[256];
		int n = smart.transmit(SELECT_PSE, SELECT_PSE.length, rsp);
		assertTrue(DeviceIo.hex(rsp, 0, n).endsWith("9000"));
		n = smart.transmit(DeviceIo.hex("80CA9F1700"), 5, rsp);
		assertEquals("6D00", DeviceIo.hex(rsp, 0, n));
		smart.close();
	}

	@Test
	public void contactlessCardEventAndApdu() throws Exception {
		System.setProperty("cpos.tap", CARD);
		IContactService contact = cpos.getContactService();
		contact.setHandler(handler);
		assertEquals(0, contact.startScan());
		ContactScanInfo info = (ContactScanInfo) await(5001).obj;
		assertEquals(IContactService.CardType.normal, info.getCardType());
		assertEquals("2004A1B2C3", DeviceIo.hex(info.getContactEvent().arryEventData, 0, info.getContactEvent().nEventDataLength));
		byte[] rsp = new byte[256];
		byte[] ppse = DeviceIo.hex("00A404000E325041592E5359532E444446303100");
		int n = contact.sendAPDU(ppse, rsp);
		assertTrue(DeviceIo.hex(rsp, 0, n).endsWith("9000"));
		contact.stopScan();
	}

	@Test
	public void serialWriteAndRead() throws Exception {
		System.setProperty("cpos.serial.in", "stubs/data/cpos/serial-in.txt");
		File out = DeviceIo.file("cpossdk/serial.bin");
		long from = out.length();
		ISerialService serial = cpos.getSerialService();
		assertEquals(0, serial.open());
		assertEquals(5, serial.write("PING\n".getBytes(), 5));
		byte[] in = new byte[64];
		int n = serial.read(in, 0, in.length, 500);
		assertEquals("ACK from the serial peer", new String(in, 0, n).trim());
		serial.close();
		assertEquals("PING\n", since(out, from));
	}

	@Test
	public void customerDisplayShowsPicture() throws Exception {
		assertEquals(0, cpos.getCustomerDisplayService().open());
		assertEquals(0, cpos.getCustomerDisplayService().writePic(0, 0, 2, 1, new byte[] { (byte) 0xE0, 0x07, 0x1F, 0 }));
		assertEquals(-1, cpos.getCustomerDisplayService().writePic(470, 0, 20, 1, new byte[40]));
		cpos.getCustomerDisplayService().close();
		java.awt.image.BufferedImage shown = javax.imageio.ImageIO.read(DeviceIo.file("cpossdk/display.png"));
		assertEquals(0x00FC00, shown.getRGB(0, 0) & 0xffffff);
		assertEquals(0x0000F8, shown.getRGB(1, 0) & 0xffffff);
	}

	@Test
	public void sslRequestToLoopback() throws Exception {
		assertEquals("HTTP/1.1 200 OK received POST /cpossdk", CposSdkExample.ssl(cpos));
	}

	@Test
	public void cameraScansBarcode() throws Exception {
		System.setProperty("camera.image", "stubs/data/libs/barcode.png");
		ICameraService camera = cpos.getCameraService();
		RelativeLayout layout = new RelativeLayout(activity);
		camera.initCamera(layout);
		camera.setHandler(handler);
		camera.openCamera();
		assertEquals("CODE_128:6901234567892", String.valueOf(await(6001).obj));
		camera.stopCamera();
	}

	Message await(int... what) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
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

	static String since(File f, long from) throws Exception {
		byte[] b = Files.readAllBytes(f.toPath());
		return new String(b, (int) from, b.length - (int) from, "UTF-8");
	}

	static byte[] des3Decrypt(byte[] key, byte[] data) throws Exception {
		byte[] k = java.util.Arrays.copyOf(key, 24);
		System.arraycopy(key, 0, k, 16, 8);
		javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("DESede/ECB/NoPadding");
		c.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(k, "DESede"));
		return c.doFinal(data);
	}
}
