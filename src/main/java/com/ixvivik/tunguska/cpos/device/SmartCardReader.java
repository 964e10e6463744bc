package com.ixvivik.tunguska.cpos.device;

import com.ixvivik.tunguska.cpos.device.protocol.ATR;

public abstract class SmartCardReader extends Device {
	public static final String PERMISSION_ACESS = "android.permission.CLOUDPOS_ACCESS_SMARTCARDREADER";
	@Deprecated
	public static final String PERMISSION_ACESS_OLD = "android.permission.CLOUDPOS_SMARTCARD";

	public interface SCReaderListener {
		/** event 1: the card in the slot is powered on; 2: any other change */
		void notify(int slotIndex, int event);
	}

	public SmartCardReader() {
		this.mType = TYPE_SMARTCARDREADER;
	}

	/** gives the slot index, or a negative error */
	public abstract int open(int slotIndex, SCReaderListener listener);

	public abstract int close(int slotIndex);

	public abstract int waitForCard(int slotIndex, int waitMs);

	public abstract ATR getATR();

	/** gives the length of the response */
	public abstract int transmit(int slotIndex, byte[] apdu, byte[] response);

	public abstract int setSlotInfo(int slotIndex, SmartCardSlotInfo slotInfo);

	public abstract SmartCardSlotInfo getSlotInfo(int slotIndex);

	public abstract int isCardReady(int slotIndex);

	public abstract int queryMaxSlotNumber();

	public abstract int[] getOpenedSlotIndexes();
}
