/* Stand-in for the com.newland device SDK (not obtainable): KekUsingType, only what the app calls. */
package com.newland.mtype.module.common.pin;

public enum KekUsingType { ENCRYPT_TMK }
