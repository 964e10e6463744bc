/*
 * Forwards PIN pad operations to a remote service and gates the key operations on permissions
 * checked through the holder. selectKey records the master key index that encryption, MAC and PIN
 * block calls later check, so selectKey must succeed before those calls. close clears that index,
 * so after close they return -1 until a key is selected again. Every method returns -1 when its
 * checks fail or the remote call throws.
 */
package com.ixvivik.tunguska.cpos.device.impl;

import android.util.Log;

import com.ixvivik.tunguska.cpos.device.PinPad;
import com.ixvivik.tunguska.cpos.device.impl.aidl.IPinPad;

public class PinPadImpl extends PinPad {
	private String TAG = "CPos" + PinPadImpl.class.getSimpleName();
	private DeviceManagerImpl mHolder;
	private IPinPad mIPinPad;
	/**
	 * Evaluated once, in the constructor; a permission change after that is not seen.
	 */
	private boolean mbSpecifiedIndex;
	/**
	 * Holds -1 while no key is selected. selectKey sets it from another thread than the one
	 * reading it, which is why it is volatile.
	 */
	private volatile int mCurrentMasterKeyIndex = -1;

    public PinPadImpl(DeviceManagerImpl holder) {
        mHolder = holder;
        mIPinPad = IPinPad.Stub.asInterface(holder.getDeviceBinderByType(mType));
        mbSpecifiedIndex = mHolder.checkPermssions(true, "android.permission.CLOUDPOS_PINPAD_ACCESS_SPECIFIED_KEYINDEX");
    }
    
    /**
     * -1 always fails. When mbSpecifiedIndex is set, the per-index permission at masterKeyIndex
     * must be granted. An index outside the array throws, and each caller's catch turns that into
     * -1.
     */
    private boolean permissionBaseCheck(int masterKeyIndex) {
    	boolean bret = false;
		/* -1 means no master key has been selected */
    	if ( masterKeyIndex == -1 ) {
    		return bret;
    	}
    	
    	if ( mbSpecifiedIndex ) {
	    	if ( !mHolder.checkPermssions(true, PERMISSION_ACCESS_KEYINDEX_ARRAY[masterKeyIndex]) ) {
    		    Log.e(TAG, "No " + PERMISSION_ACCESS_KEYINDEX_ARRAY[masterKeyIndex] + " is granted");
    		    return bret;
	    	}
    	} else {
    		if ( mHolder.checkPermssions(true, PERMISSION_ACCESS_KEYINDEX_ARRAY[masterKeyIndex]) ) {
    		    Log.e(TAG, "No android.permission.CLOUDPOS_PINPAD_ACCESS_SPECIFIED_KEYINDEX is granted");
    		    return bret;
    		}
    	}
    	
    	bret = true;
    	
    	return bret;
    }

