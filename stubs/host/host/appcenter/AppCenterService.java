/*
 * Stands in for the app center's service (the external app-center app that MinshengVersion binds by its action
 * com.ixvivik.tunguska.appcenter.aidl.IAppService in package com.ixvivik.tunguska.appcenter). It answers
 * getLatestVersion(pkg) from the versions the run gives it in -Dappcenter.versions=pkg=code[,pkg=code...]
 * (a package not listed has no version: null), and startAppDetailActivity(pkg) appends "detail <pkg>" to
 * target/device/appcenter.txt (directory from -Ddevice.dir) and answers 0 (opened).
 * register(app) makes Robolectric bind it for that intent and component name.
 */
package host.appcenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.ixvivik.tunguska.appcenter.aidl.AppVersion;
import com.ixvivik.tunguska.appcenter.aidl.IAppService;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class AppCenterService extends IAppService.Stub {
	public static final String PACKAGE = "com.ixvivik.tunguska.appcenter";
	public static final String ACTION = "com.ixvivik.tunguska.appcenter.aidl.IAppService";

	public static void register(Application app) {
		AppCenterService service = new AppCenterService();
		ComponentName cn = new ComponentName(PACKAGE, PACKAGE + ".AppService");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(ACTION).setPackage(PACKAGE), cn, service);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(ACTION), cn, service);
		shadowOf(app).setComponentNameAndServiceForBindService(cn, service);
	}

	@Override
	public AppVersion getLatestVersion(String packageName) {
		for (String item : System.getProperty("appcenter.versions", "").split(",")) {
			String[] kv = item.trim().split("=");
			if (kv.length == 2 && kv[0].equals(packageName)) {
				return new AppVersion(kv[1]);
			}
		}
		return null;
	}

	@Override
	public int startAppDetailActivity(String packageName) {
		File dir = new File(System.getProperty("device.dir", "target/device"));
		dir.mkdirs();
		try (FileWriter w = new FileWriter(new File(dir, "appcenter.txt"), true)) {
			w.write("detail " + packageName + "\n");
		} catch (IOException e) {
			return -1;
		}
		return 0;
	}
}
