/* Stand-in for the com.newland device SDK (not obtainable): SecondIssuanceRequest, only what the app calls. */
package com.newland.mtype.module.common.emv;

public class SecondIssuanceRequest {
	private String code;
	public void setAuthorisationResponseCode(String code) { this.code = code; }
	public String getAuthorisationResponseCode() { return code; }
}
