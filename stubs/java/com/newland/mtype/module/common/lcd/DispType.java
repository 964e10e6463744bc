/* Stand-in for the com.newland device SDK (not obtainable): DispType, only what the app calls. */
package com.newland.mtype.module.common.lcd;

public enum DispType {  }
