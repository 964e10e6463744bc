/*
 * Holds the Device taken from a BluetoothService; the no-argument constructor leaves mDevice null.
 */
package com.torritor.allpos.device.newland;

import com.torritor.allpos.service.BluetoothService;
import com.newland.mtype.Device;

public class ModuleBase 
{
	public Device mDevice;
	
	public ModuleBase(BluetoothService pBluetoothService)
	{
		mDevice = pBluetoothService.getDevice(); 
	}
	
	public ModuleBase(){}
}
