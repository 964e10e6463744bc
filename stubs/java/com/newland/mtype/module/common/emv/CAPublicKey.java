/* Stand-in for the com.newland device SDK (not obtainable): CAPublicKey, only what the app calls. */
package com.newland.mtype.module.common.emv;

public class CAPublicKey {
	public final int index, hashAlg, pkAlg;
	public final byte[] modulus, exponent, checksum;
	public final String expiry;
	public CAPublicKey(int index, int hashAlg, int pkAlg, byte[] modulus, byte[] exponent, byte[] checksum, String expiry) {
		this.index = index; this.hashAlg = hashAlg; this.pkAlg = pkAlg;
		this.modulus = modulus; this.exponent = exponent; this.checksum = checksum; this.expiry = expiry;
	}
}
