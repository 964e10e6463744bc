/*
 * Defines integer ids for transaction types and a serializable item that pairs one id with a
 * display label, a cancel flag and two numeric codes. getListTransType builds the menu of items.
 * Each item's icon and name ids stay at 0 until setInfo copies them from an int array whose first
 * element must match the item's id. All instance fields are public, so callers may also read and
 * assign them directly.
 */
package com.torritor.sdk.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @name	TransType
 * @description	交易类型
 */
public class TransType implements Serializable {
	
	/**
	 * Shares its value with Transaction's serialVersionUID. Changing it makes previously
	 * serialized items fail to deserialize.
	 */
	private static final long serialVersionUID = 997100655858323933L;

	/**
	 * Ids 0–38 come first, with no constant for 36. Numbering then resumes at 50, so ids are not
	 * contiguous and cannot double as list positions.
	 */
	public static final int COUPON_CODE = 0;				// 串码承兑 
	public static final int COUPON_MOBILE = 1;				// 手机号承兑
	public static final int COUPON_BANK = 2;				// 银行卡承兑	
	public static final int PAY_ALL_CANCEL = 3;				// 统一撤销
	public static final int RETURN = 4;
	public static final int PAY_WEIXIN_BILL = 5;			// 微信被扫
	public static final int PAY_WEIXIN_SCAN = 6;			// 微信主扫
	public static final int PAY_WEIXIN_RETURN = 7;			// 微信退款
	public static final int PAY_BAIDU_SCAN = 8;				// 百度主扫
	public static final int PAY_BAIDU_RETURN = 9;			// 百度退款
	public static final int PAY_JINGDONG_BILL = 10;			// 京东被扫
	public static final int PAY_JINGDONG_SCAN = 11;			// 京东主扫
	public static final int PAY_JINGDONG_RETURN = 12;		// 京东退款
	public static final int PAY_ALI_SCAN = 13;				// 支付宝主扫
	public static final int PAY_ALI_RETURN = 14;			// 支付宝退款
	public static final int COUPON_MEITUAN = 15; 			// 美团网
	public static final int PAY_PANJINTONG = 16;			// 盼金童
	public static final int PAY_DIANPING_SCAN = 17;			// 点评闪惠主扫
	public static final int PAY_DIANPING_BILL = 18;			// 点评闪惠被扫
	public static final int PAY_DIANPING_RETURN = 19;		// 点评闪惠退货
	public static final int PAY_TELECOM_SCAN = 20;			// 翼支付主扫
	public static final int PAY_TELECOM_RETURN = 21;		// 翼支付退货
	public static final int PAY_DIANPING_CONFIRM = 22;		// 点评闪惠确认
	public static final int COUPON_DIANPING = 23;			// 大众点评验券
	public static final int PAY_ALI_BILL = 24;				// 支付宝被扫
	public static final int PAY_BAIDU_BILL = 25;			// 百度钱包被扫
	public static final int PAY_ALL_SCAN = 26;				// 统一主扫
	public static final int PAY_ALL_BILL = 27;				// 统一被扫
	public static final int PAY_ALL_RETURN = 28;			// 统一退货
	public static final int PAY_ALL_SEARCH = 29;			// 统一查询
	public static final int PAY_ALI_KOUBEI = 30;			// 支付宝口碑特价
	public static final int PAY_CASH = 31;					// 现金记账
	public static final int PAY_CASH_CANCEL = 32;			// 现金销账
	public static final int PAY_SETTLE = 33;				// 结算
	public static final int PAY_TELECOM_BILL = 34;			// 翼支付被扫
	public static final int PAY_QQ_SCAN = 35;				// QQ钱包主扫	
	public static final int PAY_MOBILE_SCAN = 37;			// 移动和包主扫
	public static final int PAY_MOBILE_BILL = 38;			// 移动和包被扫
	
	
	
	/**
	 * Card-related ids run without gaps from 50 to 61 and are followed by 62 and 63 below.
	 */
	public static final int PAY_BANK_CARD = 50;					// 银行卡消费
	public static final int PAY_BANK_CARD_CANCEL = 51;			// 银行卡撤销
	public static final int PAY_BANK_CARD_RETURN = 52;			// 银行卡退货
	public static final int PAY_BANK_CARD_SEARCH = 53;			// 银行卡余额查询
	public static final int PAY_BANK_CARD_PRE = 54;				// 银行卡预授权
	public static final int PAY_BANK_CARD_PRE_CANCEL = 55;		// 银行卡预授权撤销	
	public static final int PAY_BANK_CARD_PRE_END = 56;			// 银行卡预授权完成
	public static final int PAY_BANK_CARD_PRE_END_CANCEL = 57;	// 银行卡预授权完成撤销	
	public static final int PAY_BANK_CARD_POINT = 58;			// 银行卡积分消费
	public static final int PAY_BANK_CARD_POINT_CANCEL = 59;	// 银行卡积分消费撤消
	public static final int PAY_BANK_CARD_POINT_RETURN = 60;	// 银行卡积分消费退货
	public static final int PAY_BANK_CARD_POINT_SEARCH = 61;	// 银行卡积分余额查询
	
