package com.torritor.tool;

import android.util.Log;

/**
 * Log wrapper with a fixed tag; screens keep one as a field.
 */
public class MyLog {
	private final String tag;

	public MyLog(String tag) {
		this.tag = tag;
	}

	public void d(String msg) {
		Log.d(tag, msg);
	}
}
