/* Stand-in for the com.newland device SDK (not obtainable): CommonCardType, only what the app calls. */
package com.newland.mtype.module.common.cardreader;

public enum CommonCardType { MSCARD, ICCARD, RFCARD }
