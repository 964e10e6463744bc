/*
 * Mutable holder that pairs a byte array with a SmartCardSlotInfo. The constructor and setters
 * store the array reference itself rather than a copy.
 */
package com.ixvivik.tunguska.cpossdk.entity;

import com.cloudpos.apidemo.jniinterface.SmartCardSlotInfo;

public class SmartPowerOnInfo {
	private byte[] data = null;
	private SmartCardSlotInfo slotInfo = null;
	public SmartPowerOnInfo(byte[] data,SmartCardSlotInfo slotInfo){
		this.data = data;
		this.slotInfo = slotInfo;
	}
	public byte[] getData() {
		return data;
	}
	public void setData(byte[] data) {
		this.data = data;
	}
	public SmartCardSlotInfo getSlotInfo() {
		return slotInfo;
	}
	public void setSlotInfo(SmartCardSlotInfo slotInfo) {
		this.slotInfo = slotInfo;
	}

}
