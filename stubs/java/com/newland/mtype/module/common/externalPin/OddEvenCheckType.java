/* Stand-in for the com.newland device SDK (not obtainable): OddEvenCheckType, only what the app calls. */
package com.newland.mtype.module.common.externalPin;

public enum OddEvenCheckType {  }
