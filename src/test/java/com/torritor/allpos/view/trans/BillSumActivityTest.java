/*
 * Tests the daily summary screen and its date-range picker. One more payment must raise the summed
 * count by one and the summed amount by its value in yuan. The picker must show each date's year,
 * month and day columns fully and write the chosen range on the date button. total() builds a
 * fresh summary screen on each call and adds the count and amount columns of every row.
 */
package com.torritor.allpos.view.trans;

import static com.torritor.allpos.view.manage.Screens.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.torritor.allpos.R;
import com.torritor.allpos.application.AllPosApp;

import java.math.BigDecimal;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.PaymentHost;

@RunWith(RobolectricTestRunner.class)
public class BillSumActivityTest {
	@BeforeClass
	public static void host() {
		PaymentHost.start();
	}

	/** The day's count and amount over every channel row of the summary screen. */
	static BigDecimal[] total() {
		// A new screen on each call, so every total reflects the host's data at that moment.
		BillSumActivity a = open(BillSumActivity.class);
		ListView lv = (ListView) a.findViewById(R.id.listView1);
		// The wait is not asserted, and the pay(1) before the first call is there so at least one
		// row exists.
		until(() -> lv.getAdapter().getCount() > 0);
		BigDecimal[] t = { BigDecimal.ZERO, BigDecimal.ZERO };
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			// Cell texts are parsed as BigDecimal so that amounts such as 2.50 add exactly.
			t[0] = t[0].add(new BigDecimal(((TextView) row.findViewById(R.id.tvTransCount)).getText().toString()));
			t[1] = t[1].add(new BigDecimal(((TextView) row.findViewById(R.id.tvTransAmount)).getText().toString()));
		}
		return t;
	}

	@Test
	public void summaryAddsUpTheDaysPaymentsPerChannel() {
		BillListActivityTest.cashier();
		// The transaction type is set on the client to 33 before the summary screen opens, in both
		// tests.
		AllPosApp.getInstance().mRemoteCaller.setTransType(33);
		BillListActivityTest.pay(1);
		BigDecimal[] before = total();
		BillListActivityTest.pay(250);
		BigDecimal[] after = total();
		assertEquals(before[0].add(BigDecimal.ONE), after[0]);
		// 250 fen appears as 2.50 in the amount column, so the amount sum grows by exactly 2.50.
		assertEquals(before[1].add(new BigDecimal("2.50")), after[1]);
	}

	/** The date-range picker shows each date's year, month and day whole, and OK sets both dates. */
	@Test
	public void dateRangePickerShowsAndSetsTheDayOfBothDates() {
		BillListActivityTest.cashier();
		AllPosApp.getInstance().mRemoteCaller.setTransType(33);
		BillSumActivity a = open(BillSumActivity.class);
		// An alert shows when the screen opens and must be confirmed before the date button can be
		// tapped.
		answer(DialogInterface.BUTTON_POSITIVE);
		tap(a, R.id.btnDate);
		AlertDialog d = alert();
		int i = 0;
		for (int id : new int[] { R.id.datePickerStart, R.id.datePickerEnd }) {
			DatePicker p = d.findViewById(id);
			for (String column : new String[] { "year", "month", "day" }) {
				// Finds the DatePicker's own year, month and day views by Android's system
				// resource ids, and each must be fully visible, with its visible width equal to
				// its width.
				View v = p.findViewById(Resources.getSystem().getIdentifier(column, "id", "android"));
				Rect shown = new Rect();
				assertTrue(column, v.getGlobalVisibleRect(shown) && shown.width() == v.getWidth());
			}
			// i is 0 for the start picker and 1 for the end picker, so the days set are 10 + 5*0 =
			// 10 and 10 + 5*1 = 15.
			p.updateDate(2026, 0, 10 + 5 * i++);
		}
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("2026-01-10至2026-01-15", a.buttonDate.getText().toString());
	}
}
