/* Stand-in for the com.newland device SDK (not obtainable): SwipResult, only what the app calls. */
package com.newland.mtype.module.common.swiper;

public class SwipResult {
	public static class Account {
		private final String acctNo, acctHashId;
		public Account(String acctNo, String acctHashId) { this.acctNo = acctNo; this.acctHashId = acctHashId; }
		public String getAcctNo() { return acctNo; }
		public String getAcctHashId() { return acctHashId; }
	}
	private final SwipResultType type;
	private final Account account;
	private final byte[] track2, track3;
	private final String validDate;
	public SwipResult(SwipResultType type, Account account, byte[] track2, byte[] track3, String validDate) {
		this.type = type; this.account = account; this.track2 = track2; this.track3 = track3; this.validDate = validDate;
	}
	public SwipResultType getRsltType() { return type; }
	public Account getAccount() { return account; }
	public byte[] getSecondTrackData() { return track2; }
	public byte[] getThirdTrackData() { return track3; }
	public String getValidDate() { return validDate; }
}
