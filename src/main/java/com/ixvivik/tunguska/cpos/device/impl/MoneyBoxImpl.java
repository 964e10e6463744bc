/*
 * Forwards cash drawer open, popup and close to a remote service whose proxy is built from the
 * holder's binder. open returns 0 without a remote call when the status is already IDLE or
 * IN_ACTION, and only a remote result of 0 moves the status to IDLE. close marks the device closed
 * before calling the service, so the status is CLOSED even if that call throws.
 */
package com.ixvivik.tunguska.cpos.device.impl;

import com.ixvivik.tunguska.cpos.device.MoneyBox;
import com.ixvivik.tunguska.cpos.device.impl.aidl.IMoneyBox;

public class MoneyBoxImpl extends MoneyBox {
	private String TAG = "CPos" + MoneyBoxImpl.class.getSimpleName();
	private DeviceManagerImpl mHolder;
	private IMoneyBox mIMoneyBox;

    public MoneyBoxImpl(DeviceManagerImpl holder) {
    	mHolder = holder;
    	mIMoneyBox = IMoneyBox.Stub.asInterface(holder.getDeviceBinderByType(mType));
    }
    
    public int open() {
		int nret = -1;
		synchronized ( this ) {
		    if ( mStatus == STATUS_IDLE ||
		    		mStatus == STATUS_IN_ACTION ) {// has been opened
		    	nret = 0;
		    } else try {
			    nret = mIMoneyBox.open();
			    if ( nret == 0 ) {
						mbForceClosed = false;
				    mStatus = STATUS_IDLE;
			    }
		    }catch (Exception e){
			        nret = -1;
		    }//try
		}//sync
		
		return nret;
    }

    /**
     * Has no status check and no lock. It returns the remote result, or -1 if the call throws.
     */
    public int popup() {
		int nret = -1;
		try {
					nret = mIMoneyBox.popup();
		}catch (Exception e){
		    }
		
		
		return nret;
    }
   
    public int close() {
		int nret = -1;
		synchronized (this) {
		    try {
					mbForceClosed = true;
					mStatus = STATUS_CLOSED;
					nret = mIMoneyBox.close();
		    }catch (Exception e){
		    }
		    
		}
		
		return nret;
    }

    public int getStatus() {
        synchronized(this) {
            return mStatus;
        }
    }
}
