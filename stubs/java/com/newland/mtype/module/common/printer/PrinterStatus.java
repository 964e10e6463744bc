/* Stand-in for the com.newland device SDK (not obtainable): PrinterStatus, only what the app calls. */
package com.newland.mtype.module.common.printer;

public enum PrinterStatus { NORMAL, OUTOF_PAPER }
