/*
 * Holds the current operator's saved credentials, the device number and the session data from
 * login. The constructor loads account and password from preferences, falling back to the older
 * key through dealOld. setAuth then fills the session fields from a login response and marks the
 * user logged in. The static getStringValue and getIntValue are lenient JSON readers that the
 * other model classes share.
 */
package com.torritor.allpos.model;

import com.torritor.allpos.application.AllPosApp;
import com.torritor.allpos.application.AppBase;
import com.torritor.allpos.application.AppPrefs;
import com.torritor.allpos.remote.RemoteCaller;
import com.torritor.sdk.util.StringUtil;

import org.json.JSONObject;

import java.util.Arrays;

public class User {

    /**
     * Semicolon-separated accounts that isSuper treats as super users.
     */
    public static final String SUPER_USER = "10000000001;10000000002";

    public String account = "";
    public String device = "";
    public String password = "";
    public String imgUrl = "";
    public String tk = "";
    public String auth = "";
    public String storeShopname = "";
    public String operatorName = "";
    public String merchantName = "";
    public boolean isLogined = false;

    public User(){

        device = RemoteCaller.getEquimentNumber();

        String userMsg = AppBase.mPrefsService.getString(AppPrefs.USER_NAME_V2);
        if (StringUtil.notEmpty(userMsg)) {
            // A value with a colon is split into account and password pieces, and a value without
            // one is taken as the account alone.
            if(userMsg.contains(":")) {
                String[] temp = userMsg.split(":");
                account = temp[0];
                password = temp[1];
            }else {
                account = userMsg ;
            }
        } else {
            dealOld();
        }
    }

    public void setAuth(JSONObject jobj) {
        imgUrl = getStringValue(jobj, "imgUrl");
        // The "Yqsc" prefix is always added, so an absent auth key leaves just the prefix.
        auth = "Yqsc" + getStringValue(jobj, "auth");
        tk = getStringValue(jobj, "tk");
        storeShopname = getStringValue(jobj, "storeShopname");
        operatorName = getStringValue(jobj, "operatorName");
        merchantName = getStringValue(jobj, "merchantName");
        isLogined = true;
    }

    public boolean isSuper() {
        return Arrays.asList(SUPER_USER.split(";")).contains(account);
    }

    // migrates credentials saved under the old key and removes that key
    private void dealOld() {
        String userMsg = AppBase.mPrefsService.getString(AppPrefs.USER_NAME);
        if (StringUtil.notEmpty(userMsg)) {
            if(userMsg.contains("|")) {
                // Everything from the first '|' onward is dropped before parsing; for example,
                // "a:b|x" becomes "a:b".
                userMsg = userMsg.substring(0, userMsg.indexOf('|'));
            }
            if(userMsg.contains(":")) {
                String[] temp = userMsg.split(":");
                account = temp[0];
                // Unlike the newer key, this password is stored encrypted and is decrypted
                // together with the account.
                password = AllPosApp.decryptPassword(temp[0], temp[1]);
            }else {
                account = userMsg;
            }
            AppBase.mPrefsService.deletes(AppPrefs.USER_NAME);
        }
    }

    public static String getStringValue(JSONObject obj, String name) {
        try {
            // A missing key and a read error both yield "" instead of an exception.
            if(obj.has(name)) return obj.getString(name);
        } catch (Exception e) { }
        return "";
    }

    public static int getIntValue(JSONObject obj, String name) {
        try {
            // Returns 0 for a missing key or an unreadable value, which callers cannot tell apart
            // from a real 0.
            if(obj.has(name)) return obj.getInt(name);
        } catch (Exception e) { }
        return 0;
    }

}
