/*
 * Bound service that exposes ICloudPosService to CposService. Its onEvent only logs the package
 * name and event id, and onCreate and onDestroy do nothing.
 */
package com.ixvivik.tunguska.cpossdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

public class RemoteService extends Service {
	static private final String TAG = "CloudPosRemoteService";

	@Override
	public void onCreate() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Every bind returns the same stub instance, created together with the service.
		return mBinder;
	}

	// Binder handed to clients, implementing ICloudPosService
	private final ICloudPosService.Stub mBinder = new ICloudPosService.Stub() {
		public void onEvent(String packagename, int msgid) throws RemoteException {
			Log.d(TAG, "package name:"+packagename+ "event id: "+msgid);
		}
	};
}
