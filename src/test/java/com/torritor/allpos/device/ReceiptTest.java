/*
 * Checks printing under Robolectric against the payment and device hosts. printer connects the
 * printer of a given POS type, pay runs a scan payment and opens the result screen that prints,
 * and paper reads the text file that printer wrote into the temporary folder. The tests vary the
 * POS type, the bill count and device.paper, and check both the receipt text and the toast shown
 * after printing.
 */
package com.torritor.allpos.device;

import static com.torritor.allpos.view.manage.Screens.*;
import static org.junit.Assert.*;

import com.torritor.allpos.R;
import com.torritor.allpos.application.AllPosApp;
import com.torritor.allpos.view.manage.PosSettingsActivity;
import com.torritor.allpos.view.trans.TransResultActivity;
import com.torritor.sdk.TlvUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import host.PaymentHost;
import host.newland.DeviceHost;

/** Receipts and the test slip on the printer of each POS type; copies, no paper, no link. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReceiptTest {
	@Rule public TemporaryFolder dir = new TemporaryFolder();
	AllPosApp app;

	@BeforeClass
	public static void host() {
		PaymentHost.start();
	}

	@Before
	public void device() {
		DeviceHost.start();
		System.setProperty("device.dir", dir.getRoot().getPath());
		// Cleared before each test, so only noPaperOrNoLinkShowsTheMessage, which sets it to none,
		// prints without paper.
		System.clearProperty("device.paper");
		app = AllPosApp.getInstance();
		loginOk(ADMIN, ADMIN_PW);
	}

	/** The printer of POS type t, as the app connects it at start. */
	void printer(int type) {
		// Closes any earlier connection first, so switching type within one test starts from no
		// printer; only type 2 gets a Bluetooth address.
		app.mDeviceManager.close();
		app.mDeviceManager.setPosBT(type, type == 2 ? "00:11:22:33:44:30" : "", "BT Printer");
		app.mDeviceManager.connectDevice();
		assertTrue(until(() -> app.mDeviceManager.mPrinter != null && app.mDeviceManager.mPrinter.isPrinterConnected()));
	}

	/** A scan payment of fen through the app's client, shown on the result screen (which prints). */
	TransResultActivity pay(long fen) {
		app.mRemoteCaller.setTransType(26);
		// A one-slot array lets the callback flag completion from inside the lambda.
		boolean[] done = { false };
		app.mRemoteCaller.payScan((c, e, s) -> {
			assertEquals(0, e);
			// Fills app.mTransaction from the TLV reply, so the result screen and the receipt's
			// reference number belong to this payment.
			app.getBaseTransaction(app.mRemoteCaller.mTransType, TlvUtil.getTlvList(s));
			done[0] = true;
		}, 26, 100091, "280000000000000001", String.format("%012d", fen));
		assertTrue(until(() -> done[0]));
		return open(TransResultActivity.class);
	}

	String paper(String name) {
		try {
			File f = new File(dir.getRoot(), name + ".txt");
			// Empty when the printer has not written anything yet.
			return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void aReceiptPrintsOnEachPrinterType() {
		// Shimai (5) and Sunmi (8) print through the same built-in printer as WangPOS (4).
		int[] types = { 2, 4, 6, 7 };
		String[] names = { "bt-printer", "wangpos", "newland", "huiyin" };
		app.mDeviceManager.setPrinterBillCount(1);
		// Each pass pays 123 + i fen, so pass 2 (type 6, newland) expects RMB 1.25; with one copy
		// only 商户联 prints.
		for (int i = 0; i < types.length; i++) {
			printer(types[i]);
			pay(123 + i);
			String name = names[i];
			// Waits for the X--------X line before reading the whole receipt.
			assertTrue(name, until(() -> paper(name).contains("X--------X")));
			String r = paper(name);
			assertTrue(r, r.contains("全能便利店(科技园店)") && r.contains("12345601") && r.contains("RMB 1.2" + (3 + i))
					&& r.contains(app.mTransaction.getReferNo()) && r.contains("商户联") && !r.contains("客户联"));
			assertEquals(app.getString(R.string.str_pos_print_end), toast());
		}
	}

	@Test
	public void theTestSlipPrintsFromTheSettingsAndCopiesFollowTheBillCount() {
		printer(7);
		PosSettingsActivity set = open(PosSettingsActivity.class);
		tap(set, R.id.btnPrint);
		assertTrue(paper("huiyin").contains("X--------X0123456789012345678901234567890123456789打印测试"));
		tap(set, R.id.tvBillCount);
		// The first entry prints no copies: the zero-copy toast shows and no 商户联 appears.
		choose(0);
		pay(100);
		assertEquals(app.getString(R.string.str_pos_print_zero), toast());
		assertFalse(paper("huiyin").contains("商户联"));
		tap(set, R.id.tvBillCount);
		// The third entry gives two copies, with 客户联 printed before 商户联.
		choose(2);
		pay(101);
		assertTrue(until(() -> paper("huiyin").contains("商户联")));
		assertTrue(paper("huiyin").indexOf("客户联") < paper("huiyin").indexOf("商户联"));
	}

	@Test
	public void noPaperOrNoLinkShowsTheMessage() {
		app.mDeviceManager.setPrinterBillCount(1);
		printer(8);
		System.setProperty("device.paper", "none");
		pay(100);
		assertTrue(until(() -> app.getString(R.string.str_pos_print_error).equals(toast())));
		System.clearProperty("device.paper");
		printer(2);
		// Drops the Bluetooth link after connecting, so printing reports no connection and the
		// bt-printer file stays empty.
		app.mDeviceManager.mService.disconnectDevice();
		pay(100);
		assertEquals(app.getString(R.string.str_pos_print_connect), toast());
		assertEquals("", paper("bt-printer"));
	}
}
