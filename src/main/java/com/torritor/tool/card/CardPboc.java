/*
 * Shared reader for PBOC stored-value cards over ISO 7816. It selects the payment environment by
 * name, reads the public info file, the purse balance and up to 10 log records, and writes them
 * into card. The city subclasses reuse these parse helpers after selecting one more application.
 * They differ only in how many serial bytes form the card id and whether that id is shown in
 * decimal.
 */
package com.torritor.tool.card;

import com.torritor.allpos.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * PBOC 电子钱包（交通卡）通用读法：选支付系统环境 1PAY.SYS.DDF01，读公共信息文件 0x15、余额和交易明细 0x18。
 * 0x15：字节 2-3 城市代码，9 版本，10-19 应用序列号（卡号取末尾若干字节），20-23 启用日期，24-27 有效期；
 * 交易明细每条 23 字节：5-8 金额（分），9 交易类型（1、2 为充值），10-15 终端号，16-19 日期，20-22 时间。
 */
public class CardPboc {
	protected static final byte[] DFN_PSE = "1PAY.SYS.DDF01".getBytes();
	protected static final int SFI_INFO = 0x15;
	protected static final int SFI_LOG = 0x18;

	public static boolean getCardData(TechIso7816.Tag tag, Card card) {
		if (!tag.selectByName(DFN_PSE).isOkey()) {
			return false;
		}
		TechIso7816.Response info = tag.readBinary(SFI_INFO);
		if (!info.isOkey()) {
			return false;
		}
		// The balance status is not tested here; parseBalance ignores any reply that is not 9000
		// with at least 4 data bytes.
		TechIso7816.Response cash = tag.getBalance(true);
		parseInfo(info, 8, false, card);
		parseBalance(cash, card);
		parseLog(card, readLog(tag, SFI_LOG));
		return true;
	}

	// 读出 sfi 中的全部记录，到第一条读不到为止
	protected static ArrayList<byte[]> readLog(TechIso7816.Tag tag, int sfi) {
		ArrayList<byte[]> list = new ArrayList<byte[]>();
		// Records are numbered from 1 and at most 10 are read. A record shorter than 23 bytes is
		// skipped without ending the loop.
		for (int i = 1; i <= 10; i++) {
			TechIso7816.Response r = tag.readRecord(sfi, i);
			if (!r.isOkey()) {
				break;
			}
			if (r.size() >= 23) {
				list.add(r.getBytes());
			}
		}
		return list;
	}

	// idLength：卡号取序列号末尾的字节数；dec：卡号按十进制显示（否则按 BCD/十六进制）
	protected static void parseInfo(TechIso7816.Response info, int idLength, boolean dec, Card card) {
		// At least 28 bytes are needed to cover the expiry date at 24-27. A failed or shorter
		// reply leaves card unchanged.
		if (!info.isOkey() || info.size() < 28) {
			return;
		}
		byte[] d = info.getBytes();
		card.setCityId(UtilForCardData.toHexString(d, 2, 2));
		card.setCardBin(card.getCityId(), true);
		// The id is the idLength bytes that end just before offset 20. For example, idLength 8
		// takes bytes 12-19 as 16 hex digits, while dec with idLength 4 gives bytes 16-19 as a
		// big-endian unsigned number.
		card.setCardId(dec ? String.valueOf(UtilForCardData.toLong(d, 20 - idLength, idLength))
				: UtilForCardData.toHexString(d, 20 - idLength, idLength));
		card.setVersion(String.format("%02X", d[9]));
		card.setDate(date(d, 20) + " - " + date(d, 24));
	}

	private static String date(byte[] d, int off) {
		// Four BCD bytes give eight digits in the form YYYYMMDD, which is returned as YYYY.MM.DD.
		String s = UtilForCardData.toHexString(d, off, 4);
		return s.substring(0, 4) + "." + s.substring(4, 6) + "." + s.substring(6, 8);
	}

	protected static void parseBalance(TechIso7816.Response cash, Card card) {
		if (cash.isOkey() && cash.size() >= 4) {
			card.setBalance((int) UtilForCardData.toLong(cash.getBytes(), 0, 4), R.string.lbl_card_cur_cny);
		}
	}

	// 合并各段交易明细，按时间从近到远
	protected static void parseLog(Card card, ArrayList<byte[]>... logs) {
		// Varargs allow several record files to be merged into one list; a null list is skipped.
		ArrayList<String[]> deals = new ArrayList<String[]>();
		for (ArrayList<byte[]> log : logs) {
			if (log == null) {
				continue;
			}
			for (byte[] d : log) {
				long amount = UtilForCardData.toLong(d, 5, 4);
				// Types 1 and 2 get a plus sign and every other type gets a minus sign.
				boolean load = d[9] == 0x01 || d[9] == 0x02;
				// Seven BCD bytes from offset 16 give 14 digits. Only the first 12 (date, hour,
				// minute) are used, so seconds are dropped.
				String t = UtilForCardData.toHexString(d, 16, 7);
				String time = t.substring(0, 4) + "-" + t.substring(4, 6) + "-" + t.substring(6, 8) + " "
						+ t.substring(8, 10) + ":" + t.substring(10, 12);
				deals.add(new String[] { time, (load ? "+" : "-") + Card.formatMoney(amount),
						UtilForCardData.toHexString(d, 10, 6) });
			}
		}
		Collections.sort(deals, new Comparator<String[]>() {
			public int compare(String[] a, String[] b) {
				// Reverse string order works because the fixed-width yyyy-MM-dd HH:mm form sorts
				// like the time itself, which puts the newest record first.
				return b[0].compareTo(a[0]);
			}
		});
		for (String[] deal : deals) {
			card.addDeal(deal[0], deal[1], deal[2]);
		}
	}
}
