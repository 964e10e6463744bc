/*
 * Switches the login type to terminal on LoginSettingsActivity and checks that the next start
 * signs in with the entered terminal ID.
 */
package com.torritor.allpos.view.manage;

import static com.torritor.allpos.view.manage.Screens.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.view.View;

import com.torritor.allpos.R;
import com.torritor.allpos.application.AllPosApp;
import com.torritor.allpos.view.MainActivity;
import com.torritor.allpos.view.StartActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.PaymentHost;

@RunWith(RobolectricTestRunner.class)
public class LoginSettingsActivityTest {
	@BeforeClass
	public static void host() {
		PaymentHost.start();
	}

	@Test
	public void terminalLoginSignsInAtStart() {
		AllPosApp app = AllPosApp.getInstance();
		app.setAutoUpdate(false);
		LoginSettingsActivity a = open(LoginSettingsActivity.class);
		assertEquals(View.GONE, a.findViewById(R.id.layoutTerm).getVisibility());
		// Choosing the second login type reveals the terminal fields.
		tap(a, R.id.tvLoginType);
		choose(1);
		assertEquals(View.VISIBLE, a.findViewById(R.id.layoutTerm).getVisibility());
		type(a, R.id.edtShop, "10010005812000");
		// The 14-digit shop number 10010005812000 is refused with the point error; the 15-digit
		// 100100058120001 is accepted.
		tap(a, R.id.btnSubmit);
		assertEquals(a.getString(R.string.str_pos_point_error), toast());
		type(a, R.id.edtShop, "100100058120001");
		type(a, R.id.edtTerm, "10087616");
		tap(a, R.id.btnSubmit);
		answer(DialogInterface.BUTTON_POSITIVE);
		// Confirming saves login type 1 and restarts the app at StartActivity.
		assertEquals(StartActivity.class.getName(), startedClass(a));
		assertEquals(1, app.mDeviceManager.getLoginType());
		StartActivity start = open(StartActivity.class);
		answer(DialogInterface.BUTTON_POSITIVE); // the demo terminal asks before signing in
		assertEquals(MainActivity.class.getName(), startedClass(start));
		// The signed-in user carries the terminal ID typed earlier.
		assertEquals("10087616", com.torritor.sdk.PosPCaller.mUser.getPosId());
	}
}
