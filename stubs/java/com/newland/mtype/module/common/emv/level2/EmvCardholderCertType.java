/* Stand-in for the com.newland device SDK (not obtainable): EmvCardholderCertType, only what the app calls. */
package com.newland.mtype.module.common.emv.level2;

public enum EmvCardholderCertType {  }
