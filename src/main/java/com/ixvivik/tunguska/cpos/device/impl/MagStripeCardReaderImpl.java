/*
 * Adapts a remote magnetic stripe reader service to the base reader API. The constructor turns the
 * holder's binder for this device type into a service proxy and creates a listener, which open
 * hands to the service. waitForCard blocks on this object's monitor until the listener reports a
 * swipe, close wakes it, or the wait runs out. Track data, length and error reads are forwarded
 * only for indices 0 to 2. The two wait flags are read and written only under this object's
 * monitor.
 */
package com.ixvivik.tunguska.cpos.device.impl;

import android.os.RemoteException;
import android.util.Log;

import com.ixvivik.tunguska.cpos.device.Constants;
import com.ixvivik.tunguska.cpos.device.MagneticStripeCardReader;
import com.ixvivik.tunguska.cpos.device.impl.aidl.IMagStripeCardReaderListener;
import com.ixvivik.tunguska.cpos.device.impl.aidl.IMagneticStripeCardReader;

public class MagStripeCardReaderImpl extends MagneticStripeCardReader {
	private String TAG = "CPos" + MagStripeCardReaderImpl.class.getSimpleName();
	private DeviceManagerImpl mHolder;
	private IMagneticStripeCardReader mIMStripeCardReader;
	private MagStripeCardReaderListener mListener = null;
	/**
	 * Cleared by the listener when a swipe is reported. If a swipe arrives before waitForCard
	 * blocks, the wait is skipped. waitForCard sets it back to true each time it ends.
	 */
	private boolean mNeedWaitForCard = true;
	/**
	 * Gates the listener. It is true from the start of waitForCard until that call ends, and also
	 * before the first call. Swipes reported between two calls are ignored.
	 */
	private boolean mbNeedNewCard = true;
	private int mLastAccessedTrackIndex = -1;
	
	public MagStripeCardReaderImpl(DeviceManagerImpl holder) {
		mHolder = holder;
		mIMStripeCardReader = IMagneticStripeCardReader.Stub.asInterface(holder.getDeviceBinderByType(mType));
		mListener = new MagStripeCardReaderListener();
	}
	
	public int open() {
		int nret = -1;
		try {
		    // Cleared before the remote call, so it stays cleared even when the remote open fails
		    // or throws.
		    mbForceClosed = false;
		    nret = mIMStripeCardReader.open(mListener);
		}catch (Exception e){
			Log.e(TAG, "open failed " + e.getMessage());
		}
		
		return nret;
	}
	
	public int close() {
		int nret = -1;
		
		try {
			mbForceClosed = true;
			mStatus = STATUS_CLOSED;
			nret = mIMStripeCardReader.close();
		}catch (Exception e){
			Log.e(TAG, "close failed " + e.getMessage());
		}finally {
			
			// Runs even when the remote close throws. It wakes any thread blocked in waitForCard,
			// which then sees mbForceClosed and returns DEVICE_FORCE_CLOSED.
			synchronized(this) {
				mNeedWaitForCard = true;
				notifyAll();
			}
		}
		
		
		return nret;
	}
	
	/**
	 * Only 0, 1 and 2 pass; for example, -1 and 3 both give false.
	 */
	private boolean isIndexInCorrectRange(int nTrackIndex) {
		boolean bRet = false;
		if ( nTrackIndex < 0 ) {
			
		} else if ( nTrackIndex > 2 ) {
			
		} else {
			bRet = true;
		}
		
		return bRet;
	}
	
	public byte[] getTrackData(int nTrackIndex) {
		byte[] data = null;
		
		if ( !isIndexInCorrectRange(nTrackIndex) ) {
			return data;
		}
		
		synchronized (this) {
			try {
				// The service fills the buffer and returns the byte count, and the copy trims the
				// buffer to that count. A count of 0 gives an empty array, a negative count gives
				// null, and a count above 256 makes arraycopy throw, which also gives null.
				byte[] nData = new byte[256];
				int nret = mIMStripeCardReader.get_track_data(nTrackIndex, nData);
	            if (nret >= 0) {
	        	    data = new byte[nret];
			        System.arraycopy(nData, 0, data, 0, nret);
	                return data;
			    }
			}catch (Exception e){
			    return null;
			}
		}// sync
		
		return null;
	}
	
