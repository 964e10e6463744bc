/*
 * Opens, reconfigures and closes the serial port through a process-wide singleton whose native
 * open and close calls come from libraries loaded on the first getInstance call. The device path
 * comes from the ro.config.postty system property, read through reflection on
 * android.os.SystemProperties; when that property is null or empty, /dev/ttyHS1 is used. A port
 * always opens at the default rate first, and a different rate is reached by asking SysCmd to
 * switch the peer, then closing and reopening locally. The static isOpened flag is shared by every
 * caller, so opening is skipped while it is set.
 */
package com.bw.spdev;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bw.info.VersionInfo;

import java.lang.reflect.Method;

@SuppressLint("NewApi") 
public class SpDev {

	/**
	 * Set only by the SpDevCreate overloads when the open returns 0, and cleared by SpDevRelease
	 * or by a failed SpDevRefresh; while it is true, both SpDevCreate overloads return 0 without
	 * touching the port.
	 */
	public static boolean isOpened = false;
	private static SpDev sp = null;
	/**
	 * Needed only by the /dev/ttyMUX1 keyboard branch of SpDevRefresh, so SpDevSetAppContext must
	 * run before that branch is reached.
	 */
	private static Context mContext;
	/**
	 * Only the five rates accepted by SetSpDevDefaultBaund can be stored here.
	 */
	private int mDevDefaultBaund = 115200;
	public static SpDev getInstance()
	{
		// Both libraries load once, together with creating the instance; SpDevOpen and SpDevClose
		// cannot be called before this.
		if(sp==null)
		{
			sp = new SpDev();
			// 首次获取实例时加载本地库
			System.loadLibrary("freetypefont");
			System.loadLibrary(Util.SoVersion);
		}
		 
		return sp;
	}

	
	public void SpDevSetAppContext(Context context)  
	{		
		mContext=context.getApplicationContext();
	}

	/************************************************************************************            
	* 设置串口Default波特率                                                                            *
	* ***********************************************************************************/
	public void SetSpDevDefaultBaund(int baund)
	{
		/*合法波特率：115200/57600/230400/256000/1000000*/
		if(baund > 0){
			// Any other value is ignored without an error: 9600 leaves the rate at 115200, while
			// 230400 replaces it.
			if(baund==115200 || baund==57600 || baund==230400 || baund==256000 || baund==1000000){
				mDevDefaultBaund=baund;
			}
		}
	}	
	
	/************************************************************************************      
	* 获取串口Default波特率                                                              *
	*            
	 * return 波特率                                                                    *
	* ***********************************************************************************/	
	public int GetSpDevDefaultBaund()
	{
		return mDevDefaultBaund;
	}	
	
	
	
	
	/************************************************************************************              
	 *			以默认波特率打开串口
	 *                                                                                  *
	* ***********************************************************************************/
	public int SpDevCreate(){	
		Log.i(null, "Jar sub Ver="+VersionInfo.jar_version_min);
		int ret = -1;
		String postty = null;
		Class<?> c;			
		// An already open port is reported as success, even if it was opened at another rate.
		if(isOpened==true) return 0;

		try{
			// The property is hidden from the public SDK, so it is read reflectively; any
			// reflection failure leaves the port closed and returns -1.
			c = Class.forName("android.os.SystemProperties");	
			Method get = c.getMethod("get", String.class);
			postty=(String)get.invoke(c,"ro.config.postty");
		}catch (Exception e) {
			isOpened = false;
			return -1;		
		}	
		if(postty == null || postty.isEmpty()){//默认不设置，走HS1
			if((ret = SpDevOpen("/dev/ttyHS1",mDevDefaultBaund)) == 0)
				isOpened = true;
		}else if(postty.length() == 0){
			if((ret = SpDevOpen("/dev/ttyHS1",mDevDefaultBaund)) == 0)
				isOpened = true;
		}else{
			if((ret = SpDevOpen(postty,mDevDefaultBaund)) == 0)
				isOpened = true;
		}
		return ret;
	}
	

	
	/************************************************************************************      				
	 *			带参数的串口打开
	  *			baund 串口波特率
	* ***********************************************************************************/
		
