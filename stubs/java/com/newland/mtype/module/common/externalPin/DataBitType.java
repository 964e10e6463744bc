/* Stand-in for the com.newland device SDK (not obtainable): DataBitType, only what the app calls. */
package com.newland.mtype.module.common.externalPin;

public enum DataBitType {  }
