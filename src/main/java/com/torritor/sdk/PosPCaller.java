/*
 * Builds TLV request messages for a POS backend, sends each one through PosPSocket, and turns the
 * socket's reply into a JSON string for the caller's AllPayListener. A request method first passes
 * initCall, which checks the listener, the login and the right. It then stores its transaction
 * code in mIntTransId and mIntCommandId, adds its fields, appends a tag 99 MAC computed with
 * mStrMacKey over the fields before it, and starts a PosPSocket. onSocketResponse drops any reply
 * whose listener or code is not the one currently awaited, picks the tags to report for that code,
 * and hands off to responseToListener, which resets the state. Keys, the user and the permission
 * flags are static: callDownLoadKek fetches the KEK and then chains a sign-in, and the sign-in
 * reply unwraps the PIN and MAC keys and sets the menu rights that later MAC'd requests rely on.
 */
package com.torritor.sdk;

import android.content.Context;

import com.torritor.allpos.application.AllPosApp;
import com.torritor.sdk.model.AvailableCoupons;
import com.torritor.sdk.model.Tlv;
import com.torritor.sdk.model.TransType;
import com.torritor.sdk.model.User;
import com.torritor.sdk.util.ByteUtil;
import com.torritor.sdk.util.MacUtil;
import com.torritor.sdk.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PosPCaller implements PosPSocket.SocketResponseListener {
	
	/**
	 * Numeric transaction codes. They go to TlvUtil.createRequestBaseTlvList and are matched in
	 * the onSocketResponse switch. getCancelTrans compares them as six-digit zero-padded strings.
	 * The generic methods (payScan, payBill, payReturn, payBillSearch and the card methods) take
	 * the code from the caller's type argument, so these constants must reach them from outside.
	 */
	public static final int TRANS_ID_COUPON_CODE_SEARCH = 100002;
	public static final int TRANS_ID_COUPON_MOBILE_SEARCH = 100003;
	public static final int TRANS_ID_COUPON_CODE_CHECK = 100005;
	public static final int TRANS_ID_COUPON_BANK_SEARCH = 100006;
	public static final int TRANS_ID_COUPON_BANK_CHECK = 100007;
	public static final int TRANS_ID_COUPON_MOBILE_CHECK = 100004;
	public static final int TRANS_ID_PAY_WEIXIN_BILL = 100008;
	public static final int TRANS_ID_PAY_WEIXIN_SEARCH = 100009;
	public static final int TRANS_ID_RETURN_DEAL = 100011;
	public static final int TRANS_ID_PAY_WEIXIN_RETURN = 100013;
	public static final int TRANS_ID_PAY_WEIXIN_SCAN = 100012;
	public static final int TRANS_ID_PAY_BAIDU_SCAN = 100021;
	public static final int TRANS_ID_PAY_BAIDU_SEARCH = 100022;
	public static final int TRANS_ID_PAY_BAIDU_BILL = 100023;
	public static final int TRANS_ID_PAY_BAIDU_RETURN = 100024;
	public static final int TRANS_ID_PAY_JINGDONG_BILL = 100031;
	public static final int TRANS_ID_PAY_JINGDONG_SEARCH = 100032;
	public static final int TRANS_ID_PAY_JINGDONG_RETURN = 100033;
	public static final int TRANS_ID_PAY_JINGDONG_SCAN = 100034;
	public static final int TRANS_ID_PAY_ALI_SEARCH = 100042;
	public static final int TRANS_ID_PAY_ALI_SCAN = 100041;
	public static final int TRANS_ID_PAY_ALI_RETURN = 100043;
	public static final int TRANS_ID_PAY_ALI_BILL = 100044;
	public static final int TRANS_ID_COUPON_MEITUAN_SEARCH = 100051;
	public static final int TRANS_ID_COUPON_MEITUAN_CHECK = 100052;
	public static final int TRANS_ID_COUPON_DIANPING_SEARCH = 100071;
	public static final int TRANS_ID_COUPON_DIANPING_CHECK = 100072;
	public static final int TRANS_ID_PAY_DIANPING_BILL = 100073;
	public static final int TRANS_ID_PAY_DIANPING_SCAN = 100074;
	public static final int TRANS_ID_PAY_DIANPING_RETURN = 100076;
	public static final int TRANS_ID_PAY_TELECOM_SCAN = 100081;
	public static final int TRANS_ID_PAY_TELECOM_SEARCH = 100082;
	public static final int TRANS_ID_PAY_TELECOM_RETURN = 100083;
	public static final int TRANS_ID_PAY_TELECOM_BILL = 100084;
	public static final int TRANS_ID_PAY_QQ_SCAN = 100101;
	public static final int TRANS_ID_PAY_QQ_SEARCH = 100102;
	public static final int TRANS_ID_PAY_QQ_BILL = 100103;
	public static final int TRANS_ID_PAY_QQ_RETURN = 100104;
	public static final int TRANS_ID_PAY_DIANPING_SEARCH = 100075;
	public static final int TRANS_ID_PAY_DIANPING_CONFIRM = 100077;
	public static final int TRANS_ID_PAY_ALL_SCAN = 100091;
	public static final int TRANS_ID_PAY_ALL_SEARCH = 100092;
	public static final int TRANS_ID_PAY_ALL_BILL = 100093;
	public static final int TRANS_ID_PAY_ALL_RETURN = 100094;
	public static final int TRANS_ID_PAY_MOBILE_SCAN = 100100;
	public static final int TRANS_ID_PAY_MOBILE_SEARCH = 100106;
	public static final int TRANS_ID_PAY_MOBILE_BILL = 100184;
	public static final int TRANS_ID_PAY_MOBILE_RETURN = 100105;
	public static final int TRANS_ID_COUPON_WEHOME = 100108;
	public static final int TRANS_ID_CANCEL_DEAL = 100010;
	public static final int TRANS_ID_REVERSE_DEAL = 400012;
	public static final int TRANS_ID_SETTLE = 200001;
	public static final int TRANS_ID_PAY_CARD_PARAMS = 100200;//从pos通获取密钥公钥等参数
	public static final int TRANS_ID_PAY_CARD_SEARCH = 100201;
	public static final int TRANS_ID_PAY_CARD = 100202;
	public static final int TRANS_ID_PAY_CARD_CANCEL = 100203;
	
	/**
	 * These two steps are never started by a public request. callDownLoadKek sends the first one,
	 * and onSocketResponse chains the second.
	 */
	protected static final int TRANS_ID_DOWNLOAD_KEK = 200004;
	protected static final int TRANS_ID_SIGN_IN = 200005;
	
	/**
	 * Set to true when initCall accepts a call. It is cleared when any matching reply arrives and
	 * in responseToListener.
	 */
	boolean bWaiting = false;
	/**
	 * Code of the request whose reply is awaited. onSocketResponse ignores replies carrying a
	 * different code. responseToListener resets it to -1, and the KEK reply switches it to
	 * TRANS_ID_SIGN_IN.
	 */
	int mIntTransId = 0;
	
	/**
	 * Code reported to the listener. It is static, so the assignments written as
	 * this.mIntCommandId still change one value shared by every instance. callDownLoadKek does not
	 * set it, so a KEK and sign-in chain reports whatever value it already held, for example -1
	 * after an earlier response.
	 */
	protected static int mIntCommandId;
	
	/**
	 * initCall treats null, or a status of 0, as not logged in. signInResponse creates the User if
	 * needed and sets its status to 1.
	 */
	public static User mUser = null;
	/**
	 * Last value handed out by getTrace. It holds either an HHmmss time read as an int or a number
	 * incremented past it.
	 */
	static int mIntTrace = 0;
	/**
	 * Filled from tags 80 and 81 of the sign-in reply by TlvUtil.getTypeMap. Each sign-in replaces
	 * them.
	 */
	static HashMap<String, String> mMapChannel;
	static HashMap<String, String> mMapCouponType;
	
	/**
	 * Must be filled before getTransTypeById or signInResponse runs, since both call size() on it
	 * directly.
	 */
	public static List<TransType> mListTransType;
	
	/**
	 * Every PosPSocket created in this class connects to mStrPosP and mIntPosPPort.
	 */
	public String mStrPosP = "";
	public int mIntPosPPort = 0;
	public String mStrPosPBak = "";
	public int mIntPosPPortBak = 0;

	static Context mContext = null;
	AllPayListener mListener;
	/**
	 * mStrKek comes from the KEK download reply and unwraps the PIN and MAC keys in
	 * signInResponse. The *Check strings hold hex of the raw TLV bytes the keys were derived from.
	 */
	public static String mStrKek = "";
	public static String mStrPinKey = "";
	public static String mStrMacKey = "";
	public static String mStrKekCheck = "";
	public static String mStrPinKeyCheck = "";
	public static String mStrMacKeyCheck = "";
	
	public static String mStrPosId = "";
	public static String mStrPointId = "";
	
	/**
	 * Null when setTransType is given an id that is not in mListTransType.
	 */
	public TransType mTransType;
	
	public void setTransType(int transTypeId){
		mTransType = PosPCaller.getTransTypeById(transTypeId);
	}

	/**
	 * Linear scan that returns the first entry whose mIntId equals id, or null when none does.
	 */
	static public TransType getTransTypeById(int id){
		for(int i=0;i<mListTransType.size();i++){
			if(mListTransType.get(i).mIntId==id){
				return mListTransType.get(i);
			}
		}
		return null;
	}
		
	//按原交易码(第2列)查对应的撤销交易码(第1列)
	public static final String[][] TRANS_ARRAY_FOR_CANCEL = new String[][] {
		{ String.format("%06d",TRANS_ID_COUPON_MOBILE_CHECK),String.format("%06d",TRANS_ID_COUPON_MOBILE_CHECK),"手机承兑" },
		{ String.format("%06d",TRANS_ID_COUPON_CODE_CHECK),String.format("%06d",TRANS_ID_COUPON_CODE_CHECK),"券码承兑" },
		{ String.format("%06d",TRANS_ID_COUPON_BANK_CHECK),String.format("%06d",TRANS_ID_COUPON_BANK_CHECK),"银行卡承兑" },
		{ String.format("%06d",TRANS_ID_PAY_WEIXIN_BILL),String.format("%06d",TRANS_ID_COUPON_MEITUAN_SEARCH),"微信_被扫支付" },
		{ String.format("%06d",TRANS_ID_PAY_WEIXIN_SCAN),String.format("%06d",TRANS_ID_PAY_WEIXIN_SCAN),"微信_主扫支付" },
		{ String.format("%06d",TRANS_ID_PAY_BAIDU_BILL),"100051","百度_被扫支付" },
		{ String.format("%06d",TRANS_ID_PAY_BAIDU_SCAN),String.format("%06d",TRANS_ID_PAY_BAIDU_SCAN),"百度_主扫支付" },
		{ String.format("%06d",TRANS_ID_PAY_JINGDONG_BILL),"100023","京东_被扫支付" },
		{ String.format("%06d",TRANS_ID_PAY_JINGDONG_SCAN),TRANS_ID_PAY_JINGDONG_RETURN+"","京东_主扫支付" },
		{ String.format("%06d",TRANS_ID_PAY_ALI_SCAN),"100027","支付宝_主扫支付" },
		{ String.format("%06d",TRANS_ID_PAY_ALI_BILL),"100052","支付宝_被扫支付" },
		{ String.format("%06d",TRANS_ID_COUPON_MEITUAN_CHECK),"100032","美团_券消费" },
		{ String.format("%06d",TRANS_ID_COUPON_DIANPING_CHECK),"100034","点评_普通验券"},
		{ String.format("%06d",TRANS_ID_COUPON_DIANPING_CHECK),"100035","点评_极速验券"},
		{ String.format("%06d",TRANS_ID_PAY_DIANPING_BILL),"100036","闪惠_被扫支付"},
		{ String.format("%06d",TRANS_ID_PAY_DIANPING_SCAN),"100037","闪惠_主扫支付"},
		{ String.format("%06d",TRANS_ID_PAY_TELECOM_SCAN),"100042","翼支付_主扫支付"},
		{ String.format("%06d",TRANS_ID_PAY_TELECOM_BILL),"100053","翼支付_被扫支付"},
		{ String.format("%06d",TRANS_ID_PAY_QQ_BILL),"100056","QQ_被扫支付"},
		{ String.format("%06d",TRANS_ID_PAY_QQ_SCAN),"100057","QQ_主扫支付"},
		{ String.format("%06d",TRANS_ID_PAY_MOBILE_BILL),"100063","和包_被扫支付"},
		{ String.format("%06d",TRANS_ID_PAY_MOBILE_SCAN),"100064","和包_主扫支付"},
		{ String.format("%06d",TRANS_ID_PAY_ALL_SCAN),TRANS_ID_PAY_ALL_SCAN+"","都能付_统一主扫支付"},
		{ String.format("%06d",TRANS_ID_PAY_ALL_BILL),TRANS_ID_PAY_ALL_BILL+"","都能付_统一被扫支付"},
		{ String.format("%06d",TRANS_ID_COUPON_WEHOME),"100073","彩生活_添加交易"}
	};
	
	/**
	 * HHmmss pattern used by getTrace. The instance is static, so every caller of getTrace shares
	 * it.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
	
	/**
	 * Returns column 0 of the first TRANS_ARRAY_FOR_CANCEL row whose column 1 equals the argument
	 * exactly, or "" when no row matches. The argument must be the six-digit form: "100012"
	 * matches the row whose result is "100012", while an unpadded or differently written code
	 * matches nothing. Where two rows share a column 0 value, two original codes map to the same
	 * result.
	 */
	public static String getCancelTrans(String strOldTransId){
		for (int i = 0; i < TRANS_ARRAY_FOR_CANCEL.length; i++) {
			if(TRANS_ARRAY_FOR_CANCEL[i][1].equals(strOldTransId)){
				return TRANS_ARRAY_FOR_CANCEL[i][0];
			}
		}
		return "";

	}
	
	/**
	 * transType is the code being reported and errorCode is 0 on success. jsonData holds the
	 * formatted JSON on success, the socket's own text when the socket reports an error, or a
	 * message from initCall or the KEK step together with code 999.
	 */
	public interface AllPayListener {
		public void onAllPayResponse(int transType, int errorCode, String jsonData);
	}

	
	/**
	 * Accepts the call when the listener is non-null and either no login check is asked for, or
	 * the user is logged in and rightId is at most 0 or held by the user. For example, rightId 0
	 * needs only a login. On refusal it reports 999 using the current mIntTransId. That value
	 * comes from before the caller assigns its own code, so it is usually -1 from the last
	 * response.
	 */
	boolean initCall(AllPayListener listener, boolean bChkLogin, int rightId) {
		int ret = 0;
		String err = "";
		if (listener == null) {
			ret = 999;
			err = "未指定回调对象！";
		} else if (bChkLogin) {
			if (mUser == null || mUser.getStatus() == 0) {
				ret = 999;
				err = "请先登录！";
			} else if (rightId > 0) {
				if (!mUser.hasRight(rightId)) {
					ret = 999;
					err = "您没有对应操作权限！";
				} else {
					ret = 0;
					bWaiting = true;
				}
			}else{
				ret = 0;
				bWaiting = true;
			}
		}else{
			ret = 0;
			bWaiting = true;
		}
		
		
		// The listener is stored before the failure is reported, so the refusal reaches the
		// listener just passed in. When that listener is null, mListener becomes null and nobody
		// hears the error.
		mListener = listener;
		if (ret == 0) {
			bWaiting = true;
			return true;
		} else {
			responseToListener(mIntTransId, ret, err);
			return false;
		}
	}

	/**
	 * Makes each trace larger than the previous one. The current time is read as an HHmmss int and
	 * replaces the counter only when it is greater. For example, two calls at 10:15:30 give 101530
	 * and then 101531, and a call at 10:15:31 after them gives 101532. After midnight the counter
	 * keeps incrementing until the clock passes it. %06d pads to six digits but does not cut a
	 * longer value.
	 */
	static public String getTrace() {
		int intTimeNow = Integer.parseInt(sdf.format(new Date()));
		if (intTimeNow <= mIntTrace) {
			mIntTrace++;
		} else {
			mIntTrace = intTimeNow;
		}
		return String.format("%06d", mIntTrace);
	}

	/**
	 * The steps run in a fixed order. The KEK must already be set, because tags 92 and 93 are
	 * unwrapped with it. Tags 80, 81, 92, 93 and 96 are dereferenced without a null check, unlike
	 * tag 94. The result is 999 when either unwrapped key is null and 0 otherwise.
	 */
	static int signInResponse(List<Tlv> tlvs) {

		if (mUser == null) {
			mUser = new User();
		}

		mMapChannel=TlvUtil.getTypeMap(TlvUtil.getTlv(tlvs, 80).getValue());
		mMapCouponType=TlvUtil.getTypeMap(TlvUtil.getTlv(tlvs, 81).getValue());
		mStrPinKey = MacUtil.calKeyByKek(mStrKek, TlvUtil.getTlv(tlvs, 92).getValueByte());
		mStrPinKeyCheck = ByteUtil.getHexStr(TlvUtil.getTlv(tlvs, 92).getValueByte());
		mStrMacKey = MacUtil.calKeyByKek(mStrKek, TlvUtil.getTlv(tlvs, 93).getValueByte());
		mStrMacKeyCheck = ByteUtil.getHexStr(TlvUtil.getTlv(tlvs, 93).getValueByte());

			// Clearing every flag first means a type that is absent from the new menu, or marked
			// other than '1', loses a permission granted by an earlier sign-in.
			for(int i=0;i<mListTransType.size();i++){
				mListTransType.get(i).mBoolPermitted=false;
			}
			Tlv tMenu = TlvUtil.getTlv(tlvs,  96);
			// Position i of the menu string decides the TransType whose id is i. The string comes
			// from the tag 96 bytes via ByteUtil.getBinaryStringFromByteArr. For a menu "0110",
			// ids 1 and 2 are permitted, and ids 0 and 3 are not unless one of the forced cases
			// below applies. Positions with no matching TransType are skipped.
			String strMenu = ByteUtil.getBinaryStringFromByteArr(tMenu.getValueByte());
			int version = 200004;
			if (version == 200003) {
				strMenu = tMenu.getValue();
			}
			mUser.setMenu(strMenu);
			byte[] menuByte =  ByteUtil.getBytes(strMenu.length(), strMenu);
			for(int i=0;i<menuByte.length;i++){
				TransType tp = getTransTypeById(i);
				if(tp!=null){
					if(menuByte[i]==(byte)('1')){//ascii 0x31  → '1'
						tp.mBoolPermitted=true;
					}
					else if(tp.mIntId==TransType.PAY_ALL_SEARCH){
						tp.mBoolPermitted=true;
					}else{//品牌版本2固定开放62号权限
						if(AllPosApp.getInstance().mIntBrandVersion==2&&tp.mIntId==TransType.COUPON_WEHOME){
							tp.mBoolPermitted=true;
						}
					}
				}
			}
		// The status is set to 1 even when the return value below is 999, so initCall will then
		// accept logged-in calls.
		mUser.setStatus(1);
		// When tag 94 is present, it becomes the POS shop name and fills the shop name only if
		// that is empty. Otherwise the POS name copies the existing shop name.
		if( TlvUtil.getTlv(tlvs, 94)!=null){
			mUser.setShopNamePos(TlvUtil.getTlv(tlvs, 94).getValue());
			if(StringUtil.empty(mUser.getShopName())){
				mUser.setShopName(TlvUtil.getTlv(tlvs, 94).getValue());
			}
		}else{
			mUser.setShopNamePos(mUser.getShopName());
		}
		return (mStrPinKey==null || mStrMacKey==null) ? 999 : 0;
	}
	
	//券验证
	public void couponCodeSearch(AllPayListener listener,String codeNo,String amount) {
		// Passing 0 as rightId skips the right check, so only a login is needed here.
		if(initCall(listener,true, 0)){
			// Both codes are set only after initCall succeeds. onSocketResponse matches replies
			// against mIntTransId, and the listener is told mIntCommandId.
			this.mIntCommandId = mIntTransId = TRANS_ID_COUPON_CODE_SEARCH;
			List<Tlv> tlvs = TlvUtil.createRequestBaseTlvList(mIntTransId);
			tlvs.add(new Tlv(14, 50, codeNo));
			tlvs.add(new Tlv(29, 12, amount));
			// The MAC covers the TLVs already in the list, so it must be appended last. Any field
			// added after this line would be sent unprotected.
			tlvs.add(new Tlv(99, 8, "", TlvUtil.getMac(tlvs,mStrMacKey)));
			// The socket is given this object, and the reply comes back through onSocketResponse.
			new PosPSocket(listener,this,mStrPosP, mIntPosPPort,mIntTransId, tlvs).execute();
		}
	}

	//手机验证
	public void couponMobileSearch(AllPayListener listener, String mobile, String amount) {
		// Requires the COUPON_MOBILE right and sends the mobile number in tag 13 instead of a code
		// in tag 14.
		if(initCall(listener,true, TransType.COUPON_MOBILE)){
			this.mIntCommandId = mIntTransId = TRANS_ID_COUPON_MOBILE_SEARCH;
			List<Tlv> tlvs = TlvUtil.createRequestBaseTlvList(mIntTransId);
			tlvs.add(new Tlv(13, 50, mobile));
			tlvs.add(new Tlv(29, 12, amount));
			tlvs.add(new Tlv(99, 8, "", TlvUtil.getMac(tlvs,mStrMacKey)));
			new PosPSocket(listener,this,mStrPosP, mIntPosPPort,mIntTransId, tlvs).execute();
		}
	}

	//银行卡验证
	public void couponBankSearch(AllPayListener listener, String bankNo, String amount) {
		// Requires the COUPON_BANK right and sends the card number in tag 10.
		if(initCall(listener,true, TransType.COUPON_BANK)){
			this.mIntCommandId = mIntTransId = TRANS_ID_COUPON_BANK_SEARCH;
			List<Tlv> tlvs = TlvUtil.createRequestBaseTlvList(mIntTransId);
			tlvs.add(new Tlv(10, 50, bankNo));
			tlvs.add(new Tlv(29, 12, amount));
			
			tlvs.add(new Tlv(99, 8, "", TlvUtil.getMac(tlvs,mStrMacKey)));
			new PosPSocket(listener,this,mStrPosP, mIntPosPPort,mIntTransId, tlvs).execute();
		}
	}
	
	//券承兑
	public void couponCodeCheck(AllPayListener listener,String codeNo, String amount,
			boolean bVerifyPwd,String password) {
		if(initCall(listener,true, 0)){
			this.mIntCommandId = mIntTransId = TRANS_ID_COUPON_CODE_CHECK;
			List<Tlv> tlvs = TlvUtil.createRequestBaseTlvList(mIntTransId);
			tlvs.add(new Tlv(14, 50, codeNo));
			tlvs.add(new Tlv(29, 12, amount));
			// The password is encoded with the PIN key from sign-in into an 8-byte tag 16 only
			// when bVerifyPwd is true. Otherwise the request carries no tag 16.
			if(bVerifyPwd)
				tlvs.add(new Tlv(16, 8, "", MacUtil.encodePassword(password, mStrPinKey)));
			tlvs.add(new Tlv(99, 8, "", TlvUtil.getMac(tlvs,mStrMacKey)));
			new PosPSocket(listener,this,mStrPosP, mIntPosPPort,mIntTransId, tlvs).execute();
		}
	}

	//手机承兑
	public void couponMobileCheck(AllPayListener listener,String mobile, String code,
			String amount, boolean bVerifyPwd,String password) {
		// Same layout as couponCodeCheck with the mobile number added in tag 13, gated on the
		// COUPON_MOBILE right.
		if(initCall(listener,true, TransType.COUPON_MOBILE)){
			this.mIntCommandId = mIntTransId = TRANS_ID_COUPON_MOBILE_CHECK;
			List<Tlv> tlvs = TlvUtil.createRequestBaseTlvList(mIntTransId);
			tlvs.add(new Tlv(13, 50, mobile));
			tlvs.add(new Tlv(14, 50, code));
			tlvs.add(new Tlv(29, 12, amount));
			if(bVerifyPwd)
				tlvs.add(new Tlv(16, 8, "", MacUtil.encodePassword(password, mStrPinKey)));
			tlvs.add(new Tlv(99, 8, "", TlvUtil.getMac(tlvs,mStrMacKey)));
			new PosPSocket(listener,this,mStrPosP, mIntPosPPort,mIntTransId, tlvs).execute();
		}
	}

	//银行卡承兑
	public void couponBankCheck(AllPayListener listener,String bankNo, String code,
			String amount, boolean bVerifyPwd,String password) {
		// Same layout as couponCodeCheck with the card number added in tag 10, gated on the
		// COUPON_BANK right.
		if(initCall(listener,true, TransType.COUPON_BANK)){
			this.mIntCommandId = mIntTransId = TRANS_ID_COUPON_BANK_CHECK;
			List<Tlv> tlvs = TlvUtil.createRequestBaseTlvList(mIntTransId);
			tlvs.add(new Tlv(10, 50, bankNo));
			tlvs.add(new Tlv(14, 50, code));
			tlvs.add(new Tlv(29, 12, amount));
			if(bVerifyPwd)
				tlvs.add(new Tlv(16, 8, "", MacUtil.encodePassword(password, mStrPinKey)));
			
			tlvs.add(new Tlv(99, 8, "", TlvUtil.getMac(tlvs,mStrMacKey)));
			new PosPSocket(listener,this,mStrPosP, mIntPosPPort,mIntTransId, tlvs).execute();
		}
	}

	//销售撤销
	public void cancelDeal(AllPayListener listener,String oldCouponCode,String oldTrace,String oldRefer,String oldTransId,String oldPayBill,String oldPayCard,String oldPayId) {
		// Tags 13, 14 and 35 are sent only when their values are non-empty. Tag 35 takes the bill
		// string's own length. Tag 29, which carries the amount in the other requests, is filled
		// from oldCouponCode here.
		if(initCall(listener,true, TransType.PAY_ALL_CANCEL)){
			this.mIntCommandId = mIntTransId = TRANS_ID_CANCEL_DEAL;
			List<Tlv> tlvs = TlvUtil.createRequestBaseTlvList(mIntTransId);
			
			if(StringUtil.notEmpty(oldPayCard)){
				tlvs.add(new Tlv(13, 13, oldPayCard));
			}
			if(StringUtil.notEmpty(oldPayId)){
				tlvs.add(new Tlv(14, 50, oldPayId));
			}
			tlvs.add(new Tlv(20, 6, oldTrace));
			tlvs.add(new Tlv(22, 12, oldRefer));
			tlvs.add(new Tlv(24, 6, oldTransId));
			tlvs.add(new Tlv(29, 12, oldCouponCode));
			if(StringUtil.notEmpty(oldPayBill)){
				tlvs.add(new Tlv(35, oldPayBill.length(), oldPayBill));
			}
			tlvs.add(new Tlv(99, 8, "", TlvUtil.getMac(tlvs,mStrMacKey)));
			new PosPSocket(listener,this,mStrPosP, mIntPosPPort,mIntTransId, tlvs).execute();
		}
	}
	//通联异常冲正
	public void reverseDeal(AllPayListener listener, String laterPayId,String lastAmount,String lastTrace,String lastTransId) {
		// Runs without initCall, so there is no login or right check and bWaiting is not set. The
		// listener is stored directly so the reply is still accepted by onSocketResponse.
		this.mListener = listener;
		this.mIntCommandId = mIntTransId = TRANS_ID_REVERSE_DEAL;
		List<Tlv> tlvs = TlvUtil.createRequestBaseTlvList(mIntTransId);
		tlvs.add(new Tlv(14, 6, laterPayId));
		tlvs.add(new Tlv(20, 6, lastTrace));
		tlvs.add(new Tlv(24, 6, lastTransId));
		tlvs.add(new Tlv(29, 12, lastAmount));
		tlvs.add(new Tlv(99, 8, "", TlvUtil.getMac(tlvs,mStrMacKey)));
		new PosPSocket(listener,this,mStrPosP, mIntPosPPort,mIntTransId, tlvs).execute();
	}

	//退货
	public void returnDeal(AllPayListener listener, String returnAmount,
			String laterPayId, String returnDate) {
		// Requires the RETURN right. It sends the later pay id in tag 22, the date in tag 23 and
		// the amount in tag 29.
		if(initCall(listener,true, TransType.RETURN)){
			this.mIntCommandId = mIntTransId = TRANS_ID_RETURN_DEAL;
			List<Tlv> tlvs = TlvUtil.createRequestBaseTlvList(mIntTransId);
			tlvs.add(new Tlv(22, 12, laterPayId));
			tlvs.add(new Tlv(23, 8, returnDate));
			tlvs.add(new Tlv(29, 12, returnAmount));
			tlvs.add(new Tlv(99, 8, "", TlvUtil.getMac(tlvs,mStrMacKey)));
			new PosPSocket(listener,this,mStrPosP, mIntPosPPort,mIntTransId, tlvs).execute();
		}
	}

	//日结(这个不由本应用发送，由pos通来处理)
	public void settle(AllPayListener listener){
	}
	//美团验证
	public void couponMeituanSearch(AllPayListener listener, String code) {
		// Code lookup gated on the COUPON_MEITUAN right. The code goes in a 12-byte tag 14, and
		// the reply is parsed as AvailableCoupons in onSocketResponse.
		if(initCall(listener,true, TransType.COUPON_MEITUAN)){
			this.mIntCommandId = mIntTransId = TRANS_ID_COUPON_MEITUAN_SEARCH;
			List<Tlv> tlvs = TlvUtil.createRequestBaseTlvList(mIntTransId);
			tlvs.add(new Tlv(14, 12, code));
			tlvs.add(new Tlv(99, 8, "", TlvUtil.getMac(tlvs,mStrMacKey)));
			new PosPSocket(listener,this,mStrPosP, mIntPosPPort,mIntTransId, tlvs).execute();
		}
	}
	//美团消费
	public void couponMeituanCheck(AllPayListener listener, String code) {
		// Same request shape as the lookup above but with the consume code. The reply lists the
		// tags 14, 29, 33, 37 and 95.
		if(initCall(listener,true, TransType.COUPON_MEITUAN)){
			this.mIntCommandId = mIntTransId = TRANS_ID_COUPON_MEITUAN_CHECK;
			List<Tlv> tlvs = TlvUtil.createRequestBaseTlvList(mIntTransId);
			tlvs.add(new Tlv(14, 12, code));
			tlvs.add(new Tlv(99, 8, "", TlvUtil.getMac(tlvs,mStrMacKey)));
			new PosPSocket(listener,this,mStrPosP, mIntPosPPort,mIntTransId, tlvs).execute();
		}
	}
	
	//第三方退货 
	public void payReturn(AllPayListener listener, int rightId,int type,String payBill,String returnAmount){
		// The caller picks both the right and the code. onSocketResponse formats the reply only if
		// type is one of its cases; otherwise the socket's strJsonData is passed through. payBill
		// is dereferenced for its length, so it must not be null.
		if(initCall(listener,true, rightId)){
			this.mIntCommandId = mIntTransId = type;
			List<Tlv> tlvs = TlvUtil.createRequestBaseTlvList(mIntTransId);
			tlvs.add(new Tlv(29, 12, returnAmount));
			tlvs.add(new Tlv(35, payBill.length(), payBill));
			tlvs.add(new Tlv(99, 8, "", TlvUtil.getMac(tlvs,mStrMacKey)));
			new PosPSocket(listener,this,mStrPosP, mIntPosPPort,mIntTransId, tlvs).execute();
		}
	}
	
	//第三方订单查询
	public void payBillSearch(AllPayListener listener, int rightId,int type,String payBill,String count){
		// Same shape as payReturn, but tag 29 carries the count argument instead of an amount.
		if(initCall(listener,true, rightId)){
			this.mIntCommandId = mIntTransId = type;
			List<Tlv> tlvs = TlvUtil.createRequestBaseTlvList(mIntTransId);
			tlvs.add(new Tlv(29, 12, count));
			tlvs.add(new Tlv(35, payBill.length(), payBill));
			tlvs.add(new Tlv(99, 8, "", TlvUtil.getMac(tlvs,mStrMacKey)));
			new PosPSocket(listener,this,mStrPosP, mIntPosPPort,mIntTransId, tlvs).execute();
		}
	}
	
	/**
	 * The scanned code goes in tag 36 with its own length, after the 12-byte amount.
	 */
	public void payScan(AllPayListener listener, int rightId,int type,String code,String amount){
		if(initCall(listener,true, rightId)){
			this.mIntCommandId = mIntTransId = type;
			List<Tlv> tlvs = TlvUtil.createRequestBaseTlvList(mIntTransId);
			tlvs.add(new Tlv(29, 12, amount));
			tlvs.add(new Tlv(36, code.length(), code));
			tlvs.add(new Tlv(99, 8, "", TlvUtil.getMac(tlvs,mStrMacKey)));
			new PosPSocket(listener,this,mStrPosP, mIntPosPPort,mIntTransId, tlvs).execute();
		}
	}	
	
	/**
	 * The codes are reset before the listener runs, so a new request started from inside the
	 * callback keeps its own code. The transType argument was read by the caller before this
	 * reset.
	 */
	void responseToListener(int transType, int error, String strJsonData) {
		bWaiting = false;
		mIntCommandId=-1;
		mIntTransId=-1;
		if (mListener != null) {
			mListener.onAllPayResponse(transType, error, strJsonData);
		}
	}
	
	/**
	 * Sends no MAC because no MAC key exists before sign-in. It reuses the current mListener, so a
	 * listener must have been stored earlier, or the replies are checked against null.
	 */
	void callDownLoadKek() {
		mIntTransId = TRANS_ID_DOWNLOAD_KEK;
		List<Tlv> tlvs = TlvUtil.createRequestBaseTlvList(mIntTransId);
		new PosPSocket(mListener,this,mStrPosP, mIntPosPPort,mIntTransId, tlvs).execute();

	}

	@Override
	public void onSocketResponse(AllPayListener listener,int transtype,
			int error, String strJsonData, List<Tlv> tlvs) {
		// Drops stale replies. If a code search is followed by a mobile search before the first
		// answer arrives, mIntTransId is 100003 and the 100002 reply is ignored.
		if (listener != mListener || mIntTransId != transtype) {
			return;
		}
		bWaiting = false;
		
		// On a socket error no tags are read, and the socket's error and text reach the listener
		// unchanged.
		if (listener == mListener && mIntTransId == transtype && error == 0) {

			switch (transtype) {
			//下载KEK
			case TRANS_ID_DOWNLOAD_KEK: {
				// The KEK is computed from the tag 91 bytes with two strings: tag 8's value with
				// "F" appended, and tag 7's value followed by tag 2's.
				String merchantPart=TlvUtil.getTlv(tlvs, 8).getValue()+"F";
				String terminalDatePart=TlvUtil.getTlv(tlvs, 7).getValue()+TlvUtil.getTlv(tlvs, 2).getValue();
				mStrKek = MacUtil.getKekCrypted(TlvUtil.getTlv(tlvs, 91).getValueByte(),merchantPart,terminalDatePart);
				int version = 200004;
				if (version == 200003) {
					mStrKek = MacUtil.getKek(TlvUtil.getTlv(tlvs, 91).getValueByte());
				}
				
				// Keeps the hex of tag 91 from character 32 onward. A 20-byte tag gives 40 hex
				// characters, so the check value is the last 8. A tag under 16 bytes makes
				// substring throw.
				mStrKekCheck = ByteUtil.getHexStr(TlvUtil.getTlv(tlvs, 91).getValueByte()).substring(32);
				
				if (mStrKek != null) {
					//KEK就绪后接着签到
					mIntTransId = TRANS_ID_SIGN_IN;
					List<Tlv> tlvs2 = TlvUtil.createRequestBaseTlvList(mIntTransId);
					
					new PosPSocket(mListener,this,mStrPosP, mIntPosPPort,mIntTransId, tlvs2).execute();
					return;
				}
				strJsonData = "KEK下载错误，请重新签到！";
				error = 999;
				break;
			}
			case TRANS_ID_SIGN_IN: {
				// Runs signInResponse first so the menu is set before it is written into the JSON.
				error = signInResponse(tlvs);
				strJsonData = "{\"userMenu\":\"" + mUser.getMenu() + "\"}";
				break;
			}
			case TRANS_ID_PAY_ALI_SCAN:
				case TRANS_ID_PAY_BAIDU_SCAN:
				case TRANS_ID_PAY_JINGDONG_SCAN:
				case TRANS_ID_PAY_WEIXIN_SCAN:
				case TRANS_ID_PAY_TELECOM_SCAN:
				case TRANS_ID_PAY_QQ_SCAN:
					case TRANS_ID_PAY_ALL_SCAN:
					case TRANS_ID_PAY_DIANPING_SCAN:
					case TRANS_ID_PAY_MOBILE_SCAN:
				{
					// Each case lists the tags copied into the JSON. A field the caller needs must
					// be added to its case's array.
					strJsonData = TlvUtil.getJsonString(tlvs, new int[]{1,2,3,4,5,7,8,9,29,35,38,88,89});
					break;
				}
				case TRANS_ID_PAY_DIANPING_CONFIRM:
				{
					strJsonData = TlvUtil.getJsonString(tlvs, new int[]{1,2,3,4,5,7,8,9,29,35,38,88,89});

					break;
				}
				case TRANS_ID_COUPON_WEHOME:
				{
					// Unlike the pay cases, this tag list includes 14, 25, 26 and the MAC tag 99.
					strJsonData = TlvUtil.getJsonString(tlvs, new int[]{1,2,3,4,5,7,8,9,14,25,26,35,88,99});

					break;
				}
				case TRANS_ID_PAY_WEIXIN_RETURN:
				case TRANS_ID_PAY_BAIDU_RETURN:
				case TRANS_ID_PAY_JINGDONG_RETURN:
				case TRANS_ID_PAY_ALI_RETURN:
					case TRANS_ID_PAY_TELECOM_RETURN:
					case TRANS_ID_PAY_QQ_RETURN:
					case TRANS_ID_PAY_DIANPING_RETURN:
							case TRANS_ID_PAY_ALL_RETURN:
				{
					strJsonData = TlvUtil.getJsonString(tlvs, new int[]{1,2,3,4,5,7,8,9,29,35,38,88,89});
					break;
				}
				case TRANS_ID_COUPON_DIANPING_SEARCH: {
					// Tag 95 is included, and tags 35 and 38 from the pay cases are not.
					strJsonData = TlvUtil.getJsonString(tlvs, new int[]{1,2,3,4,5,7,8,9,14,29,95,88,89});
					break;
				}
				case TRANS_ID_PAY_BAIDU_SEARCH:
					case TRANS_ID_PAY_JINGDONG_SEARCH:
					case TRANS_ID_PAY_WEIXIN_SEARCH:
					case TRANS_ID_PAY_ALI_SEARCH:
						case TRANS_ID_PAY_TELECOM_SEARCH:
						case TRANS_ID_PAY_QQ_SEARCH:
						case TRANS_ID_PAY_MOBILE_SEARCH:
						case TRANS_ID_PAY_DIANPING_SEARCH:
						case TRANS_ID_PAY_ALL_SEARCH:
				{
					// Search replies add tags 25 and 39 to the pay tag list.
					strJsonData = TlvUtil.getJsonString(tlvs, new int[]{1,2,3,4,5,7,8,9,25,29,35,38,39,88,89});
					break;
				}
				case TRANS_ID_PAY_WEIXIN_BILL:
				case TRANS_ID_PAY_BAIDU_BILL:
				case TRANS_ID_PAY_JINGDONG_BILL:
				case TRANS_ID_PAY_ALI_BILL:
					case TRANS_ID_PAY_MOBILE_BILL:
					case TRANS_ID_PAY_TELECOM_BILL:
					case TRANS_ID_PAY_QQ_BILL:
					case TRANS_ID_PAY_DIANPING_BILL:
					case TRANS_ID_PAY_ALL_BILL:
				{
					// Bill replies add tag 36 to the pay tag list.
					strJsonData = TlvUtil.getJsonString(tlvs, new int[]{1,2,3,4,5,7,8,9,29,35,36,38,88,89});
					break;
				}
				
			//券承兑
			case TRANS_ID_COUPON_CODE_CHECK:
			{
				// Coupon acceptance replies add tags 14, 33, 37 and 95.
				strJsonData = TlvUtil.getJsonString(tlvs, new int[]{1,2,3,4,5,7,8,9,14,29,33,37,95,88,89});
				break;
			}
			case TRANS_ID_COUPON_MOBILE_CHECK:
			{
				strJsonData = TlvUtil.getJsonString(tlvs, new int[]{1,2,3,4,5,7,8,9,13,14,29,33,37,95,88,89});
				break;
			}
			case TRANS_ID_COUPON_BANK_CHECK:
			{
				strJsonData = TlvUtil.getJsonString(tlvs, new int[]{1,2,3,4,5,7,8,9,10,14,29,33,37,95,88,89});
				break;
			}
			case TRANS_ID_COUPON_MEITUAN_CHECK:{
				strJsonData = TlvUtil.getJsonString(tlvs, new int[]{1,2,3,4,5,7,8,9,14,29,33,37,95,88,89});
				break;
			}
			case TRANS_ID_COUPON_DIANPING_CHECK:{
				strJsonData = TlvUtil.getJsonString(tlvs, new int[]{1,2,3,4,5,7,8,9,14,29,95,88,89});
				break;
			}
			case TRANS_ID_COUPON_MOBILE_SEARCH:
			case TRANS_ID_COUPON_CODE_SEARCH:
			case TRANS_ID_COUPON_BANK_SEARCH:
			case TRANS_ID_COUPON_MEITUAN_SEARCH:
				{
				// Tag 32 is parsed into AvailableCoupons. couponWehomeSearch also reaches this
				// case, because it sends the lookup code used by couponMeituanSearch.
				AvailableCoupons ac = new AvailableCoupons(TlvUtil.getTlv(tlvs, 32).getValueByte());
				strJsonData = ac.toJsonString();

				break;
			}
				case TRANS_ID_CANCEL_DEAL: {
					// The cancel reply echoes the old trace, refer and code in tags 20, 22 and 24.
					strJsonData = TlvUtil.getJsonString(tlvs, new int[]{1,2,3,4,5,7,8,9,14,20,22,24,29,33,95,88,89});
					break;
				}
				case TRANS_ID_REVERSE_DEAL: {
					// The reverse reply omits tag 9 and the amount tag 29.
					strJsonData = TlvUtil.getJsonString(tlvs, new int[]{1,2,3,4,5,7,8,20,24,95,88,89});
				break;
				}
			case TRANS_ID_RETURN_DEAL: {
				strJsonData = TlvUtil.getJsonString(tlvs, new int[]{1,2,3,4,5,7,8,9,14,22,23,29,95,88,89});
				break;
			}
			case TRANS_ID_SETTLE: {
				strJsonData = TlvUtil.getJsonString(tlvs, new int[]{1,2,3,4,5,7,34,88,89});
				break;
			}
			
			case TRANS_ID_PAY_CARD_SEARCH:{
				
				// Card replies carry tag 18 and the device tags from 40 upward.
				strJsonData = TlvUtil.getJsonString(tlvs, new int[]{1,2,3,4,5,7,8,9,10,18,25,26,40,41,42,43,44,45,46,99});
				break;
			}
			case TRANS_ID_PAY_CARD:{
				
				strJsonData = TlvUtil.getJsonString(tlvs, new int[]{1,2,3,4,5,7,8,9,10,18,25,26,29,40,41,42,43,44,46,99});
				break;
			}
			case TRANS_ID_PAY_CARD_CANCEL:{
				
				strJsonData = TlvUtil.getJsonString(tlvs, new int[]{1,2,3,4,5,7,8,9,10,18,25,26,29,40,41,42,43,44,46,99});
				break;
			}
			case TRANS_ID_PAY_CARD_PARAMS:{
				
				// Tag 32 is turned into its hex text before it is copied into the JSON.
				if(TlvUtil.getTlv(tlvs, 32)!=null){
					Tlv t = TlvUtil.getTlv(tlvs, 32);
					t.setValue(t.getValueHex());
				}
				strJsonData = TlvUtil.getJsonString(tlvs, new int[]{1,2,3,4,5,7,8,25,26,32});
				break;
			}
			default:
				break;
			}
		}
		
		// Reached for every accepted reply: formatted ones, error ones and codes that fall to the
		// default case, which keep the socket's text.
		responseToListener(mIntCommandId, error, strJsonData);
	}

	//点评确认支付
	public void payDianpingConfirm(AllPayListener listener, String transId) {
		// Requires the PAY_DIANPING_CONFIRM right and sends transId in tag 35 with its own length.
		if(initCall(listener,true, TransType.PAY_DIANPING_CONFIRM)){
			this.mIntCommandId = mIntTransId = TRANS_ID_PAY_DIANPING_CONFIRM;
			List<Tlv> tlvs = TlvUtil.createRequestBaseTlvList(mIntTransId);
			tlvs.add(new Tlv(35, transId.length(), transId));
			tlvs.add(new Tlv(99, 8, "", TlvUtil.getMac(tlvs,mStrMacKey)));
			new PosPSocket(listener,this,mStrPosP, mIntPosPPort,mIntTransId, tlvs).execute();
		}
	}
	
	//点评扫描
	public void couponDianpingSearch(AllPayListener listener, String qrcode) {
		// Gated on the COUPON_DIANPING right. The scanned code goes in a 12-byte tag 14.
		if(initCall(listener,true, TransType.COUPON_DIANPING)){
			this.mIntCommandId = mIntTransId = TRANS_ID_COUPON_DIANPING_SEARCH;
			List<Tlv> tlvs = TlvUtil.createRequestBaseTlvList(mIntTransId);
			tlvs.add(new Tlv(14, 12, qrcode));
			tlvs.add(new Tlv(99, 8, "", TlvUtil.getMac(tlvs,mStrMacKey)));
			new PosPSocket(listener,this,mStrPosP, mIntPosPPort,mIntTransId, tlvs).execute();
		}
	}

	/**
	 * The count is sent as a decimal string in an 8-byte tag 29. For example, 3 is sent as "3".
	 */
	public void couponDianpingCheck(AllPayListener listener,String voucher,int count){
		if(initCall(listener,true, TransType.COUPON_DIANPING)){
			this.mIntCommandId = mIntTransId = TRANS_ID_COUPON_DIANPING_CHECK;
			List<Tlv> tlvs = TlvUtil.createRequestBaseTlvList(mIntTransId);
			tlvs.add(new Tlv(14, 12, voucher));
			tlvs.add(new Tlv(29, 8, Integer.toString(count)));
			tlvs.add(new Tlv(99, 8, "", TlvUtil.getMac(tlvs,mStrMacKey)));
			new PosPSocket(listener,this,mStrPosP, mIntPosPPort,mIntTransId, tlvs).execute();
		}
	}
	
	/**
	 * Sends only the amount. The caller supplies the code and the right, as in payScan.
	 */
	public void payBill(AllPayListener listener, int rightId,int type,String amount){
		if(initCall(listener,true, rightId)){
			this.mIntCommandId = mIntTransId = type;
			List<Tlv> tlvs = TlvUtil.createRequestBaseTlvList(mIntTransId);
			tlvs.add(new Tlv(29, 12, amount));
			tlvs.add(new Tlv(99, 8, "", TlvUtil.getMac(tlvs,mStrMacKey)));
			new PosPSocket(listener,this,mStrPosP, mIntPosPPort,mIntTransId, tlvs).execute();
		}
	}
	
	//刷卡参数下载
	public void getCardParams(AllPayListener listener, String key, String kekStan){
		// Runs without initCall or a MAC. A key longer than 5 characters is sent as hex bytes, so
		// "A1B2C3" becomes 3 bytes. A shorter key is sent as text, and an empty key is left out.
		this.mListener = listener;
		this.mIntCommandId = mIntTransId = TRANS_ID_PAY_CARD_PARAMS;
		List<Tlv> tlvs = TlvUtil.createRequestBaseTlvList(mIntTransId);
		if(StringUtil.notEmpty(key)){
			if(key.length()>5){
				tlvs.add(new Tlv(32, key.length()/2, key,ByteUtil.getHexByte(key)));
			}else{
				tlvs.add(new Tlv(32, key.length(), key));
			}
		}
		tlvs.add(new Tlv(80, 8, kekStan));
		new PosPSocket(listener,this,mStrPosP, mIntPosPPort,mIntTransId, tlvs).execute();
	}
	
	//POSP刷卡接口
	public void payCard(AllPayListener listener, int rightId,int type, String amount,String orderId,
			byte[] track2,byte[] track3,String posSn,byte[] pwd,String iccData,String deviceId,String deviceInfo){
		// Track data is added only when present and non-empty. The pwd bytes always go in an
		// 8-byte tag 16, and orderId, posSn and deviceId are dereferenced for their lengths.
		if(initCall(listener,true, rightId)){
			this.mIntCommandId = mIntTransId = type;
			List<Tlv> tlvs = TlvUtil.createRequestBaseTlvList(mIntTransId);
			tlvs.add(new Tlv(10, orderId.length(), orderId));
			if(track2!=null&&track2.length>0){
				tlvs.add(new Tlv(11, track2.length, "", track2));
			}
			if(track3!=null&&track3.length>0){
				tlvs.add(new Tlv(12, track3.length, "", track3));
			}
			tlvs.add(new Tlv(15, posSn.length(), posSn));
			tlvs.add(new Tlv(16, 8, "", pwd));
			if(StringUtil.notEmpty(iccData))
				tlvs.add(new Tlv(18, iccData.length(), iccData));
			tlvs.add(new Tlv(29, 12, amount));
			tlvs.add(new Tlv(40, 3, "156"));
			tlvs.add(new Tlv(41, deviceId.length(), deviceId));
			if(StringUtil.notEmpty(deviceInfo))
				tlvs.add(new Tlv(46, deviceInfo.length(), deviceInfo));
			tlvs.add(new Tlv(99, 8, "", TlvUtil.getMac(tlvs,mStrMacKey)));
			new PosPSocket(listener,this,mStrPosP, mIntPosPPort,mIntTransId, tlvs).execute();
		}
	}	
	
	//POSP刷卡查询
	public void payCardSearch(AllPayListener listener, int rightId,int type,String orderId,
			byte[] track2,byte[] track3,String posSn,byte[] pwd,String iccData,String deviceId,String deviceInfo){
		// Same fields as payCard except that no amount tag 29 is sent.
		if(initCall(listener,true, rightId)){
			this.mIntCommandId = mIntTransId = type;
			List<Tlv> tlvs = TlvUtil.createRequestBaseTlvList(mIntTransId);
			tlvs.add(new Tlv(10, orderId.length(), orderId));
			if(track2!=null&&track2.length>0){
				tlvs.add(new Tlv(11, track2.length, "", track2));
			}
			if(track3!=null&&track3.length>0){
				tlvs.add(new Tlv(12, track3.length, "", track3));
			}
			tlvs.add(new Tlv(15, posSn.length(), posSn));
			tlvs.add(new Tlv(16, 8, "", pwd));
			if(StringUtil.notEmpty(iccData))
				tlvs.add(new Tlv(18, iccData.length(), iccData));
			tlvs.add(new Tlv(40, 3, "156"));
			tlvs.add(new Tlv(41, deviceId.length(), deviceId));
			if(StringUtil.notEmpty(deviceInfo))
				tlvs.add(new Tlv(46, deviceInfo.length(), deviceInfo));
			tlvs.add(new Tlv(99, 8, "", TlvUtil.getMac(tlvs,mStrMacKey)));
			new PosPSocket(listener,this,mStrPosP, mIntPosPPort,mIntTransId, tlvs).execute();
		}
	}	
	
	//POSP刷卡冲正
	public void payCardCancel(AllPayListener listener, int rightId, int type, String amount, String orderId,
			byte[] track2, byte[] track3, String posSn, byte[] pwd,
			String iccData, String deviceId, String deviceInfo, String transBatch,String transTrace, String transRefer) {
		// Adds the original trace, batch and refer in tags 20, 21 and 22 after the amount. The MAC
		// covers the TLVs in the order they are added here.
		if(initCall(listener,true, rightId)){
			this.mIntCommandId = mIntTransId = type;
			List<Tlv> tlvs = TlvUtil.createRequestBaseTlvList(mIntTransId);
			tlvs.add(new Tlv(10, orderId.length(), orderId));
			if(track2!=null&&track2.length>0){
				tlvs.add(new Tlv(11, track2.length, "", track2));
			}
			if(track3!=null&&track3.length>0){
				tlvs.add(new Tlv(12, track3.length, "", track3));
			}
			tlvs.add(new Tlv(15, posSn.length(), posSn));
			tlvs.add(new Tlv(16, 8, "", pwd));
			if(StringUtil.notEmpty(iccData))
				tlvs.add(new Tlv(18, iccData.length(), iccData));
			tlvs.add(new Tlv(29, 12, amount));
			tlvs.add(new Tlv(20, 6, transTrace));
			tlvs.add(new Tlv(21, 6, transBatch));
			tlvs.add(new Tlv(22, 12, transRefer));
			tlvs.add(new Tlv(40, 3, "156"));
			tlvs.add(new Tlv(41, deviceId.length(), deviceId));
			if(StringUtil.notEmpty(deviceInfo))
				tlvs.add(new Tlv(46, deviceInfo.length(), deviceInfo));
			tlvs.add(new Tlv(99, 8, "", TlvUtil.getMac(tlvs,mStrMacKey)));
			new PosPSocket(listener,this,mStrPosP, mIntPosPPort, mIntTransId, tlvs).execute();
		}
	}
	
	//验券
	public void couponWehomeSearch(AllPayListener listener, String code) {
		// The right checked is COUPON_WEHOME, but the code sent is TRANS_ID_COUPON_MEITUAN_SEARCH.
		// The reply is therefore parsed as AvailableCoupons and reported under that code.
		if(initCall(listener,true, TransType.COUPON_WEHOME)){
			this.mIntCommandId = mIntTransId = TRANS_ID_COUPON_MEITUAN_SEARCH;
			List<Tlv> tlvs = TlvUtil.createRequestBaseTlvList(mIntTransId);
			tlvs.add(new Tlv(14, 12, code));
			tlvs.add(new Tlv(99, 8, "", TlvUtil.getMac(tlvs,mStrMacKey)));
			new PosPSocket(listener,this,mStrPosP, mIntPosPPort,mIntTransId, tlvs).execute();
		}
	}
	//添加交易，不要求已登录
	public void couponWehomeCheck(AllPayListener listener, String code, String channel) {
		// The right argument has no effect here, because initCall checks rights only when
		// bChkLogin is true.
		if(initCall(listener,false, TransType.COUPON_WEHOME)){
			
			this.mIntCommandId = mIntTransId = TRANS_ID_COUPON_WEHOME;
			List<Tlv> tlvs = TlvUtil.createRequestBaseTlvList(mIntTransId);
			tlvs.add(new Tlv(14, 50, code));
			// The channel string goes in tag 30 with its own length, so channel must not be null.
			tlvs.add(new Tlv(30, channel.length(), channel));
			tlvs.add(new Tlv(99, 8, "", TlvUtil.getMac(tlvs,mStrMacKey)));
			new PosPSocket(listener,this,mStrPosP, mIntPosPPort,mIntTransId, tlvs).execute();
		}
	}
}
