/*
 * Stands in for the device's NFC controller with a card held to it (a Robolectric shadow of NfcAdapter).
 * The run names a card file (format in CardFile) with -Dnfc.card=FILE; NFC then reads as switched on, and when
 * a screen enables foreground dispatch the card is presented to it once, as Android delivers a tag: the
 * dispatch intent filled with ACTION_TECH_DISCOVERED (EXTRA_TAG, EXTRA_ID) for a chip card, or
 * ACTION_NDEF_DISCOVERED with EXTRA_NDEF_MESSAGES for an NDEF tag, handed to onNewIntent between onPause and
 * onResume. Tests may call present(activity, file) themselves. The chip's answers come from CardIsoDep;
 * every APDU and answer is appended to target/device/nfc.txt (directory from -Ddevice.dir).
 */
package host.nfc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;


import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNfcAdapter;

@Implements(NfcAdapter.class)
public class NfcCard extends ShadowNfcAdapter {
	static CardFile current;
	private static final Set<Activity> served = Collections.newSetFromMap(new WeakHashMap<>());

	/** The device has an NFC controller. */
	@Implementation
	protected static NfcAdapter getDefaultAdapter(Context context) {
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		return ShadowNfcAdapter.getDefaultAdapter(context);
	}

	@Override
	@Implementation
	protected boolean isEnabled() {
		return super.isEnabled() || System.getProperty("nfc.card") != null;
	}

	@Override
	@Implementation
	protected void enableForegroundDispatch(Activity activity, PendingIntent intent, IntentFilter[] filters,
			String[][] techLists) {
		super.enableForegroundDispatch(activity, intent, filters, techLists);
		String file = System.getProperty("nfc.card");
		if (file != null && !file.isEmpty() && served.add(activity)) {
			new Handler(Looper.getMainLooper()).post(() -> present(activity, file));
		}
	}

	/** Holds the card of the file to the antenna while the activity is in front. */
	public static void present(Activity activity, String file) {
		try {
			current = CardFile.load(file);
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
		served.add(activity);
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
		PendingIntent pi = adapter == null ? null : ((ShadowNfcAdapter) shadowOf(adapter)).getIntent();
		Intent intent = pi != null ? new Intent(shadowOf(pi).getSavedIntent()) : new Intent();
		Tag tag;
		if (current.isNdef()) {
			NdefMessage msg = new NdefMessage(NdefRecord.createMime(current.ndefType, current.ndefPayload));
			Bundle ndef = new Bundle();
			ndef.putParcelable("ndefmsg", msg);
			ndef.putInt("ndefmaxlength", 1024);
			ndef.putInt("ndefcardstate", 1);
			ndef.putInt("ndeftype", 2);
			tag = new Tag(current.uid, new int[] { TagTechnology.NDEF }, new Bundle[] { ndef }, 0, 0L, null);
			intent.setAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
			intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] { msg });
		} else {
			Bundle nfcA = new Bundle();
			nfcA.putShort("sak", (short) 0x20);
			nfcA.putByteArray("atqa", new byte[] { 0x04, 0x00 });
			tag = new Tag(current.uid, new int[] { TagTechnology.NFC_A, TagTechnology.ISO_DEP },
					new Bundle[] { nfcA, new Bundle() }, 0, 0L, null);
			intent.setAction(NfcAdapter.ACTION_TECH_DISCOVERED);
		}
		intent.putExtra(NfcAdapter.EXTRA_TAG, tag);
		intent.putExtra(NfcAdapter.EXTRA_ID, current.uid);
		record("tag " + file + " -> " + activity.getClass().getName());
		Instrumentation ins = new Instrumentation();
		ins.callActivityOnPause(activity);
		ins.callActivityOnNewIntent(activity, intent);
		ins.callActivityOnResume(activity);
	}

	static synchronized void record(String line) {
		File dir = new File(System.getProperty("device.dir", "target/device"));
		dir.mkdirs();
		try (FileWriter w = new FileWriter(new File(dir, "nfc.txt"), true)) {
			w.write(line + "\n");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
