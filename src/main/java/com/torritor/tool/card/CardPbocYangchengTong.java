/*
 * Reads a card whose transaction records sit in two sub-applications. After selecting DFN_PSE and
 * the main service it reads info and balance, then selects each sub-application in turn to read
 * its log, and parses all of it into the Card.
 */
package com.torritor.tool.card;

import java.util.ArrayList;

public final class CardPbocYangchengTong extends CardPboc {
	private static final byte[] DFN_SRV = { (byte) 0x50, (byte) 0x41, (byte) 0x59, (byte) 0x2E, (byte) 0x41,
			(byte) 0x50, (byte) 0x50, (byte) 0x59 };
	private static final byte[] DFN_SRV_S1 = { (byte) 0x50, (byte) 0x41, (byte) 0x59, (byte) 0x2E, (byte) 0x50,
			(byte) 0x41, (byte) 0x53, (byte) 0x44 };
	private static final byte[] DFN_SRV_S2 = { (byte) 0x50, (byte) 0x41, (byte) 0x59, (byte) 0x2E, (byte) 0x54,
			(byte) 0x49, (byte) 0x43, (byte) 0x4C };

	public static final boolean getCardData(TechIso7816.Tag tag, Card card) {
		boolean result = true;
		if (tag.selectByName(DFN_PSE).isOkey() && tag.selectByName(DFN_SRV).isOkey()) {
			TechIso7816.Response info = tag.readBinary(SFI_INFO);
			TechIso7816.Response cash = tag.getBalance(true);

			ArrayList<byte[]> log1 = null;
			ArrayList<byte[]> log2 = null;

			// Info and balance are read first because each later select switches the current
			// application; a failed select leaves that log null when it reaches parseLog.
			if (tag.selectByName(DFN_SRV_S1).isOkey()) {
				log1 = readLog(tag, SFI_LOG);
			}
			if (tag.selectByName(DFN_SRV_S2).isOkey()) {
				log2 = readLog(tag, SFI_LOG);
			}

			parseInfo(info, card);
			parseBalance(cash, card);
			parseLog(card, log1, log2);
		} else {
			result = false;
		}
		return result;
	}

	private static void parseInfo(TechIso7816.Response info, Card card) {
		// Needs an OK status and at least 50 bytes. For example, date bytes 0x12 0x34 0x05 0x06
		// render as 1234.05.06, and d[44]=0x01 with d[45]=0x02 renders as version 01.02.
		if (info.isOkey() && info.size() >= 50) {
			byte[] d = info.getBytes();
			card.setCityId(UtilForCardData.toHexString(d, 8, 2));
			card.setCardBin(UtilForCardData.toHexString(d, 8, 3), true);
			card.setCardId(UtilForCardData.toHexString(d, 11, 5));
			card.setVersion(String.format("%02X.%02X", d[44], d[45]));
			card.setDate(String.format("%02X%02X.%02X.%02X - %02X%02X.%02X.%02X", d[23], d[24], d[25], d[26], d[27],
					d[28], d[29], d[30]));
		}

	}
}
