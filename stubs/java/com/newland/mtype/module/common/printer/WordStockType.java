/* Stand-in for the com.newland device SDK (not obtainable): WordStockType, only what the app calls. */
package com.newland.mtype.module.common.printer;

public enum WordStockType { PIX_16, PIX_24 }
