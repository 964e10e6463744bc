/*
 * Exercises LoginActivity against the payment host: local input checks, the host's refusal,
 * remembering an account with automatic login, and the drop-down list of remembered accounts.
 * Screens helpers open screens, type, tap and read the latest toast. Remembered accounts live in
 * the app's mLoginMobiles and mLoginPasswords lists, which are added to in pairs.
 */
package com.torritor.allpos.view;

import static com.torritor.allpos.view.manage.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.torritor.allpos.R;
import com.torritor.allpos.application.AllPosApp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.PaymentHost;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	@BeforeClass
	public static void host() {
		PaymentHost.start();
	}

	@Test
	public void emptyShortAndWrongInputGetTheCodesMessages() {
		LoginActivity a = open(LoginActivity.class);
		// The checks run in order: empty mobile, then 1391234, whose 7 digits are too short, then
		// a missing password, then a 5-digit password, which gets the same password message as
		// none.
		tap(a, R.id.btnLogin);
		assertEquals(a.getString(R.string.str_info_mobile_empty), toast());
		type(a, R.id.edtLogin, "1391234");
		tap(a, R.id.btnLogin);
		assertEquals(a.getString(R.string.str_info_mobile_length), toast());
		type(a, R.id.edtLogin, ADMIN);
		tap(a, R.id.btnLogin);
		assertEquals(a.getString(R.string.str_info_password), toast());
		type(a, R.id.edtPassword, "12345");
		tap(a, R.id.btnLogin);
		assertEquals(a.getString(R.string.str_info_password), toast());
	}

	@Test
	public void wrongPasswordGetsTheHostsMessage() {
		LoginActivity a = login(ADMIN, "000000");
		// The host replies asynchronously, so the toast is polled; no activity may start.
		assertTrue(until(() -> "用户名或密码错误".equals(toast())));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void loginOpensMainAndRemembersTheAccount() {
		LoginActivity a = open(LoginActivity.class);
		type(a, R.id.edtLogin, ADMIN);
		type(a, R.id.edtPassword, ADMIN_PW);
		// Ticking chkLogin makes the app store the account; the stored password is encrypted and
		// must decrypt back to ADMIN_PW when given the mobile.
		tap(a, R.id.chkLogin);
		tap(a, R.id.btnLogin);
		assertEquals(MainActivity.class.getName(), startedClass(a));
		AllPosApp app = AllPosApp.getInstance();
		assertEquals(ADMIN, app.mLoginMobiles.get(0));
		assertEquals(ADMIN_PW, AllPosApp.decryptPassword(ADMIN, app.mLoginPasswords.get(0)));
		// next start: the remembered account logs in by itself
		LoginActivity again = open(LoginActivity.class);
		assertEquals(MainActivity.class.getName(), startedClass(again));
	}

	@Test
	public void dropDownPicksAndDeletesRememberedAccounts() {
		AllPosApp app = AllPosApp.getInstance();
		// Two accounts with empty passwords give the drop-down rows to show, and it must be
		// visible once accounts are stored.
		app.mLoginMobiles.add("13900000001");
		app.mLoginPasswords.add("");
		app.mLoginMobiles.add("13900000002");
		app.mLoginPasswords.add("");
		LoginActivity a = open(LoginActivity.class);
		assertEquals(View.VISIBLE, a.findViewById(R.id.imgDropdown).getVisibility());
		tap(a, R.id.imgDropdown);
		PopupWindow popup = shadowOf(a.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = (ListView) popup.getContentView();
		ListAdapter adapter = list.getAdapter();
		// Clicking row 1 fills the mobile field with the second account.
		list.performItemClick(adapter.getView(1, null, list), 1, 1);
		assertEquals("13900000002", ((android.widget.TextView) a.findViewById(R.id.edtLogin)).getText().toString());
		// swipe row 0 to the left and press the delete item it shows
		tap(a, R.id.imgDropdown);
		// The popup's list is measured and laid out by hand so that its rows exist as children to
		// touch; the gesture then moves 300 px to the left, from x 400 to x 100.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 400);
		long t = android.os.SystemClock.uptimeMillis();
		list.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 400, 10, 0));
		list.onTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 100, 12, 0));
		list.onTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 100, 12, 0));
		// Child 1 of row 0 is the delete menu the swipe reveals; clicking its first child removes
		// row 0, leaving one account and a saved userName for 13900000002 alone.
		android.view.ViewGroup menu = (android.view.ViewGroup) ((android.view.ViewGroup) list.getChildAt(0)).getChildAt(1);
		assertEquals(View.VISIBLE, menu.getVisibility());
		menu.getChildAt(0).performClick();
		assertEquals(1, app.mLoginMobiles.size());
		assertEquals("13900000002:", app.mPrefsService.getString("userName"));
	}
}
