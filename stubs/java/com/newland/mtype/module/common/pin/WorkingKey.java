/* Stand-in for the com.newland device SDK (not obtainable): WorkingKey, only what the app calls. */
package com.newland.mtype.module.common.pin;

public class WorkingKey {
	private final int index;
	public WorkingKey(int index) { this.index = index; }
	public int getIndex() { return index; }
}
