/* Stand-in for the com.newland device SDK (not obtainable): EmvTransInfo, only what the app calls. */
package com.newland.mtype.module.common.emv;

import com.newland.mtype.tlv.TLVPackage;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EmvTransInfo {
	/** The card's and the terminal's EMV data, by tag. */
	public final Map<Integer, byte[]> tags = new LinkedHashMap<Integer, byte[]>();
	public String cardNo, cardSequenceNumber, cardExpirationDate;
	public int executeRslt;
	public String getCardNo() { return cardNo; }
	public String getCardSequenceNumber() { return cardSequenceNumber; }
	public String getCardExpirationDate() { return cardExpirationDate; }
	public int getExecuteRslt() { return executeRslt; }
	public TLVPackage setExternalInfoPackage(List tagList) {
		TLVPackage p = new TLVPackage();
		for (Object t : tagList)
			if (tags.containsKey(t)) p.append((Integer) t, tags.get(t));
		return p;
	}
	public byte[] getTerminalVerificationResults() { return tags.get(0x95); }
	public byte[] getAppCryptogram() { return tags.get(0x9F26); }
	public byte[] getCvmRslt() { return tags.get(0x9F34); }
	public byte[] getTrack_2_eqv_data() { return tags.get(0x57); }
}
