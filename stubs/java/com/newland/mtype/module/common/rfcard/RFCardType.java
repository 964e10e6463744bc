/* Stand-in for the com.newland device SDK (not obtainable): RFCardType, only what the app calls. */
package com.newland.mtype.module.common.rfcard;

public enum RFCardType {  }