	public int waitForCard(int nWaitMs) {
		boolean bTimeOut = false; // means no card swiped in nWaitMs time
		
		synchronized(this) {
			// Checked under the lock, so a close that finished earlier is seen before any wait
			// starts.
			if ( mbForceClosed ) {
				return Constants.Error.DEVICE_FORCE_CLOSED;
			} else {
				// will dispatch request to receive card
				mbNeedNewCard = true;
			}
			
			try {
				final long startTime = System.currentTimeMillis();
				// When a swipe has already cleared the flag, no wait happens. The elapsed time is
				// then near zero and no timeout is reported.
				if ( mNeedWaitForCard ) {
					mStatus = STATUS_IN_ACTION;
					wait(Constants.getWaitInMs(nWaitMs));
				}
				
				final long endTime = System.currentTimeMillis();
				
				// The timeout is judged by elapsed time, not by how wait returned. With nWaitMs
				// 3000, a wake after 3000 ms counts as a timeout.
				if ( nWaitMs != Constants.WAIT_INFINITE) {
					if ( endTime - startTime >= nWaitMs) {
						bTimeOut = true;
					}
				}
				
				// Resetting both flags makes the next call block again and makes the listener
				// ignore swipes until then.
				mNeedWaitForCard = true;
				mbNeedNewCard = false;
				mStatus = STATUS_IDLE;
			}catch (InterruptedException e) {
				// The interrupt flag is restored, and the call is reported as a timeout unless the
				// device was force-closed.
				Thread.currentThread().interrupt();
				mNeedWaitForCard = true;
				mbNeedNewCard = false;
				mStatus = STATUS_IDLE;
				bTimeOut = true;
			}catch (Exception e) {
				
			}//try
		}// sync
		
		int nRet = 0;
		// A force close takes precedence over a timeout. For example, a close that wakes the
		// waiter after the full wait returns DEVICE_FORCE_CLOSED, not TIMEOUT.
		if ( mbForceClosed ) {
			nRet = Constants.Error.DEVICE_FORCE_CLOSED;
		} else if ( bTimeOut ) {
			nRet = Constants.Error.TIMEOUT;
		}
		
		return nRet;
	}
	
	/**
	 * Returns -1 for an index outside 0 to 2, or when the remote call throws; otherwise the
	 * service's value is returned as is.
	 */
	public int getTrackDataLength(int nTrackIndex) {
		int nRet = -1;
		if ( !isIndexInCorrectRange(nTrackIndex) ) {
			return nRet;
		}
		
	    try {
			nRet = mIMStripeCardReader.get_track_data_length(nTrackIndex);
		}catch (Exception e){
		    Log.e(TAG, "close failed " + e.getMessage());
		}
		
		return nRet;
	}
	
	public int getTrackError(int nTrackIndex) {
		int nRet = -1;
		if ( !isIndexInCorrectRange(nTrackIndex) ) {
			return nRet;
		}
		
	    try {
			nRet = mIMStripeCardReader.get_track_error(nTrackIndex);
		}catch (Exception e){
		    Log.e(TAG, "close failed " + e.getMessage());
		}
		
		return nRet;
	}
	
	public int getStatus() {
		synchronized(this) {
		    return mStatus;
		}
	}
	
	/**
	 * Called by the service through the binder. It always returns 0, and it wakes waiters only
	 * while a waitForCard call is pending.
	 */
	private class MagStripeCardReaderListener extends IMagStripeCardReaderListener.Stub {
		public int magStripeCardNotify() throws RemoteException {
			Log.e(TAG, "magStripeCardNotify");
			synchronized(MagStripeCardReaderImpl.this) {
				if ( mbNeedNewCard ) {
				    mNeedWaitForCard = false;
				    MagStripeCardReaderImpl.this.notifyAll();
				}
			}
			return 0;
		}
	}

}
