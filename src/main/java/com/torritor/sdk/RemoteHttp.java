/*
 * Posts one form request to the web server on a background thread and reports the outcome to a
 * RemoteResponseListener. The form carries marked, code, version and jsonStr, encoded as GBK, with
 * 25-second connect and read timeouts. The body is kept only for HTTP 200 and only if it parses as
 * JSON; otherwise the result is "0". onPostExecute reads rspCode and rspDesc. Code "000" gives
 * success 0 with the whole body as the message; any other code gives 999 with rspDesc. Text that
 * fails to parse, "0" included, gives 999 with a fixed failure message.
 */
package com.torritor.sdk;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

class RemoteHttp extends AsyncTask<String, Integer, String> {
	public interface RemoteResponseListener {
		public void onRemoteResponse(PosPCaller.AllPayListener allPayListener, int id, int result, String strJson);
	}
	
	int mIntCommand; // 命令ID
	RemoteResponseListener mListener; // 监听信息返回
	String mStrServer = ""; // 服务器地址
	String mStrCode;
	String mStrVersion;
	PosPCaller.AllPayListener mAllPayListener;
	
	public RemoteHttp(PosPCaller.AllPayListener allPayListener, RemoteResponseListener listener,
			String strServer, String code, String version, int intCommand) {
		mIntCommand = intCommand;
		mListener = listener;
		mStrServer = strServer;
		mAllPayListener = allPayListener;
		mStrCode = code;
		mStrVersion = version;
	}
	
	@Override
	protected String doInBackground(String... params) {
		// params[0] is the command name and params[1] the JSON text, in the order callRemote
		// passes them.
		return httpClientString(mStrServer, params[0], params[1]);
	}

	public String httpClientString(String strServer, String marked, String jsonObj) {
		// Left at "0" for any status other than 200 and for every caught exception, which
		// onPostExecute then reports as a failed call.
		String strResult = "0";
		HttpPost httpPost = new HttpPost(strServer);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("marked", marked));
        nameValuePairs.add(new BasicNameValuePair("code",mStrCode));
        nameValuePairs.add(new BasicNameValuePair("version",mStrVersion));
        nameValuePairs.add(new BasicNameValuePair("jsonStr", jsonObj));
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"GBK"));
			httpPost.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 25000);
			httpPost.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 25000);
			HttpResponse response = httpClient.execute(httpPost);
			switch (response.getStatusLine().getStatusCode()) {
			case 200:
				strResult = EntityUtils.toString(response.getEntity());
				if (!"0".equals(strResult)) {
					// Parsed only to check it; an invalid body throws JSONException, which resets
					// the result to "0".
					new JSONObject(strResult);
				}
				break;
			default:
				break;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			strResult = "0";
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// A new client is made for each request, so its connections are released here whether
			// or not the request succeeded.
			httpClient.getConnectionManager().shutdown();
		}
		return strResult;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onPostExecute(String strResponse) {
		Log.v("\n http-返回值：",strResponse);
		String strResponseMsg = strResponse;
		int intSuccess = 999;
		try {
			// 字符串转换为JSONObject对象
			JSONObject jsonObj = new JSONObject(strResponse);
			// 读取返回码和返回描述
			String strResponseCode = jsonObj.getString("rspCode");
			String strResponseDesc = jsonObj.getString("rspDesc");
			// Only "000" counts as success; a missing rspCode or rspDesc throws instead and lands
			// in the failure branch.
			if (strResponseCode == null || "".equals(strResponseCode) || !strResponseCode.equals("000")) {
				strResponseMsg = strResponseDesc;
			} else {
				intSuccess = 0;
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
			strResponseMsg = "@远程调用失败@";
		}
		// A cancelled task, or one without a listener, ends with no callback at all.
		if (!isCancelled() && mListener != null) {
			mListener.onRemoteResponse(mAllPayListener, mIntCommand, intSuccess, strResponseMsg);
		}
	}
}
