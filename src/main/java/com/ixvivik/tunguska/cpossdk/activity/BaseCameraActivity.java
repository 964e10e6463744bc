/*
 * Base activity whose writerInLog posts text to mHandler as a Message with arg1 set to APPEND_LOG
 * and the string in obj.
 */
package com.ixvivik.tunguska.cpossdk.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

public class BaseCameraActivity extends Activity {
	public static final int APPEND_LOG	= 0;
	public static final int LOG	= 1;
	public static final int SUCCESS_LOG	= 2;
	public static final int FAILED_LOG	= 3;
	/**
	 * Stays null here, so a subclass must assign it before writerInLog is called.
	 */
	protected Handler mHandler = null;
	
	public void writerInLog(String str)
	{
		Message msg = new Message();
		msg.arg1 = APPEND_LOG;
		msg.obj = str;
		mHandler.sendMessage(msg);
	}


}
