/*
 * Robolectric tests that drive the payment screens through the static helpers of Screens and
 * PayScreens against the PaymentHost started once for the class, and then check the app's
 * transaction, the texts shown and the next screen. They cover scan pay with a camera-read and a
 * typed code, a QR bill that is paid, refunded and queried, a reply to a replaced request, a
 * refused code, empty amounts and the keypad rules. A camera frame is only offered while the
 * "camera.image" property is set, which the @After hook clears after each test.
 */
package com.torritor.allpos.view.trans;

import static com.torritor.allpos.view.manage.Screens.*;
import static com.torritor.allpos.view.trans.PayScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.torritor.allpos.R;
import com.torritor.allpos.view.FinishActivity;
import com.torritor.sdk.TlvUtil;
import com.torritor.sdk.model.Transaction;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.time.Duration;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

import host.PaymentHost;

/** Scan pay, QR bill, refund and order query, each from the amount screen against the payment host. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {
	/**
	 * Started once for the whole class, because every test's requests go to this host.
	 */
	@BeforeClass
	public static void host() {
		PaymentHost.start();
	}

	@After
	public void noCamera() {
		// CameraFeed hands over a frame only while this property names an image, so clearing it
		// keeps a later test's scan screen from reading this test's code.
		System.clearProperty("camera.image");
	}

	@Test
	public void scanPayWithAScannedCustomerCodeShowsAmountAndReference() throws Exception {
		// Typed digits count in fen, so "1234" becomes a TransAmount of 1234, that is 12.34 yuan.
		inFrontOfCamera(CUSTOMER);
		Activity scan = amount(26, "1234");
		assertTrue(scan instanceof QrCaptureActivity);
		// Read before paying, so that the check below shows this single payment raised the first
		// figure by exactly one.
		BigDecimal paid = BillSumActivityTest.total()[0];
		Activity card = next(scan);
		assertEquals(CUSTOMER, app().mStrBankCard);
		// Pausing and resuming the card screen in mid-flow must not keep it from reaching the
		// result screen.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(card);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(card);
		Activity result = next(card);
		assertTrue(result instanceof TransResultActivity);
		assertEquals(paid.add(BigDecimal.ONE), BillSumActivityTest.total()[0]);
		Transaction t = app().mTransaction;
		assertEquals(1234, t.getTransAmount());
		assertEquals(t.getReferNo(), ((TextView) result.findViewById(R.id.tvReferNo)).getText().toString());
		// The reference shown on the result screen is the transaction's own reference number,
		// exactly 12 characters long.
		assertEquals(12, t.getReferNo().length());
	}

	/**
	 * Type 35 (its reply codes 100101 / 100102 were not read); the code typed in by hand. The screen paused and
	 * resumed while it polls sends no second charge (¥5.00 pays ¥3.00 once; a second would be refused).
	 */
	@Test
	public void scanPayWithATypedCustomerCode() {
		Activity scan = amount(35, "300");
		tap(scan, R.id.btnInput);
		Activity card = next(scan);
		keys(card, "280000000000000002");
		// The 18 typed digits are shown in groups of four, with the last two on their own.
		assertEquals("2800 0000 0000 0000 02", ((TextView) card.findViewById(R.id.edtData)).getText().toString());
		tap(card, R.id.btnNext);
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(card);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(card);
		assertTrue(next(card) instanceof TransResultActivity);
		assertEquals(300, app().mTransaction.getTransAmount());
	}

	@Test
	public void qrBillWaitsUntilTheCustomerPaysThenRefundAndQueryTheOrder() throws Exception {
		// Type 27 goes from the amount straight to the bill screen, with no code to scan.
		BillForScanActivity bill = (BillForScanActivity) amount(27, "500");
		// Waits until the bill URL carries the order number, which shows the host has made the
		// bill.
		assertTrue(until(() -> app().mStrPayBillUrl != null && app().mStrPayBillUrl.contains(app().mStrPayBill)));
		String order = app().mStrPayBill;
		// Five seconds of looper time let the screen poll the host while the bill is still unpaid;
		// the poll shows the search-result toast and opens no screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(until(() -> getString(R.string.str_info_trans_search_result).equals(toast())));
		assertNull(shadowOf(bill).getNextStartedActivity());
		// Fetching the bill URL with a payer acts as the customer paying; reading the whole reply
		// makes sure the request has finished.
		try (InputStream in = new URL(app().mStrPayBillUrl + "&payer=" + CUSTOMER).openStream()) {
			in.readAllBytes();
		}
		assertTrue(next(bill) instanceof TransResultActivity);
		assertEquals(order, app().mTransaction.getPayBill());

		// A refund of 3.00 against the order paid with 5.00, so the refund is smaller than the
		// payment.
		Activity scan = amount(28, "300");
		tap(scan, R.id.btnInput);
		BillInputActivity refund = (BillInputActivity) next(scan);
		keys(refund, order);
		tap(refund, R.id.btnNext);
		assertTrue(next(refund) instanceof TransResultActivity);
		assertEquals(300, app().mTransaction.getTransAmount());

		// Type 29 opens the bill-number screen directly, with no amount screen, and reports the
		// original 500 rather than the refunded 300.
		BillInputActivity query = begin(29, BillInputActivity.class);
		keys(query, order);
		tap(query, R.id.btnNext);
		assertTrue(next(query) instanceof TransResultActivity);
		assertEquals(order, app().mTransaction.getPayBill());
		assertEquals(500, app().mTransaction.getTransAmount());
	}

	/** The reply to a payment that a newer one replaced reaches no one; the newer one gets its own. */
	@Test
	public void aReplacedPaymentsReplyIsDropped() {
		// The amount screen of type 26 is opened first, then payScan is called twice in a row
		// without waiting for the first reply.
		begin(26, MoneyInputActivity.class);
		List<String> replaced = new ArrayList<String>(), current = new ArrayList<String>();
		app().mRemoteCaller.payScan((c, e, s) -> replaced.add(s), 26, 100091, CUSTOMER, "000000000100");
		app().mRemoteCaller.payScan((c, e, s) -> current.add(s), 26, 100091, CUSTOMER, "000000000200");
		assertTrue(until(() -> !current.isEmpty()));
		// The reply string is split into TLVs and turned into the app's transaction; its amount
		// field "000000000200" gives 200.
		app().getBaseTransaction(app().mRemoteCaller.mTransType, TlvUtil.getTlvList(current.get(0)));
		assertEquals(200, app().mTransaction.getTransAmount());
		// Checked after the newer reply has arrived, so the first callback has had its chance to
		// run and did not.
		assertTrue(replaced.isEmpty());
	}

	@Test
	public void aRefusedCodeShowsTheHostsReason() {
		Activity scan = amount(26, "100");
		tap(scan, R.id.btnInput);
		Activity card = next(scan);
		keys(card, "289999999999999999");
		tap(card, R.id.btnNext);
		Activity finish = next(card);
		// The host's reason for the refusal reaches the finish screen in its "strResult" extra.
		assertTrue(finish instanceof FinishActivity);
		assertTrue(finish.getIntent().getStringExtra("strResult").contains("无效的付款码"));
	}

	@Test
	public void anEmptyAmountGetsTheTypesOwnMessage() {
		// Types 26 and 28 give different hints and toasts for an empty amount, and an empty refund
		// opens no next screen.
		MoneyInputActivity pay = begin(26, MoneyInputActivity.class);
		tap(pay, R.id.btnNext);
		assertEquals(getString(R.string.str_info_amount_zero), toast());
		MoneyInputActivity refund = begin(28, MoneyInputActivity.class);
		assertEquals(getString(R.string.str_info_input_money_return), ((TextView) refund.findViewById(R.id.txtHint)).getText());
		tap(refund, R.id.btnNext);
		assertEquals(getString(R.string.str_info_amount_zero_return), toast());
		assertNull(shadowOf(refund).getNextStartedActivity());
	}

	@Test
	public void keypadRules() {
		MoneyInputActivity money = begin(26, MoneyInputActivity.class);
		TextView shown = money.findViewById(R.id.edtData);
		// Leading zeros are dropped, so "0012" reads 0.12; "00" makes it 12.00, backspace gives
		// 1.20 and clear gives 0. The texts are compared through the screen's own numberFormat, so
		// the test does not depend on the locale.
		keys(money, "0012");
		tap(money, R.id.btn00);
		assertEquals(money.numberFormat.format(12.0), shown.getText().toString());
		tap(money, R.id.btnBackSpace);
		assertEquals(money.numberFormat.format(1.2), shown.getText().toString());
		tap(money, R.id.btnClear);
		assertEquals(money.numberFormat.format(0), shown.getText().toString());
		MobileInputActivity mobile = begin(1, MobileInputActivity.class);
		// A 5 typed right after the leading 1 is not taken, so strDest stays "1".
		keys(mobile, "5");
		assertEquals("1", mobile.strDest);
		// Input stops at 11 digits: "1" plus these 11 digits would make 12, so the final "2" is
		// dropped.
		keys(mobile, "37000000012");
		assertEquals("13700000001", mobile.strDest);
		assertEquals(View.VISIBLE, mobile.findViewById(R.id.btnF1).getVisibility());
		assertEquals(View.GONE, mobile.findViewById(R.id.btnF3).getVisibility());
	}

	/**
	 * Resolves string resources through the app, so expected texts match whatever the app shows.
	 */
	static String getString(int id) {
		return app().getString(id);
	}
}
