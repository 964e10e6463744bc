/*
 * Models one tag-length-value record, keeping the value both as text and as GBK bytes. It writes
 * the record in the wire form that TlvUtil.buildResponseTlvList reads back. TAG_ARRAY is the
 * shared table from tag number to JSON key used by TlvUtil. Its first column must parse as an
 * integer, and TlvUtil reads only the tag and key columns. The table is public, static and not
 * final, so any change to it is seen by every conversion.
 */
package com.torritor.sdk.model;

import com.torritor.sdk.util.ByteUtil;

import java.io.UnsupportedEncodingException;

public class Tlv {
	/**
	 * When valueByte is given, as in parsing, length and value are kept as passed. When only text
	 * is given, it is encoded as GBK. Longer text is cut to length bytes and decoded again, so
	 * length 6 with "1234567" keeps "123456". Shorter text sets length to its real byte count, so
	 * length 6 with "123" becomes 3.
	 */
	public Tlv(int tag, int length, String value, byte[] valueByte) {
		this.length = length;
		this.tag = tag;
		this.value = value;
		this.valueByte = valueByte;
		// Only tag 32 gets valueHex, the hex text of its raw bytes; for every other tag
		// getValueHex returns null.
		if(tag==32){
			this.valueHex = ByteUtil.getHexStr(valueByte);
		}
		try {
			if(valueByte==null&&value!=null){
				byte[] gbkBytes=value.getBytes("GBK");
				int gbkLength=gbkBytes.length;
				if(length<gbkLength){
					this.valueByte=new byte[length];
					for(int i=0;i<length;i++){
						this.valueByte[i]=gbkBytes[i];
					}
					this.value=new String(this.valueByte, 0, length, "GBK");
				}else{
					this.length=gbkLength;
					this.valueByte=gbkBytes;
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public Tlv(int tag, int length, String value) {
		this(tag, length, value, null);
	}

	private int tag;

	private int length;

	private String value;

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public String getValue() {
		return value;
	}

	public String getValueHex() {
		return valueHex;
	}
	
	/**
	 * setValue changes only the text. toHexString writes length and valueByte, so those must be
	 * set as well for the change to reach the wire.
	 */
	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return "tag=[" + tag + "],length=[" + length + "],value=[" + value
				+ "]valueHex=[" + valueHex + "]";
	}

	/**
	 * Writes the tag as three digits, a zero byte and the length as four digits, then the value
	 * bytes. For example, tag 7 with length 8 gives "007", 0x00, "0008". The zero byte is the
	 * separator that buildResponseTlvList skips.
	 */
	public String toHexString() {
		String header = "";
		header = String.format("%03d" + (char) 0 + "%04d", tag, length);
		return ByteUtil.getHexStr(ByteUtil.getBytes(8, header))
				+ ByteUtil.getHexStr((valueByte));
	}

	/**
	 * getValueByte and setValueByte share this array with the caller, so changing its contents
	 * alters what toHexString sends.
	 */
	private byte[] valueByte;
	
	public byte[] getValueByte() {
		return valueByte;
	}

	public void setValueByte(byte[] valueByte) {
		this.valueByte = valueByte;
	}

	private String valueHex;

	// TAG, TYPE, JSON key, max length, description
 	public static String TAG_ARRAY[][] = {

			         { "1",  "B", "transType"          , "6"  , "交易类型"   },
			         { "2",  "A", "transDate"          , "8"  , "交易日期"   },
			         { "3",  "A", "transTime"          , "6"  , "交易时间"   },
			         { "4",  "A", "traceNumber"        , "6"  , "流水号"     },
			         { "5",  "A", "batchNumber"        , "6"  , "批次号"     },	 
			         { "6",  "A", "ticketNumber"       , "6"  , "票据号"     },
			         { "7",  "A", "terminalNumber"     , "8"  , "终端号"     },
			         { "8",  "A", "shopNumber"         , "15" , "商户号"     },
			         { "9",  "A", "referNumber"        , "12" , "参考号"     },
			         { "10", "A", "cardNumber"         , "19" , "卡号"       },
			         { "11", "A", "cardTwo"            , "37" , "二磁道"     },
			         { "12", "A", "cardThree"          , "104", "三磁道"     },
			         { "13", "A", "mobileNumber"       , "11" , "手机号"     },
			         { "14", "A", "couponNumber"       , "50" , "券编号"     },			        
			         { "15", "A", "inputType"          , "3" , "服务点输入方式" },			 
			         { "16", "B", "cardPin"            , "8" , "PIN"         },				 
			         { "17", "A", "smsVerify"          , "20" , "短信验证码" },
			         { "18", "B", "cardIC55"           , "255", "IC55"       },
			         { "19", "B", "cardIC56"           , "255", "IC56"       },
			         { "20", "A", "oldTraceNumber"     , "6"  , "原交易流水号" },
			         { "21", "A", "oldBatchNumber"     , "6"  , "原交易批次号" },
			         { "22", "A", "oldReferNumber"     , "12" , "原交易系统参考号" },
			         { "23", "A", "oldTransDate"       , "8"  , "原交易日期"   },
			         { "24", "A", "oldTransType"       , "6"  , "原交易类型"   },
			         { "25", "A", "resultCode"         , "2"  , "响应码"       },
			         { "26", "A", "resultDesc"         , "100", "响应信息"     },
			         { "28", "A", "keyTag28"           , "255", "TAG28"       },
			         { "29", "A", "transAmount"        , "12" , "交易金额"     },					 
			         { "30", "A", "thirdAccountList"   , "255", "第三方账户列表"},
			         { "31", "A", "thirdAccount"       , "50" , "第三方账户"   },
			         { "32", "A", "couponList"         , "255", "卡券列表"     },
			         { "33", "A", "discountAmount"     , "12" , "抵用金额"     },					 
			         { "34", "A", "settleData"         , "31" , "结算信息"     },
			         { "35", "A", "shopBillNumber"     , "50" , "商户订单号"   },
			         { "36", "A", "qrData"             , "200" , "二维码信息"  },
			         { "37", "A", "finalAmount"        , "12" , "应付金额"     },
			         { "38", "A", "transReal"          , "12" , "交易渠道"     },
			         { "39", "A", "realAmount"         , "12" , "实付金额"     },
			         { "40", "A", "currencyCode"       , "12" , "货币代码"     },
			         { "41", "A", "cardExpDate"        , "20" , "卡有效期"     },
			         { "42", "A", "creditCompany"      , "20" , "国际信用卡公司代码"},
			         { "43", "A", "cardIssuer"         , "20" , "发卡行和收单行" },
			         { "44", "A", "cardAccepter"       , "20" , "受理方标示码" },
			         { "45", "A", "cardBalance"        , "20" , "余额"         },
			         { "46", "A", "cardSerial"         , "30" , "卡序列号"     },	 			        
			         { "80", "A", "couponDealerList"   , "255", "发券方标识列表"},
			         { "81", "A", "couponTypeList"     , "255", "券类型标识列表"},	 
			         { "88", "A", "adInfo"             , "255", "广告文字"      },
			         { "89", "A", "adQrCode"           , "255", "广告二维码"    },					 
			         { "90", "A", "paramVersion"       , "20" , "参数版本号"        },
			         { "91", "B", "kek"                , "20" , "主密钥"        },
			         { "92", "A", "pinKey"             , "40" , "PIN KEY"       },
			         { "93", "A", "macKey"             , "40" , "MAC KEY"      },
			         { "94", "B", "shopName"           , "40" , "商户名称" },
			         { "95", "B", "remark"             , "255", "备注信息" },
			         { "96", "B", "menuSwitch"         , "40" , "交易开关控制" },
			         { "97", "B", "terminalData"       , "255", "终端信息" },
			         { "99", "B", "macData"            , "8"  , "MAC"          },
					 { "999","A", "end"                , "16" , "END" }
	 };

}
