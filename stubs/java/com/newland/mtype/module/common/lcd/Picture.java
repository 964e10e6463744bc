/* Stand-in for the com.newland device SDK (not obtainable): Picture, only what the app calls. */
package com.newland.mtype.module.common.lcd;

public class Picture {}
