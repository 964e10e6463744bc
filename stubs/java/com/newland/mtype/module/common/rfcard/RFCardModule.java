/* Stand-in for the com.newland device SDK (not obtainable): RFCardModule, only what the app calls. */
package com.newland.mtype.module.common.rfcard;

import java.util.concurrent.TimeUnit;

public interface RFCardModule {
	void authenticateByExtendKey(RFKeyMode mode, byte[] snr, int block, byte[] key);
	void authenticateByLoadedKey(RFKeyMode mode, byte[] snr, int block);
	byte[] call(byte[] req, long timeout, TimeUnit unit);
	void chooseCard(byte[] serial);
	void decrementOperation(int block, byte[] data);
	void incrementOperation(int block, byte[] data);
	void loadKey(RFKeyMode mode, int index);
	void storeKey(RFKeyMode mode, int index, byte[] key);
	void powerOff(int timeout);
	RFResult powerOn(RFCardType type, int timeout);
	RFResult powerOn(RFCardType type, int timeout, String msg);
	byte[] preventConflict();
	byte[] readDataBlock(int block);
	void writeDataBlock(int block, byte[] data);
	RFResult searchCard(RFCardType type, int timeout);
}
