/*
 * Routes customer-display operations to one of two backends: the bound remote service through the
 * shared CustomerDisplayManager when the holder reports server mode, or the static JNI calls
 * otherwise. Each public operation calls a private dispatcher and logs the outcome. It then
 * registers an event code with the holder: 7001 for open, 7002 for close, and 7003 to 7007 for the
 * drawing, beep, LED and default-screen calls. Any exception becomes a return value of -1. The
 * private dispatchers check isPOSServer on every call, so the mode is read again each time rather
 * than fixed at construction.
 */
package com.ixvivik.tunguska.cpossdk.service.impl;

import android.util.Log;

import com.ixvivik.tunguska.cpossdk.service.CposService;
import com.ixvivik.tunguska.cpossdk.service.ICustomerDisplayService;
import com.brarovik.cd.jni.CustomerDisplayJniInterface;

public class CustomerDisplayHandler implements ICustomerDisplayService {
	
	private CposService mHolder;

	private String TAG = "CustomerDisplayHandler";
	
	/**
	 * Static, so every handler shares one manager; it is assigned only when the constructor runs
	 * in server mode, and only the server branches below read it.
	 */
	private static CustomerDisplayManager customer;

	public CustomerDisplayHandler(CposService holder) {
		mHolder = holder;
		setCustomerDisplayManager();
	}
	
	/**
	 * The manager is fetched only in server mode; in the other mode the JNI interface needs no
	 * instance.
	 */
	private void setCustomerDisplayManager() {
		if (mHolder.isPOSServer()) {
			customer = CustomerDisplayManager.getIntance(mHolder.getmContext());
		}
	}
	/**
	 * Closes any earlier session before opening, so one successful open registers event 7002 from
	 * close and then 7001.
	 */
	@Override
	public int open() {
		int nResult = -1;
		// If the dispatcher throws, the event is not registered and the caller gets -1 instead of
		// the device result.
		try {
			close();
			nResult = customerDisplayOpen();
			Log.d(TAG, "PinpadOpen result:" + nResult);
			mHolder.registerEvent(7001);
		} catch (Exception ex) {
			ex.printStackTrace();
			nResult = -1;
		}
		return nResult;
	}

	/**
	 * The byte count comes from pData.length. A null pData throws before the dispatcher is called,
	 * so the method returns -1 and event 7003 is not registered.
	 */
	@Override
	public int writePic(int nXcoordinate, int nYcoordinate, int nWidth,
			int nHeight, byte[] pData ) {
		int nResult = -1;
		try {
			nResult = customerDisplayWrite_pic(nXcoordinate, nYcoordinate, nWidth,
					nHeight, pData, pData.length);
			Log.d(TAG, "PinpadOpen result:" + nResult);
			mHolder.registerEvent(7003);
		} catch (Exception ex) {
			ex.printStackTrace();
			nResult = -1;
		}
		return nResult;
	}

	@Override
	public int setBackground(int nColor) {
		int nResult = -1;
		
		try {
			nResult = customerDisplaySetBackground(nColor);
			Log.d(TAG, "PinpadOpen result:" + nResult);
			mHolder.registerEvent(7004);
		} catch (Exception ex) {
			ex.printStackTrace();
			nResult = -1;
		}
		return nResult;
	}

	@Override
	public int buzzerBeep() {
		int nResult = -1;
		
		try {
			nResult = customerDisplayBuzzerBeep();
			Log.d(TAG, "PinpadOpen result:" + nResult);
			mHolder.registerEvent(7005);
		} catch (Exception ex) {
			ex.printStackTrace();
			nResult = -1;
		}
		return nResult;
	}

	@Override
	public int ledPower(int nValue) {
		int nResult = -1;
		
		try {
			nResult = customerDisplayLedPower(nValue);
			Log.d(TAG, "PinpadOpen result:" + nResult);
			mHolder.registerEvent(7006);
		} catch (Exception ex) {
			ex.printStackTrace();
			nResult = -1;
		}
		return nResult;
	}

	@Override
	public int displayDefaultScreen() {
		int nResult = -1;
		
		try {
			nResult = customerDisplayDefaultScreen();
			Log.d(TAG, "PinpadOpen result:" + nResult);
			mHolder.registerEvent(7007);
		} catch (Exception ex) {
			ex.printStackTrace();
			nResult = -1;
		}
		return nResult;
	}

	@Override
	public int close() {
		int nResult = -1;
		
		try {
			nResult = customerDisplayClose();
			Log.d(TAG, "PinpadOpen result:" + nResult);
			mHolder.registerEvent(7002);
		} catch (Exception ex) {
			ex.printStackTrace();
			nResult = -1;
		}
		return nResult;
	}

	/**
	 * This dispatcher and the ones after it share one shape: server mode calls the manager, any
	 * other mode calls JNI, and the -1 seed is always overwritten by one branch.
	 */
	private int customerDisplayWrite_pic(int nXcoordinate, int nYcoordinate,
			int nWidth, int nHeight, byte[] pData, int length) {
		int result = -1;
		if(mHolder.isPOSServer()) {
			result = customer.write_pic(nXcoordinate, nYcoordinate, nWidth, nHeight, pData, length);
		} else {
			result = CustomerDisplayJniInterface.write_pic(nXcoordinate, nYcoordinate, nWidth, nHeight, pData, length);
		}
		return result;
	}

	private int customerDisplaySetBackground(int nColor) {
		int result = -1;
		if(mHolder.isPOSServer()) {
			result = customer.set_background(nColor);
		} else {
			result = CustomerDisplayJniInterface.set_background(nColor);
		}
		return result;
	}

	private int customerDisplayBuzzerBeep() {
		int result = -1;
		if(mHolder.isPOSServer()) {
			result = customer.buzzer_beep();
		} else {
			result = CustomerDisplayJniInterface.buzzer_beep();
		}
		return result;
	}

	private int customerDisplayLedPower(int nValue) {
		int result = -1;
		if(mHolder.isPOSServer()) {
			result = customer.led_power(nValue);
		} else {
			result = CustomerDisplayJniInterface.led_power(nValue);
		}
		return result;
	}

	private int customerDisplayDefaultScreen() {
		int result = -1;
		if(mHolder.isPOSServer()) {
			result = customer.display_default_screen();
		} else {
			result = CustomerDisplayJniInterface.display_default_screen();
		}
		return result;
	}

	private int customerDisplayClose() {
		int result = -1;
		if(mHolder.isPOSServer()) {
			result = customer.close();
		} else {
			result = CustomerDisplayJniInterface.close();
		}
		return result;
	}

	private int customerDisplayOpen() {
		int result = -1;
		if(mHolder.isPOSServer()) {
			result = customer.open();
		} else {
			result = CustomerDisplayJniInterface.open();
		}
		return result;
	}
}
