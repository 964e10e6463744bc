package com.ixvivik.tunguska.cpos.device.protocol;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * pos机的小票打印。
 * 头部、中间、尾部的字段顺序保存在静态列表中。
 */

public class Receipt {

	/**
	 * 商户名称
	 */
	public static final String MERCHANT_NAME_TAG = "商户名称(MERCHANT NAME):";
	/**
	 * 商户编号
	 */
	public static final String MERCHANT_NO_TAG = "商户编号(MERCHANT NO):";
	
	/**
	 * 终端编号
	 */
	public static final String TERMINAL_NO_TAG = "终端编号(TERMINAL NO):";
	/**
	 * 操作员号
	 */
	public static final String OPERATOR_TAG = "操作员号(OPERATOR):";
	
	/**
	 * 卡号
	 */
	public static final String CARD_NUMBER_TAG = "卡号(CARD NUMBER):";
	/**
	 * 发卡行号
	 */
	public static final String ISS_NO_TAG = "发卡行号(ISS NO):";
	/**
	 * 收单行号
	 */
	public static final String ACQ_NO_TAG = "收单行号(ACQ NO):";
	
	/**
	 * 交易类别
	 */
	public static final String TXN_TYPE_TAG = "交易类别:";
	/**
	 * 有效期
	 */
	public static final String EXP_DATE_TAG = "有效期(EXP DATE):";
	
	/**
	 * 批次号
	 */
	public static final String BATCH_NO_TAG = "批次号(BATCH NO):";
	/**
	 * 凭证号
	 */
	public static final String VOUCHER_NO_TAG = "凭证号(VOUCHER NO):";
	/**
	 * 授权码
	 */
	public static final String AUTH_NO_TAG = "授权码(AUTH NO):";
	
	/**
	 * 日期 / 时间
	 */
	public static final String DATE_TIME_TAG = "日期/时间(DATE/TIME):";
	/**
	 * 参考号
	 */
	public static final String REF_NO_TAG = "参考号(REF NO):";
	
	/**
	 * 金额
	 */
	public static final String AMOUT_TAG = "金额(AMOUT):";
	/**
	 * 小费
	 */
	public static final String TIPS_TAG = "小费(TIPS):";
	/**
	 * 总计
	 */
	public static final String TOTAL_TAG = "总计(TOTAL):";

	/**
	 * 备注
	 */
	public static final String REFERENCE_TAG = "备注(REFERENCE):";

	/**
	 * 电话
	 */
	public static final String PHONE_NUMBER_TAG = "电话 :";

	/**
	 * 本人确认以上交易，同意将其记入本卡账户
	 */
	public static final String C_AGREE_TRADE_TAG = "本人确认以上交易，同意将其记入本卡账户";
	/**
	 * 持卡人签名:
	 */
	public static final String C_CARD_HOLDER_SIGNATURE_TAG = "持卡人签名:";
	/**
	 * I ACKNOWLEDGE SATISFACTORY RECEIPT OF RELATIVE GOOD
	 */
	public static final String E_AGREE_TRADE_TAG = "I ACKNOWLEDGE SATISFACTORY RECEIPT OF RELATIVE GOOD";
	/**
	 * CARD HOLDER SIGNATURE
	 */
	public static final String E_CARD_HOLDER_SIGNATURE_TAG = "CARD HOLDER SIGNATURE";

	
	/**
	 * POS 签 购 单
	 */
	public static final String PURCHASE_BILL_TITLE = "POS 签 购 单";
	/**
	 * 消费单
	 */
	public static final int PURCHASE_BILL_MISHEN = 1;
	/**
	 * 自定义头部标题
	 */
	private static List<String> headList = new ArrayList<String>();
	/**
	 * 自定义头部标题,保存标题的样式
	 */
	private static Map<String, PrintStyle> headManager = new HashMap<String, PrintStyle>();
	/**
	 * 中间区域
	 */
	private static List<String> middleList = new ArrayList<String>();
	/**
	 * 尾部区域
	 */
	private static List<String> endList = new ArrayList<String>();
	/**
	 * 尾部区域,保存标题的样式
	 */
	private static Map<String, PrintStyle> endManager = new HashMap<String, PrintStyle>();
	/**
	 * 第一行大标题
	 */
	private String title = PURCHASE_BILL_TITLE;
	/**
	 * title字体的样式
	 */
	private PrintStyle titleFont = null;
	private Bitmap headBitmap = null;// 头部需要打印的Bitmap
	/**
	 * 中间字段显示的样式，清算和账户信息
	 */
	private PrintStyle middleFont = null;
	/** 键值构建生成 */
	private Map<String, String> map = new HashMap<String, String>();
	private PrintContent.Builder builder = new PrintContent.Builder();

