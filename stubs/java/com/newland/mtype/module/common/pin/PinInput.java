/* Stand-in for the com.newland device SDK (not obtainable): PinInput, only what the app calls. */
package com.newland.mtype.module.common.pin;

import java.util.concurrent.TimeUnit;

/** The PIN pad module: keys loaded into slots, PINs typed on the pad and encrypted with them. */
public interface PinInput {
	byte[] loadMainKey(KekUsingType kek, int mkIndex, byte[] key, byte[] checkValue, int kekIndex);
	byte[] loadWorkingKey(WorkingKeyType type, int mkIndex, int wkIndex, byte[] key, byte[] checkValue);
	PinInputEvent startStandardPinInput(WorkingKey wk, KeyManageType kmt, AccountInputType ait, String acct, int maxLen, byte[] padding, boolean enter, String prompt, long timeout, TimeUnit unit);
	PinInputResult encryptPIN(WorkingKey wk, KeyManageType kmt, AccountInputType ait, String acct, byte[] pin);
}
