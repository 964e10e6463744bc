/* Stand-in for the com.newland device SDK (not obtainable): WorkingKeyType, only what the app calls. */
package com.newland.mtype.module.common.pin;

public enum WorkingKeyType { PININPUT, MAC }