	/**
	 * 设置title字体的样式
	 * @param printStyle
	 */
	public void setTitleStyle(PrintStyle printStyle) {
		// A null value brings back the lazy default on the next getTitleStyle call.
		titleFont = printStyle;
	}

	/**
	 * 获取title字体的样式，未设置时使用默认样式
	 * @return title字体的样式
	 */
	public PrintStyle getTitleStyle() {
		// The default is created on first use and kept. A later setTitleStyle still replaces it.
		if (titleFont == null) {
			titleFont = new PrintStyle();
			titleFont.mAlign = PrintStyle.Align.CENTER;
			titleFont.mFont = PrintStyle.Font.BOLD_DOUBLE_WIDTH_HEIGHT;
		}
		return titleFont;
	}

	/**
	 * 设置设置头部即自键值构建头部的字段,顺序为构建的顺序。
	 * 如果构建的名称存在时，将覆盖之前的值。
	 * @param header 标题头名称
	 * @param font 标题头字段样式
	 */
	public static final void setHeader(String header, PrintStyle font) {
		// Head list and style map are static and shared by every receipt. A repeated header keeps
		// its first position and only its style is replaced.
		if (!headList.contains(header)) {
			headList.add(header);
		}
		headManager.put(header, font);
	}
	
	/**
	 * 设置设置头部即自键值构建头部的字段,顺序为构建的顺序。字段样式为默认的方式。
	 * 如果构建的名称存在时，将覆盖之前的值。
	 * @param header 标题头名称
	 */
	public static final void setHeader(String header) {
		// A header added without a style gets align 0 and font 1, the same style setHeadMode
		// passes.
		PrintStyle printStyle = new PrintStyle();
		printStyle.mAlign = PrintStyle.Align.LEFT;
		printStyle.mFont = PrintStyle.Font.BOLD_NORMAL;
		setHeader(header, printStyle);
	}
	/**
	 * 设置设置传入的字段
	 * 如果构建的名称存在时，将覆盖之前的值。
	 * @param ender 尾部字段名称
	 * @param font 尾部字段样式
	 */
	public static final void setEnder(String ender, PrintStyle font) {
		// Same rule as the header: a repeated ender keeps its first position and only its style is
		// replaced. The list is static and shared.
		if (!endList.contains(ender)) {
			endList.add(ender);
		}
		endManager.put(ender, font);
	}
	
	/**
	 * 设置设置传入的字段。字段样式为默认的方式。
	 * 如果构建的名称存在时，将覆盖之前的值。
	 * @param ender 尾部字段名称
	 */
	public static final void setEnder(String ender) {
		// An ender added without a style gets align 0 and font 0.
		PrintStyle printStyle = new PrintStyle();
		printStyle.mAlign = PrintStyle.Align.LEFT;
		printStyle.mFont = PrintStyle.Font.NORMAL;
		setEnder(ender, printStyle);
	}

	/**
	 * 加载打印小票的头部、中间和尾部结构
	 */
	public final void loadMode() {
		setHeadMode();
		setMiddleMode();
		setEndMode();
	}

