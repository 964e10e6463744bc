/* Stand-in for the com.newland device SDK (not obtainable): PinInputEvent, only what the app calls. */
package com.newland.mtype.module.common.pin;

import com.newland.mtype.event.AbstractProcessDeviceEvent;

public class PinInputEvent extends AbstractProcessDeviceEvent {
	public enum NotifyStep { ENTER, BACKSPACE, CLEAR }
	private final byte[] pin, ksn;
	private final NotifyStep step;
	/** A finished entry (pin null when cancelled or failed), or with a step a key press still in progress. */
	public PinInputEvent(byte[] pin, byte[] ksn, NotifyStep step, boolean canceled, Exception e) {
		super(pin != null, canceled, e);
		this.pin = pin; this.ksn = ksn; this.step = step;
	}
	public boolean isProcessing() { return step != null; }
	public NotifyStep getNotifyStep() { return step; }
	public byte[] getKsn() { return ksn; }
	public byte[] getEncrypPin() { return pin; }
}
