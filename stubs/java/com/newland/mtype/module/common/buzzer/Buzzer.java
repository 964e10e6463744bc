/* Stand-in for the com.newland device SDK (not obtainable): Buzzer, only what the app calls. */
package com.newland.mtype.module.common.buzzer;

public interface Buzzer {
	void call(int times, int frequence, int pertime, int interval);
}
