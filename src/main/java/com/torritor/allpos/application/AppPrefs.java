/*
 * Typed accessors over a preference store named by PREFS_NAME, built on MyPrefsService, for the
 * auto-login flag and the remote-version switch. The two server addresses are read from string
 * resources, not from stored preferences.
 */
package com.torritor.allpos.application;

import android.content.Context;

import com.torritor.allpos.R;
import com.torritor.allpos.tool.MyPrefsService;

public class AppPrefs extends MyPrefsService {

    public static final String PREFS_NAME = "AllPayPos";
    /**
     * Older credential key, which User reads once and then deletes.
     */
    public static final String USER_NAME = "userName";
    /**
     * Current credential key, holding "account:password" or the account alone.
     */
    public static final String USER_NAME_V2 = "userNameV2";
    public static final String USER_AUTO_LOGIN = "userAutoLogin";

    public static final String FIRST_START = "FirstStart";

    public static final String RESULT_SCAN_CODE = "scanCode";
    public static final String RESULT_SCAN_RESULT = "scanResult";

    public static final String REMOTE_VERSION = "RemoteVersion";

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    public AppPrefs(Context context) {
        super(context, PREFS_NAME);
    }

    public boolean getAutoLogin() {
        // Defaults to false when the flag has never been stored.
        return getBoolean(USER_AUTO_LOGIN, false);
    }

    public void setAutoLogin(boolean auto) {
        putBoolean(USER_AUTO_LOGIN, auto);
    }

    public String getHttpServer() {
        return mContext.getString(R.string.address_sever);
    }

    public String getHttpServerTest() {
        return mContext.getString(R.string.address_sever_test);
    }

    public void setRemoteVersion(int version) {
        putInt(REMOTE_VERSION, version);
    }

    public int getRemoteVersion() {
        // Defaults to 0 when unset, and AppBase.getRemoteCaller treats 0 as the regular server
        // rather than the test one.
        return getInt(REMOTE_VERSION, 0);
    }

}
