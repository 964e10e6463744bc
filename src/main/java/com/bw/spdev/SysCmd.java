/*
 * Exposes native device functions as instance methods on an eagerly created singleton: serial rate
 * switching, self-check, TLV parameter writing and result reading, unlock, security activation and
 * sensor checks, error reporting, timeouts, version, clock, LEDs and beeper. Most public methods
 * pass their arguments straight to a native call and return its code, where 0 means success. A few
 * add Java-side logic: unlocking is skipped for /dev/ttyMUX1, the timeout setters reject negative
 * values, and the error and version readers turn native byte buffers into strings. The two Test
 * methods open the serial port through SpDev, write a parameter frame with SysSetParaFunction, and
 * then read the reply with GetParaResultFunc, in that order.
 */
package com.bw.spdev;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;

public class SysCmd {
	
	/**
	 * Each LED has its own bit (128, 64, 32 and 16), so several can be combined: LED_RED |
	 * LED_GREEN is 160.
	 */
	public static final int LED_RED = (1 << 7);
	public static final int LED_YELLOW = (1 << 6);
	public static final int LED_GREEN = (1 << 5);
	public static final int LED_BLUE = (1 << 4);
	
	/**
	 * Created when the class initializes, so getInstance never returns null.
	 */
	static private SysCmd cmd = new SysCmd();
	static public SysCmd getInstance()
	{
		return cmd;
	}
/************************************************************************************       				
*			 获取当前设备
*--------------:
*return 	: 当前设备 	 
* ***********************************************************************************/
public int SysGetCurrentDev()
{
	return GetCurrentDev();
}
/**
 * 以立即生效形式更改等待串口通讯的波特率。
 * @param iBaund 波特率
 * @return 0 设置成功，非零设置失败。
 */
public int SysSetSpBaund(int iBaund)  
{ 
	return SetSpBaund(iBaund); 
} 
/************************************************************************************          				
*			 自检
*		 CheckByte 自检项
* ***********************************************************************************/
public int SysSelfCheckFunction(byte CheckByte)
{
	return SysSelfCheck(CheckByte); 
}
/************************************************************************************        				
*			设置TLV的串口参数
*		 paraTlv TLV数据
*		 paralen TLV字节数
*-------------:
*return 	: 0代表设置成功 其他失败
* ***********************************************************************************/
	public int SysSetParaFunction(byte[] paraTlv, int paralen)
	{	
		// The outcome of a parameter write is read afterwards through GetParaResultFunc, as the
		// Test methods do.
		return SysSetPara(paraTlv, paralen);
	}
/**
 *RS232解锁调用，串口为/dev/ttyMUX1时不解锁直接返回0
 *-------------:
 *<br/>return 	: 0代表设置成功 非零失败 
 */

public int SysUnLockFunction()
{		
	int ret=-1;
	String postty = null;
	Class<?> c;			

	try{
		c = Class.forName("android.os.SystemProperties");	
		Method get = c.getMethod("get", String.class);
		// If reading the property fails, -1 is returned and no native unlock is attempted.
		postty=(String)get.invoke(c,"ro.config.postty");
	}catch (Exception e) {
		return -1;				
	}	
	
	if(postty == null || postty.isEmpty()){
		ret = SysUnLock();
	}else if(postty.length() == 0){
		ret = SysUnLock();
	}else{
		// Only the exact path /dev/ttyMUX1 skips the native unlock; every other path, or an empty
		// or null property, calls SysUnLock.
		if(0 == postty.compareTo("/dev/ttyMUX1"))
		{
		ret = 0;	
		}else{
			ret = SysUnLock();
		}
	}
	
	return ret;
}

/************************************************************************************        				
*			 激活安全锁调用接口
*		 pBuf 数据缓冲区
******************************************************************************/
	public int SysActSecurity(byte[] pBuf){
		return SysActSecurityFun(pBuf);
	}
/************************************************************************************        				
*			 非法拆卸调用接口
*		 pBuf 数据缓冲区
******************************************************************************/
	public int SysSensorCheck(byte[] pBuf){
		return SysSensorCheckFun(pBuf);
	}
	
/************************************************************************************        				
*			 指定channel激活安全锁调用接口
*		 channel 通道
*		 pBuf 数据缓冲区
******************************************************************************/
	public int SysActSecurityEXT(String channel,byte[] pBuf){
		return SysActSecurityFunEXT(channel, pBuf);
	}

/************************************************************************************        				
*			 获取非法拆卸结果接口
*		 pBuf 数据缓冲区
******************************************************************************/
	public int SysSensorCheckEXT(byte[] pBuf){
		return SysSensorCheckFunEXT(pBuf);
	}	
	
	
	
/************************************************************************************         				
*			 获取最后一次错误编号
******************************************************************************/		
public int GetLastErrNo(){
	return toGetLastErrNo();
		
}		

/************************************************************************************        				
*			 获取错误编号对应的错误信息
*		 the_errno 错误编号，可通过GetLastErrNo取得。
*-------------:
*return 	: 错误信息，失败时返回null
******************************************************************************/	
public String GetLastErrString(int the_errno){
	// The native call writes the message into this 1024-byte buffer and returns its length.
	byte[] pBuf = new byte[1024];
	String ErrStr = null;
	int len = toGetLastErrString(the_errno,pBuf);
	// A length of 0 leaves ErrStr null, so a null result means no message was produced.
	if(len != 0){
		try {
			ErrStr = new String(pBuf, 0, len, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	return ErrStr;
		
}	
/************************************************************************************         				
*			发送命令超时设定
*		maxwt 超时时间
*-------------
*return 	: maxwt为负时返回-1
******************************************************************************/	
public int SetCmdSendMaxWT(int maxwt){
	// A negative value returns -1 and never reaches the native setter; 0 and positive values are
	// passed on unchanged.
	return (maxwt < 0)?-1:toSetCmdSendMaxWt(maxwt);
	}	


/************************************************************************************        				
*			接收响应超时设定
*		maxwt 超时时间
*-------------
*return 	: maxwt为负时返回-1
******************************************************************************/	
public int SetRspRecvMaxWT(int maxwt){
	return (maxwt < 0)?-1:toSetRspRecvMaxWt(maxwt);
}


/********************************************************************************    				
*         终止阻塞式API的等待
********************************************************************************/	

public void InterruptCmd(){
	toInterruptCmd();
}
/************************************************************************************      				
*			获取版本信息。
*--------------
*return 	: 版本信息字符串，失败时返回null
******************************************************************************/	
public String SysGetSpVersion(){
	byte[] pBuf = new byte[300];
	String sp_version = new String();
	// Only -1 is treated as failure, and it is turned into null here.
	int len = GetSpVersion(pBuf);
	if(len == -1)
		return null;
	else{
		try {
			// The length GetSpVersion returns is decoded. ISO-8859-1 maps one byte to one character,
			// so the string holds just the bytes the native call wrote.
			sp_version = new String(pBuf, 0, len, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			// This fallback text is returned only if the ISO-8859-1 charset is unavailable.
			sp_version = new String("App Version 1.0.0");
			e.printStackTrace();
		}
		return sp_version;
	}
	
}
/************************************************************************************      				
*			获取版本信息。
*		info：获取版本存储区
*--------------
*return 	: -1代表获取失败
******************************************************************************/	
	public int SysGetSpVersion(byte[] info) {
		return GetSpVersion(info);
	}


/************************************************************************************       				
*			设置SP时间
****************************************************************************/
	public int SysSetSpTime(byte[] time)
	{
		return SpTimer_SetSpTime(time);
	}
	
/************************************************************************************        				
*			获取SP时间
****************************************************************************/
public int SysGetSpTime(byte[] time)
{
	return SpTimer_GetSpTime(time);
}

/************************************************************************************      				
*		 设定LED的亮灯、灭灯间隔(ms)
*		Led	 		LED_RED|LED_GREEN|LED_BLUE|LED_YELLOW  
*		onT	 		亮灯时间(ms)
*		offT	 	灭灯时间(ms)
****************************************************************************/
public int SysLedFlash(int Led, int onT, int offT)
{
	// Led is a mask built from the LED_* bits, so one call can flash several LEDs with the same on
	// and off times.
	return LedFlash(Led, onT, offT);
}
/************************************************************************************       				
*		 点亮LED
*		led LED_RED|LED_GREEN|LED_BLUE|LED_YELLOW
****************************************************************************/
public int SysLedOn(int led){
	return LedOnFun(led);
}
/************************************************************************************       				
*		 关闭LED
*		led LED_RED|LED_GREEN|LED_BLUE|LED_YELLOW
****************************************************************************/
public int SysLedOff(int led){
	return LenOffFun(led);
}
/************************************************************************************       				
*		 关闭蜂鸣器
****************************************************************************/
public int SysBeepOff(){
	return BeepOffFun();
}

/************************************************************************************       				
*		 鸣叫蜂鸣器
*		freq 频率
*		time_ms 时长(ms)
****************************************************************************/
public int SysBeepOn(int freq,int time_ms){
	return BeepOnFun(freq,time_ms);
}
/************************************************************************************      				
*			取得参数设置结果
*		rest 结果缓冲区
*--------------:
*return 	: 0代表获取成功
****************************************************************************/
private int GetParaResultFunc(byte[] rest)
{
	// Private helper, used by both Test methods right after a successful SysSetParaFunction; 0
	// means rsp was filled.
	return SysGetParaResultFunc(rest);
}


	/**
	 * 读取TP ID，成功时将4个字节写入tpid。
	 * 
	 * @return 0代表成功，-1代表失败。
	 */	
	public int TestReadTPID(byte[] tpid) {
		Log.d("", "TestReadTPID...");
		SpDev sp = SpDev.getInstance();
		// Opens the serial port at the default rate, or does nothing if it is already open; the
		// return value is not checked.
		sp.SpDevCreate();

		byte[] cmd = new byte[12];
		byte[] rsp = new byte[32];

		// Frame layout: a 0x88 header, then a length byte counting the bytes after it (indices 2
		// to 10 give 9), then the payload.
		cmd[0] = (byte) 0x88;
		cmd[1] = (byte) 9; // SUM LEN
		cmd[2] = (byte) 0x21;
		cmd[3] = (byte) 3;
		cmd[4] = (byte) 0xBA;
		cmd[5] = (byte) 0x81;
		cmd[6] = (byte) 0x40;
		cmd[7] = (byte) 0x22;
		cmd[8] = (byte) 0x02;
		cmd[9] = (byte) 0xBB;
		cmd[10] = (byte) 0x04;

		// Only the first 11 of the 12 allocated bytes are sent, which matches the header, the
		// length byte and 9 payload bytes.
		if (SysSetParaFunction(cmd, 11) == 0) {
			Log.d("", "GetParaResultFunc...");
			if(GetParaResultFunc(rsp) == 0)
			{
				Log.d("GetParaResultFunc", "rsp=" + rsp[0] + rsp[1] + rsp[2] 
						+ rsp[3]);
				// tpid must hold at least 4 bytes, or System.arraycopy throws.
				System.arraycopy(rsp, 0, tpid, 0, 4);
			}else{
				return -1;
			}
		} else {
			return -1;
		}
		return 0;
	}	
			
	public int TestReadTPINT(byte INT) {
		SpDev sp = SpDev.getInstance();
		sp.SpDevCreate();

		// Here the length byte is 3, covering indices 2 to 4, so 5 bytes are sent; the caller's
		// byte is the last payload byte.
		byte[] cmd = new byte[11];
		byte[] rsp = new byte[32];

		cmd[0] = (byte) 0x88;
		cmd[1] = (byte) 3; // SUM LEN
		cmd[2] = (byte) 0x23;
		cmd[3] = (byte) 1;
		cmd[4] = INT;

		if (SysSetParaFunction(cmd, 5) == 0) {
			if(GetParaResultFunc(rsp) == 0)
			{
				// On success, the reply is only logged; the method returns 0 and does not hand the
				// reply back.
				Log.d("GetParaResultFunc", "rsp=" + rsp);
			}else{
				return -1;
			}
		} else {
			return -1;
		}
		return 0;
	}	

 /***
  *	获取当前设备
  */
private static native int GetCurrentDev();
/**
* 设置波特率
* iBaund 波特率
*/
private static native int SetSpBaund(int iBaund); 
private static native int SysSelfCheck(byte checkByte);
private static native int SysSetPara(byte[] paraTlv, int paralen); 
private static native int SysUnLock();
private static native int SysActSecurityFun(byte[] pBuf);
private static native int SysSensorCheckFun(byte[] pBuf);   
private static native int SysActSecurityFunEXT(String channel,byte[] pBuf);
private static native int SysSensorCheckFunEXT(byte[] pBuf); 
/*------------------------------------****------------------------------------*/
private static native int toGetLastErrNo();
private static native int toGetLastErrString(int the_errno,byte[] pBuf);
private static native int toSetCmdSendMaxWt(int maxwt);
private static native int toSetRspRecvMaxWt(int maxwt);
private static native void toInterruptCmd();

/*------------------------------------****------------------------------------*/

private static native int GetSpVersion(byte[] info);
private static native int SpTimer_SetSpTime(byte[] info);
private static native int SpTimer_GetSpTime(byte[] info);
private static native int LedFlash(int Led, int onT, int offT);
private static native int LedOnFun(int led);
private static native int LenOffFun(int led);
private static native int BeepOffFun();
private static native int BeepOnFun(int freq, int time_ms);
private static native int SysGetParaResultFunc(byte[] rest);

}
