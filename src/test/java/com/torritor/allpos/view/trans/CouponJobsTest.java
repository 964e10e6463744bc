/*
 * Runs coupon redemptions end to end through the keypad screens. The kinds covered are by coupon
 * code, by mobile with a coupon password, by bank card, and the third-party kinds by typed code,
 * by count and by a QR image given to the camera. For the code, mobile and bank-card kinds, a
 * second attempt must be refused with the host's reason. The search and reason helpers and
 * PayScreens carry each flow from amount entry to each screen started next.
 */
package com.torritor.allpos.view.trans;

import static com.torritor.allpos.view.manage.Screens.*;
import static com.torritor.allpos.view.trans.PayScreens.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.torritor.allpos.R;
import com.torritor.allpos.view.FinishActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.PaymentHost;

/** Coupons by code, mobile and bank card, and the third-party kinds, against the payment host's seed coupons. */
@RunWith(RobolectricTestRunner.class)
public class CouponJobsTest {
	@BeforeClass
	public static void host() {
		PaymentHost.start();
	}

	@After
	public void noCamera() {
		// Clears the image path that inFrontOfCamera sets, so a later scan screen does not read
		// it.
		System.clearProperty("camera.image");
	}

	/** Amount, then the search screen of type, where what is typed is sent. */
	static Activity search(int type, String fen, String typed) {
		Activity input = amount(type, fen);
		keys(input, typed);
		tap(input, R.id.btnNext);
		return next(input);
	}

	/**
	 * Asserts the screen is a FinishActivity and returns its strResult extra, which the refusals
	 * below are matched against.
	 */
	static String reason(Activity a) {
		assertTrue(a instanceof FinishActivity);
		return a.getIntent().getStringExtra("strResult");
	}

	@Test
	public void byCodeRedeemedOnceThenRefused() {
		// Type 0 with 6000 fen: the coupon takes 1000 fen off, leaving a final amount of 6000 -
		// 1000 = 5000.
		Activity select = search(0, "6000", "880000000001");
		pick(select, "880000000001");
		assertTrue(next(select) instanceof TransResultActivity);
		assertEquals(1000, app().mTransaction.getCouponAmount());
		assertEquals(5000, app().mTransaction.getFinalAmount());
		// Searching the same code again must end in FinishActivity with the reason compared here.
		assertTrue(reason(search(0, "6000", "880000000001")).contains("没有可用的券"));
	}

	@Test
	public void byMobileWithAPasswordThatIsAskedForAndCheckedThenRefused() {
		Activity select = search(1, "100", "13700000001");
		pick(select, "880000000002");
		Activity verify = next(select);
		// This coupon leads to a verify screen whose hint is str_info_input_verify_code.
		assertEquals(app().getString(R.string.str_info_input_verify_code), ((TextView) verify.findViewById(R.id.txtHint)).getText());
		// The password 000000 must be refused, and the flow is then redone from the amount screen
		// with 123456, which succeeds.
		keys(verify, "000000");
		tap(verify, R.id.btnNext);
		assertTrue(reason(next(verify)).contains("券密码错误"));

		select = search(1, "100", "13700000001");
		pick(select, "880000000002");
		verify = next(select);
		keys(verify, "123456");
		tap(verify, R.id.btnNext);
		assertTrue(next(verify) instanceof TransResultActivity);
		assertEquals("13700000001", app().mTransaction.getCardNo());
		Activity input = amount(1, "100");
		keys(input, "13700000001");
		tap(input, R.id.btnNext);
		// A second search with the same mobile is refused on the input screen itself, as a toast
		// with code 25.
		assertTrue(until(() -> "25: 没有可用的券".equals(toast())));
	}

	@Test
	public void byBankCardRedeemedOnceThenRefused() {
		// Type 2 by bank card, where the coupon taken is worth 100 fen.
		Activity select = search(2, "100", "6222020200112233445");
		pick(select, "880000000003");
		assertTrue(next(select) instanceof TransResultActivity);
		assertEquals(100, app().mTransaction.getCouponAmount());
		Activity input = amount(2, "100");
		keys(input, "6222020200112233445");
		tap(input, R.id.btnNext);
		assertTrue(until(() -> "25: 没有可用的券".equals(toast())));
	}

	@Test
	public void dianpingRedeemsTheCountChosen() {
		// Type 23 opens the scan screen, and btnInput switches to typing the code on a keypad.
		Activity scan = begin(23, QrCaptureActivity.class);
		tap(scan, R.id.btnInput);
		Activity input = next(scan);
		keys(input, "400000000001");
		tap(input, R.id.btnNext);
		Activity count = next(input);
		assertTrue(count instanceof CouponWithCountActivity);
		// Three taps right and one tap left must leave 3 in the count box, and 3 coupons give a
		// transaction amount of 3000 fen.
		tap(count, R.id.btnRight);
		tap(count, R.id.btnRight);
		tap(count, R.id.btnRight);
		assertTrue(count.findViewById(R.id.btnLeft).isEnabled());
		tap(count, R.id.btnLeft);
		assertEquals("3", ((TextView) count.findViewById(R.id.edt)).getText().toString());
		tap(count, R.id.btnSubmit);
		assertTrue(next(count) instanceof TransResultActivity);
		assertEquals(3000, app().mTransaction.getTransAmount());
	}

	@Test
	public void meituanAndWehomeReachTheirResults() throws Exception {
		// Type 15 follows the same typed-code path, and then the select screen lists the coupon
		// found.
		Activity scan = begin(15, QrCaptureActivity.class);
		tap(scan, R.id.btnInput);
		Activity input = next(scan);
		keys(input, "300000000001");
		tap(input, R.id.btnNext);
		Activity select = next(input);
		pick(select, "300000000001");
		assertTrue(next(select) instanceof TransResultActivity);
		assertEquals(8800, app().mTransaction.getCouponAmount());

		// Nothing is typed for type 62: the QR image reaches the scan screen through the
		// camera.image property, and that screen hides btnInput.
		inFrontOfCamera("http://127.0.0.1/coupon?SN=WH0000000001&C=5");
		scan = begin(62, QrCaptureActivity.class);
		assertEquals(View.GONE, scan.findViewById(R.id.btnInput).getVisibility());
		// Two screens follow the scan before TransResultActivity, and the coupon number must equal
		// the SN value inside the QR text.
		assertTrue(next(next(scan)) instanceof TransResultActivity);
		assertEquals("WH0000000001", app().mTransaction.getCouponNo());
	}

}
