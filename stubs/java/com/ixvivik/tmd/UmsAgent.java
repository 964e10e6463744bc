/*
 * Stands in for the UMS analytics SDK (com.ixvivik.tmd.UmsAgent), an outside library that can't be had here.
 * It sends nothing anywhere: each call is appended as a line "<call> <package>" to target/device/umsagent.txt
 * (directory from -Ddevice.dir), so a run can read what the app reported.
 */
package com.ixvivik.tmd;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class UmsAgent {
	public static void updateOnlineConfig(Context context) {
		record("updateOnlineConfig", context);
	}

	public static void postClientData(Context context) {
		record("postClientData", context);
	}

	public static void onError(Context context) {
		record("onError", context);
	}

	private static synchronized void record(String call, Context context) {
		File dir = new File(System.getProperty("device.dir", "target/device"));
		dir.mkdirs();
		try (FileWriter w = new FileWriter(new File(dir, "umsagent.txt"), true)) {
			w.write(call + " " + context.getPackageName() + "\n");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
