/*
 * Splash screen that sizes the UI for the current orientation, may run an app update check, then
 * logs in or signs the terminal in and moves on. onCreate registers a receiver for the
 * update-check broadcast. With auto-update off it calls doNext directly; with it on, doNext waits
 * for a broadcast result that is neither a new version nor a finished download. Both login and
 * sign-in answer through onAllPayResponse, which opens MainActivity on success and otherwise
 * retries, offers settings or falls back to LoginActivity through the delayed mHandler message.
 */
package com.torritor.allpos.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.torritor.allpos.R;
import com.torritor.allpos.application.AllPosApp;
import com.torritor.allpos.view.manage.LoginSettingsActivity;
import com.torritor.sdk.PosPCaller;
import com.torritor.sdk.util.StringUtil;
import com.torritor.tool.util.DialogUtils;
import com.torritor.tool.util.OnlineUpdateManager;
import com.ixvivik.tmd.UmsAgent;
import com.ixvivik.tunguska.appcenter.aidl.MinshengVersion;

public class StartActivity extends Activity
		implements PosPCaller.AllPayListener {

	/**
	 * 延迟启动1秒钟
	 */
	public static final long SPLASH_DELAY_MILLIS = 1000L;

	/**
	 * 跳转到登录页面
	 */
	public static final int GO_HOME = 1000;

	/**
	 * Application singleton holding the login lists, device manager and remote caller; onCreate
	 * assigns it before any other method here uses it.
	 */
	AllPosApp mApp;
	boolean isFirstIn = false;

	/**
	 * Handler:跳入登录页面
	 */
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Any message opens LoginActivity whatever its what value; finish() keeps the splash
			// off the back stack.
			Intent intent = new Intent(StartActivity.this, LoginActivity.class);
			StartActivity.this.startActivity(intent);
			finish();
			super.handleMessage(msg);
		}

	};

	/**
	 * Uses the first stored mobile and its decrypted first password, so callers must make sure
	 * both lists are non-empty; the result arrives in onAllPayResponse.
	 */
	public void login() {
		mApp.showWaitingDialog(this);
		mApp.mRemoteCaller.loginPos(this, mApp.mLoginMobiles.get(0),
				AllPosApp.decryptPassword(mApp.mLoginMobiles.get(0), mApp.mLoginPasswords.get(0)), AllPosApp.WEB_USER_SOURCE);
	}

	@Override
	public void onAllPayResponse(int command, int success, String response) {
		mApp.closeWaitingDialog();
		// Zero means success; CLEAR_TOP together with finish() leaves MainActivity without the
		// splash beneath it.
		if (success == 0) {
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else {
			// A response containing the str_water_existed text is treated as retryable, and the
			// same request (login or sign-in, chosen by login type) is sent again.
			if (response.contains(getString(R.string.str_water_existed))) {
				if (mApp.mDeviceManager.getLoginType() == 0) {
					login();
				} else {
					sign();
				}
			} else {
				// Login type 0 means phone login: the error is toasted and the login page opens
				// after the one-second delay. Any other type gets a dialog offering a sign-in
				// retry or the settings screen.
				if (mApp.mDeviceManager.getLoginType() == 0) {
					mApp.showToast(response);
					mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
				} else {
					DialogUtils.showAlertDialogWithInfo(this, R.string.str_confirm,
							getString(R.string.str_pos_sign_error) + response, R.string.str_pos_sign_again,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int arg1) {
									sign();
								}
							}, R.string.str_pos_settings, new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int arg1) {
									showSettings();
								}
							});
				}
			}
		}
	}

	/**
	 * Signs in with the stored point and terminal ids; the reply also comes back through
	 * onAllPayResponse.
	 */
	private void sign() {
		mApp.showWaitingDialog(this);
		mApp.mRemoteCaller.signInPos(this, mApp.getPosPointId(), mApp.getPosTerminalId());
	}

	/**
	 * Finishing here means leaving settings does not return to the splash.
	 */
	private void showSettings() {
		Intent intent = new Intent(this, LoginSettingsActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = AllPosApp.getInstance();
		/**
		 * 进行初始化布局操作
		 */
		setContentView(AllPosApp.BRAND_VERSION_ARRAY[mApp.mIntBrandVersion][AllPosApp.ID_LAYOUT_START]);
		if (mApp.mIntPlatform == AllPosApp.PLATFORM_VERSION_MINSHEN_CPOS) {
			UmsAgent.updateOnlineConfig(this);
			UmsAgent.postClientData(this);
			UmsAgent.onError(this);
		}

		// A wider-than-tall screen switches to landscape and uses a seventh of the height for
		// mIntHeigthDp_55, otherwise a tenth. For example, 1080 px high in landscape gives 154,
		// and 1920 px high in portrait gives 192.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		AllPosApp.getInstance().mIntScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		if (metric.widthPixels > metric.heightPixels) {
			mApp.mIntScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			mApp.mIntHeigthDp_55 = metric.heightPixels / 7;
		} else {
			mApp.mIntHeigthDp_55 = metric.heightPixels / 10;
		}

		// Registered before the update check starts so that its result broadcast is not missed;
		// onDestroy unregisters it.
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_CHECK_NEW_VERSION");
		registerReceiver(receiver, filter);

		PackageManager pm = getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);

			((TextView) findViewById(R.id.txtViewSoft))
					.setText(getResources().getString(AllPosApp.BRAND_VERSION_ARRAY[mApp.mIntBrandVersion][AllPosApp.ID_APP_NAME]));
			((TextView) findViewById(R.id.txtViewVersion)).setText(pi.versionName);
			((TextView) findViewById(R.id.txtViewCopyRight1))
					.setText(getResources().getString(AllPosApp.BRAND_VERSION_ARRAY[mApp.mIntBrandVersion][AllPosApp.ID_COPY_RIGHT]));

			// With auto-update on, doNext is not called here; the receiver calls it once the check
			// reports a result.
			if (mApp.getAutoUpdate()) {
				if (mApp.mIntPlatform == AllPosApp.PLATFORM_VERSION_MINSHEN_CPOS) {

					MinshengVersion version = new MinshengVersion(this, pi.packageName, pi.versionCode);
				} else {
					OnlineUpdateManager updateManager = new OnlineUpdateManager(this, mApp.mIconId);
					updateManager.checkNewVersion(true, getString(AllPosApp.BRAND_VERSION_ARRAY[mApp.mIntBrandVersion][AllPosApp.ID_APK_DOWNLOAD]),
							AllPosApp.BRAND_VERSION_ARRAY[mApp.mIntBrandVersion][AllPosApp.ID_APK_VERSION]);
				}
			} else {
				doNext();
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		
	}

	/**
	 * Phone login (type 0) logs in automatically only when auto-login is on and a non-empty first
	 * password is stored; otherwise the login page opens after the delay. Other types sign in at
	 * once, except that a terminal id equal to the literal below first shows a dialog choosing
	 * sign-in or settings.
	 */
	private void doNext() {
		if (mApp.mDeviceManager.getLoginType() == 0) {
			if (mApp.getAutoLogin() && mApp.mLoginPasswords.size() > 0
					&& StringUtil.notEmpty(mApp.mLoginPasswords.get(0))) {
				login();
			} else {
				mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
			}
		} else {
			if (mApp.getPosTerminalId().equals("10087616")) {
				DialogUtils.showAlertDialog(StartActivity.this, R.string.str_confirm, R.string.str_pos_init,
						R.string.str_pos_demo, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int arg1) {
								sign();
							}
						}, R.string.str_pos_settings, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int arg1) {
								showSettings();
							}
						});
			} else {
				sign();
			}
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// The extra uses the action name as its key, and a missing extra gives -1, which falls
			// to default and continues startup. A new-version result does nothing here, and a
			// finished download ends the process.
			int result = intent.getIntExtra("ACTION_CHECK_NEW_VERSION", -1);
			switch (result) {
			case OnlineUpdateManager.MSG_HAS_NEW_VERSION:
				break;
			case OnlineUpdateManager.MSG_DOWNLOAD_DONE:
				System.exit(0);
				break;
			default:
				doNext();
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		// Drops a pending GO_HOME so LoginActivity is not opened after the splash has been
		// destroyed.
		mHandler.removeMessages(GO_HOME);
		super.onDestroy();
	}



	@Override
	protected void onResume() {
		// Applies the orientation worked out in onCreate, calling setRequestedOrientation only
		// when it differs from the current request.
		if (mApp.mIntScreenOrientation != getRequestedOrientation()) {
			setRequestedOrientation(mApp.mIntScreenOrientation);
		}
		super.onResume();
	}

}