	public int SpDevCreate(int baund)
	{
		int ret=-1;
		String postty = null;
		Class<?> c;			
		if(isOpened==true) return 0;
		try{
			c = Class.forName("android.os.SystemProperties");	
			Method get = c.getMethod("get", String.class);
			postty=(String)get.invoke(c,"ro.config.postty");
		}catch (Exception e) {
			isOpened = false;
			return -1;				
		}
		if(postty == null || postty.isEmpty()){
			if((ret = SpDevSwitchBaundTo("/dev/ttyHS1",baund)) == 0)
				isOpened = true;;
		}else if(postty.length() == 0){
			if((ret = SpDevSwitchBaundTo("/dev/ttyHS1",baund)) == 0)
				isOpened = true;;
		}else{
			if((ret = SpDevSwitchBaundTo(postty,baund)) == 0)
				isOpened = true;
		}
		return ret;
	}
	
	 /************************************************************************************      				
	 *			切换波特率
	 *			comname 串口号
	  *			baund 串口波特率
	* ***********************************************************************************/

	private int SpDevSwitchBaundTo(String comname, int baund) {	
		int ret = -1;

		// The port is always opened at the default rate first, because the peer is assumed to be
		// at that rate until told otherwise.
		ret=SpDevOpen(comname,mDevDefaultBaund);

		// Example: with a default of 115200, a request for 115200 returns after this open; a
		// request for 230400 goes on to the switch steps.
		if((baund == mDevDefaultBaund) || (0 != ret)) return ret;
		// The new rate is sent over the link that is still at the old rate; if the peer rejects
		// it, the port stays open at the default rate.
		ret = SysCmd.getInstance().SysSetSpBaund(baund);
		if(ret != 0) return ret;
		// A short pause gives the peer time to change rate before the local side reopens.
		Util.sleep_ms(20);
		ret = SpDevRefresh(baund);
		return ret;
	}
	
		
	/*********************************************************************************************      				
	 *			串口刷新
	*  baund 			波特率
	* ***********************************************************************************/
	
	public int SpDevRefresh(int baund) {	
		int ret = -1;
		Class<?> c;
		// The port is closed first so it can be reopened at the new rate; the path is read again
		// here rather than being passed in.
		SpDevClose();
		String postty=null;
		try{
			c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			postty = (String)get.invoke(c,"ro.config.postty");
			android.util.Log.e(null, "postty==" + postty);
			if(postty == null || postty.isEmpty()){
				ret = SpDevOpen("/dev/ttyHS1",baund);
			}
			else if(postty.length() == 0){
				ret = SpDevOpen("/dev/ttyHS1",baund);
			}
			else {
				// For the multiplexed port, the switch is announced either by broadcast or through
				// the sysfs mux node, depending on the keyboard property.
				if (0 == postty.compareTo("/dev/ttyMUX1")) {
					String val = (String)get.invoke(c,"ro.pos.keyboard.enable");
					if(0 == val.compareTo("true")){
						Intent intent = new Intent("android.intent.action.sp_switch_rate");
						intent.putExtra("sp_rate", baund);
						android.util.Log.e(null, "baund = "+ baund +"\r\n SP_SWITCH_RATE_ACTION=android.intent.action.sp_switch_rate");
						mContext.sendBroadcast(intent);
					} else {
						// Closing and then reopening the mux selects its first channel before the
						// local open below.
						Tools.system("echo close > /sys/mux_ttysac/ttysac");
						Tools.system("echo open1 > /sys/mux_ttysac/ttysac");	
					}		
				}
				ret = SpDevOpen(postty,baund);
			}
		}catch (Exception e) {
			// 出错时返回-1
		}
		// Success does not set isOpened here; the callers of SpDevRefresh do that.
		if(ret != 0) isOpened = false;

		return ret;
	}
	
	
	/************************************************************************************              
	 *			串口关闭
	* ***********************************************************************************/
	public int SpDevRelease() {		
		Log.e(null, "SpDevRelease");
		// The flag is cleared before the native close, so it reads false even when the close
		// reports an error.
		isOpened = false;
		return SpDevClose();
	}

	/**
	 ************************************************************************************     				
	 *			串口打开
	 *			COM 串口号
	* ***********************************************************************************/	
  private static native int SpDevOpen(String COM,int baund); 
 /**
 ************************************************************************************        
 *			串口关闭
* ***********************************************************************************/
private static native int SpDevClose(); 

}
