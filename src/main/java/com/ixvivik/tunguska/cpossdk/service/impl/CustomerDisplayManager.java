/*
 * Keeps one process-wide connection to the remote customer-display service and forwards each
 * display call to it over its AIDL interface. Each forwarding method returns the service's result,
 * or -1 after a RemoteException. Only RemoteException is caught. A call made while remoteService
 * is null therefore throws NullPointerException, and CustomerDisplayHandler's public methods turn
 * that into -1.
 */
package com.ixvivik.tunguska.cpossdk.service.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.cpos.sdk.aidl.ICustomerDisplayService;

/**
 * Process-wide wrapper around the remote customer-display service. Binding starts in the
 * constructor and completes asynchronously, so remoteService stays null until
 * onServiceConnected runs.
 */
public class CustomerDisplayManager {
	
	private static final String TAG = "CustomerDisplayManager";
	
	private ICustomerDisplayService remoteService = null;
	
	/**
	 * Created lazily by getIntance, whose synchronized modifier keeps two threads from each
	 * building an instance and binding twice.
	 */
	private static CustomerDisplayManager single = null;
	
	/**
	 * Holds the context from the first getIntance call; contexts passed to later calls are
	 * ignored.
	 */
	private Context mContext;
	
	private CustomerDisplayManager(Context context) {
		mContext = context;
		bindRemoteService();
	}
	
	static synchronized CustomerDisplayManager getIntance(Context context) {
		if (single == null) {
			single = new CustomerDisplayManager(context);
        }
		return single;
	}

	/**
	 * 绑定远程客显服务
	 * 
	 * @return 是否绑定成功
	 */
	private boolean bindRemoteService() {
		// The explicit component targets one service class. BIND_AUTO_CREATE starts the service if
		// it is not running. The returned boolean only says the bind request was accepted, and the
		// constructor ignores it.
		Intent intent = new Intent();
		ComponentName comp = new ComponentName("com.cpos.sdk",
				"com.cpos.sdk.CustomerDisplayService");
		intent.setComponent(comp);
		// A new connection object is made on each bind; here binding happens only once, from the
		// constructor.
		RemoteServiceConnection connection = new RemoteServiceConnection();
		boolean isSuccess = mContext.bindService(intent, connection,
				Context.BIND_AUTO_CREATE);
		Log.d(TAG, "invoke method! isSuccess = " + isSuccess);
		return isSuccess;
	}
	/**
	 * onServiceConnected turns the binder into the AIDL proxy. onServiceDisconnected clears it, so
	 * calls fail until Android reconnects through this same object.
	 */
	private class RemoteServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			remoteService = ICustomerDisplayService.Stub
					.asInterface(service);

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			remoteService = null;
		}
	};
	
	public int open() {
		int result = -1;
		try {
			result = remoteService.open();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public int close() {
		int result = -1;
		try {
			result = remoteService.close();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public int display_default_screen() {
		int result = -1;
		try {
			result = remoteService.display_default_screen();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public int buzzer_beep() {
		int result = -1;
		try {
			result = remoteService.buzzer_beep();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public int led_power(int nValue) {
		int result = -1;
		try {
			result = remoteService.led_power(nValue);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public int set_background(int nColor) {
		int result = -1;
		try {
			result = remoteService.set_background(nColor);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * All six arguments pass through unchanged; the length is the one the handler took from the
	 * array.
	 */
	public int write_pic(int nXcoordinate, int nYcoordinate, int nWidth, int nHeight, byte[] pData, int nDataLength) {
		int result = -1;
		try {
			result = remoteService.write_pic(nXcoordinate, nYcoordinate, nWidth, nHeight, pData, nDataLength);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}
}
