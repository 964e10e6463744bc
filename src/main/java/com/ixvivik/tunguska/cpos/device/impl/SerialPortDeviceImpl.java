/*
 * Passes serial port calls straight to a remote service whose proxy is built from the holder's
 * binder. Each method returns the service's result, or -1 if the call throws. open clears
 * mbForceClosed and close sets it before the remote call, whatever that call returns.
 */
package com.ixvivik.tunguska.cpos.device.impl;

import com.ixvivik.tunguska.cpos.device.SerialPortDevice;
import com.ixvivik.tunguska.cpos.device.impl.aidl.ISerialPortDevice;

public class SerialPortDeviceImpl extends SerialPortDevice {
	private String TAG = "CPos" + SerialPortDeviceImpl.class.getSimpleName();
	private ISerialPortDevice mISerialPortDevice = null;
	private DeviceManagerImpl mHolder;
	
	public SerialPortDeviceImpl(DeviceManagerImpl holder) {
		mHolder = holder;
		mISerialPortDevice = ISerialPortDevice.Stub.asInterface(holder.getDeviceBinderByType(mType));
	}

	public int open() {
		int nRet = -1;
		try {
			mbForceClosed = false;
			nRet = mISerialPortDevice.open();
		}catch (Exception e){
			
		}
		
		return nRet;
	}

	public int close() {
		int nRet = -1;
		try {
			mbForceClosed = true;
			nRet = mISerialPortDevice.close();
		}catch (Exception e){
			
		}
		
		return nRet;
	}

	/**
	 * The buffer and timeout are passed through unchanged, and the service's return value is given
	 * back as is.
	 */
	public int read(byte[] pDataBuffer, int nTimeout_MS) {
		int nRet = -1;
		try {
			nRet =  mISerialPortDevice.read(pDataBuffer, nTimeout_MS);
		}catch (Exception e){
			
		}
		
		return nRet;
	}

	public int write(byte[] pDataBuffer) {
		int nRet = -1;
		try {
			nRet = mISerialPortDevice.write(pDataBuffer);
		}catch (Exception e){
		}
		
		return nRet;
	}

	/**
	 * The baud value is not checked here; the service decides what it accepts.
	 */
	public int setBaud(int baud) {
		int nRet = -1;
		try {
			nRet = mISerialPortDevice.set_baudrate(baud);
		}catch(Exception e) {}
		
		return nRet;
	}

	public int flush() {
		int nRet = -1;
		try {
			nRet = mISerialPortDevice.flush_io();
		}catch(Exception e) {}
		
		return nRet;
	}
}
