/*
 * Holds the data of one transaction as a mutable, serializable record and formats its amounts and
 * timestamps for display. The two-argument constructor fills the user name and terminal id from
 * PosPCaller.mUser and keeps the given TransType. Every other field is filled through setters.
 * Amounts are longs counted in hundredths, since the formatters divide them by 100.
 * resetRealAmount keeps realAmount and discountAmount in step by deriving the discount from
 * transAmount.
 */
package com.torritor.sdk.model;

import com.torritor.sdk.PosPCaller;
import com.torritor.sdk.RemoteCaller;
import com.torritor.sdk.util.StringUtil;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class Transaction implements Serializable {
	private static final long serialVersionUID = 997100655858323933L;
	/**
	 * Status and card-type codes are plain ints. The setters below accept any int without checking
	 * it against these constants.
	 */
	public static final int TRANS_STATUS_NORMAL = 0;
	public static final int TRANS_STATUS_CANCEL = 1;
	public static final int TRANS_STATUS_REVERSAL = 2;
	public static final int TRANS_STATUS_RETURN = 3;
	public static final int TRANS_STATUS_PRESET = 4;
	
	public static final int CARD_TYPE_BANK_DEBIT = 0;
	public static final int CARD_TYPE_BANK_CREDIT = 1;
	public static final int CARD_TYPE_BUS = 2;
	public static final int CARD_TYPE_TIETIE = 3;
	public static final int CARD_TYPE_MOBILE = 4;
	public static final int CARD_TYPE_CODE = 5;
	
	private String rowId;
	private String batchNo;
	private String traceNo;
	private String origBatchNo;
	private String origTraceNumber;
	private String terminalId;
	private String userName;
	private TransType transType;
	/**
	 * This and the other amount fields count hundredths, so 1234 prints as 12.34.
	 */
	private long transAmount;
	private long refundAmount;
	private String cardNo;
	private int cardType;
	/**
	 * Starts at 0 until setCardFlag replaces it.
	 */
	private int cardFlag = 0;
	private String couponNo;
	private String couponName;
	private String referNo;
	/**
	 * Starts at 0, and transFlagName starts as an empty string, so getTransFlagName returns ""
	 * rather than null until a caller stores null.
	 */
	private int transFlag = 0;
	private String transFlagName = "";
	private int settlementStatus = 0;
	private String transDate;
	private String transTime;
	private String signatureBmp;
	private String reversalDate;
	private String transCode;
	private long finalAmount;
	/**
	 * Both start at -1 rather than 0, and resetRealAmount replaces them together.
	 */
	private long realAmount = -1L;
	private long discountAmount = -1L;
	private String origDate;
	private String origRefNo;
	private String origTransType;
	private String transRemark;
	private String channelRemark;
	private String channelName;
	private String payBill;
	private String payBillUrl;
	private long couponAmount;
	private String outRefundNo;
	private String shopName;
	private String merchName;
	private String transStateDesc;
	private String transName;
	private String cashbackTime;
	private String actName;
	private String actType;
	private String origTermCode;
	/**
	 * Starts empty, and setTransReal stores its argument wrapped in full-width parentheses.
	 */
	private String transReal = "";
	
	/**
	 * Created per instance from the JVM default locale and serialized along with the record.
	 */
	NumberFormat numberFormat = NumberFormat.getCurrencyInstance();
	
	private String adInfo;//广告信息
	private String adQrCode;//广告二维码
		
	/**
	 * Sets realAmount to newAmount and discountAmount to transAmount minus newAmount, so
	 * transAmount must be set first. Example: transAmount 1000 with newAmount 800 gives a discount
	 * of 200. A newAmount of 1200 gives -200, since nothing clamps it.
	 */
	public void resetRealAmount(long newAmount){
		setRealAmount(newAmount);
		setDiscountAmount(this.transAmount - newAmount);
	}
	
	public Transaction(){
		
	}
	
	/**
	 * PosPCaller.mUser must be non-null before this runs, or getUserName throws
	 * NullPointerException. The user name and terminal id are copied here once and do not follow
	 * later changes to that user.
	 */
	public Transaction(RemoteCaller mgr, TransType mType){
		User user = PosPCaller.mUser;
		this.userName = user.getUserName();
		this.terminalId = user.getPosId();
		this.transType = mType;
	}
	public String getRowId() {
		return rowId;
	}
	public void setRowId(String rowId) {
		this.rowId = rowId;
	}
	
	public void setTransFlagName(String sname){
		transFlagName = sname;
	}
	public String getTransFlagName(){
		return transFlagName;
	}
	
	
	public String getTerminalId() {
		return terminalId;
	}
	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}
	public String getTraceNo() {
		return traceNo;
	}
	public void setTraceNo(String traceNo) {
		this.traceNo = traceNo;
	}
	public String getBatchNo() {
		return batchNo;
	}
	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
	}
	public TransType getTransType() {
		return transType;
	}
	public void setTransType(TransType transType) {
		this.transType = transType;
	}
	
	public int getTransFlag() {
		return transFlag;
	}
	public void setTransFlag(int transFlag) {
		this.transFlag = transFlag;
	}
	
	public int getSettlementStatus() {
		return settlementStatus;
	}
	public void setSettlementStatus(int settlementStatus) {
		this.settlementStatus = settlementStatus;
	}
	public int getCardType() {
		return cardType;
	}
	public void setCardType(int cardType) {
		this.cardType = cardType;
	}

	public int getCardFlag() {
		return cardFlag;
	}
	public void setCardFlag(int cardFlag) {
		this.cardFlag = cardFlag;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getReferNo() {
		return referNo;
	}
	public void setReferNo(String referNo) {
		this.referNo = referNo;
	}

	public String getCardNo() {
		return cardNo;
	}
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
	public String getCouponNo() {
		return couponNo;
	}
	public void setCouponNo(String couponNo) {
		this.couponNo = couponNo;
	}
	
	public long getTransAmount() {
		return transAmount;
	}
	
	public void setTransAmount(long transAmount){
		this.transAmount = transAmount;
	}	
	
	public long getRefundAmount() {
		return refundAmount;
	}
	public void setRefundAmount(long refundAmount) {
		this.refundAmount = refundAmount;
	}
	public long getCouponAmount() {
		return couponAmount;
	}
	public void setCouponAmount(long couponAmount) {
		this.couponAmount = couponAmount;
	}

	public String getTransTime() {
		return transTime;
	}
	public void setTransTime(String transTime) {
		this.transTime = transTime;
	}
	public String getTransDate() {
		return transDate;
	}
	public void setTransDate(String transDate) {
		this.transDate = transDate;
	}
	
	public String getSignatureBmp() {
		return signatureBmp;
	}
	public void setSignatureBmp(String signatureBmp) {
		this.signatureBmp = signatureBmp;
	}
	
	public String getReversalDate() {
		return reversalDate;
	}
	public void setReversalDate(String reversalDate) {
		this.reversalDate = reversalDate;
	}
	
	public String getOrigTransType(){
		return origTransType;
	}
	public void setOrigTransType(String otype){
		origTransType = otype;
	}
	
	public String getOrigTraceNumber(){
		return origTraceNumber;
	}
	public void setOrigTraceNumber(String origTraceNumber){
		this.origTraceNumber = origTraceNumber;
	}
	
	public String getOrigDate(){
		return origDate;
	}
	public void setOrigDate(String odate){
		origDate = odate;
	}
	
	public String getOrigRefNo(){
		return origRefNo;
	}
	
	public void setOrigRefNo(String oref){
		origRefNo = oref;
	}
	
	public String getTransRemark(){
		return transRemark;
	}
	
	public void setTransRemark(String tremark){
		transRemark = tremark;
	}
	
	public String getChannelRemark(){
		return channelRemark;
	}
	
	public void setChannelRemark(String remark){
		this.channelRemark = remark;
		
	}
	
	public String getPayBill(){
		return payBill;
	}
	
	public void setPayBill(String payBill){
		this.payBill = payBill;
	}

	public String getPayBillUrl(){
		return payBillUrl;
	}
	
	public void setPayBillUrl(String payBillUrl){
		this.payBillUrl = payBillUrl;
	}	
	
	/**
	 * Concatenates date and time and parses the result first as "yyyy-MM-ddHH:mm:ss". If that
	 * fails, it tries the 14-digit "yyyyMMddHHmmss" layout, then formats as "MM/dd HH:mm",
	 * dropping year and seconds. When both parses fail, it prints the stack trace and returns an
	 * empty string, so callers get "" rather than an exception. A null argument becomes the text
	 * null in the concatenation and ends in that empty result.
	 */
	public String getDateTimeShort(String date, String time){
		String s = "";
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm");
		SimpleDateFormat sdf_old = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss");
		SimpleDateFormat sdf_old_tlv = new SimpleDateFormat("yyyyMMddHHmmss");
		try {			
			
			s = sdf.format(sdf_old.parse(date+time));
			
		} catch (ParseException e) {
			try {
				s = sdf.format(sdf_old_tlv.parse(date+time));
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
		}
		return s;
	}
	/**
	 * Tries the same two input layouts in the same order as getDateTimeShort but keeps year and
	 * seconds in "yyyy/MM/dd HH:mm:ss". If both parses fail, it also returns an empty string.
	 */
	public String getDateTimeLong(String date, String time){
		String s = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		SimpleDateFormat sdf_old = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss");
		SimpleDateFormat sdf_old_tlv = new SimpleDateFormat("yyyyMMddHHmmss");
		try {	
			s = sdf.format(sdf_old.parse(date+time));
		} catch (ParseException e) {
			try {
				s = sdf.format(sdf_old_tlv.parse(date+time));
			}catch (ParseException e1) {
				e1.printStackTrace();
			}
		}
		return s;
	}
	
	/**
	 * Splits amount into whole units and hundredths with integer division, which truncates toward
	 * zero. It then prints both parts as absolute values behind an explicit sign. The sign test
	 * matters between -99 and -1: for -50, yuan is 0 and fen is -50, so without the test the
	 * result would read 0.50 instead of -0.50. Example: -150 gives yuan -1, fen -50 and "-1.50".
	 */
	public String getTransAmountString(long amount){
		long yuan = amount/100;
		long fen = amount - yuan*100;
		return String.format("%s%d.%02d", amount<0?"-":"", Math.abs(yuan), Math.abs(fen));
	}
	
	/**
	 * Divides by 100.0 and formats with at least one integer digit and exactly two decimals: 5
	 * gives "0.05", 123456 gives "1234.56", and negatives keep their minus sign. Unlike
	 * getTransAmountString, it goes through double arithmetic.
	 */
	public String getTransMoneyString(long amount){				
		DecimalFormat df = new DecimalFormat("#0.00");				
		return df.format(amount/100.0);	
	}
	
	/**
	 * Prefixes the getTransMoneyString result, so 1234 gives "RMB 12.34".
	 */
	public String getTransMoneyStringWithRMB(long amount){
		return "RMB "+getTransMoneyString(amount);
	}

	public long getFinalAmount() {
		return finalAmount;
	}

	public void setFinalAmount(long finalAmount) {
		this.finalAmount = finalAmount;
	}
	public long getRealAmount() {
		return realAmount;
	}
	public void setRealAmount(long realAmount) {
		this.realAmount = realAmount;
	}
	public long getDiscountAmount() {
		return discountAmount;
	}
	public void setDiscountAmount(long discountAmount) {
		this.discountAmount = discountAmount;
	}
	public String getOutRefundNo(){
		return outRefundNo;
	}
	public void setOutRefundNo(String outrefundno){
		this.outRefundNo = outrefundno;
	}
	public String getShopName(){
		return shopName;
	}
	public void setShopName(String shopname){
		this.shopName = shopname;
	}
		
	public String getMerchName(){
		return merchName;
	}
	public void setMerchName(String merchname){
		this.merchName = merchname;
	}    
	
	public String getTransStateDesc(){
		return transStateDesc;
	}
	
	public void setTransStateDesc(String statedesc){
		this.transStateDesc = statedesc;
	}
	
	public String getTransName(){
		return transName;
	}
	
	public void setTransName(String transname){
		this.transName = transname;
	}
	
	/**
	 * Removes every occurrence of four fixed channel names from channel. If StringUtil.empty
	 * reports the remainder empty, it stores transname alone; otherwise it stores remainder + "_"
	 * + transname. One alternative is a prefix of another and is listed after it, so the longer
	 * name is removed whole instead of leaving a tail behind. channel must be non-null, since
	 * replaceAll is called on it.
	 */
	public void setTransName(String channel, String transname){
		channel = channel.replaceAll("(?:联鑫付|众联享付|众联|威富通)", "");
		if(StringUtil.empty(channel)){
			this.transName =transname;
		}else{
		this.transName = channel+"_"+transname;
		}
	}
	
	public String getChannelName() {
		return channelName;
	}
	public void setChannelName(String channelname) {
		this.channelName = channelname;
	}
	public String getCashbackTime() {
		return cashbackTime;
	}
	public void setCashbackTime(String cashbackTime) {
		this.cashbackTime = cashbackTime;
	}
	
	public String getActName(){
		return actName;
	}
	
	public void setActName(String act_name){
		this.actName = act_name;
	}
	
	public String getActType(){
		return actType;
	}
	
	public void setActType(String act_type){
		this.actType = act_type;
	}
	
	public String getOrigTermCode(){
		return origTermCode;
	}
	
	public void setOrigTermCode(String orig_term_code){
		this.origTermCode = orig_term_code;
	}	
	public String getOrigBatchNo(){
		return origBatchNo;
	}
	
	public void setOrigBatchNo(String orig_batch_no){
		this.origBatchNo = orig_batch_no;
	}	
	
	public String getTransCode(){
		return transCode;
	}
	public void setTransCode(String tcode){
		this.transCode = tcode;
	}	
	
	public String getTransReal(){
		return transReal;
	}
	/**
	 * Wraps the value in full-width parentheses, so a null argument is stored as the text null
	 * inside them.
	 */
	public void setTransReal(String treal){
		this.transReal = "（"+treal+"）";
	}
	
	public String getCouponName(){
		return couponName;
	}
	public void setCouponName(String cname){
		this.couponName = cname;
	}	
	
	public String getAdInfo(){
		return adInfo;
	}
	public void setAdInfo(String adInfo){
		this.adInfo = adInfo;
	}	
	public String getAdQrCode(){
		return adQrCode;
	}
	public void setAdQrCode(String adQrCode){
		this.adQrCode = adQrCode;
	}	
	
}
