/*
 * Groups the app's fixed values into nested holder classes: preference keys, separate sets of
 * integer codes for results, connection states and messages, a transaction flag, and three-byte
 * device parameter tags. There is no state and no method; callers read the constants directly.
 * Groups reuse the same small numbers, so a code is meaningful only within its own group.
 */
package com.torritor.allpos.application;

/**
 * 常量定义
 */

@SuppressWarnings("unused")
public class Constant {

	/**
	 * SharedPreferences 变量名称
	 */
	public static class SharedPrefs {

		/**
		 * The only SharedPrefs value that is not an entry key; it names the preferences store, and
		 * the keys below are found only in that same store.
		 */
		public static final String PREFS_NAME = "AllPayPos";
		// 当前条形码签到流水号
		public static final String TRACE_NUMBER = "TraceNumber";
		// 区分是否是首次运行软件
		public static final String FIRST_START = "FirstStart";

		// 绑定POS点的信息
		public static final String POS_BLUETOOTH_NAME = "BTName";
		// POS点的蓝牙地址
		public static final String POS_BLUETOOTH_ADDRESS = "BTAddress";
		/**
		 * The stored key text differs from the constant name, so lookups must go through the
		 * constant; changing the string would leave values already saved under the old key
		 * unreachable.
		 */
		public static final String POS_TYPE = "BTConnectType";
		/**
		 * Printer address, name and type keys mirror the three POS keys, so the two bound devices
		 * keep separate entries.
		 */
		public static final String PRINTER_BLUETOOTH_ADDRESS = "BTAddressPrinter";

		public static final String PRINTER_BLUETOOTH_NAME = "BTNamePrinter";
		public static final String PRINTER_TYPE = "BTPrinterType";
		// 是否自动更新参数和黑名单数据
		public static final String AUTO_UPDATE = "AutoUpdate";
		// 打印小票的联数，多位可选
		public static final String PRINTER_BILL_COUNT = "PrintType";
		// 显示所有菜单
		public static final String SHOW_ALL_MENUS = "ShowAllMenus";
		// 用户自动登录设置
		public static final String USER_AUTO_LOGIN = "userAutoLogin";
		// 自定义的UI皮肤值
		public static final String UI_SKIN_VALUE = "uiSkinValue";
		// 登录类型，收银/商户
		public static final String LOGIN_TYPE = "LoginType";
		// 收银/商户登录的网点号
		public static final String LOGIN_POINT_ID = "PosPointId";
		// 收银/商户登录的终端号
		public static final String LOGIN_TERMINAL_ID = "PosTerminalId";

		// 主POS数据中心的IP地址
		public static final String NET_POSP_IP = "PosPIP";
		// 主POS数据中心的端口号
		public static final String NET_POSP_PORT = "PosPPort";
		// 辅助POS数据中心的IP地址
		public static final String NET_POSP_IP_BAK = "PosPIP_Bak";
		// 辅助POS数据中心的端口号
		public static final String NET_POSP_PORT_BAK = "PosPPort_Bak";
		// Web数据中心的端口号
		public static final String NET_WEB_PORT = "WebPort"; 
		// Web数据中心的IP地址
		public static final String NET_WEB_IP = "WebIP";
		// Web数据中心的URL地址
		public static final String NET_WEB_URL = "WebUrl";
	}
	
	// 其他SharedPreferences 键名称
	public static class SharedPreKey {

		// 从未初始化过软件的标志
		final public static String HAVENT_INITED = "if_init";
		// 操作员编号
		final public static String OPERATER_NO = "operater_no";
		// 为蓝牙设备设置的默认密码
		final public static String PASSWORD = "password";
		// 设备型号
		final public static String DEVICE_TYPE_ID = "deviceType";
		// 蓝牙设备地址
		final public static String BLUETOOTH_ADDRESS = "address";
		// 冲正成功标志
		final public static String REVERSAL_TAG = "reversal_tag";
		// 冲正次数记录
		final public static String REVERSAL_TIMES = "reversal_times";
		// 上一次签到成功的时间
		final public static String PRE_SIGNUP_TIME = "pre_signup_time";
	}

	/** 冲正次数 ，默认是5次**/
	public final static int REVERSAL_TIMES = 5;

	/** 冲正时间的间隔，默认是1分钟**/
	public final static int TIME_INTERVAL = 1 * 60 * 1000;

	/** 签到的最短间隔时间，1个小时 **/
	public final static long SIGNUP_INTERVAL_TIMEMILLIS = 1 * 60 * 60 * 1000;

