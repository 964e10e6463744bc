/* Stand-in for the com.newland device SDK (not obtainable): ICCardSlot, only what the app calls. */
package com.newland.mtype.module.common.iccard;

public enum ICCardSlot {  }
