/*
 * Splits a smart-card answer-to-reset byte string into TS, T0, up to four groups of TA/TB/TC/TD
 * interface bytes, the historical bytes and TCK. Parsing runs once, either from the byte-array
 * constructor or lazily from getCardType, and only for a TS of 0x3B or 0x3F. parse7816 walks the
 * buffer with one running index, using the high nibble of T0 and of each TDi to decide which bytes
 * follow, and derives a card-type bitmask from TA3.
 */
package com.ixvivik.tunguska.cpos.device.protocol;

public class ATR {

	public static int ATR_BUFFER_LENGTH = 64;

	// / 2. Historical Bytes
	public byte[] THistory;

	/* buffer array to hold ATR data */
	public byte[] buffer;
	/* length of ATR data */
	public int nLength;

	// / 1. Initial Character
	public byte TS;

	// / 2. Format Character
	public byte T0;

	// / 3. Inteface Characters
	public byte TA1, TB1, TC1, TD1, TA2, TB2, TC2, TD2, TA3, TB3, TC3, TD3, TA4, TB4, TC4, TD4;

	// / 4. Check Characters
	public byte TCK;

	public static final int CARD_TYPE_UNKNOWN = 0;
	public static final int CARD_TYPE_A = 1;
	public static final int CARD_TYPE_B = 16;
	public static final int CARD_TYPE_C = 256;

	/**
	 * Bitmask of CARD_TYPE_* values taken from TA3; it stays 0 when TA3 is absent.
	 */
	private int mCardType = CARD_TYPE_UNKNOWN;
	private boolean mbATRParsed;
	private boolean mbHasTCK = true;

	/**
	 * The ATR starts empty and unparsed; fill buffer and nLength before calling parseATR.
	 */
	public ATR() {
		buffer = new byte[ATR_BUFFER_LENGTH];
		nLength = 0;
	}

	public ATR(byte[] receivedATR) {
		nLength = receivedATR.length;
		// Keeps the caller's array itself, not a copy.
		buffer = receivedATR;
		parseATR();
	}

	public void parseATR() {
		if (mbATRParsed)
			return;

		// Any other TS value leaves mbATRParsed false, so getCardType retries parsing on each call
		// and returns CARD_TYPE_UNKNOWN.
		TS = buffer[0];

		switch (TS) {
		case 0x3b:
		case 0x3f:
			parse7816();
			mbATRParsed = true;
			break;

		case 0x07:
			break;

		case 0x0d:
			break;
		}
	}

	private void parseHistoricalBytes() {
	}

