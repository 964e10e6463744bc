package com.torritor.allpos.view.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.torritor.allpos.R;
import com.torritor.allpos.application.AllPosApp;
import com.torritor.allpos.view.LoginActivity;
import com.torritor.allpos.view.MainActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps a user takes on the screens of these tests, against host.PaymentHost. */
public final class Screens {
	public static final String ADMIN = "13912345601", ADMIN_PW = "123456";

	/** Runs the main looper until cond holds or 20 s pass (server replies come on worker threads). */
	public static boolean until(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) return true;
			if (System.currentTimeMillis() > end) return false;
			try { Thread.sleep(20); } catch (InterruptedException e) { return false; }
		}
	}

	public static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	public static <T extends Activity> T open(Class<T> c) {
		return open(c, new Intent());
	}

	/** The screen a started (waiting for the server if need be); null when none within 20 s. */
	public static Intent started(Activity a) {
		final Intent[] i = new Intent[1];
		until(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		return i[0];
	}

	public static String startedClass(Activity a) {
		Intent i = started(a);
		return i == null ? null : i.getComponent().getClassName();
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for an alert and presses its button which (DialogInterface.BUTTON_...). */
	public static void answer(int which) {
		until(() -> alert() != null);
		AlertDialog d = alert();
		assertNotNull(d);
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The alert showing, other than a waiting dialog; null when none. */
	public static AlertDialog alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() && !(d instanceof android.app.ProgressDialog) ? d : null;
	}

	/** Picks item which of the list dialog showing (waiting for one). */
	public static void choose(int which) {
		assertTrue(until(() -> alert() != null && alert().getListView() != null));
		shadowOf(alert()).clickOnItem(which);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in on the login screen; returns the login screen (the main screen is not built). */
	public static LoginActivity login(String mobile, String password) {
		LoginActivity a = open(LoginActivity.class);
		type(a, R.id.edtLogin, mobile);
		type(a, R.id.edtPassword, password);
		tap(a, R.id.btnLogin);
		return a;
	}

	public static void loginOk(String mobile, String password) {
		assertEquals(MainActivity.class.getName(), startedClass(login(mobile, password)));
	}

	/** Logs the admin in and adds an operator with every menu through the app's client; returns its mobile. */
	public static String newOperator(String password) {
		loginOk(ADMIN, ADMIN_PW);
		String mobile = newMobile();
		final int[] code = { -1 };
		AllPosApp.getInstance().mRemoteCaller.addUser((c, r, s) -> code[0] = r, mobile, "测试员", "1", password,
				new String(new char[120]).replace('\0', '1'), "1", mobile.substring(3));
		assertTrue(until(() -> code[0] == 0));
		return mobile;
	}

	/** A mobile not in the host yet; its last 8 digits make a free terminal number. */
	public static String newMobile() {
		return "137" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
	}
}
