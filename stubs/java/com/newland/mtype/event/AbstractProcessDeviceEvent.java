/* Stand-in for the com.newland device SDK (not obtainable): AbstractProcessDeviceEvent, only what the app calls. */
package com.newland.mtype.event;

public abstract class AbstractProcessDeviceEvent implements DeviceEvent {
	private final boolean success, canceled;
	private final Exception exception;
	protected AbstractProcessDeviceEvent(boolean success, boolean canceled, Exception exception) {
		this.success = success; this.canceled = canceled; this.exception = exception;
	}
	public boolean isSuccess() { return success; }
	public boolean isUserCanceled() { return canceled; }
	public Exception getException() { return exception; }
}
