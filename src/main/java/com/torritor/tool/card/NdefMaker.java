/*
 * Builds NDEF records and messages, pulls records out of NFC intents and writes messages to tags.
 * Writing goes through getNdefTag, which formats an unformatted tag and reports that with an
 * exception whose message is "Format". writeToNdefTag turns that exception into a format-success
 * toast instead of writing.
 */
package com.torritor.tool.card;

import android.content.Context;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Parcelable;
import android.widget.Toast;

import com.torritor.allpos.R;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public final class NdefMaker {

	public static NdefRecord createUrlNdefRecord(String url) {
		return NdefRecord.createUri(url);
	}

	/**
	 * The record gets an empty id, and the MIME type is stored as UTF-8 bytes.
	 */
	public static NdefRecord createMimeNdefRecord(String mime, byte[] data) {
		return new NdefRecord(NdefRecord.TNF_MIME_MEDIA, mime.getBytes(Charset.forName("UTF-8")),
				new byte[0], data);
	}

	/**
	 * Returns null when records is null or empty; otherwise it wraps a copied array of the same
	 * records.
	 */
	public static NdefMessage createNdefMessage(byte[] data, NdefRecord[] records) {
		NdefMessage msg = null;
		if (records != null && records.length > 0) {
			NdefRecord[] copy = new NdefRecord[records.length];
			for (int i = 0; i < records.length; i++) {
				copy[i] = records[i];
			}
			msg = new NdefMessage(copy);
		}
		return msg;
	}

	/**
	 * Returns the records of the first NDEF message only, because the loop returns on its first
	 * pass. It returns null for a non-NFC action, a missing message extra or an empty message
	 * array.
	 */
	public static NdefRecord[] getNdefRecordsArray(Intent intent) {
		// 获得Intent的动作
		String action = intent.getAction();
		// 判断Intent是不是NFC触发
		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action) || NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
				|| NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
			// 获得intent中的数据
			Parcelable[] rawmsg = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
			// 判断是否有不为空的数据
			if (rawmsg != null) {
				// 有数据的话，创建一个同样大小的ndef消息
				NdefMessage msgs[] = new NdefMessage[rawmsg.length];
				for (int i = 0; i < rawmsg.length; i++) {
					// 读取数据到消息列表里
					msgs[i] = (NdefMessage) rawmsg[i];

					NdefRecord[] records = new NdefRecord[msgs[i].getRecords().length];
					for (int j = 0; j < msgs[i].getRecords().length; j++) {
						records[j] = msgs[i].getRecords()[j];
					}
					return records;
				}
			} else {
				// 没有数据就创建一个空的消息
				byte[] empty = {};
				NdefRecord record = new NdefRecord(NdefRecord.TNF_UNKNOWN, empty, empty, empty);
				NdefMessage msg = new NdefMessage(new NdefRecord[] { record });
				NdefMessage[] msgs = new NdefMessage[] { msg };
			}
		}
		return null;
	}

	public static String readFromTag(Intent in) {
		// Throws NullPointerException when the intent carries no tag; the tech list is only
		// printed to standard output.
		Tag tag = in.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		String[] techList = tag.getTechList();
		for (String tech : techList) {
			System.out.println(tech);
		}
		String readResult = "";
		Parcelable[] rawArray = in.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
		if (rawArray == null) {
			return readResult;
		}
		for (int i = 0; i < rawArray.length; i++) {
			NdefMessage mNdefMsg = (NdefMessage) rawArray[i];
			for (NdefRecord mNdefRecord : mNdefMsg.getRecords()) {
				if (mNdefRecord != null) {
					try {
						// Each record payload is decoded as UTF-8 without handling any record
						// header, and the results are joined with newlines; no messages gives an
						// empty string.
						readResult += (new String(mNdefRecord.getPayload(), "UTF-8") + "\n");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return readResult;
	}

	/**
	 * Has three outcomes: the tag's Ndef when it has one, null when the tag is neither NDEF nor
	 * formatable, and an Exception with message "Format" after formatting the tag with one empty
	 * text/x-vcard record.
	 */
	public static Ndef getNdefTag(Tag tag) throws Exception {
		Ndef ndef = Ndef.get(tag);
		// 判断是否存在NDEF
		if (ndef == null) {
			// 如果没有NDEF，则尝试格式化标签为NDEF格式
			NdefFormatable format = NdefFormatable.get(tag);
			if (format != null) {// 尝试格式化，数据为空
				format.connect();
				try {
					if (format.isConnected()) {
						NdefRecord rec = NdefMaker.createMimeNdefRecord("text/x-vcard", null);
						format.format(new NdefMessage(rec));
					}
				} finally {
					format.close();
				}
				// Thrown after formatting so the caller stops; the finally block has already
				// closed the tag.
				throw new Exception("Format");
			}
		}
		return ndef;
	}

	public static void writeToNdefTag(Tag tag, NdefMessage msgLong, NdefMessage msgNormal, NdefMessage msgShort,
			Context context) {
		String strResult = context.getString(R.string.nfc_write_success);
		try {
			Ndef ndef = getNdefTag(tag);
			if (ndef != null) {
				// 存在NDEF或者已经被格式化好
				ndef.connect(); // 连接标签
				if (!ndef.isWritable()) {
					ndef.close();
					strResult = context.getString(R.string.nfc_tag_read_only);
				} else {
					try {
						int maxSize = ndef.getMaxSize();
						int msgSize = msgLong.toByteArray().length;
						// Picks the first message, in long, normal, short order, whose size is
						// strictly smaller than the capacity. For example, capacity 100 with sizes
						// 120, 80 and 40 writes the normal message and reports 100 and 80.
						if (maxSize > msgSize) {
							ndef.writeNdefMessage(msgLong);
						} else if (maxSize > msgNormal.toByteArray().length) {
							msgSize = msgNormal.toByteArray().length;
							ndef.writeNdefMessage(msgNormal);
						} else if (maxSize > msgShort.toByteArray().length) {
							msgSize = msgShort.toByteArray().length;
							ndef.writeNdefMessage(msgShort);
						} else {
							msgSize = msgShort.toByteArray().length;
							strResult = context.getString(R.string.nfc_size_format);
						}
						// Each result string here takes the capacity and the chosen size as format
						// arguments, including the too-large message.
						strResult = String.format(strResult, maxSize, msgSize);
					} finally {
						ndef.close();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if ("Format".equals(e.getMessage())) {
				strResult = context.getString(R.string.nfc_format_success);
			} else {
				strResult = context.getString(R.string.nfc_write_fail) + e.toString();
			}
		}
		// A toast is shown on every path, including failures.
		Toast.makeText(context, strResult, Toast.LENGTH_SHORT).show();
	}
}
