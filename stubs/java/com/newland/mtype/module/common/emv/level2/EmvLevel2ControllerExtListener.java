/* Stand-in for the com.newland device SDK (not obtainable): EmvLevel2ControllerExtListener, only what the app calls. */
package com.newland.mtype.module.common.emv.level2;

import com.newland.mtype.module.common.emv.EmvControllerListener;

public interface EmvLevel2ControllerExtListener extends EmvControllerListener {
	boolean isTransferSequenceGenerateInterceptor();
	boolean isCardHolderCertConfirmInterceptor();
	boolean isLCDMsgInterceptor();
	boolean isEcSwitchInterceptor();
	boolean isAccountTypeSelectInterceptor();
	int accTypeSelect();
	boolean cardHolderCertConfirm(EmvCardholderCertType type, String certNo);
	int ecSwitch();
	int incTsc();
	int lcdMsg(String key, String defValue, boolean online, int duration);
}