	/** 黑名单的默认有效天数**/
	public final static int EFFECTIVE_DAYS = 7;
	/**
	 * General status codes counting up from zero. They overlap ResultCode, where SUCCESS is 1, so
	 * the value 1 means FAIL here but SUCCESS there.
	 */
	public static final int SUCCESS = 0;
	public static final int FAIL = 1;
	public static final int UNKNOWERROR = 2;
	public static final int NETWORKERROR = 3;
	/**
	 * Flags are kept as the strings "0" and "1", so checks compare text rather than parse a
	 * boolean.
	 */
	public static final String FALSE = "0";
	public static final String TRUE = "1";
	public static final String USER_NAME = "userName";
	public static final String USER_PASSWORD = "userPassword";
	/**
	 * Differs from SharedPrefs.TRACE_NUMBER only in the case of its first letter; preference keys
	 * are case-sensitive, so the two name separate entries.
	 */
	public static final String TRACE_NUMBER = "traceNumber";
	/**
	 * Timestamp pattern down to milliseconds after a space; the short form keeps only month, day,
	 * hours and minutes.
	 */
	public static final String MS_FORMART = "yyyy-MM-dd HH:mm:ss SSS";
	public static final String MS_FORMART_SHORT = "MM-dd HH:mm";
	/**
	 * Fallback identifiers: the terminal id has 8 digits and the point id 15.
	 */
	public static final String DEFAULT_TERMINAL_ID = "10087616";

	public static final String DEFAULT_POINT_ID = "100100058120001";
	public static final int LENGTH_MOBILE_NUMBER = 11;

	/** 
	* @Fields BANK_NAME_LIST : 银行名称与代码的对应列表 
	*/
	public static final String[] BANK_NAME_LIST = { "0100邮储邮储银行  ",
			"0102工行工商银行  ", "0103农行农业银行  ", "0104中行中国银行  ",
			"0105建行建设银行  ", "0301交行交通银行  ", "0302中信中信银行  ",
			"0303光大光大银行  ", "0304华夏华夏银行  ", "0305民生民生银行  ",
			"0306广发广发银行  ", "0307深发深发银行  ", "0308招行招商银行  ",
			"0309兴业兴业银行  ", "0310浦发浦发银行  ", "0001异地异地银行  ",
			"0313商行商业银行  ", "0401上海上海银行  ", "0403北京北京银行  ",
			"1409农信农村信用社", "0464泉商泉州商行  ", "0405福商福州商行  ",
			"0410平安平安银行  ", "1410农信农村信用社", "0414武商武汉商行  ",
			"0425东银东莞银行  ", "0432宜商宜昌商行  ", "0461长银长沙银行  ",
			"0464泉商泉州商行  ", "0489南银南粤银行  ", "0570华湘华融湘江  ",
			"1401上农上海农商  ", "1418北农北京农商  ", "1438湖农湖南农信  ",
			"4802银商银联商务  ", "0000" };

	/**
	 * 请求Json命名
	 * 
	 */
	public static class RequestJasonName {
	}

	/**
	 * 处理结果代码
	 */
	public static class ResultCode {
		/**
		 * Outcome codes start at 1, so unlike the top-level SUCCESS, no ResultCode is 0.
		 */
		public static final int SUCCESS = 1;
		public static final int FAIL = 2;
		public static final int UNKNOWN = 3;
		public static final int CANCEL = 4;

	}

	/**
	 * A single boolean tells consumption from query, so only these two behaviours can be
	 * expressed.
	 */
	public static class Behavior {
		public static final boolean CONSUMPTION = true;
		public static final boolean QUERY = false;
	}

	/**
	 * 连接状态代码
	 */
	public static class ConnecitonState {
		/**
		 * These codes sit at 201 to 204, clear of ResultCode's 1 to 4 and MessageName's 1 to 16,
		 * so a value from this group cannot be mistaken for one from those.
		 */
		public static final int SIGNUP_SUCCESS = 201;
		public static final int SIGNUP_FAILED = 202;
		public static final int REVERSAL_FAIL = 203; // 冲正失败
		public static final int REVERSAL_SUCCESS = 204; // 冲正成功
	}

	public final static int HEAD_IMAGE_SIZE = 160;
	public static final int QR_BUSINESS_CARD_SZIE = 600;
	/**
	 * Standard MIME type for vCard contact data.
	 */
	public static final String MIME_TYPE_VCARD = "text/x-vcard";

