/* Stand-in for the com.newland device SDK (not obtainable): OpenCardReaderEvent, only what the app calls. */
package com.newland.mtype.module.common.cardreader;

import com.newland.mtype.event.AbstractProcessDeviceEvent;

public class OpenCardReaderEvent extends AbstractProcessDeviceEvent {
	private final OpenCardReaderResult result;
	public OpenCardReaderEvent(OpenCardReaderResult result, boolean canceled, Exception e) {
		super(result != null, canceled, e);
		this.result = result;
	}
	public OpenCardReaderResult getOpenCardReaderResult() { return result; }
}
