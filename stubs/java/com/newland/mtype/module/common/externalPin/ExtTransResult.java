/* Stand-in for the com.newland device SDK (not obtainable): ExtTransResult, only what the app calls. */
package com.newland.mtype.module.common.externalPin;

public class ExtTransResult {}
