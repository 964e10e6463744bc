/*
 * Holds the app-wide state of this POS application as a singleton that activities reach through
 * getInstance. onCreate reads the stored skin and saved logins, builds the RemoteCaller from the
 * server settings and the transaction table, binds TransReverseService, creates the device
 * manager, and picks the platform and brand rows by matching the package label resource.
 * Activities then share the current Transaction, the payment strings, the response cache, the
 * toasts and the waiting dialog through this object. Each settings getter returns the stored
 * preference or a resource default, and each setter writes straight to preferences. The static
 * helpers turn a six-digit password into a hex string keyed by the mobile number, and back.
 */
package com.torritor.allpos.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.IBinder;
import android.widget.Toast;

import com.torritor.allpos.R;
import com.torritor.allpos.device.AllPayDeviceManager;
import com.torritor.allpos.service.TransReverseService;
import com.torritor.allpos.view.FinishActivity;
import com.torritor.allpos.view.MainActivity;
import com.torritor.allpos.view.trans.TransResultActivity;
import com.torritor.sdk.RemoteCaller;
import com.torritor.sdk.TlvUtil;
import com.torritor.sdk.model.AvailableCoupons;
import com.torritor.sdk.model.Tlv;
import com.torritor.sdk.model.TransType;
import com.torritor.sdk.model.Transaction;
import com.torritor.sdk.util.ByteUtil;
import com.torritor.sdk.util.MacUtil;
import com.torritor.sdk.util.StringUtil;
import com.torritor.tool.SharedPrefsService;
import com.torritor.tool.card.NfcConfigure;
import com.torritor.tool.util.WaitingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AllPosApp extends Application {
	/**
	 * Set in onCreate, so getInstance returns null until the application has been created.
	 */
	private static AllPosApp baseInstance;
	public static final String WEB_USER_SOURCE = "10001";
	
	public int mIntScreenOrientation = 1;
	public int mIntHeigthDp_55 = 0;
	/**
	 * Row index into BRAND_VERSION_ARRAY; onCreate sets it to 0 unless the matched platform is
	 * index 1 or 4.
	 */
	public int mIntBrandVersion = 0;
	
	public SharedPrefsService mPrefsService;
	public RemoteCaller mRemoteCaller;
	public TransReverseService mService;
	public Transaction mTransaction;
	
	public String mStrMobile;
	public String mStrPassword;
	public byte[] mStrPasswordEncrypted;
	/**
	 * mLoginMobiles and mLoginPasswords are parallel lists: onCreate adds one entry to each per
	 * stored login, so index i of one pairs with index i of the other.
	 */
	public ArrayList<String> mLoginMobiles;
	public ArrayList<String> mLoginPasswords;
	
	public String mStrBankCard;
	public String mStrCoupon;
	public String mStrCouponName;
	public String mStrAmount;
	public String mStrOrigReferNo;
	public int    mIntCouponCount;
	public String mStrPayBillUrl;
	public String mStrPayBill;
	public AvailableCoupons mAvailableCoupons;
	
	public String[] transFlagArray;
	public boolean mBoolNeedPassword;
	public AllPayDeviceManager mDeviceManager;
	public int    mIconId;
    /**
     * Index into PLATFORM_VERSION_ARRAY of the entry equal to the package label resource; it keeps
     * its previous value if no entry matches.
     */
    public int mIntPlatform;
    public Bitmap mIconBitmap;
    
    /**
     * These values are positions in PLATFORM_VERSION_ARRAY, so their order must match the order of
     * that array.
     */
    public static final int PLATFORM_VERSION_DEFAULT = 0;
    public static final int PLATFORM_VERSION_BAIDU = 1;
    public static final int PLATFORM_VERSION_MINSHEN_CPOS = 2;	
    public static final int PLATFORM_VERSION_WANG_POS = 3;
    public static final int PLATFORM_VERSION_WEHOME = 4;
    
    /**
     * Row indexes into BRAND_VERSION_ARRAY; several platforms can share one brand row.
     */
    public static final int BRAND_VERSION_ALL_UNION = 0;
    public static final int BRAND_VERSION_BAIDU = 1;
    public static final int BRAND_VERSION_WEHOME = 2;
    /**
     * Column indexes within every BRAND_VERSION_ARRAY row; each row has nine entries, so
     * ID_IC_LAUNCHER (8) is the last column.
     */
    public static final int ID_APP_NAME = 0;
    public static final int ID_LAYOUT_START = 1;
    public static final int ID_COPY_RIGHT = 2;
    public static final int ID_ICON_TITLE = 3;
    public static final int ID_ICON_LOGO = 4;
    public static final int ID_ICON_LOGO_PRINT = 5;
    public static final int ID_APK_DOWNLOAD = 6;
    public static final int ID_APK_VERSION = 7;
    public static final int ID_IC_LAUNCHER = 8;
    
	/**
	 * Static so getAlertTheme can read it without an instance; 0 selects the light alert theme and
	 * any other value selects the dark one.
	 */
	public static int mIntSkin = 0;
	NfcConfigure mNfcConfigure;
	private MainActivity mMainActivity;
	public Context mContext;
	WaitingDialog mProgressBar;
		
	/**
	 * 此处推荐使用 Arrays.asList("string 1", "string 2")或者Resources.getStringArray(R.array.strings_array)
	 * this message is used to show different info in differe version of pos OS 
	 */
	public static final int PLATFORM_VERSION_ARRAY[] = 
	{	
		R.string.app_name,
		R.string.app_name_baidu,
		R.string.app_name_cpos,
		R.string.app_name_wang_pos,
		R.string.app_name_wehome
	};
	
	/**
	 * One row per brand, indexed by mIntBrandVersion and read by the ID_ column constants; the
	 * third row reuses the first row's drawable in column ID_ICON_LOGO.
	 */
	public static final int BRAND_VERSION_ARRAY[][] = 
	{	
		{
			//name id, R.id.layout_start , 
			//copyright str_id
			//title icon_id, logo icon_id, print logo icon_id
			R.string.app_name,
			R.layout.activity_start,
			R.string.str_copyright_a,
			R.drawable.logo,
			R.drawable.logo_h,
			R.drawable.logo_print,			
			R.string.str_update_apk,
			R.string.str_update_version,
			R.drawable.ic_launcher
		},
		{
			R.string.app_name_baidu,
			R.layout.activity_start_baidu,
			R.string.str_copyright_a_baidu,
			R.drawable.logo_baidu,
			R.drawable.logo_h_baidu,
			R.drawable.logo_print_baidu,	
			R.string.str_update_apk_baidu,
			R.string.str_update_version_baidu,
			R.drawable.ic_launcher_baidu
		},
		{
			R.string.app_name_wehome,
			R.layout.activity_start_wehome,
			R.string.str_copyright_a_wehome,
			R.drawable.logo_wehome,
			R.drawable.logo_h,
			R.drawable.logo_print_wehome,
			R.string.str_update_apk_wehome,
			R.string.str_update_version_wehome,
			R.drawable.ic_launcher_wehome,
		},	
	};
	
	/**
	 * Each row holds a transaction code, a home icon, a label string and a right-hand icon; the
	 * whole table goes to RemoteCaller in onCreate, and the codes in the first column are not in
	 * numeric order.
	 */
	private int[][] TRANS_INFO_ARRAY = {		  
		   {26, R.drawable.icon_home_scan, R.string.str_pay_all, R.drawable.icon_right_scan},
		   {27, R.drawable.icon_home_qr, R.string.str_pay_all_bill, R.drawable.icon_right_qr},
		   {28, R.drawable.icon_home_return, R.string.str_pay_all_return, R.drawable.icon_right_return},   
		   {3, R.drawable.icon_home_cancel, R.string.str_repeal, R.drawable.icon_right_cancel},
		   {29, R.drawable.icon_home_search, R.string.str_pay_all_search, R.drawable.icon_right_search},
		   {0, R.drawable.icon_home_coupon, R.string.str_coupon_code, R.drawable.icon_right_coupon},		   	   
		   {37, R.drawable.icon_mobile, R.string.str_pay_mobile, R.drawable.icon_right_scan},
		   {38, R.drawable.icon_mobile, R.string.str_pay_mobile_bill, R.drawable.icon_right_qr},
		   {50, R.drawable.icon_home_bank, R.string.str_pay_bank, R.drawable.icon_right_bank},		   		   
		   {31, R.drawable.icon_home_cash, R.string.str_pay_cash, R.drawable.icon_right_coupon},
		   {32, R.drawable.icon_home_cash_c, R.string.str_pay_cash_cancel, R.drawable.icon_right_cancel},
		   {33, R.drawable.icon_home_settle, R.string.str_pay_settle, R.drawable.icon_right_search},
		   {1, R.drawable.icon_coupon_phone, R.string.str_coupon_phone, R.drawable.icon_right_coupon},
		   {2, R.drawable.icon_coupon_bank, R.string.str_coupon_bank, R.drawable.icon_right_coupon},
		   {51, R.drawable.icon_card_cancel, R.string.str_card_cancel, R.drawable.icon_right_cancel},	
		   {53, R.drawable.icon_card_search, R.string.str_card_search, R.drawable.icon_right_search},
		   {52, R.drawable.icon_card_return, R.string.str_card_return, R.drawable.icon_right_return},
		   {54, R.drawable.icon_card_pre, R.string.str_card_pre, R.drawable.icon_right_bank},   
		   {55, R.drawable.icon_card_pre_cancel, R.string.str_card_pre_cancel, R.drawable.icon_right_cancel},
		   {57, R.drawable.icon_card_pre_end_cancel, R.string.str_card_pre_end_cancel, R.drawable.icon_right_cancel},
		   {56, R.drawable.icon_card_pre_end, R.string.str_card_pre_end, R.drawable.icon_right_bank},
		   {58, R.drawable.icon_card_point, R.string.str_card_point, R.drawable.icon_right_bank},
		   {61, R.drawable.icon_card_point_search, R.string.str_card_point_search, R.drawable.icon_right_search},
		   {59, R.drawable.icon_card_point_cancel, R.string.str_card_point_cancel, R.drawable.icon_right_cancel},
		   {60, R.drawable.icon_card_point_return, R.string.str_card_point_return, R.drawable.icon_right_return},		
		   
		   {5, R.drawable.icon_weixin, R.string.str_pay_weixin_bill, R.drawable.icon_right_qr},
		   {6, R.drawable.icon_weixin, R.string.str_pay_weixin_scan, R.drawable.icon_right_scan},
		   {7, R.drawable.icon_weixin, R.string.str_pay_weixin_return, R.drawable.icon_right_return},
		   {8, R.drawable.icon_baidu, R.string.str_pay_baidu, R.drawable.icon_right_scan},
		   {25, R.drawable.icon_baidu, R.string.str_pay_baidu_bill, R.drawable.icon_right_qr},
		   {9, R.drawable.icon_baidu, R.string.str_pay_baidu_return, R.drawable.icon_right_return},
		   {11, R.drawable.icon_jd, R.string.str_pay_jingdong_scan, R.drawable.icon_right_scan},
		   {10, R.drawable.icon_jd, R.string.str_pay_jingdong_bill, R.drawable.icon_right_qr},
		   {12, R.drawable.icon_jd, R.string.str_pay_jd_return, R.drawable.icon_right_return},		   
		   {13, R.drawable.icon_alipay, R.string.str_pay_alipay, R.drawable.icon_right_scan},
		   {24, R.drawable.icon_alipay, R.string.str_pay_alipay_bill, R.drawable.icon_right_qr},
		   {14, R.drawable.icon_alipay, R.string.str_pay_alipay_return, R.drawable.icon_right_return},
		   {35, R.drawable.icon_qq, R.string.str_pay_qq_scan, R.drawable.icon_right_scan},
		   {15, R.drawable.icon_meituan, R.string.str_coupon_meituan, R.drawable.icon_right_coupon},
		   {16, R.drawable.icon_panjintong, R.string.str_pay_panjintong, R.drawable.icon_right_scan},
		   {17, R.drawable.icon_dianping, R.string.str_pay_dianping_scan, R.drawable.icon_right_scan},
		   {18, R.drawable.icon_dianping, R.string.str_pay_dianping_bill, R.drawable.icon_right_qr},
		   {19, R.drawable.icon_dianping, R.string.str_pay_dianping_return, R.drawable.icon_right_return},
		   {20, R.drawable.icon_telecom, R.string.str_pay_telecom_scan, R.drawable.icon_right_scan},
		   {34, R.drawable.icon_telecom, R.string.str_pay_telecom_bill, R.drawable.icon_right_qr},
		   {21, R.drawable.icon_telecom, R.string.str_pay_telecom_return, R.drawable.icon_right_return},
		   {62, R.drawable.icon_wehome, R.string.str_coupon_wehome, R.drawable.icon_right_coupon},
		   {23, R.drawable.icon_dianping, R.string.str_coupon_dianping, R.drawable.icon_right_coupon},
		   {22, R.drawable.icon_dianping, R.string.str_coupon_dianping_pay, R.drawable.icon_right_search},
		};
	// end message	
	
	public static AllPosApp getInstance() {
		return baseInstance;
	}

	@Override
	public void finalize() {
		// Closes the device manager, if one exists, when this object is finalized.
		if (mDeviceManager != null) {
			mDeviceManager.close();
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first, so getInstance works for any code that runs during the rest of onCreate.
		baseInstance = this;
		mContext = this.getApplicationContext();
		// Must exist before the reads below, because every getPos..., getWeb... and login lookup
		// goes through it.
		mPrefsService = new SharedPrefsService(mContext);
		mNfcConfigure = new NfcConfigure(mContext);
		mIntSkin = mPrefsService.getInt("uiSkinValue", 0);
		// stored logins: "mobile:password" entries separated by '|'
		mLoginMobiles = new ArrayList<String>();
		mLoginPasswords = new ArrayList<String>();
		String strMobile = mPrefsService.getString("userName");
		if (StringUtil.notEmpty(strMobile) == true) {
			// The bar is escaped because split takes a regex; for example "111:ab||222" splits to
			// ["111:ab", "", "222"], the empty piece is skipped, and the lists become ["111",
			// "222"] and ["ab", ""].
			String [] strArray = strMobile.split("\\|");
			for (int i = 0; i < strArray.length; i++) {
				if (StringUtil.notEmpty(strArray[i]) == true) {
					String[] strPwd = strArray[i].split(":") ;
					mLoginMobiles.add(strPwd[0]);
					String strValue = "";
					// split drops trailing empty strings, so "222:" yields ["222"]; the length
					// check covers that case and stores "" to keep both lists aligned.
					if ((strPwd.length > 1) && (StringUtil.notEmpty(strPwd[1]) == true)) {
						strValue =  strPwd[1];
					}
					mLoginPasswords.add(strValue);
				}
			}
		}
		
		// Both ports go through Integer.parseInt, so a stored port that is not a decimal number
		// throws NumberFormatException here during startup.
		mRemoteCaller = new RemoteCaller(this, getHttpServer(), getString(R.string.str_address_json_code),
				getString(R.string.str_address_json_version),
				getPosPIP(), Integer.parseInt(getPosPPort()),
				getPosPIPBak(), Integer.parseInt(getPosPPortBak()),
				TRANS_INFO_ARRAY);
		transFlagArray = getResources().getStringArray( R.array.trans_status_array);
		
		Intent startIntent = new Intent(this, TransReverseService.class); // start
		// restart() calls onCreate again on the same instance, and this field persists, so the
		// service is bound only on the first run.
		if (mServiceConnection == null) {
			mServiceConnection = new TransReverseServiceConnection();
			bindService(startIntent, mServiceConnection, Context.BIND_AUTO_CREATE); // bind
		}
		
		// On a rerun from restart the previous device manager is closed before a new one replaces
		// it.
		if (mDeviceManager != null) {
			mDeviceManager.close();
		}
		mDeviceManager = new AllPayDeviceManager(this);
		try {
			PackageInfo packageInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);			
			// addShortCut sends its broadcast only while the FirstStart preference is true, so
			// later runs pass through it without effect.
			addShortCut(packageInfo.applicationInfo.labelRes, "com.torritor.allpos.view.StartActivity", packageInfo.applicationInfo.icon);
						
			// The brand starts at the default row 0 and changes only for platform indexes 1 and 4;
			// platforms 0, 2 and 3 all use the default brand row.
			mIntBrandVersion = 0;
			// Compares the package label resource id with each entry; for example a label equal to
			// the third entry gives mIntPlatform 2 and leaves the brand at 0.
			for (int i = 0; i< PLATFORM_VERSION_ARRAY.length; i++) {
				if (packageInfo.applicationInfo.labelRes == PLATFORM_VERSION_ARRAY[i]) {
					mIntPlatform = i;
					if (mIntPlatform == PLATFORM_VERSION_BAIDU) {
						mIntBrandVersion = BRAND_VERSION_BAIDU;
					} else if (mIntPlatform == PLATFORM_VERSION_WEHOME) {
						mIntBrandVersion = BRAND_VERSION_WEHOME;
					}
					break;
				}
			}			
			// Sets the launcher icon from the chosen brand row, so mIntBrandVersion must be
			// settled before this line.
			mIconId = BRAND_VERSION_ARRAY[mIntBrandVersion][ID_IC_LAUNCHER];
			
			int intType = mDeviceManager.getPosType();
			// If the device manager reports one of these two hardware types while the app runs as
			// a different platform, the stored device selection is cleared to POS_TYPE_NONE with
			// empty strings.
			if ((intType == AllPayDeviceManager.POS_TYPE_WANG_POS && mIntPlatform != PLATFORM_VERSION_WANG_POS) ||
				(intType == AllPayDeviceManager.POS_TYPE_MINSHENG_CPOS && mIntPlatform != PLATFORM_VERSION_MINSHEN_CPOS)) {
				mDeviceManager.setPosBT(AllPayDeviceManager.POS_TYPE_NONE, "", "");				
			}
			// Runs after the reset above, so platforms 2 and 3 always end up with their matching
			// device type, whatever was stored.
			if (mIntPlatform == PLATFORM_VERSION_MINSHEN_CPOS) { // CPOS默认SEI POS
				mDeviceManager.setPosBT(AllPayDeviceManager.POS_TYPE_MINSHENG_CPOS, "", "");
				setAutoUpdate(true); // CPOS自动更新总是为真
			} else if (mIntPlatform == PLATFORM_VERSION_WANG_POS) {
				mDeviceManager.setPosBT(AllPayDeviceManager.POS_TYPE_WANG_POS, "", "");
				setAutoUpdate(false);
			}
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the platform, brand, icon and device-type steps are all
			// skipped and keep their earlier values.
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Pairs a response string with the System.currentTimeMillis value taken when cacheResponse
	 * stored it.
	 */
	public class RemoteResponse {
		private long mGetTime;
		private String mStrRespons;
		public RemoteResponse(long tGetTime, String sRespons) {
			mGetTime = tGetTime;
			mStrRespons = sRespons;
		}
		public long getTime() {
			return mGetTime;
		}
		public String getResponse() {
			return mStrRespons;
		}
	}
	
	/**
	 * Keeps mService in step with the binding: it stays null until the asynchronous connect
	 * callback runs and becomes null again on disconnect, so callers must check it first.
	 */
	private class TransReverseServiceConnection implements ServiceConnection {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService  = null;
		}
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast requires that the binder come from TransReverseService as its
			// ServiceBinder; any other binder throws ClassCastException.
			TransReverseService.ServiceBinder  binder = (TransReverseService.ServiceBinder) service;
			mService = binder.getService();
		}
	}
	
	/**
	 * Replaces mTransaction with a new one built from TLV tags; the first five tags are read
	 * without a null check, so the list must contain them, while each later tag is applied only
	 * when getTlv finds it.
	 */
	public void getBaseTransaction(TransType type, List<Tlv> tlvList) {
		mTransaction =  new Transaction(mRemoteCaller, type);
		mTransaction.setTransDate(TlvUtil.getTlv(tlvList, 0x02).getValue());
		mTransaction.setTransTime(TlvUtil.getTlv(tlvList, 0x03).getValue());
		mTransaction.setTraceNo(TlvUtil.getTlv(tlvList, 0x04).getValue());
		mTransaction.setBatchNo(TlvUtil.getTlv(tlvList, 0x05).getValue());
		mTransaction.setReferNo(TlvUtil.getTlv(tlvList, 0x09).getValue());
		if (TlvUtil.getTlv(tlvList, 0x1D) != null) {
			// Long.parseLong needs a plain decimal string, for example "100" gives 100L; any other
			// text throws NumberFormatException.
			mTransaction.setTransAmount(Long.parseLong(TlvUtil.getTlv(tlvList, 0x1D).getValue()));
		}
		if (TlvUtil.getTlv(tlvList, 0x26) != null) {
			mTransaction.setTransReal(TlvUtil.getTlv(tlvList, 0x26).getValue());
		}
		if (TlvUtil.getTlv(tlvList, 0x58) != null) {
			mTransaction.setAdInfo(TlvUtil.getTlv(tlvList, 0x58).getValue());
		}
		if (TlvUtil.getTlv(tlvList, 0x59) != null) {
			mTransaction.setAdQrCode(TlvUtil.getTlv(tlvList, 0x59).getValue());
		}
		if (TlvUtil.getTlv(tlvList, 0x27) != null) {
			// Applied after the amount tags above, so its value is set last on the transaction.
			mTransaction.resetRealAmount(Long.parseLong(TlvUtil.getTlv(tlvList, 0x27).getValue()));
		}
		if (TlvUtil.getTlv(tlvList, 0x5F) != null) {
			mTransaction.setTransRemark(TlvUtil.getTlv(tlvList, 0x5F).getValue());
		}
	}
	
	public void showWaitingDialog(Context ctx) {
		// Only the latest dialog is held, so call closeWaitingDialog before showing another one.
		mProgressBar = WaitingDialog.show(ctx);
	}
	
	public void closeWaitingDialog() {
		// With no dialog showing this only clears the field, so extra calls do nothing.
		if (mProgressBar != null) {
			mProgressBar.dismiss();
		}
		mProgressBar = null;		
	}
	
	public boolean getAutoUpdate()	{ return mPrefsService.getBoolean("AutoUpdate"); }	
	
	/*************** save login info begin *******************/
	public void setAutoLogin(boolean bol) { this.mPrefsService.putBoolean("userAutoLogin", bol); }	
	/**
	 * Updates the static field and the preference together, so getAlertTheme sees the change at
	 * once and onCreate restores it on the next start.
	 */
	public void setSkinValue(int intValue) { mIntSkin = intValue; this.mPrefsService.putInt("uiSkinValue", intValue); }
	/**
	 * Returns true when the preference has never been written.
	 */
	public boolean getAutoLogin()	{ return this.mPrefsService.getBoolean("userAutoLogin", true); }	
	public void setAutoUpdate(boolean bol) { this.mPrefsService.putBoolean("AutoUpdate", bol); }
	
	/**
	 * Each getter returns the stored value or its string resource default, and resetNetDefault
	 * writes those same defaults back.
	 */
	public String getPosPIP() { return this.mPrefsService.getString("PosPIP", getString(R.string.str_address_posp_host)); }
	public String getPosPPort() { return this.mPrefsService.getString("PosPPort", getString(R.string.str_address_posp_port)); }
	public String getPosPIPBak() { return this.mPrefsService.getString("PosPIP_Bak", getString(R.string.str_address_posp_host_bak)); }
	public String getPosPPortBak() { return this.mPrefsService.getString("PosPPort_Bak", getString(R.string.str_address_posp_port_bak)); }

	public String getWebIP() { return this.mPrefsService.getString("WebIP", getString(R.string.str_address_json_sever_ip)); }
	public String getWebPort() { return this.mPrefsService.getString("WebPort", getString(R.string.str_address_json_sever_port)); }
	public String getWebUrl() { return this.mPrefsService.getString("WebUrl", getString(R.string.str_address_json_sever_url)); }

	/**
	 * RemoteCaller is built from these values in onCreate, so restart reruns that step with
	 * whatever values are then stored.
	 */
	public void resetNetDefault() {
		this.mPrefsService.putString("PosPIP", getString(R.string.str_address_posp_host));
		this.mPrefsService.putString("PosPPort", getString(R.string.str_address_posp_port));
		this.mPrefsService.putString("PosPIP_Bak", getString(R.string.str_address_posp_host_bak));
		this.mPrefsService.putString("PosPPort_Bak", getString(R.string.str_address_posp_port_bak));

		this.mPrefsService.putString("WebIP", getString(R.string.str_address_json_sever_ip));
		this.mPrefsService.putString("WebPort", getString(R.string.str_address_json_sever_port));
		this.mPrefsService.putString("WebUrl", getString(R.string.str_address_json_sever_url));
	}
	
	public String getHttpServer() {
		String strServer = getWebIP();
		String strPort = getWebPort();
		String strUrl = getWebUrl();

		return "http://" + strServer + ":" + strPort + "/" + strUrl;		
	}
	
	/**
	 * Unlike the network settings, these two defaults are fixed literals, not string resources.
	 */
	public String getPosPointId() { return this.mPrefsService.getString("PosPointId", "100100058120001"); }
	public String getPosTerminalId() { return this.mPrefsService.getString("PosTerminalId", "10087616"); }

	public void setPosPIP(String strValue) { this.mPrefsService.putString("PosPIP", strValue); }
	public void setPosPPort(String strValue) { this.mPrefsService.putString("PosPPort", strValue); }
	public void setPosPIPBak(String strValue) { this.mPrefsService.putString("PosPIP_Bak", strValue); }
	public void setPosPPortBak(String strValue) { this.mPrefsService.putString("PosPPort_Bak", strValue); }

	public void setWebIP(String strValue) { this.mPrefsService.putString("WebIP", strValue); }
	public void setWebPort(String strValue) { this.mPrefsService.putString("WebPort", strValue); }
	public void setWebUrl(String strValue) { this.mPrefsService.putString("WebUrl", strValue); }
	
	public void setPosPointId(String strValue) { this.mPrefsService.putString("PosPointId", strValue); }
	public void setPosTerminalId(String strValue) { this.mPrefsService.putString("PosTerminalId", strValue); }
	
	/*************** save login info end *******************/
	
	/**************** get system api begin********************/
	public MainActivity getMainActivity() {	return mMainActivity;	}
	/**
	 * The reference stays held here until it is replaced.
	 */
	public void setMainActivity(MainActivity mainActivity) { mMainActivity = mainActivity; }	
	public NfcConfigure getNfcConfigure() {	return mNfcConfigure;	}

	/**
	 * 全局的配置文件
	 */
	public SharedPrefsService getsPreferencesService() { return this.mPrefsService;	}
	
	/**
	 * 显示Toast，替换系统的
	 */
	public void showToast(String str, int intValue) {
		// Uses the application context, so toasts can be shown without an activity; intValue is
		// passed to makeText as the duration.
		Toast.makeText(mContext, str, intValue).show();
	}
	public void showToast(int strId, int intValue) {
		Toast.makeText(mContext, strId, intValue).show();
	}
	public void showToast(String strValue) {
		Toast.makeText(mContext, strValue, Toast.LENGTH_SHORT).show();
	}
	public void showToast(int strID) {
		Toast.makeText(mContext, strID, Toast.LENGTH_SHORT).show();
	}

	/**
	 * cache Response Data
	 * @param success
	 * @param strResponse
	 * @param bNeedCache
	 * @param strCacheKey
	 */
	public void cacheResponse(boolean success, String strResponse, boolean bNeedCache, String strCacheKey) {
		// Stores only responses that succeeded and asked for caching; a repeated key overwrites
		// the older entry with a new timestamp, and nothing here reads or removes entries.
		if (success && bNeedCache) {
			RemoteResponse value = new RemoteResponse(System.currentTimeMillis(), strResponse);
			mResponseCacheMap.put(strCacheKey, value);
		}
	}
	/**
	 * Created by its field initializer when the object is built, so it exists before onCreate or
	 * any cacheResponse call.
	 */
	public HashMap<String, RemoteResponse> mResponseCacheMap = new HashMap<String, RemoteResponse>();
	
	private TransReverseServiceConnection mServiceConnection;
	private SoundPool mSoundPool;
	private HashMap<Integer, Integer> mSoundPoolMap;
	private boolean mBoolSoundLoaded;
	
	/**
	 * 播放声音api
	 * @param sound
	 * @param loop
	 */
	public void playSound(int sound, int loop) {
		 AudioManager mgr = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		 float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		 float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		 // Scales playback to the current music volume; for example 5 of a maximum 15 gives about
		 // 0.333 for both channels.
		 final float volumn = streamVolumeCurrent / streamVolumeMax;
		 final int intLoop = loop;
		 // The first call only creates the pool and starts loading the beep under key 1; the
		 // listener plays it once loading finishes, using that call's captured volume and loop.
		 if (mSoundPool == null) {
			 mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
			 mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				 @Override
				 public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
					 // A status of 0 means the sample loaded; only then is the flag set that
					 // enables the direct play path.
					 if (status == 0) {
						 mBoolSoundLoaded = true;
						 soundPool.play(sampleId, volumn, volumn, 1, intLoop, 1f);
					 }
				 }
			 });
			 mSoundPoolMap = new HashMap<Integer, Integer>();
			 mSoundPoolMap.put(1, mSoundPool.load(this, R.raw.beep, 1));
		 } else if (mBoolSoundLoaded) {
			 mSoundPool.play(mSoundPoolMap.get(sound), volumn, volumn, 1, loop, 1f);
		 }
	}
		
	/**
	 * 添加快捷方式api
	 */
	public void addShortCut(int strName, String strClass, int idIcon) {
		// Acts only while the FirstStart preference is true, then writes false, so the broadcast
		// goes out once.
		if (mPrefsService.getBoolean("FirstStart")) {
			Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT"); 
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,	getResources().getString(strName));
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					Intent.ShortcutIconResource.fromContext(this, idIcon));
			shortcutIntent.putExtra("duplicate", false); // 不允许重复创建
	
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			intent.addCategory(Intent.CATEGORY_LAUNCHER); // 从Launcher开始
			intent.setClassName(this.getPackageName(), strClass); // 快捷方式对应的目录
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
			sendBroadcast(shortcutIntent);
			mPrefsService.putBoolean("FirstStart", false);
		}	
	}	
	
	/**
	 * On success it opens TransResultActivity with no extras; on failure it opens FinishActivity
	 * with the flag, boolPrint under the key "hidePrintbutton", and the result text; both paths
	 * finish the calling activity.
	 */
	public void showFinishActivity(Activity activity, boolean bSucess, 
			boolean boolPrint, String strResult) {
		if (bSucess) {
			Intent intent = new Intent(activity, TransResultActivity.class);
			activity.startActivity(intent);
			activity.finish();
		} else {
			Intent intent = new Intent(activity, FinishActivity.class);
			intent.putExtra("bSucess", bSucess);
			intent.putExtra("hidePrintbutton", boolPrint);
			intent.putExtra("strResult", strResult);
			activity.startActivity(intent);
			activity.finish();
		}
	}
	
	public void exit(Activity activity) {
		// Brings up the home screen and then ends the whole process with System.exit(0).
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		System.exit(0);
		activity.finish();
	}
	
	public void restart(Activity activity) {
		onCreate(); // the settings, skin and servers are read again, as a new start of the app reads them
		// Opens the package's launch activity with CLEAR_TOP after the state has been rebuilt.
		Intent i = getPackageManager().getLaunchIntentForPackage(getPackageName());
	    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(i);
	}
	
	public static String encryptPassword(String strMobile, String strPassword) {
		// Acts only when the mobile has at least 8 characters and the password exactly 6; the key
		// is the last 8 characters of the mobile, and "00" plus the password makes an 8-character
		// block, so "123456" becomes "00123456". Any other input is returned unchanged.
		if ((strMobile.length() >= 8) && (strPassword.length() == 6)) {
			String strMobileKey = strMobile.substring(strMobile.length() - 8);
			String strPasswordEncrypted = MacUtil.DES_1(ByteUtil.getHexStr(ByteUtil.getBytes(8, "00" + strPassword)), 
																							 ByteUtil.getHexStr(ByteUtil.getBytes(8, strMobileKey)), 0);
			return strPasswordEncrypted;
		}
		return strPassword;
	}
	
	public static String decryptPassword(String strMobile, String strPasswordEncrypted) {
		// Expects the 16-character hex produced by encryptPassword and calls MacUtil.DES_1 with
		// mode 1 and the same 8-character mobile key; any other input comes back unchanged.
		if ((strMobile.length() >= 8) && (strPasswordEncrypted.length() == 16)) {
			String strMobileKey = strMobile.substring(strMobile.length() - 8);
			String strPassword = MacUtil.DES_1(strPasswordEncrypted,ByteUtil.getHexStr(ByteUtil.getBytes(8, strMobileKey)), 1);
			// If MacUtil.DES_1 returns null, execution falls through and the input is returned as
			// it was.
			if (strPassword != null) {
				strPassword = new String(ByteUtil.getHexByte(strPassword));
				// The hex result becomes bytes and then a string, and the two leading characters
				// added by encryptPassword as "00" are dropped, leaving the six-digit password.
				strPassword = strPassword.substring(2);
				return strPassword;
			}			
		}
		return strPasswordEncrypted;
	}

	public static int getAlertTheme() {
		// Reads the static skin value, so it works before any instance method runs.
		return ((AllPosApp.mIntSkin == 0) ?
				AlertDialog.THEME_HOLO_LIGHT: AlertDialog.THEME_HOLO_DARK);
	}
}
