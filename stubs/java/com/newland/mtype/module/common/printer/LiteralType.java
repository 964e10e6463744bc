/* Stand-in for the com.newland device SDK (not obtainable): LiteralType, only what the app calls. */
package com.newland.mtype.module.common.printer;

public enum LiteralType { CHINESE }
