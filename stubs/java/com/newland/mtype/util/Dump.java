/* Stand-in for the com.newland device SDK (not obtainable): Dump, only what the app calls. */
package com.newland.mtype.util;

public class Dump {
	public static String getHexDump(byte[] b) { return ISOUtils.hexString(b); }
}
