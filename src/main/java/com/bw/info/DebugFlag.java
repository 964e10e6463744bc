/*
 * Holds one compile-time boolean constant, isDebug, fixed to true.
 */
package com.bw.info;

public class DebugFlag 
{
	public static final boolean isDebug = true;

}
