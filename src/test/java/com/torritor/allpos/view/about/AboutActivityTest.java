/*
 * Checks the about, help and contact screens under Robolectric, with the payment host answering
 * update queries. waitFor polls a condition for up to 10 s while idling the main looper, alert
 * returns the latest alert dialog unless it is a progress dialog, and message reads a dialog's
 * text. The update tests cover a newer version being downloaded and handed to the installer, and
 * the case where nothing newer exists.
 */
package com.torritor.allpos.view.about;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torritor.allpos.R;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import host.PaymentHost;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
	@BeforeClass
	public static void host() {
		PaymentHost.start();
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Runs 200 rounds of 50 ms, idling the main looper each time so posted callbacks run; the
		// final assert fails the test if the condition never held.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static AlertDialog alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// A download shows a ProgressDialog, which must not count as the answer dialog being
		// waited for.
		return d instanceof ProgressDialog ? null : d;
	}

	static String message(AlertDialog d) {
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void showsVersionAndQrThenDownloadsTheNewerVersion() throws Exception {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// The software label ends with a line break followed by the version 1.0.
		assertTrue(((TextView) about.findViewById(R.id.txtViewSoft)).getText().toString().endsWith("\n1.0"));
		assertTrue(((ImageView) about.findViewById(R.id.imgViewQR)).getDrawable() instanceof BitmapDrawable);
		// the check-only query marks the newer version on the update row
		waitFor(() -> about.findViewById(R.id.imgPaopao).getVisibility() == View.VISIBLE);

		about.findViewById(R.id.btnUpdate).performClick();
		waitFor(() -> alert() != null);
		AlertDialog ask = alert();
		assertEquals(about.getString(R.string.str_update_info), message(ask));
		// Accepting starts the download; the install intent appears only after it finishes, so it
		// is polled, and the file it points to must match stubs/data/update/AllPos.apk byte for
		// byte.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(about).peekNextStartedActivity() != null);
		Intent install = shadowOf(about).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/update/AllPos.apk").toPath()),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void saysThereIsNoNewerVersion() throws Exception {
		// Setting the installed versionCode to 2 before the screen opens leaves the host's version
		// not newer, so the no-update message shows.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 2;
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.btnUpdate).performClick();
		waitFor(() -> alert() != null);
		assertEquals(about.getString(R.string.str_update_no), message(alert()));
	}

	@Test
	public void helpOpensItsSections() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.btnHelp).performClick();
		Intent intent = shadowOf(about).getNextStartedActivity();
		// The help screen is built from the intent that the help button started.
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().visible().get();
		ExpandableListView list = (ExpandableListView) help.findViewById(R.id.listHelp);
		String[] titles = help.getResources().getStringArray(R.array.str_help_title);
		// There is one group per help title, and the first child of group 1 must show content
		// entry 1.
		assertEquals(titles.length, list.getExpandableListAdapter().getGroupCount());
		list.expandGroup(1);
		View child = list.getExpandableListAdapter().getChildView(1, 0, true, null, list);
		assertEquals(help.getResources().getStringArray(R.array.str_help_content)[1],
				((TextView) child.findViewById(R.id.helpcenter_child_content)).getText().toString());
	}

	@Test
	public void contactHandsDialAndMailToTheSystem() {
		ContactActivity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
		contact.findViewById(R.id.btnPhone).performClick();
		Intent dial = shadowOf(contact).getNextStartedActivity();
		// Both buttons hand off to the system through intents: ACTION_DIAL with a tel: URI of the
		// phone string, and ACTION_SENDTO with a mailto: URI of the email string.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:" + contact.getString(R.string.str_custom_phone)), dial.getData());
		contact.findViewById(R.id.btnEmail).performClick();
		Intent mail = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals(Uri.parse("mailto:" + contact.getString(R.string.str_custom_email)), mail.getData());
	}
}
