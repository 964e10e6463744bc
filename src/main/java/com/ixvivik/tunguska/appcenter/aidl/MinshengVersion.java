/*
 * Checks whether a newer build of a package is available from an app-center service and reports
 * the outcome as a broadcast. The constructor binds to the service. The connection callback asks
 * for the latest version of mPackage and compares its code with mVersionCode. It then either shows
 * an update dialog or finishes at once. Every finished path sends the "ACTION_CHECK_NEW_VERSION"
 * broadcast with an int result code. The binding is released only after that point.
 */
package com.ixvivik.tunguska.appcenter.aidl;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.torritor.allpos.R;
import com.torritor.sdk.util.StringUtil;
import com.torritor.tool.util.DialogUtils;

public class MinshengVersion {

	private static final String TAG = "MinSheng AppCenter";

	private static final String ACTION_NAME = "com.ixvivik.tunguska.appcenter.aidl.IAppService";

	/**
	 * Package whose version is looked up; the constructor replaces it only with a non-empty
	 * argument, while the bind always targets the fixed app-center package.
	 */
	private String mPackage = "com.ixvivik.tunguska.appcenter";
	
	private Context mContext = null;
	
	private IAppService appService = null;
	
	/**
	 * Installed version code; the service's code must be strictly greater for the dialog to
	 * appear.
	 */
	private int mVersionCode = 0;

	public MinshengVersion(Context context, String packageName, int versionCode) {
		mContext = context;
		
		if(StringUtil.notEmpty(packageName))
			mPackage = packageName;
		
		mVersionCode = versionCode;
		
		Log.d(TAG, "bind service");
		Intent intent = new Intent(ACTION_NAME);
		// Android 5.0 起 bindService 只接受显式 Intent：指定应用中心的包名
		intent.setPackage("com.ixvivik.tunguska.appcenter");

		// Field initializers run before the constructor body, so connection is already set here.
		// bindService only starts the binding, and onServiceConnected runs later.
		boolean bindResult = mContext.bindService(intent, connection,
				Context.BIND_AUTO_CREATE);
		Log.d(TAG, "bindResult: " + bindResult);
		// When the bind cannot start, no callback will follow, so failure code 2 is broadcast here
		// and nothing is unbound.
		if(! bindResult){
			sendBroadCast(2);
		}
	}

	private ServiceConnection connection = new ServiceConnection() {

		// 当该Service连接异常中断时调用该方法
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d(TAG, "onServiceDisconnected");
			appService = null;
		}

		// 当该Service连接上时调用该方法
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d(TAG, "onServiceConnected");
			// 获取IAppService
			appService = IAppService.Stub.asInterface(service);

			AppVersion latestVersion = null;

			try {
				// Any RemoteException ends the check with code 2 and releases the binding.
				latestVersion = appService.getLatestVersion(mPackage);
			} catch (RemoteException e) {
				Log.e(TAG, "call service", e);
				e.printStackTrace();
				sendBroadCast(2);
				mContext.unbindService(connection);
				return;
			}

			// Example: a returned code "12" against mVersionCode 10 shows the dialog, while "10"
			// does not. A null result also skips it. A non-numeric code throws
			// NumberFormatException from the callback.
			if (latestVersion != null && Integer.parseInt(latestVersion.getVersionCode()) > mVersionCode) {
				// The binding stays open while the dialog is up, because the update button calls
				// appService again.
				DialogUtils.showAlertDialog(mContext,R.string.str_info,R.string.str_update_info, R.string.str_update_btn, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						try {
							int result = appService.startAppDetailActivity(mPackage);
							Log.d(TAG, "call service result=" + result);
							Log.d(TAG, "unbind service");
							mContext.unbindService(connection);
							// A result of 0 from startAppDetailActivity maps to broadcast code 5;
							// any other value maps to 2.
							if(result == 0){
								sendBroadCast(5);
							}else{
								sendBroadCast(2);
							}							
						} catch (RemoteException e) {
							Log.e(TAG,"call service error", e);
							e.printStackTrace();
							sendBroadCast(2);
							
							Log.d(TAG, "unbind service");
							mContext.unbindService(connection);
						}
					}
				} ,R.string.str_update_later, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendBroadCast(1);
						
						Log.d(TAG, "unbind service");
						mContext.unbindService(connection);
					}
				});
			} else {
				// No newer version and "update later" both report code 1.
				sendBroadCast(1);
				Log.d(TAG, "unbind service");
				mContext.unbindService(connection);
			}
		}
	};
	
	private void sendBroadCast(int resultCode){
		// The action string is also the extra key, so receivers read the code with the same name.
		Intent msgIntent = new Intent("ACTION_CHECK_NEW_VERSION");
		msgIntent.putExtra("ACTION_CHECK_NEW_VERSION", resultCode);
		mContext.sendBroadcast(msgIntent);
	}

}
