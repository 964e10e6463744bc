/*
 * Runs the cpos device SDK example against inputs named by system properties. setUp clears every
 * property in PRESENTED, points cpos.out at a fresh temporary directory and starts a DeviceManager
 * through CposDeviceExample.start. tearDown stops the manager. The first test presents a card, a
 * PIN and serial input, runs the example, and checks its text lines and the files it writes. The
 * second test presents nothing and checks how each reader's wait ends.
 */
package com.ixvivik.tunguska.cpos.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import host.cpos.CposDeviceExample;
import host.cpos.CposRun;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CposDeviceTest {
	/**
	 * Cleared before and after each test, so input presented by one test never reaches another.
	 */
	private static final String[] PRESENTED = { "cpos.swipe", "cpos.insert", "cpos.tap", "cpos.pin", "cpos.serial.in", "cpos.out" };
	private DeviceManager manager;
	private File out;

	@Before
	public void setUp() throws Exception {
		for (String p : PRESENTED)
			System.clearProperty(p);
		// A new directory per test, so read() sees only files written during this test.
		out = Files.createTempDirectory("cpos").toFile();
		System.setProperty("cpos.out", out.getPath());
		manager = CposDeviceExample.start(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		manager.stop();
		for (String p : PRESENTED)
			System.clearProperty(p);
	}

	/** the example: every device does its job on what the run presents */
	@Test
	public void exampleUsesEachDevice() throws Exception {
		String card = "stubs/data/cpos/card.properties";
		System.setProperty("cpos.swipe", card);
		System.setProperty("cpos.insert", card);
		System.setProperty("cpos.tap", card);
		System.setProperty("cpos.pin", "2468");
		System.setProperty("cpos.serial.in", "stubs/data/cpos/serial-in.txt");
		CposDeviceExample example = new CposDeviceExample();
		example.run(manager);
		// The example collects its lines in out; they are joined so each contains check, and its
		// failure message, covers them all.
		String said = String.join("\n", example.out);

		assertTrue(said, said.contains("PAN 6212345678901234, expires 2512"));
		assertTrue(said, said.contains("ATR 3B6800000073C84013009000, SELECT PSE -> 6F1A"));
		assertTrue(said, said.contains("uid 04A1B2C3, SELECT PPSE -> 6F30"));
		assertTrue(said, said.contains("read ACK from the serial peer"));
		assertTrue(said, said.contains("emv: card type 1, card event 0"));
		assertTrue(said, said.contains("ssl: HTTP/1.1 200 OK received POST /cpos"));
		assertTrue(read("printer.txt").contains("CPOS 设备示例"));
		assertTrue(read("moneybox.txt").startsWith("popup"));
		assertEquals("hello serial\r\n", read("serial-out.bin"));

		// the PIN block is the typed PIN, ISO format 0 with the card's PAN, under the working key
		String block = said.substring(said.indexOf("PIN block ") + 10, said.indexOf("PIN block ") + 26);
		// Decrypting under the working key gives the clear block XORed with the PAN block.
		byte[] clear = des3(Cipher.DECRYPT_MODE, CposRun.hex(block));
		// PAN block: four zero digits, then the twelve PAN digits before the check digit. For
		// 6212345678901234, dropping the final 4 leaves 621234567890123, whose rightmost twelve
		// digits are 234567890123.
		byte[] pan = CposRun.hex("0000234567890123");
		for (int i = 0; i < 8; i++)
			clear[i] ^= pan[i];
		// The XOR leaves the format-0 PIN field: length 04, PIN 2468, then F padding.
		assertEquals("042468FFFFFFFFFF", CposRun.hex(clear));
	}

	/** with nothing presented, each reader's wait ends as the SDK says: timeout, or -1 for contactless */
	@Test
	public void readersTimeOutWithNoCard() {
		// [0] takes the first device the manager lists for the type.
		MagneticStripeCardReader msr = (MagneticStripeCardReader) manager.getDeviceByType(Device.TYPE_MAGSTRIPECARDREADER)[0];
		msr.open();
		assertEquals(Constants.Error.TIMEOUT, msr.waitForCard(300));
		SmartCardReader icc = (SmartCardReader) manager.getDeviceByType(Device.TYPE_SMARTCARDREADER)[0];
		assertEquals(0, icc.open(0, null));
		assertEquals(Constants.Error.TIMEOUT, icc.waitForCard(0, 300));
		ContactlessCardReader picc = (ContactlessCardReader) manager.getDeviceByType(Device.TYPE_CONTACTLESSCARDREADER)[0];
		picc.open();
		assertEquals(-1, picc.waitForCard(0, 0, 300));
	}

	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(out, name).toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Triple-DES in ECB with no padding, so an 8-byte block decrypts as one block with no padding
	 * to strip.
	 */
	private static byte[] des3(int mode, byte[] data) throws Exception {
		byte[] k = CposRun.hex("0123456789ABCDEFFEDCBA98765432100123456789ABCDEF");
		Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
		c.init(mode, new SecretKeySpec(k, "DESede"));
		return c.doFinal(data);
	}
}
