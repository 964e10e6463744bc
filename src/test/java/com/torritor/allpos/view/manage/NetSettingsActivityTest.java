/*
 * Drives the network settings screen under Robolectric. One test restores the defaults and checks
 * the stored ports and web IP. The other submits a changed web address, confirms the alert that
 * restarts the app at StartActivity, and then tries a login.
 */
package com.torritor.allpos.view.manage;

import static com.torritor.allpos.view.manage.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.TextView;

import com.torritor.allpos.R;
import com.torritor.allpos.application.AllPosApp;
import com.torritor.allpos.view.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import host.PaymentHost;

@RunWith(RobolectricTestRunner.class)
public class NetSettingsActivityTest {
	/**
	 * Runs once before any test of this class, because the screens below wait on the host's
	 * replies.
	 */
	@BeforeClass
	public static void host() {
		PaymentHost.start();
	}

	@Test
	public void defaultRestoresTheHostAndAsksOnce() {
		AllPosApp app = AllPosApp.getInstance();
		// The web port is set to 1 first so the default button has a non-default value to
		// overwrite, and the 2 typed into edtPort is discarded by it as well.
		app.setWebPort("1");
		NetSettingsActivity a = open(NetSettingsActivity.class);
		type(a, R.id.edtPort, "2");
		tap(a, R.id.btnDefault);
		// Exactly one dialog is shown during this test, so the default button asks once.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		// Defaults come from string resources, so the expected ports are read from the same
		// resources rather than written as numbers.
		assertEquals(a.getString(R.string.str_address_json_sever_port), app.getWebPort());
		assertEquals(a.getString(R.string.str_address_posp_port), app.getPosPPort());
		// a dot typed in a box is not kept; a box left empty is stored so and shown again
		TextView fourth = a.findViewById(R.id.edtWebIp).findViewById(R.id.ip_fourth);
		fourth.setText(".");
		assertEquals("", fourth.getText().toString());
		tap(a, R.id.btnSubmit);
		// With the fourth box empty, the stored web IP ends in a bare dot after the three octets
		// the screen loaded.
		assertEquals("127.0.0.", app.getWebIP());
		// Reopening the screen with that stored value must get through setup without throwing.
		open(NetSettingsActivity.class);
	}

	@Test
	public void changedSettingIsUsedWhenTheAppStartsAgain() {
		NetSettingsActivity a = open(NetSettingsActivity.class);
		type(a, R.id.edtWebPort, "18099");
		((android.widget.TextView) a.findViewById(R.id.edtWebIp).findViewById(R.id.ip_fourth)).setText("2");
		tap(a, R.id.btnSubmit);
		AllPosApp app = AllPosApp.getInstance();
		assertEquals("127.0.0.2", app.getWebIP());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("com.torritor.allpos.view.StartActivity", startedClass(a));
		LoginActivity login = login(ADMIN, ADMIN_PW);
		// After the change, the login ends in a toast with no screen started, which is how the
		// test tells that the new address is in use.
		assertTrue(until(() -> toast() != null));
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
