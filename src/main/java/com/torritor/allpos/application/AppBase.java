/*
 * Application subclass that keeps process-wide state in static fields and offers static helpers
 * for toasts, a waiting dialog, a beep, server selection and shutdown. onCreate must run before
 * these helpers, because it sets mContext and mPrefsService, which most of them read. It then
 * builds mUser, whose constructor reads mPrefsService. It also installs a default
 * uncaught-exception handler that tears the app down through exit(). mMainActivity, mMenu, mCoupon
 * and mBillList are only declared or initialised here.
 */
package com.torritor.allpos.application;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.AppTask;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.torritor.allpos.R;
import com.torritor.allpos.model.Bill;
import com.torritor.allpos.model.Coupon;
import com.torritor.allpos.model.Menu;
import com.torritor.allpos.model.User;
import com.torritor.allpos.remote.RemoteCaller;
import com.torritor.sdk.util.StringUtil;
import com.torritor.allpos.tool.util.WaitingDialog;
import com.torritor.allpos.view.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class AppBase extends Application {

	/**
	 * Set in onCreate and null until then.
	 */
	public static AppPrefs mPrefsService;

	@SuppressLint("StaticFieldLeak")
	public static Context mContext;

	/**
	 * When this is non-null, the toast helpers post their toasts to this activity's UI thread.
	 */
	public static MainActivity mMainActivity;

	/**
	 * Holds the dialog from the most recent showWaitingDialog call; closeWaitingDialog dismisses
	 * it and clears the field.
	 */
	static WaitingDialog mProgressBar;

	public static User mUser;

	public static Menu mMenu;

	public static Coupon mCoupon;

	public static ArrayList<Bill> mBillList = new ArrayList<Bill>() { };

	/**
	 * True when the device reports at least one camera of any facing.
	 */
	public static boolean hasCamera() {
		return Camera.getNumberOfCameras() > 0;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Any exception left uncaught on any thread reaches restartHandler, which prints the trace,
		// calls exit() and then passes the exception on to the previous default handler.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(restartHandler);
		mContext = getApplicationContext();
		mPrefsService = new AppPrefs(mContext);
		// This must come after the preferences are set up, because User's constructor reads the
		// saved credentials through mPrefsService.
		mUser = new User();
	}

	public static RemoteCaller getRemoteCaller() {
		// remote version 0 selects the regular server, anything else the test server
		boolean useRelease = mPrefsService.getRemoteVersion() == 0;
		// A new RemoteCaller is built on every call, so a changed remote version takes effect on
		// the next call.
		return new RemoteCaller(mContext, useRelease ? mPrefsService.getHttpServer() : mPrefsService.getHttpServerTest());
	}

	public static void showWaitingDialog(Context context) {
		mProgressBar = WaitingDialog.show(context);
	}

	public static void showWaitingDialog(Context context, int msgId) {
		mProgressBar = WaitingDialog.show(context, msgId, false);
	}

	/**
	 * When no dialog is showing, this only clears the field.
	 */
	public static void closeWaitingDialog() {
		if(mProgressBar != null) {
			mProgressBar.dismiss();
		}
		mProgressBar = null;
	}

	/**
	 * Instance overload that turns a string resource into text and then uses the static string
	 * path, which includes its emptiness check.
	 */
	public void showToast(int msgId, final int duration) {
		showToast(mContext.getString(msgId), duration);
	}

	/**
	 * Null or empty messages are dropped. When a main activity exists, the toast is posted to its
	 * UI thread, so background threads can call this. Otherwise the toast is shown on the calling
	 * thread.
	 */
	public static void showToast(final String msg, final int duration) {
		if(StringUtil.notEmpty(msg)) {
			if (mMainActivity != null) {
				mMainActivity.runOnUiThread(() -> {
					Toast.makeText(mContext, msg, duration).show();
				});
			} else {
				Toast.makeText(mContext,msg, duration).show();
			}
		}
	}

	public static void showToast(String msg) {
		showToast(msg, Toast.LENGTH_SHORT);
	}

	/**
	 * Unlike the string overloads, this one has no emptiness check, and the resource id goes
	 * straight to Toast.
	 */
	public static void showToast(int msgId) {
		if (mMainActivity != null) {
			mMainActivity.runOnUiThread(() -> {
				Toast.makeText(mContext, msgId, Toast.LENGTH_SHORT).show();
			});
		} else {
			Toast.makeText(mContext,msgId, Toast.LENGTH_SHORT).show();
		}
	}

	private Thread.UncaughtExceptionHandler defaultHandler;

	private Thread.UncaughtExceptionHandler restartHandler = new Thread.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException( Thread thread, Throwable exception) {
			exception.printStackTrace();
			exit();
			if (defaultHandler != null) {
				defaultHandler.uncaughtException(thread, exception);
			}
			// After the previous handler returns, the process is killed outright, and exit status
			// 10 follows as a fallback.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}
	};

	public static boolean hasFlash() {
		// Needs mContext, so this works only after onCreate.
		return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
	}
	
	public static void playSound() {
		MediaPlayer mp = MediaPlayer.create(mContext, R.raw.beep);
        // The player releases itself when playback finishes, so callers keep no reference.
        mp.setOnCompletionListener(player -> player.release());
        mp.start();
	}
	
	public static void exit() {
        // From Lollipop on, each of this app's tasks is finished and removed from the task list.
        // On older versions the home screen is brought up and the process is killed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){ 
			ActivityManager am = ((ActivityManager) mContext.getApplicationContext().getSystemService(ACTIVITY_SERVICE));
			List<AppTask> tasks = am.getAppTasks();
			for (AppTask appTask : tasks) {
				appTask.finishAndRemoveTask();
			}
        } else {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(intent);
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
        }
    }

	public static Intent getExplicitIntent(Context context, Intent implicitIntent) {
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
		// A null result is returned unless exactly one service matches; for example, zero matches
		// and two matches both give null.
		if (resolveInfo == null || resolveInfo.size() != 1) {
			return null;
		}
		ResolveInfo serviceInfo = resolveInfo.get(0);
		String packageName = serviceInfo.serviceInfo.packageName;
		String className = serviceInfo.serviceInfo.name;
		ComponentName component = new ComponentName(packageName, className);
		// The copy keeps the implicit intent's action, data and extras and adds only the resolved
		// component.
		Intent explicitIntent = new Intent(implicitIntent);
		explicitIntent.setComponent(component);
		return explicitIntent;
	}

	public static int getAlertTheme() {
		return AlertDialog.THEME_HOLO_LIGHT;
	}

	public static void getAppDetailSettingIntent(Context context) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// API 9 and later open the system app-details screen for this package through a package
		// URI. The other branch covers releases up to 8.
		if (Build.VERSION.SDK_INT >= 9) {
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.fromParts("package", context.getPackageName(), null));
		} else if (Build.VERSION.SDK_INT <= 8) {
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
			intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
		}
		context.startActivity(intent);
	}

}
