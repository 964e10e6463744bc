/*
 * Preferences store bound to the single file named by Constant.SharedPrefs.PREFS_NAME, so every
 * instance reads and writes the same settings.
 */
package com.torritor.tool;

import android.content.Context;

import com.torritor.allpos.application.Constant;
import com.torritor.allpos.tool.MyPrefsService;

/**
 * 全局配置文件：AllPosApp 的偏好设置都存在 Constant.SharedPrefs.PREFS_NAME 这个文件里
 */
public class SharedPrefsService extends MyPrefsService {
	public SharedPrefsService(Context context) {
		super(context, Constant.SharedPrefs.PREFS_NAME);
	}
}
