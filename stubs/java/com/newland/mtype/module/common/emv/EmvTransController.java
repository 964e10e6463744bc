/* Stand-in for the com.newland device SDK (not obtainable): EmvTransController, only what the app calls. */
package com.newland.mtype.module.common.emv;

import java.math.BigDecimal;

public interface EmvTransController {
	void startEmv(int processingCode, int transType, BigDecimal amount, BigDecimal other, boolean flag);
	void secondIssuance(SecondIssuanceRequest req);
	void cancelEmv();
	void transferConfirm(boolean ok);
	void sendPinInputResult(byte[] pinBlock);
	void sendAmtInputResult(BigDecimal amount);
}