	/**
	 * Identifiers run consecutively from 0x01 to 0x10, that is 1 to 16, each used once; the next
	 * free value is 0x11.
	 */
	public static class MessageName {
		public final static int USER_CANCEL = 0x01;
		public static final int OPEN_CARDREADER_FAILED = 0x02;
		public static final int READ_CARD_FAILED = 0x03;
		public static final int USER_CANCEL_CARDREADER = 0x04;
		public static final int USER_CANCEL_PININPUT = 0x05;
		public static final int SWIP_FAILED = 0x06;
		public static final int POS_TRANSACTION_SUCCESSED = 0x07;
		public static final int CONNECTION_FAILED = 0x08;
		public static final int CONNECTION_SUCCESSED = 0x09;
		public static final int DISCONNECT = 0x0A;
		public static final int GET_PINBLOCK_FAILED = 0x0B;
		public static final int UNABLE_TO_PRINT = 0x0C;
		public static final int OPEN_CARDREADER_SUCCESSED = 0x0D;
		public static final int READ_CARD_SUCCESSED = 0x0E;
		public static final int PLZ_INPUT_PASSWORD = 0x0F;
		public static final int INPUT_ERROR = 0X10;
	}

	/**
	 * Every tag shares the 0xFF9F prefix and differs only in its last byte. That byte is written
	 * like decimal digits, so 0x19 is followed by 0x20 and 0x1A to 0x1F go unused. Each tag value
	 * appears once.
	 */
	public static class DeviceParamsTags {
		public final static int MRCH_NO = 0xFF9F11 ; 	    ///<商户号
		public final static int TRMNL_NO = 0xFF9F12;  	///<终端号
		public final static int MRCH_NAME  = 0xFF9F13;	    ///<商户名称
		public final static int VOUCHER_NO = 0xFF9F14;    ///<凭证号
		public final static int FLOW_NO = 0xFF9F15;     ///<流水号
		public final static int MAX_REVERSAL_TIMES	= 0xFF9F16;///<最多冲正次数
		public final static int CURRENT_REVERSAL_TIMES = 0xFF9F17;///<当前冲正次数
		public final static int LAST_SIGNUP_TIME = 0xFF9F18; ///<最后一次签到
		public final static int SIGNUP_FREEQUENCE  = 0xFF9F19; ///<每天允许签到的次数
		public final static int TPDU = 0xFF9F20;        ///<TPDU编码
		public final static int VPN_SERVICE = 0xFF9F21;	 ///<VPN服务地址
		public final static int VPN_ACCOUNT = 0xFF9F22;   ///<VPN服务账号
		public final static int VPN_PASSWORD = 0xFF9F23   ;///<VPN服务密码
		public final static int POSP_IP = 0xFF9F24    ;///< POS直连主IP
		public final static int POSP_PORT = 0xFF9F25  ;///< POS直连端口
		public final static int BATCH_NO = 0xFF9F26    ;///<批次号
		public final static int USER_NO = 0xFF9F27    ;///<用户号
		/**
		 * Only the value matters, not source order: this tag is 0xFF9F29 while the next line is
		 * 0xFF9F28.
		 */
		public final static int IS_NEED_REVERSE = 0xFF9F29  ;///<是否需要冲正
		public final static int REVERSAL_FLOW = 0xFF9F28    ;///<冲正流水
		public final static int LAST_SETTLE_TIME = 0xFF9F30  ;///<上次结算时间
		public final static int APN_INUSE = 0xFF9F31;///<正在使用的APN网络，补充设置
		
		public final static int RMB_TOTAL_AMOUNT = 0xFF9F32;///<人民币总金额
		public final static int RMB_TOTAL_COUNT = 0xFF9F33;///<人民币笔数
		public final static int EXTRA_TOTAL_AMOUNT = 0xFF9F34;///<其他金额
		public final static int EXTRA_TOTAL_COUNT = 0xFF9F35   ;///<其他笔数
		/**
		 * Also out of numeric order: 0xFF9F38 is declared before 0xFF9F36 and 0xFF9F37.
		 */
		public final static int IS_FORCE_SIGNUP = 0xFF9F38   ;///<强制签到
		public final static int SETTLEMENT_ENABLE = 0xFF9F36;///<结算功能开关
		public final static int SETTLEMENT_FAILED_DATE = 0xFF9F37;///<最后一次结算失败的日期
		public final static int LAST_SUCCESS_CONSUME_FLOW = 0xFF9F39;///<最后一笔成功消费流水
		public final static int LAST_SETTLEMENT_FLOW = 0xFF9F40;///<最后一笔结算流水
		/**
		 * The capital X changes nothing; 0xFF9F41 is the highest tag in the group.
		 */
		public final static int LAST_SETTLE_OPERATE_TIME = 0XFF9F41;///<上次结算操作时间
	}
	
	
}
