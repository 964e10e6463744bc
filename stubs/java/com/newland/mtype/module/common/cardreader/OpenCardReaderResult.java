/* Stand-in for the com.newland device SDK (not obtainable): OpenCardReaderResult, only what the app calls. */
package com.newland.mtype.module.common.cardreader;

public class OpenCardReaderResult {
	private final CommonCardType[] types;
	private final boolean msdOk;
	public OpenCardReaderResult(CommonCardType[] types, boolean msdOk) { this.types = types; this.msdOk = msdOk; }
	public CommonCardType[] getResponseCardTypes() { return types; }
	public boolean isMSDDataCorrectly() { return msdOk; }
}
