/*
 * Converts between Tlv lists, JSON text and the hex-encoded frames exchanged with PosP. A request
 * starts with createRequestBaseTlvList, gains the caller's records and is framed by packRequest.
 * The reply goes through buildResponseTlvList, which parses it, checks it against the request and
 * verifies its MAC through getMac. Tlv.TAG_ARRAY maps tags to JSON keys for getJsonString and
 * getTlvList. Terminal id, point id, trace number and MAC key come from static PosPCaller state.
 */
package com.torritor.sdk;

import com.torritor.sdk.model.Tlv;
import com.torritor.sdk.util.ByteUtil;
import com.torritor.sdk.util.MacUtil;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TlvUtil {

	/**
	 * Emits only tags listed in tagArray, under the key of the first TAG_ARRAY row with that tag.
	 * Tags without a row are dropped, and a tag repeated in the list keeps its later value.
	 * Returns "" if the JSON library throws.
	 */
	public static String getJsonString(List<Tlv> listTlv, int[] tagArray) {
		try {
			JSONObject jsonObj = new JSONObject();
			for (int i = 0; i < listTlv.size(); i++) {
				Tlv tlv = listTlv.get(i);
				
				for(int k=0;k<tagArray.length;k++){
					if(tagArray[k]==tlv.getTag()){
						for(int j=0;j<Tlv.TAG_ARRAY.length;j++){
							String[] s=Tlv.TAG_ARRAY[j];//TAG,TYPE,JSON,LENGTH,DES
							if(Integer.parseInt(s[0])==tlv.getTag()){
								jsonObj.put(s[2], tlv.getValue());
								break;
							}
						}
					}
				}
			}
			return jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * Output follows TAG_ARRAY order, not the order of the JSON text. Each length is the GBK byte
	 * count of the value, e.g. 4 for two Chinese characters. Malformed JSON gives null, not an
	 * empty list.
	 */
	public static List<Tlv> getTlvList(String json) {
		try {
			
			JSONObject jsonObj=new JSONObject(json);
			List<Tlv> mTlvList = new ArrayList<Tlv>();
			for(int j=0;j<Tlv.TAG_ARRAY.length;j++){
				String[] s=Tlv.TAG_ARRAY[j];//TAG,TYPE,JSON,LENGTH,DES
				if(jsonObj.has(s[2])){
					String value=jsonObj.getString(s[2]);
					try {
						mTlvList.add(new Tlv(Integer.parseInt(s[0]),value.getBytes("GBK").length,value));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
			return mTlvList;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	public static List<Tlv> buildResponseTlvList(int trans, List<Tlv> requestTlvList, String strPosPData) throws Exception {
		List<Tlv> mTlvList = new ArrayList<Tlv>();

		String strTrans = getTransResponseId(trans);

		if (strPosPData == null || strPosPData.length() == 0) {
			throw new Exception("PosP响应数据为空！");
		}
		if (strPosPData.length() < 15) {
			throw new Exception("PosP响应数据不正常：" + strPosPData);
		}
		boolean bCheckMac = false;
		String strMac = "";

		try {
			byte[] cotaByte = ByteUtil.getHexByte(strPosPData);

			// skip the 15-byte header (7 bytes head + 8 bytes count/length)
			int index = 15;
			if (18 >= cotaByte.length) {
				throw new UnsupportedEncodingException();
			}
			
			// Each record is a 3-digit ASCII tag, one skipped separator byte, a 4-digit ASCII
			// length and the value bytes, the layout Tlv.toHexString writes. Example: tag 7 with
			// length 8 starts at 15, its value at 23 and the next record at 31. Bad digits or a
			// length past the end of the data both end as "PosP响应数据异常".
			while (index + 3 < cotaByte.length) {
				if (index + 8 > cotaByte.length) {
					throw new UnsupportedEncodingException();
				}
				String strTag = new String(cotaByte, index, 3, "GBK");
				int tag = Integer.parseInt(strTag);
				index += 4;
				String strLen = new String(cotaByte, index, 4, "GBK");
				int length = Integer.parseInt(strLen);
				index += 4;
				if (length < 0 || length > cotaByte.length - index) {
					throw new UnsupportedEncodingException();
				}
				byte[] valueByte = new byte[length];
				System.arraycopy(cotaByte, index, valueByte, 0, length);
				String value = new String(valueByte, "GBK");
				mTlvList.add(new Tlv(tag, length, value,valueByte));
				index += length;

				// Checks run as records are read, so a mismatch stops parsing at once. Tag 1 must
				// equal the response id, and tags 4, 7 and 8 must echo the request, so the request
				// has to hold those tags whenever the reply does.
				if (tag == 1 && !value.equals(strTrans)) {
					throw new Exception("返回处理码不符：" + strTrans + " " + value);
				} else if (tag == 4) {
					if (!value.equals(getTlv(requestTlvList, 4).getValue())) {
						throw new Exception("返回流水号不符");
					}
				} else if (tag == 7) {
					if (!value.equals(getTlv(requestTlvList, 7).getValue())) {
						throw new Exception("返回终端号不符");
					}
				} else if (tag == 8) {
					if (!value.equals(getTlv(requestTlvList, 8).getValue())) {
						throw new Exception("返回商户号不符");
					}
				} else if(tag == 99){
					bCheckMac=true;
					//GET MAC
					strMac=ByteUtil.getHexStr(valueByte);
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			throw new Exception("PosP响应数据异常");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new Exception("PosP响应数据异常");
		}

		// Any code other than "00" or "Z1" throws, with the tag 26 text appended when that tag is
		// present.
		Tlv tlvResultCode=getTlv(mTlvList, 25);
		if(tlvResultCode!=null){
			if(!tlvResultCode.getValue().equals("00")&&!tlvResultCode.getValue().equals("Z1")){
				Tlv tlvResultDesc=getTlv(mTlvList, 26);
				throw new Exception(tlvResultCode.getValue()+": "+(tlvResultDesc!=null?tlvResultDesc.getValue():""));
			}
		}
		
        // A reply to a request that carried a MAC (tag 99) must carry a matching one too.
        if((bCheckMac || getTlv(requestTlvList, 99) != null) && !strMac.equals(ByteUtil.getHexStr(getMac(mTlvList, PosPCaller.mStrMacKey)))){
        	// The MAC is recomputed over the parsed reply with PosPCaller.mStrMacKey and compared
        	// as hex text. Tag 99 is outside mMacTlvTags, so it never feeds its own check.
        	throw new Exception("Mac校验错误！");
        }
        	
		return mTlvList;
	}

	/**
	 * Date and time come from one clock reading: yyyyMMdd for tag 2, HHmmss for tag 3 and yyMMdd
	 * for tag 5, which KEK download and sign-in omit. Each given length caps the value's GBK
	 * bytes, since Tlv truncates longer values.
	 */
	static List<Tlv> createRequestBaseTlvList(int trans) {
		String strTrans = getTransRequestId(trans);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String sDate = sdf.format(new Date());
		List<Tlv> mTlvList = new ArrayList<Tlv>();
		mTlvList.add(new Tlv(1, 6, strTrans));
		mTlvList.add(new Tlv(2, 8, sDate.substring(0, 8)));
		mTlvList.add(new Tlv(3, 6, sDate.substring(8)));
		mTlvList.add(new Tlv(4, 6, PosPCaller.getTrace()));
		if(!(trans == PosPCaller.TRANS_ID_DOWNLOAD_KEK||trans == PosPCaller.TRANS_ID_SIGN_IN)){
			mTlvList.add(new Tlv(5, 6, sDate.substring(2, 8)));
		}
		mTlvList.add(new Tlv(7, 8, PosPCaller.mStrPosId));
		mTlvList.add(new Tlv(8, 15, PosPCaller.mStrPointId));

		return mTlvList;
	}

	static String getTransRequestId(int trans) {
		return Integer.toString(trans);
	}

	/**
	 * For example, request 1001 is answered by "11001", which buildResponseTlvList expects in tag
	 * 1.
	 */
	static String getTransResponseId(int trans) {
		return Integer.toString(trans+10000);
	}

	public static Tlv getTlv(List<Tlv> mTlvList, int tag) {
		Tlv tlv = null;
		for (Tlv loop : mTlvList) {
			if (loop.getTag() == tag) {
				tlv = loop;
				break;
			}
		}
		return tlv;
	}

	static String packRequest(List<Tlv> mTlvList) {

		String strTlv = "";
		for (Tlv tlv : mTlvList) {
			strTlv += tlv.toHexString();
		}
		byte[] cotTlv = ByteUtil.getHexByte(strTlv);
		// Example: two records whose hex decodes to 30 bytes give totalLength 43, stored as 0x00
		// and 0x2B in the first two head bytes, and the count block "00200030".
		int totalLength = 5 + 3 + 5 + cotTlv.length;

		byte[] length = new byte[7];
		length[0] = (byte) (totalLength / 256);
		length[1] = (byte) (totalLength % 256);
		length[2] = (byte) 0x60;
		length[4] = 0x03;
		byte[] sendTlvByte = ByteUtil.getBytes(8, String.format("%03d%05d",
				mTlvList.size(), cotTlv.length));

		return ByteUtil.getHexStr(length) + ByteUtil.getHexStr(sendTlvByte)
				+ strTlv;
	}

	/**
	 * Splits "key,value|key,value" text. A part without a comma is skipped and a repeated key
	 * keeps its last value, so "a,1|b,2|c" gives {a=1, b=2}.
	 */
	static HashMap<String, String> getTypeMap(String type) {
		HashMap<String, String> typeMap = new HashMap<String, String>();
		String[] cotArray = type.split("\\|");
		for (int i = 0; i < cotArray.length; i++) {
			String[] cot = cotArray[i].split(",");
			if (cot.length > 1) {
				typeMap.put(cot[0], cot[1]);
			}
		}
		return typeMap;
	}

    static final int[] mMacTlvTags = { 1, 2, 3, 4, 5, 7, 8, 9, 10, 13, 14, 25,
            29 };

    /**
     * Joins the values that are present in mMacTlvTags order, not list order. It hex-encodes that
     * text with MacUtil.ASC_2_HEX, passes it with the key to MacUtil.Mac_919 and decodes the hex
     * result to bytes.
     */
    static byte[] getMac(List<Tlv> listTlv, String strKey) {
        String strData = "";
        Tlv tlv;
        for (int i = 0; i < mMacTlvTags.length; i++) {
            tlv = TlvUtil.getTlv(listTlv, mMacTlvTags[i]);
            if (tlv != null) {
                strData += tlv.getValue();
            }
        }
        return ByteUtil.getHexByte(MacUtil.Mac_919(strKey, null,
                MacUtil.ASC_2_HEX(strData)));
    }

}
