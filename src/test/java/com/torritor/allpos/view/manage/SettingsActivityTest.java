/*
 * Tests the settings screen. Logging out returns to LoginActivity without an automatic login,
 * while the password stays filled in. Each entry button opens its own screen, and the auto-update
 * and skin controls change the app's stored values. A loginStatus extra of "0" hides the operator
 * and password entries.
 */
package com.torritor.allpos.view.manage;

import static com.torritor.allpos.view.manage.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import com.torritor.allpos.R;
import com.torritor.allpos.application.AllPosApp;
import com.torritor.allpos.view.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.PaymentHost;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	@BeforeClass
	public static void host() {
		PaymentHost.start();
	}

	@Test
	public void logOutReturnsToLoginWithoutAutoLogin() {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.edtLogin, ADMIN);
		type(login, R.id.edtPassword, ADMIN_PW);
		// Ticking chkLogin before logging in sets up the automatic login that the login screen
		// reached by logging out must then skip.
		tap(login, R.id.chkLogin);
		tap(login, R.id.btnLogin);
		// Only checks that some screen started, and the wait lets the login reply arrive.
		assertNotNull(started(login));
		SettingsActivity a = open(SettingsActivity.class);
		assertEquals(ADMIN, ((android.widget.TextView) a.findViewById(R.id.tvUser)).getText().toString());
		tap(a, R.id.btnExit);
		answer(DialogInterface.BUTTON_POSITIVE);
		Intent back = started(a);
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
		// The login screen is built from the exact intent that logout started, so that intent's
		// extras decide whether automatic login runs.
		LoginActivity again = open(LoginActivity.class, back);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// No screen started after idling means the automatic login did not fire, even though
		// chkLogin was ticked and the password is still shown.
		assertNull(shadowOf(again).getNextStartedActivity());
		assertEquals(ADMIN_PW, ((android.widget.TextView) again.findViewById(R.id.edtPassword)).getText().toString());
	}

	@Test
	public void switchesAndEntries() {
		loginOk(ADMIN, ADMIN_PW);
		AllPosApp app = AllPosApp.getInstance();
		SettingsActivity a = open(SettingsActivity.class);
		boolean auto = app.getAutoUpdate();
		tap(a, R.id.btnAutoUpdate);
		assertEquals(!auto, app.getAutoUpdate());
		// Entry buttons and the screens they must start are paired by index, and each started(a)
		// call takes the next started intent, so taps and checks must alternate in this order.
		int[][] entries = { { R.id.btnPassword }, { R.id.btnOperaor }, { R.id.btnLogin }, { R.id.btnNet } };
		Class<?>[] screens = { ResetPasswordActivity.class, UserListActivity.class, LoginSettingsActivity.class, NetSettingsActivity.class };
		for (int i = 0; i < screens.length; i++) {
			tap(a, entries[i][0]);
			assertEquals(screens[i].getName(), startedClass(a));
		}
		tap(a, R.id.btnUiSkin);
		// Picking item 1 of the skin list must store uiSkinValue 1 and restart the app at
		// StartActivity.
		choose(1);
		assertEquals(1, app.mPrefsService.getInt("uiSkinValue"));
		assertEquals("com.torritor.allpos.view.StartActivity", startedClass(a));
		// Puts the skin back to 0 so later tests do not run with the changed skin.
		app.setSkinValue(0);
	}

	@Test
	public void beforeLoginOperatorAndPasswordAreHidden() {
		// Opened with loginStatus "0", the screen must hide the operator and password entries and
		// label the exit button with str_exit.
		SettingsActivity a = open(SettingsActivity.class, new Intent().putExtra("loginStatus", "0"));
		assertFalse(a.findViewById(R.id.btnOperaor).isShown());
		assertFalse(a.findViewById(R.id.btnPassword).isShown());
		assertEquals(a.getString(R.string.str_exit), ((android.widget.Button) a.findViewById(R.id.btnExit)).getText().toString());
	}
}
