package com.torritor.allpos.view.trans;

import static com.torritor.allpos.view.manage.Screens.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ListView;

import com.torritor.allpos.R;
import com.torritor.allpos.application.AllPosApp;
import com.torritor.tool.util.QRCodeEncoder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;

/** Steps a user takes on the payment and coupon screens (with manage.Screens), against host.PaymentHost. */
final class PayScreens {
	static final String CUSTOMER = "280000000000000001";
	/** An operator with every menu, on its own terminal (its own keys at the host), made once per run. */
	static String operator;
	static final int[] KEY = { R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7,
			R.id.btn8, R.id.btn9 };

	static AllPosApp app() {
		return AllPosApp.getInstance();
	}

	/** Digits on the keypad. */
	static void keys(Activity a, String digits) {
		for (char c : digits.toCharArray()) tap(a, KEY[c - '0']);
	}

	/** Logged in (as operator), the main screen's tap on trans type id (it sets the type), then the screen c opens. */
	static <T extends Activity> T begin(int type, Class<T> c) {
		if (operator == null) operator = newOperator("123456");
		loginOk(operator, "123456");
		app().mRemoteCaller.setTransType(type);
		return open(c);
	}

	/** The amount typed and confirmed on the amount screen of type; returns the screen that follows. */
	static Activity amount(int type, String fen) {
		MoneyInputActivity a = begin(type, MoneyInputActivity.class);
		keys(a, fen);
		tap(a, R.id.btnNext);
		answer(DialogInterface.BUTTON_POSITIVE);
		return next(a);
	}

	/** Builds the screen a started (waiting for it up to 20 s, running delayed posts as time passes). */
	@SuppressWarnings("unchecked")
	static Activity next(Activity a) {
		final Intent[] i = new Intent[1];
		assertTrue("no screen after " + a, until(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return (i[0] = shadowOf(a).getNextStartedActivity()) != null;
		}));
		try {
			Class<Activity> c = (Class<Activity>) Class.forName(i[0].getComponent().getClassName());
			return Robolectric.buildActivity(c, i[0]).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The screen class a started, without building it. */
	static String nextClass(Activity a) {
		final Intent[] i = new Intent[1];
		until(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return (i[0] = shadowOf(a).getNextStartedActivity()) != null;
		});
		return i[0] == null ? null : i[0].getComponent().getClassName();
	}

	/** Taps the coupon listed with this code on the select screen. */
	static void pick(Activity select, String code) {
		ListView l = select.findViewById(R.id.ticket_choose_ticket_listview);
		for (int p = 0; p < l.getCount(); p++) {
			if (((CouponSelectActivity.ShopInfo) l.getItemAtPosition(p)).code.equals(code)) {
				l.performItemClick(null, p, p);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("coupon " + code + " not listed");
	}

	/** A QR code of text made by the app's encoder, saved (with a white border) where the camera sees it. */
	static void inFrontOfCamera(String text) throws Exception {
		Bitmap b = QRCodeEncoder.createQRCodeBitmap(text, 300);
		int w = b.getWidth(), h = b.getHeight(), m = 40;
		BufferedImage img = new BufferedImage(w + 2 * m, h + 2 * m, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				img.setRGB(x, y, x < m || y < m || x >= w + m || y >= h + m ? 0xFFFFFF : b.getPixel(x - m, y - m));
		File f = File.createTempFile("qrcode", ".png");
		f.deleteOnExit();
		ImageIO.write(img, "png", f);
		System.setProperty("camera.image", f.getPath());
	}
}
