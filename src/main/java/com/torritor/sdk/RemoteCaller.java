/*
 * Runs the HTTP business calls (POS sign-in, user and POS login, password reset and change, store
 * user management, real-time transaction queries) and routes each reply back to the caller's
 * listener. Each public call must pass initCall and then records its command ID in mIntCommandId.
 * It builds name/value pairs, and callRemote sends them as JSON through a RemoteHttp task that
 * carries that ID. onRemoteResponse drops any reply whose listener or ID no longer matches, so a
 * newer call or logout silences an older one. Login replies go through loginResponse, which builds
 * mUser from the JSON. POS sign-in and a successful POS login end in callDownLoadKek rather than
 * an immediate reply.
 */
package com.torritor.sdk;

import android.content.Context;
import android.util.Log;

import com.torritor.sdk.model.TransType;
import com.torritor.sdk.model.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理POS与远程服务器的业务
 */
public class RemoteCaller extends PosPCaller
  implements RemoteHttp.RemoteResponseListener
{
  /**
   * These IDs are the values stored in mIntCommandId and matched against the ID a RemoteHttp reply
   * carries back.
   */
  public static final int TRANS_ID_SIGN_IN_POS = 1000;				// POS机配置与签到
  public static final int TRANS_ID_LOGIN_USER = 1001;				// 用户登录
  public static final int TRANS_ID_LOGIN_POS = 1002;				// 系统登录POS
  public static final int TRANS_ID_SEND_VERIFY_CODE = 1003;			// 发送验证码
  public static final int TRANS_ID_RESET_PASSWORD_BY_MOBILE = 1004;	// 重置登录密码
  public static final int TRANS_ID_MODIFY_PASSWORD = 1005;			// 修改密码(老密码新密码)
  public static final int TRANS_ID_FIND_ALL_USER = 1006;			// 查询门店用户信息
  public static final int TRANS_ID_MODIFY_USER = 1007;				// 更新门店用户信息
  public static final int TRANS_ID_ADD_USER = 1008;					// 新增门店用户信息
  public static final int TRANS_ID_GET_TRANSACTION_LIST = 1029;		// 实时交易查询
  public static final int TRANS_ID_GET_TRANSACTION = 1030;			// 实时交易详情查询
  public static final int TRANS_ID_GET_TRANSACTION_SUM = 1031;		// 实时交易汇总查询
  String mStrWebServer = "";								// WEB服务URL
  /**
   * User name from the latest loginUser call; loginResponse names the new User after it.
   */
  String mStrLogin = "";
  String mStrWebCode;
  String mStrWebVersion;
  /**
   * True only while loginPos is inside its call to loginUser.
   */
  private boolean mBoolLoginPos = false;

  /**
   * Each transIds row needs its ID at index 0 and a string resource ID at index 2, and the whole
   * row goes to setInfo. Rows whose ID matches no known TransType are skipped, so for them index 2
   * is never read.
   */
  public RemoteCaller(Context context, String strWebServer, String webCode, String webVersion, String strPosPServer, int intPosPPort, String strPosPServerBak, int intPosPPortBak,int[][] transIds) {
    this.mContext = context;
    mStrPosP = strPosPServer;
    mIntPosPPort = intPosPPort;
    mStrPosPBak = strPosPServerBak;
    mIntPosPPortBak = intPosPPortBak;
    mStrWebServer = strWebServer;
    this.mListTransType = TransType.getListTransType();
    mStrWebCode = webCode;
    mStrWebVersion = webVersion;
    for(int i=0;i<transIds.length;i++)
   {
	   TransType transType = getTransTypeById(transIds[i][0]);
       if (transType != null)
       {
       	transType.setInfo(transIds[i]);
       	transType.mStrName = mContext.getString(transIds[i][2]);
       }
   }
  }

  /**
   * Setting the command ID to -1 means a successful reply still in flight no longer matches and is
   * dropped.
   */
  public void logout()
  {
    this.mUser = null;
    // Cleared here as well so the caller is no longer shown as busy.
    bWaiting = false;
    mIntCommandId = -1;
  }

  /**
   * names is an array of key/value pairs; a repeated key keeps its last value, and a null value
   * leaves the key out of the JSON.
   */
  private void callRemote(AllPayListener allPayListener, String marked, String[][] names)
  {
    try {
      JSONObject jsonObj = new JSONObject();
      for (int i = 0; i < names.length; i++) {
        jsonObj.put(names[i][0], names[i][1]);
      }
      // Marked busy before the task starts; a JSONException (a null key) clears it again, and no
      // request is sent.
      bWaiting = true;
      Log.v("\n http-请求参数：","\n mStrWebServer == " + mStrWebServer
		      + "\n mStrWebCode == " + mStrWebCode
		      + "\n mStrWebVersion == "+mStrWebVersion
		      + "\n command == " + marked);
      // The current command ID is fixed into the task now, so the reply is matched against the ID
      // as it was at send time; marked and the JSON text become params[0] and params[1].
      new RemoteHttp(allPayListener, this, mStrWebServer,
              mStrWebCode, mStrWebVersion, mIntCommandId).execute(new String[] { marked, jsonObj.toString() });

      Log.i("KPP", "发送的JSON  信息 " + marked);
    } catch (JSONException e) {
      e.printStackTrace();
      bWaiting = false;
    }
  }

  /**
   * Same request as the overload below plus a chooseId field; both use
   * TRANS_ID_GET_TRANSACTION_LIST, so their replies are handled alike.
   */
  public void getRealTimeTransAndCouponList(AllPayListener allPayListener, String strSearchType, String strSearchId, String strChooseId, String strStartDate, String strEndDate, int intPage, int intRows) {
    String strMarked = "getRealTimeTransAndCouponList";
    if (initCall(allPayListener, false, 0))
    {
      mIntCommandId = TRANS_ID_GET_TRANSACTION_LIST;
      String[][] strParams = { 
    		  { "searchType", strSearchType }, 
    		  { "searchId", strSearchId }, 
    		  { "chooseId", strChooseId }, 
    		  { "startDate", strStartDate }, 
    		  { "endDate", strEndDate }, 
    		  { "page", Integer.toString(intPage) }, 
    		  { "rows", Integer.toString(intRows) }};
      callRemote(allPayListener, strMarked, strParams);
    }
  }

  public void getRealTimeTransAndCouponList(AllPayListener allPayListener, String strSearchType, String strSearchId, String strStartDate, String strEndDate, int intPage, int intRows) {
    String strMarked = "getRealTimeTransAndCouponList";
    if (initCall(allPayListener, false, 0))
    {
      mIntCommandId = TRANS_ID_GET_TRANSACTION_LIST;
      String[][] strParams = { { "searchType", strSearchType }, { "searchId", strSearchId }, { "startDate", strStartDate }, { "endDate", strEndDate }, { "page", Integer.toString(intPage) }, { "rows", Integer.toString(intRows) } };
      callRemote(allPayListener, strMarked, strParams);
    }
  }

  public void getTransAndCouponInfo(AllPayListener allPayListener, String strRowId) {
    String strMarked = "getTransAndCouponInfo";
    if (initCall(allPayListener, false, 0))
    {
      mIntCommandId = TRANS_ID_GET_TRANSACTION;
      String[][] strParams = { { "rowId", strRowId } };
      callRemote(allPayListener, strMarked, strParams);
    }
  }

  public void getRealTimeTransSum(AllPayListener allPayListener, String strSearchType, String strSearchId, String strStartDate, String strEndDate) {
    String strMarked = "getRealTimeTransSum";
    if (initCall(allPayListener, false, 0))
    {
      mIntCommandId = TRANS_ID_GET_TRANSACTION_SUM;
      String[][] strParams = { { "searchType", strSearchType }, { "searchId", strSearchId }, { "startDate", strStartDate }, { "endDate", strEndDate } };
      callRemote(allPayListener, strMarked, strParams);
    }
  }

  public void loginUser(AllPayListener allPayListener, String strUserName, String strPassWord, String userSource)
  {
    String strMarked = "loginUser";
    if (initCall(allPayListener, false, 0))
    {
      // The ID is always replaced. A call made from loginPos uses TRANS_ID_LOGIN_POS, so
      // loginResponse applies the POS rules.
      mIntCommandId = mBoolLoginPos ? TRANS_ID_LOGIN_POS : TRANS_ID_LOGIN_USER;
      String[][] strParams = { { "userName", strUserName }, { "passWord", strPassWord }, { "userSource", userSource } };
      mStrLogin = strUserName;
      callRemote(allPayListener, strMarked, strParams);
    }
  }
  
  /**
   * mListener and mIntCommandId are set here directly, so they keep these values even when
   * initCall rejects the nested loginUser.
   */
  public void loginPos(AllPayListener allPayListener, String strUserName, String strPassWord, String userSource)
  {
    mListener = allPayListener;
    mIntCommandId = TRANS_ID_LOGIN_POS;
    mBoolLoginPos = true;
    try {
      loginUser(allPayListener,strUserName,strPassWord, userSource);
    } finally {
      // Cleared in finally so that a later plain loginUser gets TRANS_ID_LOGIN_USER even if this
      // call threw.
      mBoolLoginPos = false;
    }
  }
  
  public void resetPasswordByMoblie(AllPayListener allPayListener, String strMobile, String strVerifyCode, String strNewPassword)
  {
    String strMarked = "retrievePassword";
    if (initCall(allPayListener, false, 0))
    {
      mIntCommandId = TRANS_ID_RESET_PASSWORD_BY_MOBILE;
      String[][] strParams = { { "username", strMobile }, { "verificationcode", strVerifyCode }, { "password", strNewPassword } };
      callRemote(allPayListener, strMarked, strParams);
    }
  }

  /**
   * No HTTP request: a local User is built from the POS number (for example "0001" gives
   * "Pos_0001"), marked as type 9 and status 1, before the key download starts.
   */
  public void signInPos(AllPayListener allPayListener, String strShopId, String strPosNum)
  {
    if (initCall(allPayListener, false, 0))
    {
      mUser = new User("Pos_" + strPosNum);
      mUser.setUserType(9);
      mUser.setStatus(1);
      mUser.setLoginTime(System.currentTimeMillis());
      mStrPosId = strPosNum;
      mUser.setPosId(mStrPosId);
      mStrPointId = strShopId;
      mUser.setPointId(mStrPointId);
      mIntCommandId = TRANS_ID_SIGN_IN_POS;
      callDownLoadKek();
    }
  }

  public void sendVerifyCode(AllPayListener allPayListener, String strPhone)
  {
    String strMarked = "sendVerCode";
    if (initCall(allPayListener, false, 0))
    {
      mIntCommandId = TRANS_ID_SEND_VERIFY_CODE;
      String[][] strParams = { { "username", strPhone } };
      callRemote(allPayListener, strMarked, strParams);
    }
  }

  public void findAllUser(AllPayListener allPayListener) {
    String strMarked = "findAll";
    if (initCall(allPayListener, false, 0))
    {
      mIntCommandId = TRANS_ID_FIND_ALL_USER;
      // Needs mUser to hold a shop ID, as set by loginResponse; a null mUser throws here.
      String[][] strParams = { { "shopid", mUser.getWangdianUuid() } };
      callRemote(allPayListener, strMarked, strParams);
    }
  }

  /**
   * Both strings are flags of '0' and '1'. The request fails if it sets '1' where the current user
   * has '0'. For example, user "1010" against request "1100" fails at index 1. Only positions
   * within the user's string are checked, and the request must be at least that long.
   */
  private boolean checkMenuSwitch(String strMenuSwitch) {
    String menuSwitch = mUser.getMenu();
    if (!strMenuSwitch.equals(menuSwitch)) {
      for (int i = 0; i < menuSwitch.length(); i++) {
        if ((menuSwitch.charAt(i) == '0') && (strMenuSwitch.charAt(i) == '1')) {
          return false;
        }
      }
    }
    return true;
  }

  public void modifyUser(AllPayListener allPayListener, String strOperatorId, String strUserName, String strEnable, String strPassWord, String strMenuSwitch, String strUserType) {
    String strMarked = "modifyOperator";
    if (initCall(allPayListener, false, 0))
    {
      // Rejected locally with code 199 and no network call; mIntCommandId is left unchanged.
      if (strOperatorId.equals(mUser.getId()))
      {
        responseToListener(TRANS_ID_MODIFY_USER, 199, "抱歉，您不能修改自己的信息！");
        return;
      }
      // Rejected locally with code 198 when the new user would get menus the current user lacks.
      if (!checkMenuSwitch(strMenuSwitch)) {
        responseToListener(TRANS_ID_MODIFY_USER, 198, "抱歉，您不能分配自己没有的权限菜单！");
        return;
      }
      mIntCommandId = TRANS_ID_MODIFY_USER;
      String[][] strParams = { { "ID", strOperatorId }, { "name", strUserName }, { "enable", strEnable }, { "password", strPassWord }, { "menuSwitch", strMenuSwitch }, { "userType", strUserType } };
      callRemote(allPayListener, strMarked, strParams);
    }
  }

  public void addUser(AllPayListener allPayListener, String strUserName, String strRealName, String strEnable, String strPassWord, String strMenuSwitch, String strUserType, String strPosIds) {
    String strMarked = "addOperator";
    if (initCall(allPayListener, false, 0))
    {
      // Same local 198 rejection as in modifyUser; there is no self check here because the user is
      // new.
      if (!checkMenuSwitch(strMenuSwitch)) {
        responseToListener(TRANS_ID_ADD_USER, 198, "抱歉，您不能分配自己没有的权限菜单！");
        return;
      }
      mIntCommandId = TRANS_ID_ADD_USER;
      String[][] strParams = { { "username", strUserName }, { "name", strRealName }, { "enable", strEnable }, { "password", strPassWord }, { "menuSwitch", strMenuSwitch }, { "userType", strUserType }, { "terminalNum", strPosIds }, { "shopId", mUser.getWangdianUuid() } };
      callRemote(allPayListener, strMarked, strParams);
    }
  }

  public void modifyPassword(AllPayListener allPayListener, String strUserId, String strOldPassword, String strNewPassWord)
  {
    String strMarked = "modifyPWD";
    if (initCall(allPayListener, false, 0))
    {
      mIntCommandId = TRANS_ID_MODIFY_PASSWORD;
      String[][] strParams = { { "userName", strUserId }, { "passWord", strOldPassword }, { "newPassWord", strNewPassWord } };
      callRemote(allPayListener, strMarked, strParams);
    }
  }

  /**
   * A reply, successful or failed, is forwarded only if it comes from the current listener and the
   * current command; otherwise it is dropped without a callback.
   */
  @Override
  public void onRemoteResponse(AllPayListener allPayListener, int id, int intSuccess, String strResponse) {
    if (intSuccess == 0) {
      if ((allPayListener == mListener) && (mIntCommandId == id))
        switch (id)
        {
        case TRANS_ID_LOGIN_USER:
        case TRANS_ID_LOGIN_POS:
          loginResponse(strResponse);
          break;
        default:
          responseToListener(mIntCommandId, intSuccess, strResponse);
          break;
        }
    }
    else if ((allPayListener == mListener) && (mIntCommandId == id))
      responseToListener(id, intSuccess, strResponse);
  }

  /**
   * Failures keep code 999: a disabled user (enable "0") or a missing required key. branchID alone
   * is optional. For a POS login the user must be signed (signing 1) and of type 0 or 1, otherwise
   * 997 or 996. A plain user login succeeds with 0.
   */
  void loginResponse(String strJson)
  {
    String strResponseMsg = strJson;
    int intSuccess = 999;
    // Saved so that any failure below can restore it.
    User prevUser = mUser;
    try {
      JSONObject jsonObject = new JSONObject(strJson);
      String strEnable = jsonObject.getString("enable");
      if (strEnable.equals("0")) {
        strResponseMsg = "该用户为停用状态！";
      } else {
        mUser = new User(mStrLogin);
        mUser.setSigning(jsonObject.getInt("signing"));

        mUser.setId(jsonObject.getString("userid"));
        mUser.setUserType(jsonObject.getInt("userType"));

        mUser.setShopUuid(jsonObject.getString("shopId"));
        mUser.setWangdianUuid(jsonObject.getString("wangdianId"));

        mUser.setShopName(jsonObject.getString("shopName"));
        mUser.setShopLogoUrl(jsonObject.getString("photo_url"));
        try{
            mUser.setBranchID(jsonObject.getString("branchID"));
           }catch(JSONException e1){e1.printStackTrace();}

        mUser.setStatus(1);
        mUser.setLoginTime(System.currentTimeMillis());
        // mIntCommandId still holds the ID of the call that sent this request, since
        // onRemoteResponse only lets a matching reply through.
        if (mIntCommandId == TRANS_ID_LOGIN_POS) {
          if (mUser.getSigning() == 1)
          {
            if ((mUser.getUserType() == 0) || (mUser.getUserType() == 1))
            {
              mStrPointId = jsonObject.getString("shopNumber"); 
              mUser.setPointId(mStrPointId);
              mStrPosId = jsonObject.getString("terminalNum"); 
              mUser.setPosId(mStrPosId);
              // Success here keeps the new mUser and returns without replying; the reply comes
              // later through the key download.
              callDownLoadKek();
              return;
            }
            strResponseMsg = "您不是POS用户，不能登录！";
            intSuccess = 996;
          }
          else
          {
            strResponseMsg = "您尚未签约，不能登录！";
            intSuccess = 997;
          }
        } else {
          intSuccess = 0;
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
      strResponseMsg = "服务器响应数据异常！";
    }

    // On any failure the user object held before this reply is put back.
    if (intSuccess != 0) {
      mUser = prevUser;
    }
    responseToListener(mIntCommandId, intSuccess, strResponseMsg);
  }
}
