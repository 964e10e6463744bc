/* Stand-in for the com.newland device SDK (not obtainable): PinInputResult, only what the app calls. */
package com.newland.mtype.module.common.pin;

public class PinInputResult {
	private final byte[] pin, ksn;
	public PinInputResult(byte[] pin, byte[] ksn) { this.pin = pin; this.ksn = ksn; }
	public byte[] getEncrypPin() { return pin; }
	public byte[] getKSN() { return ksn; }
}
