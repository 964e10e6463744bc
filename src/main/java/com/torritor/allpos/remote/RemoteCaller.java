/*
 * Builds the JSON body for each backend request, sends it through the inherited HTTP task, and
 * applies successful replies to shared state on AppBase. A request method stores the listener and
 * a command id in inherited fields, then passes the path and the JSON text to execute. When the
 * reply has been parsed, onRemoteResponse here runs the success step for that command id and
 * reports to the listener. An AsyncTask runs only once, so each request needs a new instance.
 */
package com.torritor.allpos.remote;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.torritor.allpos.application.AppBase;
import com.torritor.allpos.model.Bill;
import com.torritor.allpos.model.Coupon;
import com.torritor.sdk.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteCaller extends RemoteHttp {
    /*--- Command band ---*/
    public static String  COMMAND_LOGIN  = "/ac/active";
    public static String  COMMAND_PASSWORD  = "/operator/editPassWord";
    public static String  COMMAND_BILLLIST= "/order/list";
    public static String  COMMAND_COUPON = "/order/verific";
    /*--- ---*/

    public static final int REMOTE_ID_REGISTER = 1000;
    public static final int REMOTE_ID_LOGIN = 1001;               //授权
    public static final int REMOTE_ID_MODIFY_PASSWORD = 1002;     //密码修改返回
    public static final int REMOTE_ID_BILLLIST = 1003;            //账单请求
    public static final int REMOTE_ID_COUPONCHECK = 1004;         //优惠卷验证请求

    /**
     * Uses the build serial; when that is empty or the literal "unknown", it reads the secure
     * ANDROID_ID through the application context instead, and if that read throws, the serial
     * value is returned unchanged.
     */
    public static String getEquimentNumber() {
        String id = Build.SERIAL;
        if (StringUtil.empty(id) || id.equals("unknown")) {
            try {
                id = Settings.Secure.getString(AppBase.mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return id;
    }

    /**
     * command is one of the REMOTE_ID values, statusCode is 0 on success or else a server or local
     * error code, and errMsg is the text to show.
     */
    public interface RemoteListener {
        void onRemoteResponse(int command, int statusCode, String errMsg);
    }

    /**
     * 远程登录
     */
    public void login(RemoteListener listener, String mobileNo, String message) {
        // The command id must be set before execute, because both the reply parsing and
        // onRemoteResponse read it to decide how to treat the reply.
        mIntCommand = REMOTE_ID_LOGIN;
        this.listener = listener;
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put("operatorTel", mobileNo);
            paramJson.put("appId", "YOUR_WX_APP_ID");
            paramJson.put("deviceId",AppBase.mUser.device);
            paramJson.put("authCode", message);

            // Index 0 must hold the path and index 1 the JSON body, because doInBackground reads
            // them in that order.
            String[] params = new String[2];
            params[0] = RemoteCaller.COMMAND_LOGIN;
            params[1] = paramJson.toString();
            this.execute(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 优惠卷验证
     */
    public void couponCheck(RemoteListener listener, String couponNo) {
        this.listener = listener;
        mIntCommand = REMOTE_ID_COUPONCHECK;
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put("appId", "YOUR_WX_APP_ID");
            paramJson.put("code", couponNo);
            paramJson.put("tk",AppBase.mUser.tk);
            paramJson.put("type", "3");

            String[] params = new String[2];
            params[0] = COMMAND_COUPON;
            params[1] = paramJson.toString();
            this.execute(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 账单请求
     */
    public void billList(RemoteListener listener, String beginTime, String endTime) {
        this.listener = listener;
        mIntCommand = REMOTE_ID_BILLLIST;
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put("beginTime", beginTime);
            paramJson.put("endTime", endTime);
            paramJson.put("tk",AppBase.mUser.tk);
            // Requests page 1 with pageSize 0; the reply handler then reads as many records as the
            // reply's total field reports.
            paramJson.put("pageNum", 1);
            paramJson.put("pageSize", 0);
            String[] params = new String[2];
            params[0] = RemoteCaller.COMMAND_BILLLIST;
            params[1] = paramJson.toString();
            this.execute(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改密码
     */
    public void modifyPassword(RemoteListener listener, String oldPassword, String newPassword) {
        this.listener = listener;
        mIntCommand = REMOTE_ID_MODIFY_PASSWORD;
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put("tk",AppBase.mUser.tk);
            paramJson.put("userPasswd", oldPassword);
            paramJson.put("newPasswd", newPassword);
            String[] params = new String[2];
            params[0] = RemoteCaller.COMMAND_PASSWORD;
            params[1] = paramJson.toString();
            this.execute(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public RemoteCaller(Context context, String server) {
        mStrServer = server;

        mContext = context;
    }

    /**
     * Response for user request
     */
    @Override
    public void onRemoteResponse(int statusCode, String errMsg, JSONObject payload) {
        // Side effects run only on status 0; any other code goes straight to the listener with the
        // message built in RemoteHttp.
        if (statusCode == 0) {
            switch (mIntCommand){
                case REMOTE_ID_REGISTER:
                    AppBase.mPrefsService.putBoolean("FirstStart", false);
                    break;
                case REMOTE_ID_LOGIN:
                    AppBase.mUser.setAuth(payload);
                    break;
                case REMOTE_ID_BILLLIST:
                    try {
                        // The shared bill list is cleared before it is refilled, so a total of 0
                        // leaves it empty. If records holds fewer entries than total,
                        // getJSONObject throws, the bills added so far stay in the list, and the
                        // reply becomes 994 with the exception text appended.
                        int total = payload.getInt("total");
                        AppBase.mBillList.clear();
                        if (total > 0){
                            JSONArray jsonArray = payload.getJSONArray("records");
                            for (int i = 0; i < total; i++){
                                AppBase.mBillList.add(new Bill(jsonArray.getJSONObject(i)));
                            }
                        }
                    }catch (Exception e){
                        statusCode = 994;
                        errMsg = "994：后台响应数据异常！\n" + e.getMessage();
                    }
                    break;
                case REMOTE_ID_COUPONCHECK:
                    AppBase.mCoupon = new Coupon(payload);
                    break;
                // A password change needs no step here, because RemoteHttp has already checked its
                // payload against 1.
                case REMOTE_ID_MODIFY_PASSWORD:
                default:
                    break;
            }
        }
        // Runs for every reply that reaches this method, passing the status and message as
        // possibly overridden above.
        listener.onRemoteResponse(mIntCommand, statusCode, errMsg);
    }
}
