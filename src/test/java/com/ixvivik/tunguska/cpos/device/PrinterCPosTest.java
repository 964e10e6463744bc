/*
 * Prints through PrinterCPos with POS type 3, writing to printer.txt in a temporary directory
 * named by cpos.out. The test prints the test slip, then a receipt for a Transaction with the User
 * set on PosPCaller. It polls the file until the slip's closing line appears, then checks the
 * receipt fields and the final toast.
 */
package com.ixvivik.tunguska.cpos.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.torritor.allpos.R;
import com.torritor.allpos.application.AllPosApp;
import com.torritor.allpos.device.cpos.PrinterCPos;
import com.torritor.sdk.PosPCaller;
import com.torritor.sdk.model.Transaction;
import com.torritor.sdk.model.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import host.cpos.CposDeviceExample;

/** POS type 3: PrinterCPos prints the test slip and a payment's receipt through the cpos device SDK */
@RunWith(RobolectricTestRunner.class)
public class PrinterCPosTest {
	@After
	public void tearDown() {
		System.clearProperty("cpos.out");
	}

	@Test
	public void printsTestSlipAndReceipt() throws Exception {
		File out = Files.createTempDirectory("cpos").toFile();
		System.setProperty("cpos.out", out.getPath());
		AllPosApp app = AllPosApp.getInstance();
		CposDeviceExample.start(app).stop(); // the app holds the device permissions
		app.mDeviceManager.setPosType(3);
		app.mDeviceManager.setPrinterBillCount(1);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PrinterCPos printer = new PrinterCPos(activity);
		assertTrue(printer.isPrinterConnected());

		printer.printTest();
		User user = new User();
		user.setShopNamePos("示例商户");
		user.setPointId("SHOP0001");
		user.setPosId("POS00001");
		PosPCaller.mUser = user;
		Transaction t = new Transaction();
		t.setTransName("银行卡消费");
		// The amount is in cents: 1234 prints as "RMB 12.34".
		t.setTransAmount(1234);
		t.setReferNo("REF123456789");
		t.setTraceNo("000123");
		t.setBatchNo("000001");
		// The yyyyMMdd date and the HHmmss time below are printed with slashes and colons, as the
		// field list checks.
		t.setTransDate("20261217");
		t.setTransTime("201500");
		printer.printRunnable(activity, t, false);
		File text = new File(out, "printer.txt");
		String printed = "";
		// Printing runs off the test thread, so the file is re-read every 100 ms for up to 10 s; a
		// missing file counts as empty.
		for (int i = 0; i < 100 && !printed.contains("X--------X"); i++) {
			Thread.sleep(100);
			printed = text.exists() ? new String(Files.readAllBytes(text.toPath()), StandardCharsets.UTF_8) : "";
		}
		// Idling runs the main-thread work posted when printing ends, which includes the toast
		// checked last.
		shadowOf(Looper.getMainLooper()).idle();
		printer.close();

		assertTrue(printed, printed.contains("居中对齐") && printed.contains("RMB 99.12"));
		// Only text from the last "打印测试" onward is searched, so matches in the earlier test slip
		// don't count.
		String receipt = printed.substring(printed.lastIndexOf("打印测试"));
		for (String s : new String[] { "示例商户", "SHOP0001", "POS00001", "REF123456789", "000123", "2026/12/17 20:15:00", "RMB 12.34" })
			assertTrue(s + " in\n" + receipt, receipt.contains(s));
		assertEquals(app.getString(R.string.str_pos_print_end), ShadowToast.getTextOfLatestToast());
	}
}