	/**
	 * 子类可以自由定制小票的头部结构
	 */
	public void setHeadMode() {
		PrintStyle printStyle = new PrintStyle();
		printStyle.mAlign = PrintStyle.Align.LEFT;
		printStyle.mFont = PrintStyle.Font.BOLD_NORMAL;
		Receipt.setHeader(MERCHANT_NAME_TAG, printStyle);
		Receipt.setHeader(MERCHANT_NO_TAG, printStyle);
		// The key holds the operator value read at this moment, so the operator must be set before
		// printing. A different operator value makes a new header entry; the entry for an earlier
		// value is removed from the list.
		String operatorHeader = OPERATOR_TAG + (getOperator() == null ? "" : getOperator());
		for (int i = headList.size() - 1; i >= 0; i--) {
			String old = headList.get(i);
			if (old.startsWith(OPERATOR_TAG) && !old.equals(operatorHeader)) {
				headList.remove(i);
				headManager.remove(old);
			}
		}
		Receipt.setHeader(operatorHeader, printStyle);
	}
	/**
	 * 子类可以自由定制小票的尾步结构
	 */
	public void setEndMode() {
		PrintStyle printStyle = new PrintStyle();
		printStyle.mAlign = PrintStyle.Align.LEFT;
		printStyle.mFont = PrintStyle.Font.NORMAL;
		Receipt.setEnder(C_AGREE_TRADE_TAG, printStyle);
		// This ender takes the default ender style, not printStyle.
		Receipt.setEnder(C_CARD_HOLDER_SIGNATURE_TAG);
	}

	/**
	 * 子类可以自由定制小票的中间之列表
	 */
	public void setMiddleMode() {
		// This order is the print order of the middle section. A field left unset here stops every
		// field below it.
		Receipt.setMiddle(MERCHANT_NAME_TAG);
		Receipt.setMiddle(MERCHANT_NO_TAG);
		Receipt.setMiddle(TERMINAL_NO_TAG);
		Receipt.setMiddle(OPERATOR_TAG);
		Receipt.setMiddle(CARD_NUMBER_TAG);
		Receipt.setMiddle(ISS_NO_TAG);
		Receipt.setMiddle(ACQ_NO_TAG);
		Receipt.setMiddle(TXN_TYPE_TAG);
		Receipt.setMiddle(EXP_DATE_TAG);
	}
	/**
	 * 设置title所要填充的文字
	 * @param title
	 */
	public void setTitle(final String title) {
		this.title = title;
	}
	/**
	 * 设置中间字段显示的样式，清算和账户信息
	 * @param printStyle
	 */
	public void setMiddleStyle(PrintStyle printStyle) {
		// A null value brings back the lazy default on the next getMiddleStyle call.
		middleFont = printStyle;
	}

	/**
	 * 顺序添加中间字段
	 * @param middleStr
	 */
	public static final void setMiddle(String middleStr) {
		// Duplicates are ignored. The first call decides the position.
		if (!middleList.contains(middleStr)) {
			middleList.add(middleStr);
		}
	}

	/**
	 * 把指定的键值对加入到对应的构建对象之中
	 * @param key 标签的键 
	 * @param value 标签在键所对应的值
	 */
	protected void setReceiptTag(final String key, final String value) {
		// A later value for the same key replaces the earlier one. A null value makes the middle
		// section stop at that field.
		map.put(key, value);
	}

	/**
	 * Returns the shared static list itself. Changes made through it affect every receipt.
	 */
	public List<String> getHeadList() {
		return headList;
	}

	public List<String> getEndList() {
		return endList;
	}

	/**
	 * 获取指定键所对应的值
	 * @param key 标签的键 
	 * @return 标签在键所对应的值，不存在时返回null
	 */
	protected String getReceiptTagValue(final String key) {
		// Returns null both for a missing key and for a key stored with a null value.
		return map.containsKey(key) ? map.get(key) : null;
	}

	/**
	 * 获取头部列表的样式
	 * @param header 标签
	 * @return 返回指定标签的样式
	 */
	public PrintStyle getReceiptHeaderFont(final String header) {
		return headManager.containsKey(header) ? headManager.get(header) : null;
	}

	/**
	 * 当传入的键时可找到相关的样式。
	 * 如果指定的键时找不到，将直接返回空对象的null格式
	 * 
	 * @param ender 键值
	 * @return 指定键时的样式
	 */
	public PrintStyle getReceiptEndFont(final String ender) {
		return endManager.containsKey(ender) ? endManager.get(ender) : null;
	}

	/**
	 * 获取电话号码
	 * 
	 * @return 电话号码
	 */
	public String getPhoneNumber() {
		return getReceiptTagValue(PHONE_NUMBER_TAG);
	}

