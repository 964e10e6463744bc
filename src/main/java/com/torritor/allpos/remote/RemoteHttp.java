/*
 * Runs one HTTP POST off the main thread and turns the reply into a status code, a message and a
 * payload. doInBackground posts the JSON body to the server base plus the path and returns the raw
 * text, keeping any thrown exception in mNetError. onPostExecute then classifies that text, reads
 * the status and payload fields, and passes the result to onRemoteResponse, which a subclass
 * overrides.
 */
package com.torritor.allpos.remote;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.torritor.allpos.application.AppBase;
import com.torritor.allpos.model.User;
import com.torritor.sdk.util.StringUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Http 邮递员
 */
public class RemoteHttp extends AsyncTask<String, Integer, String> {
    /**
     * These fields are shared with the subclass; mNetError is written on the worker thread if the
     * request throws, and read on the main thread afterwards.
     */
    Context mContext;
    String mStrServer = "";
    int mIntCommand;
    Exception mNetError;

    public RemoteCaller.RemoteListener listener;

    /**
     * 网络请求响应方法
     * 
     * @param intCode   响应码
     * @param strErrMsg 响应文本
     * @param messgae   响应MESSAGE
     */
    public void onRemoteResponse(int intCode, String strErrMsg, JSONObject messgae) {
    }

    //------------------------http网络连接----------------------------

    @Override
    protected String doInBackground(String... params) {
        //主服务
        return httpClientString(mStrServer, params[0], params[1]);
    }

    /**
     * 远程网络请求函数
     * 
     * @param server        服务器地址
     * @param strURLService 网络服务地址
     * @param param         参数
     * @return 响应文本，出错时为异常信息
     */
    public String httpClientString(String server, String strURLService, String param) {
        HttpURLConnection urlConn = null;
        URL url = null;
        PrintWriter out = null;
        StringBuffer sbResult = new StringBuffer();
        String result = "";

        try {
            url = new URL(server + strURLService);
            urlConn = (HttpURLConnection) url.openConnection();

            //连接设置
            urlConn.setRequestMethod("POST");
            urlConn.setDoOutput(true);
            urlConn.setDoInput(true);
            urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            //授权信息（全局缓存）
            urlConn.setRequestProperty("Authorization", AppBase.mUser.auth);
            // Both headers come from the global user cache, so they carry whatever login state
            // exists when the request runs.
            urlConn.setRequestProperty("tk",AppBase.mUser.tk);

            // 传递参数
            out = new PrintWriter(urlConn.getOutputStream());
            // The body is a single form field, jsonStr, holding the raw JSON text with no URL
            // encoding.
            out.write("jsonStr=" + param);
            out.flush();
            out.close();

            // Any response code other than 200 leaves result empty, which onPostExecute reports as
            // 996.
            if (HttpURLConnection.HTTP_OK == urlConn.getResponseCode()) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream(), "utf-8"));
                int ch;
                while ((ch = reader.read()) != -1) {
                    sbResult.append((char) ch);
                }
                result = sbResult.toString();
            }
        } catch (Exception ex) {
            // The exception is kept so that onPostExecute checks it before it looks at the
            // returned message text.
            mNetError = ex;
            result = ex.getMessage();
        } finally {
            if (urlConn != null) {
                urlConn.disconnect();
            }
            if (out != null) {
                out.close();
            }
        }
        return result;
    }

    /**
     * Runs on the main thread with the string returned by doInBackground.
     */
    @Override
    protected void onPostExecute(String result) {

        Log.v("\n http-返回值：", String.valueOf(result));

        // Codes made here are 996 for an empty body or a failed connection, 998 for unparsable JSON or missing fields,
        // and 991 for a failed password change. Otherwise the server's status is passed on.
        int intResult = 1;

        String strMsg;
        JSONObject payload = null;

        // Example: a timeout sets mNetError and gives 996 with the exception text; an HTTP 500
        // sets no error but returns an empty string, which also gives 996.
        if (mNetError != null) {
            strMsg = "服务器返回数据异常！\n" + mNetError;
            intResult = 996;
        } else if (StringUtil.empty(result)) {
            strMsg = "服务器返回数据异常！";
            intResult = 996;
        } else {
            try {
                JSONObject json = new JSONObject(result);
                intResult = json.getInt("status");
                if (intResult == 0) {
                    if (mIntCommand == RemoteCaller.REMOTE_ID_MODIFY_PASSWORD) {
                        // For a password change the payload is a number, and only 1 counts as
                        // success, otherwise status 0 becomes 991; for other commands a missing or
                        // non-object payload throws and gives 998.
                        if (json.getInt("payload") != 1) {
                            intResult = 991;
                            result = "991密码修改失败！";
                        }
                    } else {
                        payload = json.getJSONObject("payload");
                    }
                } else {
                    // On -10000 the app shows a toast and exits, returning before
                    // onRemoteResponse, so no listener is called.
                    if (intResult == -10000) {       //授权出现问题
                        AppBase.showToast("授权信息验证失败，请重新登录都能收！");
                        AppBase.exit();
                        return;
                    }
                    // The message is the status code, a full-width colon, and the errMsg field as
                    // read by User.getStringValue.
                    result = intResult + "：" + User.getStringValue(json, "errMsg");
                }
                strMsg = result;

            } catch (Exception ex) {
                strMsg = "服务器返回数据异常！\n" + ex.getMessage();
                intResult = 998;
            }
        }
        // If the task was cancelled, the reply is dropped without calling onRemoteResponse.
        if (!isCancelled()) {
            onRemoteResponse(intResult, strMsg, payload);
        }
    }
}
