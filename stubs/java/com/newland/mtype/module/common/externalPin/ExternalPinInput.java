/* Stand-in for the com.newland device SDK (not obtainable): ExternalPinInput, only what the app calls. */
package com.newland.mtype.module.common.externalPin;

import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.EncryptType;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.StopBitType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import java.util.concurrent.TimeUnit;

public interface ExternalPinInput {
	byte[] calcMac(MacAlgorithm alg, WorkingKey wk, byte[] data, int mkIndex);
	void cancelPinInput();
	byte[] decrypt(WorkingKey wk, EncryptType type, byte[] data, byte[] cbcInit, int mkIndex);
	byte[] encrypt(WorkingKey wk, EncryptType type, byte[] data, byte[] cbcInit, int mkIndex);
	ExtTransResult extKeyboardUnvTransmission(int recvLen, int timeout, TimeUnit unit, byte[] data);
	byte[] loadMainKey(int mkIndex, byte[] key);
	byte[] loadWorkingKey(WorkingKeyType type, int mkIndex, int wkIndex, byte[] key);
	void pinPadPortInit(BaudrateType baud, DataBitType bits, OddEvenCheckType check, StopBitType stop);
	PinInputEvent startExternalPinInput(WorkingKey wk, KeyManageType kmt, AccountInputType ait, String acct, int maxLen, byte[] padding, boolean enter, long timeout, TimeUnit unit, int mkIndex);
	void startExternalPinInput(WorkingKey wk, KeyManageType kmt, AccountInputType ait, String acct, int maxLen, byte[] padding, boolean enter, long timeout, TimeUnit unit, int mkIndex, DeviceEventListener<PinInputEvent> l);
}