	/**
	 * 设置电话号码
	 * 
	 * @param phoneNumber
	 */
	public void setPhoneNumber(String phoneNumber) {
		setReceiptTag(PHONE_NUMBER_TAG, phoneNumber);
	}

	private static final long serialVersionUID = 1L;

	/**
	 * @return 返回序列化的 uid
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * 获取商户名称
	 * 
	 * @return 商户名称
	 */
	public String getMerchantName() {
		return getReceiptTagValue(MERCHANT_NAME_TAG);
	}

	/**
	 * 设置商户名称
	 * 
	 * @param merchantName
	 */
	public void setMerchantName(String merchantName) {
		setReceiptTag(MERCHANT_NAME_TAG, merchantName);
	}

	public void setHeaderBitmap(Bitmap headBitmap) {
		this.headBitmap = headBitmap;
	}

	/**
	 * 获取商户编号
	 * 
	 * @return 商户编号
	 */
	public String getMerchantNo() {
		return getReceiptTagValue(MERCHANT_NO_TAG);
	}

	/**
	 * 设置商户编号
	 * 
	 * @param merchantNo
	 */
	public void setMerchantNo(String merchantNo) {
		setReceiptTag(MERCHANT_NO_TAG, merchantNo);
	}

	/**
	 * 获取终端编号
	 * 
	 * @return 终端编号
	 */
	public String getTerminalNo() {
		return getReceiptTagValue(TERMINAL_NO_TAG);
	}

	/**
	 * 设置终端编号
	 * 
	 * @param terminalNo
	 */
	public void setTerminalNo(String terminalNo) {
		setReceiptTag(TERMINAL_NO_TAG, terminalNo);
	}

	/**
	 * 获取操作员号
	 * 
	 * @return 操作员号
	 */
	public String getOperator() {
		return getReceiptTagValue(OPERATOR_TAG);
	}

	/**
	 * 设置操作员号
	 * 
	 * @param operator
	 */
	public void setOperator(String operator) {
		setReceiptTag(OPERATOR_TAG, operator);
	}

	/**
	 * 获取卡号
	 * 
	 * @return 卡号
	 */
	public String getCardNumber() {
		return getReceiptTagValue(CARD_NUMBER_TAG);
	}

	/**
	 * 设置卡号
	 * 
	 * @param cardNumber
	 */
	public void setCardNumber(String cardNumber) {
		setReceiptTag(CARD_NUMBER_TAG, cardNumber);
	}

	/**
	 * 获取发卡行号
	 * 
	 * @return 发卡行号
	 */
	public String getIssNo() {
		return getReceiptTagValue(ISS_NO_TAG);
	}

	/**
	 * 设置发卡行号
	 * 
	 * @param issNo
	 */
	public void setIssNo(String issNo) {
		setReceiptTag(ISS_NO_TAG, issNo);
	}

	/**
	 * 获取收单行号
	 * 
	 * @return 收单行号
	 */
	public String getAcqNo() {
		return getReceiptTagValue(ACQ_NO_TAG);
	}

	/**
	 * 设置收单行号
	 * 
	 * @param acqNo
	 */
	public void setAcqNo(String acqNo) {
		setReceiptTag(ACQ_NO_TAG, acqNo);
	}

	/**
	 * 获取交易类别
	 * 
	 * @return 交易类别
	 */
	public String getTxnType() {
		return getReceiptTagValue(TXN_TYPE_TAG);
	}

	/**
	 * 设置交易类别
	 * 
	 * @param txnType
	 */
	public void setTxnType(String txnType) {
		setReceiptTag(TXN_TYPE_TAG, txnType);
	}

	/**
	 * 获取有效期
	 * 
	 * @return 有效期
	 */
	public String getExpDate() {
		return getReceiptTagValue(EXP_DATE_TAG);
	}

	/**
	 * 设置有效期
	 * 
	 * @param expDate
	 */
	public void setExpDate(String expDate) {
		setReceiptTag(EXP_DATE_TAG, expDate);
	}

	/**
	 * 获取批次号
	 * 
	 * @return 批次号
	 */
	public String getBatchNo() {
		return getReceiptTagValue(BATCH_NO_TAG);
	}

