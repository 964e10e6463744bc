/* Stand-in for the com.newland device SDK (not obtainable): K21Pininput, only what the app calls. */
package com.newland.mtype.module.common.pin;

public interface K21Pininput {
	byte[] loadRandomKeyboard(byte[] coordinate);
}
