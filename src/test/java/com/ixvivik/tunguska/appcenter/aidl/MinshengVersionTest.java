/*
 * Checks the update prompt raised by MinshengVersion. setUp registers the app-center service and a
 * receiver that collects each ACTION_CHECK_NEW_VERSION extra, or -1 if it is absent. check() sets
 * the versions the app center holds and constructs MinshengVersion with the app's own versionCode.
 * It then idles the main looper so the exchange completes. A newer version shows a dialog and
 * broadcasts only after the answer; an equal version broadcasts once with no dialog.
 */
package com.ixvivik.tunguska.appcenter.aidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import host.appcenter.AppCenterService;

/**
 * The example of the platform-2 update check: a screen asks as StartActivity does
 * (new MinshengVersion(this, packageName, versionCode)) and reads the ACTION_CHECK_NEW_VERSION broadcast;
 * the app center (host.appcenter.AppCenterService) holds the versions given in appcenter.versions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MinshengVersionTest {
	/**
	 * Extras in arrival order; the receiver runs on the main looper, so they appear only after it
	 * is idled.
	 */
	final List<Integer> results = new ArrayList<>();
	Activity start;

	@Before
	public void setUp() {
		AppCenterService.register(RuntimeEnvironment.getApplication());
		start = Robolectric.buildActivity(Activity.class).setup().get();
		start.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				results.add(intent.getIntExtra("ACTION_CHECK_NEW_VERSION", -1));
			}
		}, new IntentFilter("ACTION_CHECK_NEW_VERSION"), Context.RECEIVER_EXPORTED);
	}

	/**
	 * versions takes the form "package=code"; the tests' messages show the app at version 1.
	 */
	void check(String versions) throws Exception {
		System.setProperty("appcenter.versions", versions);
		int versionCode = start.getPackageManager().getPackageInfo(start.getPackageName(), 0).versionCode;
		// Constructing the object is enough to start the check, and no further call is made.
		new MinshengVersion(start, start.getPackageName(), versionCode);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void newerVersionAsksThenOpensItsPageInTheAppCenter() throws Exception {
		// Deleting the log ensures the first line read at the end was written by this run.
		new File("target/device/appcenter.txt").delete();
		check(start.getPackageName() + "=2");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
		assertTrue(dialog.isShowing());
		// Nothing is broadcast while the dialog waits for an answer.
		assertTrue(results.isEmpty());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("app center has 2, app is 1: dialog \"" + message + "\", update -> broadcast " + results);
		// Choosing update broadcasts 5 and makes the app center log "detail" plus the package
		// name.
		assertEquals(List.of(5), results);
		assertEquals("detail " + start.getPackageName(),
				Files.readAllLines(new File("target/device/appcenter.txt").toPath()).get(0));
	}

	@Test
	public void noNewerVersionReportsNoneOnce() throws Exception {
		check(start.getPackageName() + "=1");
		System.out.println("app center has 1, app is 1: no dialog, broadcast " + results);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Exactly one broadcast, carrying 1.
		assertEquals(List.of(1), results);
	}
}
