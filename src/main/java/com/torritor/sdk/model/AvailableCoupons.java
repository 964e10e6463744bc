/*
 * Holds a coupon list decoded either from a fixed-layout byte block or from JSON. toJsonString
 * writes the same keys the JSON constructor reads, so the two round-trip. Each inner Coupon is
 * built either from a 48-byte record or field by field from JSON.
 */
package com.torritor.sdk.model;

import com.torritor.sdk.util.ByteUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AvailableCoupons {
	
	public List<Coupon> mListCoupons;
	
	private int mIntCount;
	
	/**
	 * Bytes 0 and 1 are ASCII digits giving the reported count, e.g. "12" gives 12. Byte 2 is a
	 * single digit that limits how many records are decoded. Decoding also stops once fewer than
	 * 48 bytes remain.
	 */
	public AvailableCoupons(byte[] valueByte){
		mIntCount=valueByte[0]-'0';
		mIntCount=mIntCount*10+(valueByte[1]-'0');
		int count=valueByte[2]-'0';
		
		// each coupon record is 48 bytes, starting after a 7-byte header
		int index=7;
		mListCoupons=new ArrayList<Coupon>();
		for(int i=0;i<count && index+48<=valueByte.length;i++){
			mListCoupons.add(new Coupon(valueByte,index));
			index+=48;
		}
	}
	
	public String toJsonString(){
		JSONObject toJson=new JSONObject();
		try{
			toJson.put("couponCount", Integer.toString(mIntCount));
			
			JSONArray couponArray=new JSONArray();
			for(int i=0;i<mListCoupons.size();i++){
				Coupon coupon=mListCoupons.get(i);
				JSONObject couponJson=new JSONObject();
				couponJson.put("channel", coupon.mStrChannel);
				couponJson.put("type", coupon.mStrType);
				couponJson.put("name", coupon.mStrName);
				couponJson.put("code", coupon.mStrCode);
				couponJson.put("price", Integer.toString(coupon.mIntPrice));
				couponJson.put("needVerify", coupon.mBoolCheckPassword?"1":"0");
				couponArray.put(couponJson);
			}
			toJson.put("couponArray", couponArray);
		}catch(JSONException e){
			e.printStackTrace();
		}
		return toJson.toString();
	}
	
	/**
	 * At most couponCount entries are read, or fewer if the array is shorter. A JSONException
	 * keeps the fields set so far, so mListCoupons is null if the exception comes before the list
	 * is made. A non-numeric count or price throws NumberFormatException to the caller.
	 */
	public AvailableCoupons(String availableJson){
		try{
			JSONObject json=new JSONObject(availableJson);
			
			mIntCount=Integer.parseInt(json.getString("couponCount"));
			
			JSONArray couponArray=json.getJSONArray("couponArray");
			mListCoupons=new ArrayList<Coupon>();
			
			for(int i=0;i<mIntCount && i<couponArray.length();i++){
				Coupon coupon=new Coupon();//"channel","type","name","code","price","needVerify"
				JSONObject couponJson=couponArray.getJSONObject(i);
				coupon.mStrChannel=couponJson.getString("channel");
				coupon.mStrType=couponJson.getString("type");
				coupon.mStrName=couponJson.getString("name");
				coupon.mStrCode=couponJson.getString("code");
				coupon.mIntPrice=Integer.parseInt(couponJson.getString("price"));
				coupon.mBoolCheckPassword=couponJson.getString("needVerify").equals("1");
				mListCoupons.add(coupon);
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	public class Coupon{
		
		public Coupon(){}
		
		String mStrChannel;
		
		String mStrType;
		
		String mStrName;
		
		String mStrCode;
		
		int mIntPrice;
		
		boolean mBoolCheckPassword;
		
		/**
		 * Layout from index: byte 0 is the channel and byte 1 the type. Bytes 2 to 21 hold the
		 * code, with zero bytes dropped, and bytes 22 to 26 the price. Byte 27 is the password
		 * flag, true only when it is 1. Bytes 28 to 47 hold the GBK name up to its first zero
		 * byte.
		 */
		public Coupon(byte[] valueByte,int index){
			mStrChannel=ByteUtil.getHexStr(valueByte[index]);
			mStrType=ByteUtil.getHexStr(valueByte[index+1]);
			mStrCode="";
			for(int i=index+2;i<index+22;i++){
				if(valueByte[i]!=0){
					mStrCode+=(char)valueByte[i];
				}
			}
			mIntPrice=0;
			String strPrice="";
			// The hex text of the price bytes is parsed as a decimal number, so each byte must
			// hold two decimal digits; for example, bytes 00 00 01 23 45 give 12345.
			for(int i=index+22;i<index+27;i++){
				strPrice+=ByteUtil.getHexStr(valueByte[i]);
			}
			mIntPrice=Integer.parseInt(strPrice);
			mBoolCheckPassword=valueByte[index+27]==1?true:false;
			
			try {
				int nameLen=0;
				while(nameLen<20 && valueByte[index+28+nameLen]!=0){
					nameLen++;
				}
				mStrName=new String(valueByte,index+28,nameLen,"GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		public String getName(){
			return mStrName;
		}
		
		public String getCode(){
			return mStrCode;
		}
		
		public boolean getNeedPassword(){
			return mBoolCheckPassword;
		}
	}
}
