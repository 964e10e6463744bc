/* Stand-in for the com.newland device SDK (not obtainable): Point, only what the app calls. */
package com.newland.mtype.module.common.lcd;

public class Point {}
