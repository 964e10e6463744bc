/*
 * Reads a UnionPay card. It selects the contactless payment environment, tries three application
 * ids in order and stops at the first one that is selected, then takes the PAN from that
 * application's records. It sets a BIN from the PAN's first six digits and asks GET DATA for the
 * cash balance, which may be absent. False comes back when the environment, every AID, or the PAN
 * search fails.
 */
package com.torritor.tool.card;

import com.torritor.allpos.R;

/**
 * 银联闪付（PBOC 借记/贷记）：选 2PAY.SYS.DDF01 和银联应用，从记录中取卡号（标签 5A），
 * 电子现金余额由 GET DATA 9F79 取得。
 */
public final class CardPbocQuickPass extends CardPboc {
	private static final byte[] DFN_PPSE = "2PAY.SYS.DDF01".getBytes();
	private static final byte[][] AIDS = { { (byte) 0xA0, 0x00, 0x00, 0x03, 0x33, 0x01, 0x01, 0x01 },
			{ (byte) 0xA0, 0x00, 0x00, 0x03, 0x33, 0x01, 0x01, 0x02 },
			{ (byte) 0xA0, 0x00, 0x00, 0x03, 0x33, 0x01, 0x01, 0x03 } };

	public static final boolean getCardData(TechIso7816.Tag tag, Card card) {
		if (!tag.selectByName(DFN_PPSE).isOkey()) {
			return false;
		}
		for (byte[] aid : AIDS) {
			if (tag.selectByName(aid).isOkey()) {
				String pan = findPan(tag);
				if (pan == null) {
					return false;
				}
				card.setCardId(pan);
				card.setCardBin(pan.substring(0, 6), false);
				TechIso7816.Response ec = tag.transceive(new byte[] { (byte) 0x80, (byte) 0xCA, (byte) 0x9F, 0x79, 0x00 });
				if (ec.isOkey() && ec.size() >= 9) {
					// Data bytes 0-2 hold the tag 9F79 and its length. Bytes 3-8 are read as
					// twelve BCD digits and parsed as a decimal number.
					card.setBalance(Long.parseLong(UtilForCardData.toHexString(ec.getBytes(), 3, 6)),
							R.string.lbl_card_cur_cny);
				}
				return true;
			}
		}
		return false;
	}

	// 在 SFI 1、2 的前几条记录里找标签 5A（卡号，BCD，末尾 F 为填充）
	private static String findPan(TechIso7816.Tag tag) {
		for (int sfi = 1; sfi <= 2; sfi++) {
			for (int i = 1; i <= 4; i++) {
				TechIso7816.Response r = tag.readRecord(sfi, i);
				if (!r.isOkey()) {
					break;
				}
				byte[] d = r.getBytes();
				for (int k = 0; k + 1 < d.length; k++) {
					int len = d[k + 1] & 0xFF;
					// A length of 0, one above 10, or one running past the record end is not taken
					// as a PAN, and the scan moves on by one byte.
					if (d[k] == 0x5A && len > 0 && len <= 10 && k + 2 + len <= d.length) {
						// With the F padding removed, a 19-digit PAN in 10 bytes comes out as 19
						// digits. Fewer than 13 digits is not accepted.
						String pan = UtilForCardData.toHexString(d, k + 2, len).replace("F", "");
						if (pan.length() >= 13) {
							return pan;
						}
					}
				}
			}
		}
		return null;
	}
}