	private void parse7816() {
		int nCurrentParsedLength = 1;
		T0 = buffer[nCurrentParsedLength++];
		// The low nibble of T0 counts the historical bytes; for T0 = 0x96 it is 6.
		int nHistoricalCharacter = T0 & 0x0f;
		if (nHistoricalCharacter != 0) {
			THistory = new byte[nHistoricalCharacter];
		}

		// Holds the TA, TB, TC and TD flags for the current group; checkABCDExist sets them and
		// each is cleared as its byte is read.
		boolean[] hasTABCD = new boolean[4];

		// first byte
		checkABCDExist(hasTABCD, T0);
		if (hasTABCD[0]) {
			TA1 = buffer[nCurrentParsedLength++];
			hasTABCD[0] = false;
		}
		if (hasTABCD[1]) {
			TB1 = buffer[nCurrentParsedLength++];
			hasTABCD[1] = false;
		}
		if (hasTABCD[2]) {
			TC1 = buffer[nCurrentParsedLength++];
			hasTABCD[2] = false;
		}
		if (hasTABCD[3]) {
			TD1 = buffer[nCurrentParsedLength++];
			hasTABCD[3] = false;

			// Without TD1 every flag is already false, so no later group is read.
			checkABCDExist(hasTABCD, TD1);
		} else {
			mbHasTCK = false;
		}

		// second byte
		if (hasTABCD[0]) {
			TA2 = buffer[nCurrentParsedLength++];
			hasTABCD[0] = false;
		}
		if (hasTABCD[1]) {
			TB2 = buffer[nCurrentParsedLength++];
			hasTABCD[1] = false;
		}
		if (hasTABCD[2]) {
			TC2 = buffer[nCurrentParsedLength++];
			hasTABCD[2] = false;
		}
		if (hasTABCD[3]) {
			TD2 = buffer[nCurrentParsedLength++];
			hasTABCD[3] = false;

			checkABCDExist(hasTABCD, TD2);
		}

		// third byte
		if (hasTABCD[0]) {
			TA3 = buffer[nCurrentParsedLength++];
			parseCardType();
			hasTABCD[0] = false;
		}
		if (hasTABCD[1]) {
			TB3 = buffer[nCurrentParsedLength++];
			hasTABCD[1] = false;
		}
		if (hasTABCD[2]) {
			TC3 = buffer[nCurrentParsedLength++];
			hasTABCD[2] = false;
		}
		if (hasTABCD[3]) {
			TD3 = buffer[nCurrentParsedLength++];
			hasTABCD[3] = false;

			checkABCDExist(hasTABCD, TD3);
		}

		// forth byte
		if (hasTABCD[0]) {
			TA4 = buffer[nCurrentParsedLength++];
			hasTABCD[0] = false;
		}
		if (hasTABCD[1]) {
			TB4 = buffer[nCurrentParsedLength++];
			hasTABCD[1] = false;
		}
		if (hasTABCD[2]) {
			TC4 = buffer[nCurrentParsedLength++];
			hasTABCD[2] = false;
		}
		if (hasTABCD[3]) {
			TD4 = buffer[nCurrentParsedLength++];
			hasTABCD[3] = false;
		}

		// TCK is taken as the last byte only when TD1 exists; otherwise that byte counts toward
		// the historical bytes.
		int nLastIndex = nLength - 1;
		if (mbHasTCK) {
			TCK = buffer[nLength - 1];
			nLastIndex = nLength - 2;
		}

		if (THistory != null && THistory.length != 0) {
			// Copies at most THistory.length bytes that follow the interface bytes; if fewer
			// remain, the rest stay 0.
			for (int i = nCurrentParsedLength; i <= nLastIndex; i++) {
				if (i - nCurrentParsedLength < THistory.length) {
					THistory[i - nCurrentParsedLength] = buffer[i];
				}
			}
			parseHistoricalBytes();
		}
	}

	/**
	 * Maps bit 0x10 to TA, 0x20 to TB, 0x40 to TC and 0x80 to TD; 0x96 gives TA and TD.
	 */
	private void checkABCDExist(boolean[] hasTABCD, byte TD) {
		int i = 0;
		for (i = 0; i < hasTABCD.length; i++) {
			hasTABCD[i] = false;
		}

		if ((TD & 0x80) == 0x80) {
			hasTABCD[3] = true;
		}
		if ((TD & 0x40) == 0x40) {
			hasTABCD[2] = true;
		}
		if ((TD & 0x20) == 0x20) {
			hasTABCD[1] = true;
		}
		if ((TD & 0x10) == 0x10) {
			hasTABCD[0] = true;
		}
	}

	/**
	 * Bit 0x01 adds A (1), 0x02 adds B (16) and 0x04 adds C (256); TA3 = 0x05 yields 257.
	 */
	private void parseCardType() {
		if ((TA3 & 0x01) == 0x01) {
			mCardType |= CARD_TYPE_A;
		}

		if ((TA3 & 0x02) == 0x02) {
			mCardType |= CARD_TYPE_B;
		}

		if ((TA3 & 0x04) == 0x04) {
			mCardType |= CARD_TYPE_C;
		}
	}

	public void destroy() {
		buffer = null;
	}

	public int getCardType() {
		if (!mbATRParsed) {
			parseATR();
		}

		return mCardType;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("0x");
		for (int i = 0; i < nLength; i++) {
			sb.append(String.format("%02X ", buffer[i]));
		}

		if (!mbATRParsed) {
			return sb.toString();
		} else {
			sb.append("\n");
			sb.append("parsed ATR:");
			sb.append("TS=" + String.format("0x%02X ", TS));
			sb.append(" T0=" + String.format("0x%02X ", T0));
			sb.append(" cardType=" + mCardType);
			if (THistory != null) {
				sb.append(" History:");
				sb.append("0x");
				for (int i = 0; i < THistory.length; i++) {
					sb.append(String.format("%02X ", THistory[i]));
				}
			}

			if (mbHasTCK) {
				sb.append(" TCK=" + String.format("0x%02X ", TCK));
			}

			return sb.toString();
		}
	}

}
