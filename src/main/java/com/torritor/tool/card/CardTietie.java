/*
 * Authenticates sector 15 of a MIFARE Classic card with the fixed key mByteKeyA, reads a card id
 * from it and derives the city id and card BIN from that id.
 */
package com.torritor.tool.card;

import android.nfc.tech.MifareClassic;

import java.io.IOException;

public class CardTietie {
	static final byte[] mByteKeyA = { (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00 };

	public static final boolean getCardData(MifareClassic mfc, Card cd) {
		boolean flag = false;
		try {
			mfc.connect();
			if (mfc.isConnected()) {
				mfc.setTimeout(5 * 1000);

				if (mfc.authenticateSectorWithKeyA(15, mByteKeyA)) {
					// Block 60 is the first block of sector 15. Six bytes from offset 7 give a
					// 12-character hex id, and its first three characters become the city id.
					byte[] r = mfc.readBlock(60);
					cd.setCardId(UtilForCardData.toHexString(r, 7, 6));
					cd.setCityId(cd.getCardId().substring(0, 3));
					cd.setCardBin(cd.getCityId(), true);
					flag = true;
				}
				mfc.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			try {
				mfc.close();
			} catch (IOException ce) {
				ce.printStackTrace();
			}
		}

		return flag;
	}
}
