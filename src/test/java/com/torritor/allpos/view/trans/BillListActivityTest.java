/*
 * Tests the bill list. Today's payments appear newest first, and an earlier date range empties the
 * list. The list pages thirty rows at a time with a footer that fetches more, and a bill can be
 * voided once from its details screen. Each test starts with cashier, so the bills it sees belong
 * to a new terminal.
 */
package com.torritor.allpos.view.trans;

import static com.torritor.allpos.view.manage.Screens.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.torritor.allpos.R;
import com.torritor.allpos.application.AllPosApp;
import com.torritor.allpos.view.FinishActivity;
import com.torritor.tool.util.DoubleDatePickerDialog;

import java.util.Calendar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import host.PaymentHost;

@RunWith(RobolectricTestRunner.class)
public class BillListActivityTest {
	@BeforeClass
	public static void host() {
		PaymentHost.start();
	}

	/** Logs in as a new operator of the shop, so that its terminal's bills are this test's alone. */
	static void cashier() {
		// Each call makes a new operator through the admin account and then logs in as it.
		String mobile = newOperator("135790");
		loginOk(mobile, "135790");
	}

	/** A scan payment (type 26) from the customer's pay code, through the app's client. */
	static void pay(long fen) {
		int[] r = { -1 };
		String[] msg = { "" };
		// The code starts at -1, so until waits for any reply, and a non-zero code fails with the
		// host's message. The amount goes as 12 zero-padded digits of fen, so pay(250) sends
		// 000000000250.
		AllPosApp.getInstance().mRemoteCaller.payScan((c, e, s) -> { msg[0] = s; r[0] = e; }, 26, 100091,
				"280000000000000001", String.format("%012d", fen));
		assertTrue(until(() -> r[0] >= 0));
		assertEquals(msg[0], 0, r[0]);
	}

	static BillListActivity list(boolean searchOnly) {
		// true opens the search list. The void test passes false, after which the details screen
		// shows its cancel button.
		BillListActivity a = open(BillListActivity.class, new Intent().putExtra("transTypeId", searchOnly));
		// The wait is not asserted, so a list that stays empty is returned after 20 s.
		until(() -> a.listTransRecord.size() > 0);
		return a;
	}

	@Test
	public void todaysBillsShowAndAnEarlierRangeHasNone() {
		cashier();
		pay(1);
		pay(2);
		BillListActivity a = list(true);
		assertTrue(a.listTransRecord.size() >= 2);
		// Rows come newest first: pay(2) ran last, so row 0 has amount 2.
		assertEquals(2, a.listTransRecord.get(0).getTransAmount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.layoutData).getVisibility());
		tap(a, R.id.btnDate);
		// The date button opens a DoubleDatePickerDialog, and both ends are set to January of last
		// year, a range this new terminal has no bills in.
		DoubleDatePickerDialog d = (DoubleDatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
		int year = Calendar.getInstance().get(Calendar.YEAR) - 1;
		((DatePicker) d.findViewById(R.id.datePickerStart)).updateDate(year, 0, 1);
		((DatePicker) d.findViewById(R.id.datePickerEnd)).updateDate(year, 0, 31);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A second alert, different from the picker, appears once the empty search returns, and
		// only then is the list checked.
		assertTrue(until(() -> alert() != null && alert() != d));
		assertEquals(0, a.listTransRecord.size());
		assertTrue(((TextView) a.findViewById(R.id.btnDate)).getText().toString().startsWith(year + "-01-01"));
	}

	@Test
	public void thirtyRowsAPageAndMoreOnRequest() {
		cashier();
		// 31 payments are one more than a page, so the footer must show, and tapping it must load
		// past 30 rows.
		for (int i = 0; i < 31; i++) pay(1);
		BillListActivity a = list(true);
		assertEquals(30, a.listTransRecord.size());
		View footer = a.findViewById(R.id.layoutFooter);
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.performClick();
		assertTrue(until(() -> a.listTransRecord.size() > 30));
	}

	@Test
	public void voidSucceedsOnceAndTheListShowsIt() {
		cashier();
		pay(3);
		// The transaction type is set on the client to 3 before the list opens in non-search mode.
		AllPosApp.getInstance().mRemoteCaller.setTransType(3);
		BillListActivity a = list(false);
		String order = a.listTransRecord.get(0).getPayBill();
		ListView lv = (ListView) a.findViewById(R.id.listView1);
		// Clicking row 0 starts the details screen for the newest bill, the 3-fen payment.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Intent details = started(a);
		BillDetailsActivity d = open(BillDetailsActivity.class, details);
		assertTrue(until(() -> d.findViewById(R.id.btnCancel).getVisibility() == View.VISIBLE));
		assertEquals(order, ((TextView) d.findViewById(R.id.tvBill)).getText().toString());
		tap(d, R.id.btnCancel);
		Intent voided = started(d);
		// The first void must reach TransResultActivity, and on failure the assertion message
		// shows the strResult extra.
		assertEquals(voided.getStringExtra("strResult"), TransResultActivity.class.getName(), voided.getComponent().getClassName());
		// The same details intent is reused to void the bill a second time, which must end in
		// FinishActivity with a non-empty reason.
		BillDetailsActivity again = open(BillDetailsActivity.class, details);
		assertTrue(until(() -> again.findViewById(R.id.btnCancel).getVisibility() == View.VISIBLE));
		tap(again, R.id.btnCancel);
		Intent refused = started(again);
		assertEquals(FinishActivity.class.getName(), refused.getComponent().getClassName());
		assertFalse(refused.getStringExtra("strResult").isEmpty());
		BillListActivity search = list(true);
		// A fresh search list must contain this order with the state text compared here.
		assertTrue(search.listTransRecord.stream().anyMatch(t -> order.equals(t.getPayBill()) && "已撤销".equals(t.getTransStateDesc())));
	}
}
