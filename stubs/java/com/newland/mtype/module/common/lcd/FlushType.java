/* Stand-in for the com.newland device SDK (not obtainable): FlushType, only what the app calls. */
package com.newland.mtype.module.common.lcd;

public enum FlushType {  }
