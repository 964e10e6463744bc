/*
 * Drives bank-card flows end to end under Robolectric, against a payment host started once per
 * class and a device host started before each test. Each test picks a device with connect and
 * opens SwipCardActivity through swipe with a card file and an amount. It answers the PIN screen
 * with pin, then opens the result screen with result; balance chains these three steps to read a
 * card's balance. Device output such as printed receipts and loaded parameters lands as text files
 * in the temporary folder, which text reads back.
 */
package com.torritor.allpos.device;

import static com.torritor.allpos.view.manage.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.torritor.allpos.R;
import com.torritor.allpos.application.AllPosApp;
import com.torritor.allpos.view.FinishActivity;
import com.torritor.allpos.view.MainActivity;
import com.torritor.allpos.view.manage.PosSettingsActivity;
import com.torritor.allpos.view.trans.PasswordInputActivity;
import com.torritor.allpos.view.trans.SwipCardActivity;
import com.torritor.allpos.view.trans.TransResultActivity;
import com.torritor.sdk.model.Transaction;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import host.PaymentHost;
import host.newland.DeviceHost;

/** Bank-card sale, void and balance through SwipCardActivity on the newland device stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardSaleTest {
	@Rule public TemporaryFolder dir = new TemporaryFolder();
	AllPosApp app;

	@BeforeClass
	public static void host() {
		PaymentHost.start();
	}

	@Before
	public void device() {
		DeviceHost.start();
		// Points device output files at this test's own temporary folder, which text() reads back.
		System.setProperty("device.dir", dir.getRoot().getPath());
		// Without newland.pin the card flow asks for the PIN on PasswordInputActivity; only the
		// ME31 test sets it, and there the PIN is taken on the pad.
		System.clearProperty("newland.pin");
		app = AllPosApp.getInstance();
		loginOk(ADMIN, ADMIN_PW);
	}

	/**
	 * Sets the POS type and address under the name ME31, connects, and fails the test unless the
	 * swiper object appears within until's wait; type 6 is the one whose printer writes
	 * newland.txt.
	 */
	void connect(int type, String address) {
		app.mDeviceManager.setPosBT(type, address, "ME31");
		app.mDeviceManager.connectDevice();
		assertTrue(until(() -> app.mDeviceManager.mSwipper != null));
	}

	/**
	 * Presents the card file under stubs/data/newland as the next card read, or no card when card
	 * is null, then sets the transaction type and the 12-digit fen amount before opening the swipe
	 * screen; 000000000100 is 100 fen, printed as RMB 1.00.
	 */
	SwipCardActivity swipe(int trans, String fen, String card) {
		if (card == null) System.clearProperty("newland.card");
		else System.setProperty("newland.card", "stubs/data/newland/" + card);
		app.mRemoteCaller.setTransType(trans);
		app.mStrAmount = fen;
		return open(SwipCardActivity.class);
	}

	/** The PIN typed on the password screen the card flow opens. */
	void pin(SwipCardActivity s, String pin) {
		// Asserts that the swipe screen's next started activity is the PIN screen and builds that
		// screen from the same intent. It then presses one button per digit, found by the resource
		// name btn plus the digit, and presses next. Finally it hands the PIN screen's result code
		// back to the swipe screen as if the PIN screen had returned.
		Intent i = started(s);
		assertEquals(PasswordInputActivity.class.getName(), i.getComponent().getClassName());
		PasswordInputActivity p = Robolectric.buildActivity(PasswordInputActivity.class, i).setup().get();
		for (char c : pin.toCharArray())
			tap(p, p.getResources().getIdentifier("btn" + c, "id", p.getPackageName()));
		tap(p, R.id.btnNext);
		shadowOf(s).receiveResult(i, shadowOf(p).getResultCode(), null);
	}

	String text(String name) {
		try {
			File f = new File(dir.getRoot(), name);
			// A missing file reads as empty, so contains checks fail until the device writes it;
			// read errors become unchecked so callers inside lambdas need no throws.
			return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The screen the card flow ends on, opened. */
	TransResultActivity result(SwipCardActivity s) {
		// A null intent means the flow stopped on the swipe screen, so its hint text becomes the
		// failure message; a wrong target reports the strResult extra.
		Intent r = started(s);
		assertNotNull(tips(s), r);
		assertEquals(r.getStringExtra("strResult"), TransResultActivity.class.getName(), r.getComponent().getClassName());
		return open(TransResultActivity.class, r);
	}

	static String tips(SwipCardActivity s) {
		return ((TextView) s.findViewById(R.id.txtHint)).getText().toString();
	}

	/** The card's balance in fen, asked with the card and its PIN. */
	long balance(String card, String pin) {
		// An empty amount is sent with the balance query; afterwards mStrAmount holds the balance
		// the host returned, in fen.
		SwipCardActivity s = swipe(53, "", card);
		pin(s, pin);
		TextView shown = result(s).findViewById(R.id.tvAmount);
		// The result screen must show that same fen value formatted by the transaction, which ties
		// the parsed number to what is displayed.
		long fen = Long.parseLong(app.mStrAmount);
		assertEquals(app.mTransaction.getTransMoneyString(fen), shown.getText().toString());
		return fen;
	}

	@Test
	public void n900SwipeSaleWithThePinPrintsItsReceipt() {
		connect(6, null);
		// With two copies the receipt must hold the 客户联 copy before the 商户联 copy, so the wait is
		// on the 商户联 text, which is printed last.
		app.mDeviceManager.setPrinterBillCount(2);
		SwipCardActivity s = swipe(50, "000000000100", "swipe.card");
		pin(s, "123456");
		result(s);
		assertTrue(until(() -> text("newland.txt").contains("商户联")));
		String receipt = text("newland.txt");
		assertTrue(receipt, receipt.indexOf("客户联") < receipt.indexOf("商户联") && receipt.contains("RMB 1.00")
				&& receipt.contains(app.mTransaction.getReferNo()));
	}

	@Test
	public void aWrongPinIsRefusedByTheHost() {
		connect(6, null);
		SwipCardActivity s = swipe(50, "000000000100", "swipe.card");
		// The host refuses 654321 for this card, so the flow goes to FinishActivity instead of the
		// result screen, with the host's reason in strResult.
		pin(s, "654321");
		Intent r = started(s);
		assertEquals(FinishActivity.class.getName(), r.getComponent().getClassName());
		assertTrue(r.getStringExtra("strResult"), r.getStringExtra("strResult").contains("密码错误"));
	}

	@Test
	public void parametersLoadThenAChipCardPays() {
		connect(6, null);
		open(MainActivity.class);
		PosSettingsActivity set = open(PosSettingsActivity.class);
		// Parameters are loaded before the chip card is read; the params file must gain the AID
		// and the CA public key lines.
		tap(set, R.id.btnLoadParams);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(until(() -> text("newland-params.txt").contains("AID A000000333010101")));
		assertTrue(text("newland-params.txt").contains("CA公钥 A000000333 01"));
		SwipCardActivity s = swipe(50, "000000000200", "chip.card");
		// Waits until the swiper's input reads 051 before the PIN is entered; the chip data must
		// carry EMV tag 9F02 with length 06 and the amount 000000000200, the same 200 fen set by
		// swipe.
		assertTrue(until(() -> "051".equals(app.mDeviceManager.mSwipper.input)));
		assertTrue(app.mDeviceManager.mSwipper.ic.contains("9F0206000000000200"));
		pin(s, "888888");
		result(s);
		assertEquals("6217000000000000017", app.mStrBankCard);
	}

	@Test
	public void balanceShowsTheSaleAndAVoidGivesItBack() {
		connect(6, null);
		// The balance is read before and after, so the test checks the host's arithmetic rather
		// than fixed numbers.
		long before = balance("swipe.card", "123456");
		// a back press on the PIN screen sends no sale
		SwipCardActivity s = swipe(50, "000000000300", "swipe.card");
		Intent i = started(s);
		PasswordInputActivity p = Robolectric.buildActivity(PasswordInputActivity.class, i).setup().get();
		p.onBackPressed();
		shadowOf(s).receiveResult(i, shadowOf(p).getResultCode(), null);
		// A new swipe screen is opened because the first one ended with the backed-out PIN screen.
		s = swipe(50, "000000000300", "swipe.card");
		pin(s, "123456");
		result(s);
		Transaction sale = app.mTransaction;
		// Only one 300 fen deduction may show, which proves the backed-out attempt charged
		// nothing: with a starting balance of 10000 this must read 9700.
		assertEquals(before - 300, balance("swipe.card", "123456"));
		// what a void screen would hand over: the sale as the original
		sale.setOrigBatchNo(sale.getBatchNo());
		sale.setOrigTraceNumber(sale.getTraceNo());
		sale.setOrigRefNo(sale.getReferNo());
		app.mTransaction = sale;
		// Type 51 runs against the original fields copied from the sale, and the same amount must
		// bring the balance back exactly to its starting value.
		s = swipe(51, "000000000300", "swipe.card");
		pin(s, "123456");
		result(s);
		assertEquals(before, balance("swipe.card", "123456"));
	}

	@Test
	public void me31FoundAndConnectedOverBluetoothTakesThePinOnItsPad() {
		PosSettingsActivity set = open(PosSettingsActivity.class);
		tap(set, R.id.tvPos);
		// Picks the second POS type, then the first device found, whose name must read ME31.
		choose(1);
		tap(set, R.id.tvPosName);
		choose(0);
		assertEquals("ME31", ((TextView) set.findViewById(R.id.tvPosName)).getText().toString());
		tap(set, R.id.tvPrinterName); // the printer row's pick leaves the POS as it was
		choose(1);
		assertEquals("ME31", ((TextView) set.findViewById(R.id.tvPosName)).getText().toString());
		tap(set, R.id.btnConnect);
		assertTrue(until(() -> app.mDeviceManager.mSwipper != null));
		assertEquals("00:11:22:33:44:31", app.mDeviceManager.getPosBTAddress());
		tap(set, R.id.btnSubmit);
		assertEquals("BT-Printer", app.mDeviceManager.getPrinterBTName());
		tap(open(PosSettingsActivity.class), R.id.btnSubmit);
		assertEquals("00:11:22:33:44:31", app.mDeviceManager.getPosBTAddress());
		// With newland.pin set, the PIN comes from the pad, so no PIN screen is answered and the
		// flow goes straight to the result screen.
		System.setProperty("newland.pin", "123456");
		SwipCardActivity s = swipe(50, "000000000100", "swipe.card");
		result(s);
	}

	@Test
	public void cancelStopsAReadWithNoCard() {
		connect(6, null);
		// With no card file the read keeps waiting until the cancel button stops it and the hint
		// shows the cancel message.
		SwipCardActivity s = swipe(50, "000000000100", null);
		tap(s, R.id.btnCancel);
		assertTrue(until(() -> tips(s).equals("用户撤销刷卡操作！")));
	}
}
