package com.torritor.allpos.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.torritor.allpos.R;
import com.torritor.allpos.view.LoginActivity;
import com.torritor.allpos.view.MainActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A user's steps on the screens of the device tests. */
final class Steps {
	/** Runs the main looper until cond holds or 20 s pass (devices and the host answer on other threads). */
	static boolean until(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) return true;
			if (System.currentTimeMillis() > end) return false;
			try { Thread.sleep(20); } catch (InterruptedException e) { return false; }
		}
	}

	static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static <T extends Activity> T open(Class<T> c) {
		return open(c, new Intent());
	}

	/** The screen a started (waiting for it); null when none within 20 s. */
	static Intent started(Activity a) {
		final Intent[] i = new Intent[1];
		until(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		return i[0];
	}

	static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static boolean dialogShown() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing();
	}

	/** Presses button which of the alert now showing. */
	static void answer(int which) {
		assertTrue(until(Steps::dialogShown));
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks item which of the list dialog showing (waiting for one). */
	static void choose(int which) {
		assertTrue(until(() -> dialogShown() && ShadowAlertDialog.getLatestAlertDialog().getListView() != null));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The shop manager of the host's seed logs in. */
	static void login() {
		LoginActivity a = open(LoginActivity.class);
		((TextView) a.findViewById(R.id.edtLogin)).setText("13912345601");
		((TextView) a.findViewById(R.id.edtPassword)).setText("123456");
		tap(a, R.id.btnLogin);
		Intent i = started(a);
		assertEquals(MainActivity.class.getName(), i == null ? null : i.getComponent().getClassName());
	}
}