	public static final int COUPON_WEHOME = 62;				// 彩生活
	public static final int COUPON_WEHOME_RETURN = 63; 		// 彩生活退货
	/**
	 * 成员变量
	 */
	public int mIntId;
	/**
	 * The label begins with its own menu number, which need not equal the id: COUPON_CODE (0) is
	 * labelled with a leading 1.
	 */
	public String mStrName;
	/**
	 * In the list this is false for ids 3, 7, 9, 12, 14, 19, 21 and 29, and true for every other
	 * listed id.
	 */
	public boolean mBoolCancel;
	/**
	 * This code and mIntTransSearch are stored exactly as passed. Several list items share one
	 * search value: ids 5, 6 and 7 all carry 100009.
	 */
	public int mIntTransCode;
	/**
	 * Stays 0 for items built with the no-argument constructor.
	 */
	public int mIntTransSearch = 0;
	/**
	 * Starts false, and no method in this class changes it, so it becomes true only if a caller
	 * assigns it.
	 */
	public boolean mBoolPermitted = false;
	
	/**
	 * This field and the two below stay 0 until setInfo copies values for a matching id.
	 */
	public int mIntNameId = 0;
	public int mIntIconId;
	public int mIntIconRight;
	/**
	 * Leaves every field at its default: id 0 (the same value as COUPON_CODE), a null name, false
	 * flags and zero codes.
	 */
	public TransType(){
		
	}
	/**
	 * Copies its arguments unchanged, with no check that id is one of the constants above.
	 */
	public TransType(int id, String name, boolean cancel, int code, int search){
		mIntId = id;
		mStrName = name;
		mBoolCancel = cancel;
		mIntTransCode = code;
		mIntTransSearch = search;
	}
	/**
	 * Copies the icon, name id and right-hand icon from info[1..3], but only when info[0] equals
	 * this item's id and the array has at least four elements. Example: {5, 7, 9, 11} on the item
	 * with id 5 sets 7, 9 and 11. The same array on id 6, or {5, 7, 9} on id 5, changes nothing.
	 * Because info[0] is read first, the array must be non-null and non-empty.
	 */
	public void setInfo(int[] info){
		if(info[0]==mIntId && info.length>3){
			mIntIconId = info[1];
			mIntNameId = info[2];
			mIntIconRight = info[3];
		}
	}
	
