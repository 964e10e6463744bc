/*
 * Keeps a single binding to a pinpad service in another package and forwards each pinpad call over
 * its AIDL interface. getIntance creates the instance on first use, which starts an asynchronous
 * bind. The connection callbacks later store or clear the proxy in remoteService. Each forwarding
 * method gets the proxy through service(), which turns an absent binding into a RemoteException.
 * So calls made before the connection arrives, or after a disconnect, take the same catch path as
 * a failed remote call.
 */
package com.ixvivik.tunguska.cpossdk.service.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.cpos.sdk.aidl.IPinpadService;

/**
 * Process-wide singleton that binds to the remote pinpad service and forwards each call over its
 * binder. Every method returns -1 when a RemoteException occurs or the service is not bound yet.
 */
public class PinpadManager { 

	/**
	 * Null until onServiceConnected runs, and null again after onServiceDisconnected.
	 */
	private IPinpadService remoteService;

	private static PinpadManager single = null;


	private Context mContext = null;
	private static final String TAG = "PinpadManager";
	private  PinpadManager(Context ctx) {
		this.mContext = ctx;
		// The bind result is ignored here; if binding fails the instance stays with a null
		// remoteService.
		bindRemoteService();
	}
	/**
	 * Synchronized so that concurrent first calls create only one instance. The context from the
	 * first call is kept, and later ctx arguments are ignored.
	 */
	static synchronized PinpadManager getIntance(Context ctx) {
		if (null == single) {
			single = new PinpadManager(ctx);
		}
		return single;
	}


	/**
	 * bindService returns before the connection exists. remoteService is assigned only later,
	 * in onServiceConnected.
	 */
	private boolean bindRemoteService() {
		Intent intent = new Intent();
		ComponentName comp = new ComponentName("com.cpos.sdk","com.cpos.sdk.PinpadService");
		intent.setComponent(comp);
		RemoteServiceConnection connection = new RemoteServiceConnection();
		// BIND_AUTO_CREATE asks the system to create the service if it isn't running. A false
		// result is only logged.
		boolean isSuccess = mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		Log.d(TAG, "invoke method! isSuccess = " + isSuccess);

		return isSuccess;
	}

	private IPinpadService service() throws RemoteException {
		// Reads the field once so that the null check and the returned reference agree, even if a
		// disconnect clears the field in between.
		IPinpadService s=remoteService;
		if (s==null) throw new RemoteException("pinpad service not bound");
		return s;
	}

	public int open(){
		// Starts at -1, so a caught exception leaves -1 as the return; every forwarding method
		// below uses this pattern.
		int result=-1;
		try {
			result=  service().open();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
			
		return result;
	
	}

	public int close(){
		
			int result=-1;
			try {
				result=	service().close();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		
		return result;
	}

	public int PinpadShowText(int nLineIndex,byte[] arryText,int nTextLength,int nFlagSound){
		int result=-1;
		try {
			result=service().pinpadShowText(nLineIndex, arryText, nTextLength, nFlagSound);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	
		return result;
		
		
	}


	public int PinpadSelectKey(int nKeyType,int nMasterKeyID,int nUserKeyID,int nAlgorith){
	int result=-1;
	try {
		result=service().pinpadSelectKey(nKeyType, nMasterKeyID, nUserKeyID, nAlgorith);
	} catch (RemoteException e) {
		e.printStackTrace();
	}
	return result;
	}

	public int PinpadEncryptString(byte[] arryPlainText,int nTextLength,byte[] arryCipherTextBuffer){
		int result=-1;
		try {
			result=	service().pinpadEncryptString(arryPlainText, nTextLength, arryCipherTextBuffer);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
		
	}


	public int PinpadCalculatePinBlock(byte[] arryASCIICardNumber,int nCardNumberLength,byte[] arryPinBlockBuffer,int nTimeout_MS,int nFlagSound){
		int result=-1;
		try {
			result=	service().pinpadCalculatePinBlock(arryASCIICardNumber, nCardNumberLength, arryPinBlockBuffer, nTimeout_MS, nFlagSound);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
		
	}

	public int PinpadCalculateMac(byte[] arryData,int nDataLength,int nMACFlag,byte[] arryMACOutBuffer){
	int result=-1;
	try {
		result=	service().pinpadCalculateMac(arryData, nDataLength, nMACFlag, arryMACOutBuffer);
	} catch (RemoteException e) {
		e.printStackTrace();
	}
		return result;
	}

	public int PinpadUpdateUserKey(int nMasterKeyID,int nUserKeyID,byte[] arryCipherNewUserKey,int nCipherNewUserKeyLength){
	int result=-1;
	try {
		result=	service(). pinpadUpdateUserKey(nMasterKeyID, nUserKeyID, arryCipherNewUserKey, nCipherNewUserKeyLength);
	} catch (RemoteException e) {
		e.printStackTrace();
	}
		return result;
		
	}

	public int PinpadSetPinLength(int nLength,int nFlag){
		int result=-1;
		try {
			result=	service(). pinpadSetPinLength(nLength, nFlag);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}



	public int PinpadUpdateMasterKey(int nMasterKeyID,byte[] arryOldMasterKey,int nOldMasterKeyLength,byte[] arryNewMasterKey,int nCipherNewUserKeyLength){
		int result=-1;
		try {
			 // String concatenation of a byte[] prints its type and identity hash, not the key
			 // bytes.
			 Log.i("PinpadUpdateMasterKey", nMasterKeyID+":"+arryOldMasterKey+":"+nOldMasterKeyLength
					 +":"+arryNewMasterKey+":"+nCipherNewUserKeyLength);
			result=	service().pinpadUpdateMasterKey(nMasterKeyID, arryOldMasterKey, nOldMasterKeyLength, arryNewMasterKey, nCipherNewUserKeyLength);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}


	public int getSerialNo(byte[] arrySerialNo){
		int result=-1;
		try {
			// PinpadHandler passes a 255-byte buffer here and reads the return as the number of
			// bytes filled.
			result=	service(). getSerialNo(arrySerialNo);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
		
	}
	

	/**
	 * An inner class, so its callbacks write the enclosing singleton's remoteService directly.
	 */
	private class RemoteServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			// Wraps the raw binder in a typed proxy; each later call through it is a cross-process
			// transaction.
			remoteService = IPinpadService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// From here on every forwarding method returns -1 until onServiceConnected runs again.
			remoteService = null;
		}
	}

}
