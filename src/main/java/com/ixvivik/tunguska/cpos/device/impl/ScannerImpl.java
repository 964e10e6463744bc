/*
 * Starts a system scanner activity for a caller and returns the result through that caller's
 * activity result. The target component is read from a system property on first use and cached for
 * later calls. open and close only set mbForceClosed and return -1.
 */
package com.ixvivik.tunguska.cpos.device.impl;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;

import com.ixvivik.tunguska.cpos.device.Scanner;

public class ScannerImpl extends Scanner {
	private String TAG = "CPos" + ScannerImpl.class.getSimpleName();
	private DeviceManagerImpl mHolder;
	private ComponentName mTargetComponentName;
	
	public ScannerImpl(DeviceManagerImpl holder) {
		mHolder = holder;
	}
	
	public int open() {
		int nRet = -1;
		try {
			mbForceClosed = false;
		}catch (Exception e){
			
		}
		
		return nRet;
	}
	
	public int close() {
		int nRet = -1;
		try {
			mbForceClosed = true;
		}catch (Exception e){
			
		}
		
		return nRet;
	}

	@Override
	public int startSystemScanner(Activity callerContext, Intent args) {
		int result = -1;
		// Both extras are required, or -1 is returned before anything is started.
		if ( callerContext == null || !args.hasExtra("RequestCode") || !args.hasExtra("decodeformat")) {
			return result;
		}
		
		// A missing or -1 request code is treated as invalid.
		int requestCode = args.getIntExtra("RequestCode", -1);
		if (requestCode == -1) {
			return result;
		}
		
		// Removed so the request code is not forwarded to the scanner with the other extras.
		args.removeExtra("RequestCode");
		
		// Parsed only until it succeeds once; a missing property leaves the cache empty, so the
		// next call tries again.
		if (mTargetComponentName == null) {
			String targetComponent = DeviceManagerImpl.getSystemProperty("cloudpos.systemscanner.name", null);
			if(targetComponent == null){
				return result;
			}
			
			try {
				// The value is package/class, and a class starting with a dot is prefixed with the
				// package. For example, "a.b/.Scan" gives package a.b and class a.b.Scan. A value
				// with no slash throws, and -1 is returned.
				String[] splits = targetComponent.split("/");
				if (splits[1].startsWith(".")) {
					splits[1] = splits[0] + splits[1];
				}
				mTargetComponentName = new ComponentName(splits[0], splits[1]);
				Log.w(TAG, "Parsed systemScanner is: " + mTargetComponentName);
			}catch (Exception ex) {
				ex.printStackTrace();
				return result;
			}
		}
		
		Intent targetIntent = new Intent();
		targetIntent.setComponent(mTargetComponentName);
		targetIntent.putExtras(args.getExtras());
		Log.i(TAG, "systemScanner is " + mTargetComponentName);
		// The result comes back to the caller's onActivityResult under requestCode, and 0 only
		// means the activity was started.
		callerContext.startActivityForResult(targetIntent, requestCode, null);
		result = 0;
		
		return result;
	}

}
