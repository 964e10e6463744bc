/*
 * Wraps the default NFC adapter so that callers need not test for it. setForegroundDispatcher
 * builds a PendingIntent that relaunches the given activity on top of itself. enable and disable
 * then register or drop that intent for the listed actions and techs, but only for that same
 * activity and only while NFC is enabled. With no adapter, the queries return false and enabling,
 * disabling and pushing do nothing.
 */
package com.torritor.tool.card;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcF;

/**
 * NFC 适配器的封装：前台分发和 NDEF 推送。设备没有 NFC 时各方法什么也不做。
 */
public final class NfcConfigure {
	private NfcAdapter mNfcAdapter;
	private PendingIntent mPendingIntent;
	private Activity mDispatcher;

	private static final IntentFilter[] FILTERS = {
			new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED),
			new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED),
			new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED) };
	/**
	 * Each inner array is one alternative, so a tag matches when it offers any one of these four
	 * techs.
	 */
	private static final String[][] TECH_LISTS = { { IsoDep.class.getName() }, { NfcF.class.getName() },
			{ MifareClassic.class.getName() }, { Ndef.class.getName() } };

	public NfcConfigure(Context context) {
		mNfcAdapter = NfcAdapter.getDefaultAdapter(context);
	}

	public boolean hasNfc() {
		return mNfcAdapter != null;
	}

	public boolean isEnabled() {
		return mNfcAdapter != null && mNfcAdapter.isEnabled();
	}

	// 读卡界面把标签的 Intent 交给自己（singleTop 时走 onNewIntent）
	public void setForegroundDispatcher(Activity activity) {
		// SINGLE_TOP lets a running instance receive the tag in onNewIntent instead of being
		// stacked again.
		Intent intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// FLAG_MUTABLE lets the system add the tag extras to the intent it delivers.
		mPendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_MUTABLE);
		mDispatcher = activity;
	}

	public void enableForegroundDispatch(Activity activity) {
		// The identity check ties dispatch to the activity set last. Calling this with any other
		// activity does nothing.
		if (isEnabled() && mPendingIntent != null && mDispatcher == activity) {
			mNfcAdapter.enableForegroundDispatch(activity, mPendingIntent, FILTERS, TECH_LISTS);
		}
	}

	public void disableForegroundDispatch(Activity activity) {
		if (isEnabled() && mPendingIntent != null && mDispatcher == activity) {
			mNfcAdapter.disableForegroundDispatch(activity);
		}
	}

	public void setNdefPushMessage(NdefMessage message, Activity activity) {
		if (mNfcAdapter == null) {
			return;
		}
		try {
			// Any RuntimeException from the platform is caught and logged, so a missing push
			// feature does not end the caller.
			mNfcAdapter.setNdefPushMessage(message, activity);
		} catch (RuntimeException e) {
			// Android 14 起系统已去掉 NDEF 推送
			e.printStackTrace();
		}
	}
}
