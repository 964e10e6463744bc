/*
 * Reads a card application over ISO 7816: it selects DFN_PSE and then this class's DFN_SRV by
 * name, reads the info file, the balance and the transaction log, and writes them into the Card.
 * It returns false when either select fails.
 */
package com.torritor.tool.card;

import java.util.ArrayList;

public final class CardPbocShenzhenTong extends CardPboc {
	private static final byte[] DFN_SRV = { (byte) 0x50, (byte) 0x41, (byte) 0x59, (byte) 0x2E, (byte) 0x53,
			(byte) 0x5A, (byte) 0x54 };

	public static final boolean getCardData(TechIso7816.Tag tag, Card card) {
		boolean result = true;
		if (tag.selectByName(DFN_PSE).isOkey() && tag.selectByName(DFN_SRV).isOkey()) {
			TechIso7816.Response info = tag.readBinary(SFI_INFO);
			TechIso7816.Response cash = tag.getBalance(true);

			ArrayList<byte[]> log = readLog(tag, SFI_LOG);
			parseInfo(info, 4, false, card);
			parseBalance(cash, card);
			parseLog(card, log);
		} else {
			result = false;
		}
		return result;
	}
}
