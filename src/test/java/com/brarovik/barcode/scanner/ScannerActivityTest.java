/*
 * Drives ScannerActivity as a caller would and checks what it hands back. A system property points
 * the camera feed at an image, and start() launches the activity with a decode format and a
 * TransferArg extra. The test then expects the activity to be finishing with RESULT_OK. Its result
 * intent must carry the decoded text, the format and the TransferArg.
 */
package com.brarovik.barcode.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import host.CameraFeed;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** ScannerActivity started as a caller would, with the camera seeing what the run names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScannerActivityTest {
	/**
	 * The two result strings are read under this prefix plus "SCAN_RESULT" and
	 * "SCAN_RESULT_FORMAT".
	 */
	static final String KEY = "com.brarovik.barcode.decode.DecodeResult.";

	/**
	 * System properties are JVM-wide, so the image chosen here would otherwise carry over into
	 * later tests.
	 */
	@After
	public void clear() {
		System.clearProperty("camera.image");
	}

	@Test
	public void scansBarcodeAndHandsItBack() {
		System.setProperty("camera.image", "stubs/data/libs/barcode.png");
		ScannerActivity a = start("CODE_128");
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent r = shadowOf(a).getResultIntent();
		assertEquals("6901234567892", r.getStringExtra(KEY + "SCAN_RESULT"));
		assertEquals("CODE_128", r.getStringExtra(KEY + "SCAN_RESULT_FORMAT"));
		assertNotNull(r.getSerializableExtra(ScannerActivity.DEFAULT_ARG));
	}

	/**
	 * setup() runs the activity through its lifecycle, and surfacesCreated then starts the camera
	 * feed. Idling the main looper runs the work posted to it before the caller asserts.
	 */
	static ScannerActivity start(String format) {
		Intent i = new Intent("scan").putExtra("decodeformat", format).putExtra(ScannerActivity.DEFAULT_ARG, new TransferArg());
		ScannerActivity a = Robolectric.buildActivity(ScannerActivity.class, i).setup().get();
		CameraFeed.surfacesCreated(a.getWindow().getDecorView());
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}
}
