/*
 * Base activity that caches the package name and the application singleton in onCreate, then
 * applies the app-wide screen orientation in onResume. Subclasses must let super.onCreate run
 * first, since onResume reads mApp.
 */
package com.torritor.allpos.application;

import android.app.Activity;
import android.os.Bundle;

import com.torritor.tool.util.TitleBar;

/**
 * 基类描述： 在onResume时设置屏幕方向
 */
public class BaseActivity extends Activity {
	protected String mPackageName;
	protected AllPosApp mApp;
	protected TitleBar mTitleBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPackageName = getPackageName();
		mApp = AllPosApp.getInstance();
	}

	@Override
	protected void onResume() {
		// Requests a new orientation only when the current request differs from the app-wide
		// value, so an activity that already matches makes no call.
		if (mApp.mIntScreenOrientation != getRequestedOrientation()) {
			setRequestedOrientation(mApp.mIntScreenOrientation);
		}

		super.onResume();
	}
}
