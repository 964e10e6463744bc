/*
 * Runs the splash screen against the payment host, declines the offered update and checks that
 * login follows.
 */
package com.torritor.allpos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.torritor.allpos.R;

import host.PaymentHost;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	/** Nothing stored: the splash shows name and version, the update check asks, then login follows. */
	@Test
	public void splashThenLogin() throws Exception {
		PaymentHost.start();
		StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals("全能POS", ((TextView) a.findViewById(R.id.txtViewSoft)).getText().toString());
		assertEquals("1.0", ((TextView) a.findViewById(R.id.txtViewVersion)).getText().toString());

		AlertDialog update = null;
		// Polls for up to 10 s, idling the main looper, until the update dialog shows, because the
		// host's answer comes back asynchronously.
		for (int i = 0; i < 200 && (update == null || !update.isShowing()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			update = ShadowAlertDialog.getLatestAlertDialog();
		}
		assertTrue("the host offers version 2", update != null && update.isShowing());
		update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Declining leaves only the splash delay; idling the looper for exactly that long runs the
		// delayed start of LoginActivity, after which the splash is finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StartActivity.SPLASH_DELAY_MILLIS));

		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
