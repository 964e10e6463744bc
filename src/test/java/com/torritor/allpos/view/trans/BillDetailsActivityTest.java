/*
 * Checks the bill-details screen for one payment. It loads the bill by rowId, shows the order
 * number, and hides the void button when opened with transTypeId true. Reprinting appends the
 * receipt to sunmi.txt under Paper.dir(), and a reply carrying only rowId leads to FinishActivity.
 * A cashier, printer settings and one payment are set up through BillListActivityTest's helpers.
 */
package com.torritor.allpos.view.trans;

import static com.torritor.allpos.view.manage.Screens.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.torritor.allpos.R;
import com.torritor.allpos.application.AllPosApp;
import com.torritor.allpos.device.AllPayDeviceManager;
import com.torritor.allpos.view.FinishActivity;
import com.torritor.sdk.model.Transaction;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.PaymentHost;
import posdevice.Paper;

@RunWith(RobolectricTestRunner.class)
public class BillDetailsActivityTest {
	@BeforeClass
	public static void host() {
		PaymentHost.start();
	}

	@Test
	public void detailsShowOneBillAndReprintWritesItsReceipt() throws Exception {
		BillListActivityTest.cashier();
		AllPosApp app = AllPosApp.getInstance();
		// The receipt is later looked for in sunmi.txt, so the device type is set to Sunmi and
		// connected before any printing.
		app.mDeviceManager.setPosType(AllPayDeviceManager.POS_TYPE_SUNMI);
		app.mDeviceManager.setPrinterBillCount(1); // one copy, as set on the POS settings screen
		app.mDeviceManager.connectDevice(); // as the main screen does when it opens
		BillListActivityTest.pay(4);
		// list(true) opens the search list and waits for rows, and row 0 is the newest, the 4-fen
		// payment just made.
		Transaction t = BillListActivityTest.list(true).listTransRecord.get(0);
		BillDetailsActivity d = open(BillDetailsActivity.class,
				new Intent().putExtra("rowId", t.getRowId()).putExtra("transTypeId", true));
		// The scroll view becomes visible only once the bill has loaded, so the fields are read
		// after that.
		assertTrue(until(() -> d.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE));
		assertEquals(t.getPayBill(), ((TextView) d.findViewById(R.id.tvBill)).getText().toString());
		assertEquals(View.GONE, d.findViewById(R.id.btnCancel).getVisibility());
		File paper = new File(Paper.dir(), "sunmi.txt");
		// The file length before reprinting marks where new output starts, so receipts printed
		// earlier into the same file cannot match.
		long before = paper.length();
		d.titleBar_rightImageFunction(null);
		// Reprinting asks for confirmation first.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(until(() -> readFrom(paper, before).contains(t.getPayBill())));
		d.onAllPayResponse(0, 0, "{\"rowId\":\"" + t.getRowId() + "\"}"); // a reply short of its fields
		assertEquals(FinishActivity.class.getName(), started(d).getComponent().getClassName());
	}

	/**
	 * Returns the file's text from byte offset from onward, decoded as UTF-8. For example, a
	 * 100-byte file read from 60 gives its last 40 bytes. Any exception, such as a missing file,
	 * gives an empty string so the until loop keeps polling.
	 */
	static String readFrom(File f, long from) {
		try {
			byte[] b = Files.readAllBytes(f.toPath());
			return new String(b, (int) from, b.length - (int) from, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
