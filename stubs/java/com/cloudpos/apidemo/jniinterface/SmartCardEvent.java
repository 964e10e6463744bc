// Stands in for the vendor's smart card poll event (filled by SmartCardInterface.smartcardPollEvent).
package com.cloudpos.apidemo.jniinterface;

public class SmartCardEvent {
	public int nEventID;
	public int nSlotIndex;
}
