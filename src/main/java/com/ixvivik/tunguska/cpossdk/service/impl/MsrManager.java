/*
 * Keeps one process-wide connection to the remote magnetic-stripe service and forwards reader
 * calls to it over its AIDL interface. Every forwarding method first checks remoteService. If it
 * is null, the method asks for a new bind and returns -1 at once. Otherwise it returns the
 * service's result, or -1 after a RemoteException.
 */
package com.ixvivik.tunguska.cpossdk.service.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.cpos.sdk.aidl.IMsrService;

public class MsrManager {
	
	private static final String TAG = "MsrManager";
	
	private IMsrService remoteService = null;
	/**
	 * Replaced with a fresh Intent on every bind attempt.
	 */
	private Intent intent;
	/**
	 * Created on the first bind and then reused, so repeated bind requests always hand Android the
	 * same connection object.
	 */
	private RemoteServiceConnection connection = null;
	
	private static MsrManager single = null;
	
	private Context mContext;
	
	private MsrManager(Context context) {
		mContext = context;
		bindRemoteService();
	}
	
	/**
	 * The first caller's context is used for every later bind; contexts from later calls are
	 * ignored.
	 */
	static synchronized MsrManager getIntance(Context context) {
		if (single == null) {
			single = new MsrManager(context);
        }
		return single;
	}

	/**
	 * 绑定远程磁卡服务
	 * 
	 * @return 是否绑定成功
	 */
	private boolean bindRemoteService() {
		intent = new Intent();
		ComponentName comp = new ComponentName("com.cpos.sdk",
				"com.cpos.sdk.MsrService");
		intent.setComponent(comp);
		if (connection == null) {
			connection = new RemoteServiceConnection();
		}
		// The boolean only reports that the bind request was accepted; the proxy arrives later in
		// onServiceConnected.
		boolean isSuccess = mContext.bindService(intent, connection,
				Context.BIND_AUTO_CREATE);
		Log.d(TAG, "invoke method! isSuccess = " + isSuccess);
		return isSuccess;
	}
	private class RemoteServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			remoteService = IMsrService.Stub.asInterface(service);

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			remoteService = null;
		}
	};
	
	public int open() {
		int result = -1;
		if(remoteService == null) { 
			// Binding completes later through onServiceConnected, so this call returns -1 for now.
			// Only RemoteException is caught below, giving -1.
			bindRemoteService();
			return result;
		}
		try {
			result = remoteService.open();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public int close() {
		int result = -1;
		// Same early return as open; before binding completes nothing is closed, and -1 is
		// returned.
		if(remoteService == null) { 
			bindRemoteService();
			return result;
		}
		try {
			result = remoteService.close();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * MsrHandler's poll thread calls this and treats any negative value, this -1 included, as a
	 * timeout.
	 */
	public int poll(int nTimeout_MS) {
		int result = -1;
		if(remoteService == null) { 
			bindRemoteService();
			return result;
		}
		try {
			result = remoteService.poll(nTimeout_MS);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Same null check and exception handling as the other methods: -1 while unbound or after a
	 * RemoteException.
	 */
	public int getTrackError(int nTrackIndex) {
		int result = -1;
		if(remoteService == null) { 
			bindRemoteService();
			return result;
		}
		try {
			result = remoteService.get_track_error(nTrackIndex);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public int getTrackDataLength(int nTrackIndex) {
		int result = -1;
		if(remoteService == null) { 
			bindRemoteService();
			return result;
		}
		try {
			result = remoteService.get_track_data_length(nTrackIndex);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * MsrHandler reads the returned count of bytes from byteArry; a result of zero or less makes
	 * it treat that track as failed.
	 */
	public int getTrackData(int nTrackIndex, byte[] byteArry, int nLength) {
		int result = -1;
		if(remoteService == null) { 
			bindRemoteService();
			return result;
		}
		try {
			result = remoteService.get_track_data(nTrackIndex, byteArry, nLength);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}
}
