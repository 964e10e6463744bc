/*
 * Reports whether any of the given runtime permissions is currently denied to the app, checking
 * each one through ContextCompat.
 */
package com.torritor.allpos.tool.util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionsChecker {
    /**
     * 检查权限。
     *
     * @param permissions 等待检查的权限
     * @return {@code true} 有任何一个权限被拒绝； {@code false} 申请的权限全部允许。
     */
    public static boolean judgePermissions(Context context, String... permissions) {
        // Stops at the first denied permission; with none passed, the loop is skipped and false is
        // returned.
        for (String permission : permissions) {
            if (deniedPermission(context, permission)) return true;
        }
        return false;
    }

    private static boolean deniedPermission(Context context, String permission) {
        // 如果应用没有获得对应权限, 则返回 true
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
    }
}
