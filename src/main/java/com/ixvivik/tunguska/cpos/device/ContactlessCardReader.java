/*
 * Abstract contactless card reader: callers open it, wait for a card, then read card details or
 * exchange APDUs and Mifare blocks with it. The constructor stores the contactless reader type in
 * the inherited mType field.
 */
package com.ixvivik.tunguska.cpos.device;

import com.ixvivik.tunguska.cpos.device.protocol.ATR;

public abstract class ContactlessCardReader extends Device {
	/**
	 * Android permission name for this reader; the deprecated field below keeps the older name.
	 */
	public static final String PERMISSION_ACESS = "android.permission.CLOUDPOS_ACCESS_CONTACTLESSCARDREADER";
	@Deprecated
	public static final String PERMISSION_ACESS_OLD = "android.permission.CLOUDPOS_CONTACTLESS_CARD";

	/** what the reader saw of the card in the field */
	public static class CardInfo {
		/**
		 * Plain public fields that an implementation fills; a new CardInfo starts with zero bytes
		 * and a null uid.
		 */
		public byte SAK;
		public byte ATQA0;
		public byte ATQA1;
		public byte[] uid;

		public CardInfo() {
		}
	}

	public ContactlessCardReader() {
		this.mType = TYPE_CONTACTLESSCARDREADER;
	}

	public abstract int open();

	/** 0 when a card is found */
	public abstract int waitForCard(int cardMode, int searchAll, int waitMs);

	public abstract ATR getATR();

	public abstract CardInfo getCardInfo();

	public abstract int getCardType(int[] hasMoreCards, int[] cardType);

	public abstract int transmit(byte[] apdu, byte[] response);

	public abstract int sendCommand(int commandId, byte[] command);

	public abstract int verifyPinMifare(int sectorIndex, int keyType, byte[] key);

	public abstract int readMifare(int sectorIndex, int blockIndex, byte[] out);

	public abstract int writeMifare(int sectorIndex, int blockIndex, byte[] in);
}
