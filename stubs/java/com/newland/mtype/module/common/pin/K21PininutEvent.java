/* Stand-in for the com.newland device SDK (not obtainable): K21PininutEvent, only what the app calls. */
package com.newland.mtype.module.common.pin;

public class K21PininutEvent extends PinInputEvent {
	public K21PininutEvent(byte[] pin, byte[] ksn, NotifyStep step, boolean canceled, Exception e) { super(pin, ksn, step, canceled, e); }
}
