// Stands in for the vendor's contactless poll event (filled by ContactlessInterface.PollEvent).
package com.cloudpos.apidemo.jniinterface;

public class ContactlessEvent {
	public int nEventID;
	public int nEventDataLength;
	public byte[] arryEventData = new byte[64];
}
