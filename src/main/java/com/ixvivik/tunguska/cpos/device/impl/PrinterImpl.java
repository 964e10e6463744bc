/*
 * Forwards printer commands to a remote service whose proxy is built from the holder's binder.
 * Each print call wraps its content between a remote begin and end. open and close set
 * mbForceClosed, and getStatus reads that flag before asking the service.
 */
package com.ixvivik.tunguska.cpos.device.impl;

import com.ixvivik.tunguska.cpos.device.Printer;
import com.ixvivik.tunguska.cpos.device.impl.aidl.IPrinter;
import com.ixvivik.tunguska.cpos.device.protocol.PrintContent;

public class PrinterImpl extends Printer {
	private String TAG = "CPos" + PrinterImpl.class.getSimpleName();
	private IPrinter mIPrinter = null;// RemotePrinter
	private DeviceManagerImpl mHolder;
	
	public PrinterImpl(DeviceManagerImpl holder) {
		mHolder = holder;
		mIPrinter = IPrinter.Stub.asInterface(holder.getDeviceBinderByType(mType));
	}
	
	public int open() {
		int nRet = -1;
		try {
			mbForceClosed = false;
			nRet = mIPrinter.open();
		}catch (Exception e){
			
		}
		
		return nRet;
	}
	
	public int close() {
		int nRet = -1;
		try {
			mbForceClosed = true;
			nRet = mIPrinter.close();
		}catch (Exception e){
			
		}
		
		return nRet;
	}
	
	private int begin() {
		int nRet = -1;
		try {
			nRet = mIPrinter.begin();
		}catch (Exception e){
			
		}
		
		return nRet;
	}
	
	private int end() {
		int nRet = -1;
		try {
			nRet = mIPrinter.end();
		}catch (Exception e){
			
		}
		
		return nRet;
	}
	
	public int print(PrintContent content) {
		int nRet = -1;
		try {
			// begin and end bracket every print. end runs only when begin returned a non-negative
			// value, and its result is ignored. If printing throws, end still runs and -1 is
			// returned.
			nRet = mIPrinter.begin();
			if ( nRet >= 0 ) {
				try {
					nRet = mIPrinter.printContent(content);
				} finally {
					mIPrinter.end();
				}
			}
		}catch (Exception e){
			nRet = -1;
		}
		
		return nRet;
	}
	
	/**
	 * Uses the same begin and end bracket as the content overload.
	 */
	public int print(byte[] data) {
		int nRet = -1;
		try {
			nRet = mIPrinter.begin();
			if ( nRet >= 0 ) {
				try {
					nRet = mIPrinter.printData(data);
				} finally {
					mIPrinter.end();
				}
			}
		}catch (Exception e){
			nRet = -1;
		}
		
		return nRet;
	}

	public int getStatus() {
		int nRet = STATUS_IDLE;
		// After close, CLOSED is reported without a remote query. If the query throws, STATUS_IDLE
		// is returned.
		if ( mbForceClosed ) {
			nRet = STATUS_CLOSED;
		} else {
			try {
			    nRet = mIPrinter.queryStatus();
			}catch (Exception e) {
				
			}
		}
		
		return nRet;
	}
}