	/**
	 * 设置批次号
	 * 
	 * @param batchNo
	 */
	public void setBatchNo(String batchNo) {
		setReceiptTag(BATCH_NO_TAG, batchNo);
	}

	/**
	 * 获取凭证号
	 * 
	 * @return 凭证号
	 */
	public String getVoucherNo() {
		return getReceiptTagValue(VOUCHER_NO_TAG);
	}

	/**
	 * 设置凭证号
	 * 
	 * @param voucherNo
	 */
	public void setVoucherNo(String voucherNo) {
		setReceiptTag(VOUCHER_NO_TAG, voucherNo);
	}

	/**
	 * 获取授权码
	 * 
	 * @return 授权码
	 */
	public String getAuthNo() {
		return getReceiptTagValue(AUTH_NO_TAG);
	}

	/**
	 * 设置授权码
	 * 
	 * @param authNo
	 */
	public void setAuthNo(String authNo) {
		setReceiptTag(AUTH_NO_TAG, authNo);
	}

	/**
	 * 获取日期 / 时间
	 * 
	 * @return 时间
	 */
	public String getDataTime() {
		return getReceiptTagValue(DATE_TIME_TAG);
	}

	/**
	 * 设置时间
	 * 
	 * @param dataTime
	 */
	public void setDataTime(String dataTime) {
		setReceiptTag(DATE_TIME_TAG, dataTime);
	}

	/**
	 * 获取参考号
	 * 
	 * @return 参考号
	 */
	public String getRefNo() {
		return getReceiptTagValue(REF_NO_TAG);
	}

	/**
	 * 设置参考号
	 * 
	 * @param ref_no
	 */
	public void setRefNo(String ref_no) {
		setReceiptTag(REF_NO_TAG, ref_no);
	}

	/**
	 * 获取金额
	 * 
	 * @return 金额
	 */
	public String getAmout() {
		return getReceiptTagValue(AMOUT_TAG);
	}

	/**
	 * 设置金额
	 * 
	 * @param amout
	 */
	public void setAmout(String amout) {
		setReceiptTag(AMOUT_TAG, amout);
	}

	/**
	 * 获取小费
	 * 
	 * @return 小费
	 */
	public String getTips() {
		return getReceiptTagValue(TIPS_TAG);
	}

	/**
	 * 设置小费
	 * 
	 * @param tips
	 */
	public void setTips(String tips) {
		setReceiptTag(TIPS_TAG, tips);
	}

	/**
	 * 获取总计
	 * 
	 * @return 总计
	 */
	public String getTotal() {
		return getReceiptTagValue(TOTAL_TAG);
	}

	/**
	 * 设置总计
	 * 
	 * @param total
	 */
	public void setTotal(String total) {
		setReceiptTag(TOTAL_TAG, total);
	}

	/**
	 * 获取备注
	 * 
	 * @return 备注
	 */
	public String getReference() {
		return getReceiptTagValue(REFERENCE_TAG);
	}

	/**
	 * 设置备注
	 * 
	 * @param reference
	 */
	public void setReference(String reference) {
		setReceiptTag(REFERENCE_TAG, reference);
	}

	public final String getTitle() {
		return title;
	}

	public final Map<String, PrintStyle> getHeadManager() {
		return headManager;
	}

	public final Map<String, PrintStyle> getEndManager() {
		return endManager;
	}

	public final PrintStyle getMiddleStyle() {
		// The default is created on first use and kept, like the title style.
		if (middleFont == null) {
			middleFont = new PrintStyle();
			middleFont.mAlign = PrintStyle.Align.LEFT;
			middleFont.mFont = PrintStyle.Font.NORMAL;
		}
		return middleFont;
	}
	public void setDivide() {
		println();
	}
	public List<String> getMiddleList() {
		return middleList;
	}

	public final Map<String, String> getMap() {
		return map;
	}