	/**
	 * Builds a new list on every call, so changing it does not affect later calls. Items are not
	 * in id order (id 34 comes before id 30), and ids 4, 16 and 63 get no item. A list index is
	 * therefore not an id: index 4 holds id 5.
	 */
	public static List<TransType> getListTransType(){
		List<TransType> list = new ArrayList<TransType>();
		list.add(new TransType(COUPON_CODE, "1 串码承兑", true, 100005, 100002));
		list.add(new TransType(COUPON_MOBILE, "2 手机号承兑", true, 100004, 100003));
		list.add(new TransType(COUPON_BANK, "3 银行卡号承兑", true, 100007, 100006));		
		list.add(new TransType(PAY_ALL_CANCEL, "4 统一撤销", false, 100010, 100010));		
		list.add(new TransType(PAY_WEIXIN_BILL, "6 微信支付被扫", true, 100008, 100009));
		list.add(new TransType(PAY_WEIXIN_SCAN, "7 微信支付主扫", true, 100012, 100009));
		list.add(new TransType(PAY_WEIXIN_RETURN, "8 微信退货", false, 100013, 100009));
		list.add(new TransType(PAY_BAIDU_SCAN, "9 百度钱包主扫", true, 100021, 100022));
		list.add(new TransType(PAY_BAIDU_RETURN, "10 百度退货", false, 100024, 100022));
		list.add(new TransType(PAY_JINGDONG_BILL, "11 京东钱包被扫", true, 100031, 100032));
		list.add(new TransType(PAY_JINGDONG_SCAN, "12 京东钱包主扫", true, 100034, 100032));
		list.add(new TransType(PAY_JINGDONG_RETURN, "13 京东钱包退货", false, 100033, 100032));
		list.add(new TransType(PAY_ALI_SCAN, "14 支付宝主扫", true, 100041, 100042));
		list.add(new TransType(PAY_ALI_RETURN, "15 支付宝退货", false, 100043, 100042));		
		list.add(new TransType(COUPON_MEITUAN, "16 美团网验券", true, 100052, 100051));		
		list.add(new TransType(PAY_DIANPING_SCAN, "18 点评闪惠主扫", true, 100074, 100075));		
		list.add(new TransType(PAY_DIANPING_BILL, "19 点评闪惠被扫", true, 100073, 100075));
		list.add(new TransType(PAY_DIANPING_RETURN, "20 点评闪惠退货", false, 100076, 100075));
		list.add(new TransType(PAY_TELECOM_SCAN, "21 翼支付主扫", true, 100081, 100082));
		list.add(new TransType(PAY_TELECOM_RETURN, "22 翼支付退货", false, 100083, 100082));
		list.add(new TransType(PAY_DIANPING_CONFIRM, "23 点评闪惠支付确认", true, 100077, 100077));
		list.add(new TransType(COUPON_DIANPING, "24 大众点评验券", true, 100072, 100071));
		list.add(new TransType(PAY_ALI_BILL, "25 支付宝被扫", true, 100044, 100042));
		list.add(new TransType(PAY_BAIDU_BILL, "26 百度钱包被扫", true, 100023, 100022));
		list.add(new TransType(PAY_ALL_SCAN, "27 统一主扫", true, 100091, 100092));
		list.add(new TransType(PAY_ALL_BILL, "28 统一被扫", true, 100093, 100092));
		list.add(new TransType(PAY_ALL_RETURN, "29 统一退货", true, 100094, 100092));
		list.add(new TransType(PAY_ALL_SEARCH, "30 统一查询", false, 100092, 100092));
		list.add(new TransType(PAY_TELECOM_BILL, "35 翼支付被扫", true, 100084, 100082));
		list.add(new TransType(PAY_QQ_SCAN, "36 QQ钱包主扫", true, 100101, 100102));
		list.add(new TransType(PAY_MOBILE_SCAN, "37 移动和包主扫", true, 100100, 100106));
		list.add(new TransType(PAY_MOBILE_BILL, "38 移动和包被扫", true, 100184, 100106));		
		list.add(new TransType(PAY_ALI_KOUBEI, "31 口碑特价", true, 100084, 100082));
		list.add(new TransType(PAY_CASH, "32 现金记账", true, 100084, 100082));
		list.add(new TransType(PAY_CASH_CANCEL, "33 现金销账", true, 100084, 100082));
		list.add(new TransType(PAY_SETTLE, "34 结算", true, 100084, 100082));
		
		list.add(new TransType(PAY_BANK_CARD, "51 银行卡消费", true, 100084, 100082));
		list.add(new TransType(PAY_BANK_CARD_CANCEL, "52 银行卡撤销", true, 100084, 100082));		
		list.add(new TransType(PAY_BANK_CARD_RETURN, "53 银行卡退货", true, 100084, 100082));
		list.add(new TransType(PAY_BANK_CARD_SEARCH, "54 银行卡余额查询", true, 100084, 100082));		
		list.add(new TransType(PAY_BANK_CARD_PRE, "55 银行卡预授权", true, 100084, 100082));
		list.add(new TransType(PAY_BANK_CARD_PRE_CANCEL, "56 预授权撤销", true, 100084, 100082));
		list.add(new TransType(PAY_BANK_CARD_PRE_END, "57 预授权完成", true, 100084, 100082));
		list.add(new TransType(PAY_BANK_CARD_PRE_END_CANCEL, "58 预授权完成撤销", true, 100084, 100082));		
		list.add(new TransType(PAY_BANK_CARD_POINT, "59 银行卡积分消费", true, 100084, 100082));
		list.add(new TransType(PAY_BANK_CARD_POINT_CANCEL, "60 银行卡积分撤销", true, 100084, 100082));		
		list.add(new TransType(PAY_BANK_CARD_POINT_RETURN, "61 银行卡积分退货", true, 100084, 100082));
		list.add(new TransType(PAY_BANK_CARD_POINT_SEARCH, "62 银行卡积分查询", true, 100084, 100082));
		//彩生活
		list.add(new TransType(COUPON_WEHOME, "63 彩生活兑券", true, 100108, 100108));
		return list;
	}
}
