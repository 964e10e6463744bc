/* Stand-in for the com.newland device SDK (not obtainable): LoadMenuResult, only what the app calls. */
package com.newland.mtype.module.common.lcd;

public class LoadMenuResult {}