	/**
	 * Order of sections on paper: bitmap, title, header, middle, ender. The builder belongs to
	 * this instance and is started anew on each call, so each call builds the whole receipt once.
	 */
	public PrintContent getPrintContent() {
		builder = new PrintContent.Builder();
		printHeaderBitmap();
		printReceiptTitle();
		// Must run before the header and the middle are printed, because it fills the shared
		// static lists they read. It runs on every call, and entries already present are skipped,
		// so the lists only grow.
		loadMode();
		printReceiptHeader();
		printReceiptMiddle();
		printReceiptEnder();
		return builder.getPrintContent();
	}
	/**
	 * 打印头部图片
	 */
	void printHeaderBitmap() {
		if (headBitmap != null) {
			// The bitmap takes the title style, so both share the same alignment.
			PrintStyle titleStyle = getTitleStyle();
			PrintContent.SectionContent sectionContent = new PrintContent.SectionContent();
			sectionContent.mBitmap = headBitmap;
			sectionContent.printStyle = titleStyle;
			builder.addSectionContent(sectionContent).addLine();
			setDivide();
		}
	}
	/**
	 * 打印尾部内容
	 */
	protected void printReceiptEnder() {
		Map<String, PrintStyle> endManager = getEndManager();
		List<String> keys = getEndList();
		if (keys == null || endManager == null) {
			return;
		}
		for (int i = 0; i < keys.size(); i++) {
			String text = keys.get(i);
			PrintStyle fontStyle = endManager.get(text);
			printReceiptMethod(text, fontStyle);
		}
		// Two blank lines follow the ender.
		println();
		println();
	}

	/**
	 * 打印中间，遇到第一个未设置的字段即停止
	 */
	private void printReceiptMiddle() {
		PrintStyle printStyle = getMiddleStyle();// 中间字段显示的样式，清算和账户信息
		Map<String, String> map = getMap();// 清算信息
		List<String> middleList = getMiddleList();
		if (map == null || middleList == null) {
			return;
		}
		// The middle list order decides both print order and the cut-off. The first field whose
		// value is null or "" ends the loop, so fields after it are not printed even when set.
		for (int i = 0; i < middleList.size(); i++) {
			String tag = middleList.get(i);
			String text = map.get(tag);
			if (text == null || "".equals(text)) {
				break;
			}
			PrintContent.SectionContent sectionContent = new PrintContent.SectionContent();
			// Label and value are joined with no separator. For example "终端编号(TERMINAL NO):" with
			// "T01" prints "终端编号(TERMINAL NO):T01".
			sectionContent.mText = tag + text;
			sectionContent.printStyle = printStyle;
			builder.addSectionContent(sectionContent).addLine();
		}
		setDivide();
	}

	/**
	 * 打印头部信息
	 */
	private void printReceiptHeader() {
		Map<String, PrintStyle> headManager = getHeadManager();
		List<String> keys = getHeadList();
		if (headManager == null || keys == null) {
			return;
		}
		// Header and ender lines print the key text itself. Values stored in the map are not
		// appended here.
		for (int i = 0; i < keys.size(); i++) {
			String text = keys.get(i);
			PrintStyle fontStyle = headManager.get(text);
			printReceiptMethod(text, fontStyle);
		}
		setDivide();
	}

	/**
	 * 打印标题
	 */
	private void printReceiptTitle() {
		PrintStyle printStyle = getTitleStyle();
		String title = getTitle();
		printReceiptMethod(title, printStyle);
		setDivide();
	}

	private void printReceiptMethod(String msg, PrintStyle printStyle) {
		// Every title, header and ender line is also written to the log at error level.
		Log.e("msg", msg);
		PrintContent.SectionContent sectionContent = new PrintContent.SectionContent();
		sectionContent.mText = msg;// String文字
		sectionContent.printStyle = printStyle;// 打印样式
		builder.addSectionContent(sectionContent).addLine();
	}

	/**
	 * Blank line printed with font 0. The other style fields keep the values a new PrintStyle
	 * starts with.
	 */
	protected void println() {
		PrintContent.SectionContent sectionContent = new PrintContent.SectionContent();
		sectionContent.mText = "\n";// String文字
		PrintStyle printStyle = new PrintStyle();
		printStyle.mFont = PrintStyle.Font.NORMAL;
		sectionContent.printStyle = printStyle;// 打印样式
		builder.addSectionContent(sectionContent).addLine();
	}
}
