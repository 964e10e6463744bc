/*
 * Exercises the serial-link SDK classes Printer, PiccReader, SysCmd and InputPwdDlg. Printer
 * reports its codes through the callback given to Init, which adds them to the results queue. The
 * reader and command classes return their codes directly. System properties and the PrintingFlag
 * override choose the inputs. Printed output is checked by reading the files under DeviceIo.file.
 */
package com.bw.spdev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;

import com.cloudpos.apidemo.jniinterface.DeviceIo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** The serial-link SDK's jobs against the shadows of its natives (stubs/host/host/libs). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SpDevJobsTest {
	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Init gets results::add as its callback, and add throws once eight codes are pending, so each
	 * test polls its codes off.
	 */
	final BlockingQueue<Integer> results = new ArrayBlockingQueue<>(8);

	@After
	public void clear() {
		System.clearProperty("cpos.tap");
		System.clearProperty("cpos.pin");
	}

	@Test
	public void printsLinesAndBitmap() throws Exception {
		File log = DeviceIo.file("bw/printer.txt");
		// The log keeps growing across runs, so only text after this offset is compared.
		long from = log.length();
		File bmp = DeviceIo.file("bw/test.bmp");
		// A 40x20 image, the size the log is expected to echo as "[bitmap 40x20 ".
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 20, java.awt.image.BufferedImage.TYPE_INT_RGB), "bmp", bmp);
		Printer p = Printer.getInstance();
		p.Init(results::add, activity);
		assertEquals(0, p.AddString("Total 25.00"));
		// GetCursorY places the bitmap on the row after the text line just added.
		assertEquals(0, p.AddBmpData(bmp.getPath(), 0, p.GetCursorY()));
		p.Print();
		// Print finishes asynchronously, and a 0 on the callback within ten seconds means the job
		// succeeded.
		assertEquals(Integer.valueOf(0), results.poll(10, TimeUnit.SECONDS));
		String printed = new String(Files.readAllBytes(log.toPath()), "UTF-8").substring((int) from);
		assertTrue(printed, printed.startsWith("Total 25.00\n[bitmap 40x20 "));
		// A null string is reported as -60013 on the callback, and poll() without a wait expects
		// that code to be queued already.
		p.PrintString(null);
		assertEquals(Integer.valueOf(-60013), results.poll());
	}

	@Test
	public void initWhilePrintingReportsBusyToItsCallback() throws Exception {
		// While the flag reads true, Init reports -60015 to its callback; the flag is reset
		// afterwards so later tests initialise normally.
		ShadowSystemProperties.override("sys.print.PrintingFlag", "true");
		Printer.getInstance().Init(results::add, activity);
		assertEquals(Integer.valueOf(-60015), results.poll(1, TimeUnit.SECONDS));
		ShadowSystemProperties.override("sys.print.PrintingFlag", "false");
	}

	@Test
	public void readsContactlessCard() {
		PiccReader picc = PiccReader.getInstance();
		assertEquals(0, picc.Open());
		// Detect finds no card (-1) until cpos.tap names a card file.
		assertEquals(-1, picc.Detect((byte) 'A'));
		System.setProperty("cpos.tap", "stubs/data/cpos/card.properties");
		assertEquals(0, picc.Detect((byte) 'A'));
		byte[] sn = new byte[16], rsp = new byte[256], sw = new byte[2];
		// GetCardSNFunction returns the serial's length, which is used as the hex byte count.
		assertEquals("04A1B2C3", DeviceIo.hex(sn, 0, picc.GetCardSNFunction(sn)));
		byte[] ppse = DeviceIo.hex("00A404000E325041592E5359532E444446303100");
		assertTrue(picc.ApduTransmit(ppse, ppse.length, rsp, sw) > 0);
		assertEquals("9000", DeviceIo.hex(sw, 0, 2));
		picc.Close();
	}

	@Test
	public void systemCommands() {
		SysCmd cmd = SysCmd.getInstance();
		byte[] t = new byte[6];
		assertEquals(0, cmd.SysGetSpTime(t));
		// The first three time bytes printed in hex equal today's yyMMdd, so the date is held in
		// BCD.
		assertEquals(new java.text.SimpleDateFormat("yyMMdd").format(new java.util.Date()), DeviceIo.hex(t, 0, 3));
		assertEquals(null, cmd.SysGetSpVersion());
		System.setProperty("bw.sp.version", "SP-2.1");
		assertEquals("SP-2.1", cmd.SysGetSpVersion());
		System.clearProperty("bw.sp.version");
	}

	@Test
	public void pinDialogGivesPinOrCancelOrTimesOut() {
		InputPwdDlg dlg = new InputPwdDlg(activity, "请输入密码", null, null);
		dlg.showDialog();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// The back key closes the dialog with result 60001.
		dlg.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(dlg.isShowing());
		assertEquals(60001, dlg.getDialogResult());

		System.setProperty("cpos.pin", "2580");
		dlg = new InputPwdDlg(activity, "请输入密码", null, null);
		dlg.showDialog();
		// Up to 100 steps of 50 ms, or 5 s of looper time, for the typed PIN to complete the
		// dialog.
		for (int i = 0; i < 100 && dlg.isShowing(); i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertEquals(60000, dlg.getDialogResult());
		// pinblk[0] holds the block's length, and the block itself starts at index 1.
		assertEquals("242580FFFFFFFFFF", DeviceIo.hex(Util.pinblk, 1, Util.pinblk[0]));

		System.clearProperty("cpos.pin");
		dlg = new InputPwdDlg(activity, "请输入密码", null, null);
		dlg.showDialog();
		// With no PIN, up to 1000 steps of 50 ms (50 s of looper time) let the dialog reach its
		// timeout result 60002.
		for (int i = 0; i < 1000 && dlg.isShowing(); i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertEquals(60002, dlg.getDialogResult());
	}
}