    /**
     * Checks the master key index passed in, not the one recorded by selectKey. Both the base
     * check and the update-permission check must pass, or -1 is returned without a remote call.
     */
    public int updateUserKey(int masterKeyIndex, int userKeyIndex, byte[] keyValue) {
        int result = -1;
        try {
            if ( permissionBaseCheck(masterKeyIndex)  && 
            		mHolder.checkPermssions(false, "android.permission.CLOUDPOS_PINPAD_UPDATE_USERKEY", "android.permission.CLOUDPOS_PIN_UPDATE_USER_KEY") ) {
                result = mIPinPad.pinpadUpdateUserKey(masterKeyIndex, userKeyIndex, keyValue);
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return result;
    }

	public int updateMasterKey(int masterKeyIndex, byte[] oldKeyValue, byte[] newKeyValue) {
        int result = -1;
        try {
        	if (permissionBaseCheck(masterKeyIndex) && 
        			mHolder.checkPermssions(false, "android.permission.CLOUDPOS_PINPAD_UPDATE_MASTERKEY", "android.permission.CLOUDPOS_PIN_UPDATE_MASTER_KEY")) {
        	    result = mIPinPad.pinpadUpdateMasterKey(masterKeyIndex, oldKeyValue, newKeyValue);
        	}
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return result;
    }

	/**
	 * Uses the index recorded by the last successful selectKey. It returns -1 if no key was
	 * selected or the device was closed since.
	 */
	public int encryptData(byte[] srcData, byte[] encryptedData) {
        int result = -1;
        try {
            if ( permissionBaseCheck(mCurrentMasterKeyIndex) && 
            		mHolder.checkPermssions(false, "android.permission.CLOUDPOS_PINPAD_ENCRYPT_DATA", "android.permission.CLOUDPOS_PIN_ENCRYPT_DATA") )  {
               result = mIPinPad.pinpadEncryptString(srcData, encryptedData);
            }
        } catch (Exception e) {
        }
        return result;
    }
    
    public int calculateMac(byte[] srcData, int nMACFlag, byte[] macData) {
        int result = -1;
        try {
            if ( permissionBaseCheck(mCurrentMasterKeyIndex) && 
            		mHolder.checkPermssions(false, "android.permission.CLOUDPOS_PINPAD_GET_MAC", "android.permission.CLOUDPOS_PIN_MAC") ) {
                result = mIPinPad.pinpadCalculateMac(srcData, nMACFlag, macData);
            }
        } catch (Exception e) {
        }
        return result;
    }
    
    public int calculatePinBlock(byte[] cardNumber, byte[] pinBlock, int nTimeout_MS, int nFlagSound) {
    	int result = -1;
        try {
            if ( permissionBaseCheck(mCurrentMasterKeyIndex) && 
            		mHolder.checkPermssions(false, "android.permission.CLOUDPOS_PINPAD_GET_PINBLOCK", "android.permission.CLOUDPOS_PIN_GET_PIN_BLOCK") ) {
                result = mIPinPad.pinpadCalculatePinBlock(cardNumber, pinBlock, nTimeout_MS, nFlagSound);
            }
        } catch (Exception e) {
        }
        return result;
    }
    
    /**
     * Null text returns -1 without a remote call. The flag is sent to the service as 1 or 0.
     */
    public int showText(int nLineIndex, byte[] showText, boolean voiceFlag) { 
    	int result = -1;
    	if ( showText == null ) {
    		return result;
    	}
    	
    	int nVoiceFlag = voiceFlag ? 1: 0;
        try {
        	if (nLineIndex != 0)// any non-zero line index is passed on as line 1
        		nLineIndex = 1;
        	result = mIPinPad.pinpadShowText(nLineIndex, showText, nVoiceFlag);
        } catch (Exception e) {
        }
        return result;
    }
    
    public int setPinLength(int length, int type) {
    	int result = -1;
        try {
        	int realLength = length;
        	int realType = type;
        	// Lengths outside 0 to 11 fall back to 6, and types other than 0 or 1 fall back to 0.
        	// For example, setPinLength(12, 5) sends 6 and 0.
        	if(length < 0 || length >= 12) {
        		realLength = 6;
        	}
        	if(type > 1 || type < 0) {
        		realType = 0;
        	}
        	result = mIPinPad.pinpadSetPinLength(realLength, realType);
        } catch (Exception e) {
        }
        return result;
        
    }
    
    public int selectKey(int nKeyType, int nMasterKeyID, int nUserKeyID, int desType) {
    	int nret = -1;
    	try {
    	    nret = mIPinPad.pinpadSelectKey(nKeyType, nMasterKeyID, nUserKeyID, desType);
    	    // Only a non-negative result records the index, so a failed selection keeps the
    	    // previous one.
    	    if ( nret >= 0 ) {
    	    	mCurrentMasterKeyIndex = nMasterKeyID;
    	    }
    	}catch(Exception e) {
    		nret = -1;
    	}
    	
    	return nret;
    }
    
    public byte[] getSerialNo() {
    	byte[] data = null;
    	try {
    		byte[] buffer = new byte[512];
    		int nret = mIPinPad.pinpadGetSerialNo(buffer);
    		// A count of 0 or less gives null. Otherwise the 512-byte buffer is trimmed to the
    		// count.
    		if ( nret <= 0 ) {
    			
    		} else {
    			data = new byte[nret];
			    System.arraycopy(buffer, 0, data, 0, nret);
    		}
    	}catch(Exception e) {}
    	
    	return data;
    }

    public int open() {
        int nret = -1;
        
		// Opening twice returns 0 without a second remote open. Only a remote result of 0 clears
		// the force-close flag and sets IDLE.
		synchronized ( this ) {
		    if ( mStatus == STATUS_IDLE ||
		    		mStatus == STATUS_IN_ACTION ) {// has been opened
		    	nret = 0;
		    } else try {
			    nret = mIPinPad.open();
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

    public int close() {
		int nret = -1;
		synchronized (this) {
		    try {
					mbForceClosed = true;
					mStatus = STATUS_CLOSED;
					// clear cached master key index
					mCurrentMasterKeyIndex = -1;
					nret = mIPinPad.close();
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
