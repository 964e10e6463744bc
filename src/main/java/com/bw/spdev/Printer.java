/*
 * Java front end to a set of native print routines. Init opens the serial device and may switch
 * its baud rate. Callers then set font, alignment and spacing, add strings and bitmaps to a native
 * buffer with the Add methods, and finish with Print or one of the direct Print methods. Those
 * push heat point, printer para and step (read from system properties) into native code and hand
 * the job to a new WorkThread. Add failures latch mPrtHasErr, so later Add and Print calls return
 * quietly until the next Init. The busy state lives in the system property sys.print.PrintingFlag,
 * which the static Do methods set and clear.
 */
package com.bw.spdev;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class Printer {
	/**
	 * Eager singleton returned by getInstance. The constructor is public, so other instances can
	 * exist, but all printer settings, flags and native calls are static and shared by every
	 * instance.
	 */
	private static Printer printer = new Printer();

	private static final boolean SWITCH_COM_BAUND = false;

	/**
	 * Hold the values from the last successful Set call. The Get methods read the system
	 * properties instead, so these fields never feed the native calls.
	 */
	private static int mStepVal = 1200;
	private static int mHeatPointVal = 32;
	private static short mPrinterParaVal = 1200;

	/**
	 * Written by SetPrintStopFlag; GetPrintStopFlag reads the property, not this field.
	 */
	private static boolean mStopPrt = false;

	/**
	 * Cached copy of sys.print.PrintingFlag, overwritten from the property on each GetPrintingStat
	 * call.
	 */
	private static boolean mPrinting = false;

	/**
	 * Error latch: set by any failing Add call or bad PrintBmp path arguments, cleared only at the
	 * start of Init.
	 */
	private static boolean mPrtHasErr = false;

	/**
	 * Fallbacks used when the matching persist.print property is unset.
	 */
	private static final int default_step = 1200;
	private static final int default_heat_point = 32;
	private static final int default_printer_para = 1200;

	// implementation private variable
	private SysCmd syscmd;
	private SpDev spdev;
	private SpDevOpRspCallBack callback;
	/**
	 * Records whether the device was already open before Init, so PrinterRelease closes it only if
	 * Init opened it.
	 */
	private boolean spDevOpened;

	// 取得单例
	public static Printer getInstance() {
		return printer;
	}

	// 初始化
	public Printer() {
		syscmd = SysCmd.getInstance();
		spdev =SpDev.getInstance();
	}

	/**
	 * Takes the target baud from persist.print.sprate, or 230400 when that property is unset.
	 */
	public void Init(SpDevOpRspCallBack outerHandler, Context mContext) {
		int baund = SystemProperties.getInt("persist.print.sprate", 230400);
		Init(outerHandler, mContext, baund);
	}

	/**
	 * Opens the device and, if persist.print.com.baund.switch is true and the target differs from
	 * the default baud, negotiates the new rate with the device. Failures go to the callback, not
	 * to the return value.
	 */
	public void Init(SpDevOpRspCallBack outerHandler, Context mContext, int baund) {
		boolean need_switch_baund = SystemProperties.getBoolean("persist.print.com.baund.switch", false);
		int prt_default_baund = SystemProperties.getInt("persist.print.com.baund.default", 115200);

		Log.e("Printer", "Init( " + baund + ", " + need_switch_baund + " )");

		// Cleared before the busy check, so even a refused Init unlatches earlier Add errors.
		mPrtHasErr = false;

		// While another job holds the printing flag, Init reports -60015 and changes nothing else.
		if (GetPrintingStat()) {
			outerHandler.onPrinterPrint(-60015);
			return;
		}

		syscmd = SysCmd.getInstance();
		spdev =SpDev.getInstance();

		callback = outerHandler;

		// Resets the native buffer, starts the font engine and forces left alignment before the
		// device is touched, so each Init starts a job from a clean layout.
		ClearPrintData();
		FtInitFun();
		SetAlignFlag(ALIGN_FLAG_LEFT);

		spdev.SpDevSetAppContext(mContext);
		spDevOpened = SpDev.isOpened;
		spdev.SetSpDevDefaultBaund(prt_default_baund);
		// A nonzero result from SpDevCreate ends Init after reporting -40001.
		if (spdev.SpDevCreate() != 0) {
			callback.onPrinterPrint(-40001);
			return;
		}

		// Short 150 ms timeouts make the version probe at the current rate fail fast.
		if (need_switch_baund && baund != prt_default_baund) {
			syscmd.SetCmdSendMaxWT(150);
			syscmd.SetRspRecvMaxWT(150);
			String sVer;
			sVer = syscmd.SysGetSpVersion();
			// No version reply at the default rate is taken to mean the device already runs at the
			// target rate, so only the host side is moved to it.
			if (sVer == null) {
				spdev.SpDevRefresh(baund);
				Util.sleep_ms(50);
				syscmd.SetCmdSendMaxWT(3000);
				syscmd.SetRspRecvMaxWT(5000);
			} else {
				syscmd.SetCmdSendMaxWT(3000);
				syscmd.SetRspRecvMaxWT(3000);
				// The device is told to change rate first, then after 30 ms the host port follows.
				// The version is then polled with 30 ms timeouts to confirm the link.
				int rt = syscmd.SysSetSpBaund(baund);
				if (rt == 0) {
					Util.sleep_ms(30);
					spdev.SpDevRefresh(baund);
					Util.sleep_ms(50);
					syscmd.SetCmdSendMaxWT(30);
					syscmd.SetRspRecvMaxWT(30);
					// 等待串口在新波特率下响应，最多尝试 10 次
					int cnt = 0;
					// cnt++ < 10 tests 0 through 9, so the body runs at most 10 times.
					while(cnt++ < 10) {
						sVer = syscmd.SysGetSpVersion();
						if (sVer != null) {
							break;
						}
					}
					syscmd.SetCmdSendMaxWT(3000);
					syscmd.SetRspRecvMaxWT(10000);
					// If all 10 probes fail, -40001 is reported, but Init still returns normally
					// with the host port at the new rate.
					if (sVer == null) {
						callback.onPrinterPrint(-40001);
					}
				} else {
					// When the device refuses the change, it is sent the default rate again and
					// -40001 is reported.
					syscmd.SetCmdSendMaxWT(500);
					syscmd.SetRspRecvMaxWT(500);
					int baund_def = spdev.GetSpDevDefaultBaund();
					syscmd.SysSetSpBaund(baund_def);
					Util.sleep_ms(50);
					syscmd.SetCmdSendMaxWT(3000);
					syscmd.SetRspRecvMaxWT(5000);
					callback.onPrinterPrint(-40001);
				}
			}
		} else {
			// Without a rate switch, long timeouts are set and the ap_set_prt_param broadcast is
			// sent, followed by a 10 ms pause.
			syscmd.SetCmdSendMaxWT(3000);
			syscmd.SetRspRecvMaxWT(10000);
			Log.e("Printer", "sendBroadcast: android.intent.action.ap_set_prt_param");
			Intent ap_set_prt = new Intent("android.intent.action.ap_set_prt_param");
			mContext.sendBroadcast(ap_set_prt);
			Util.sleep_ms(10);
		}
	}

	// 取得打印机类型
	public int GetPrinterType() {
		return GetPrinterTypeFun();
	}

	// 取得打印机名称
	public int GetPrinterName(byte[] name) {
		return GetPrinterNameFun(name);
	}

	// 取得打印机名称
	public String GetPrinterName() {
		// Opens the device only for this query and closes it again if it was closed before,
		// leaving its open state as it was.
		String sName = null;
		boolean isOpened = SpDev.isOpened;
		spdev.SpDevCreate();
		// 512 zeroed bytes receive the name. Only the length returned by the native call is
		// decoded.
		byte[] name = new byte[512];
		Arrays.fill(name, (byte)0);
		int len = GetPrinterNameFun(name);
		if (!isOpened) {
			spdev.SpDevRelease();
		}
		try {
			// The native call returns the name length in bytes. A result of 0 or -1 means there is
			// no name, otherwise the first len bytes are decoded as UTF-8.
			if (len == 0 || len == -1) {
				sName = null;
			} else {
				sName = new String (name,0,len,"utf8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sName;
	}

	// 取得打印机打印宽度
	public int GetPrinterPix_X() {
		// Same open, query, restore pattern as GetPrinterName. The device is released only when it
		// was closed on entry.
		int ret = 0;
		boolean isOpened = SpDev.isOpened;
		spdev.SpDevCreate();
		ret = GetPrinterPix_XFun();
		if (!isOpened) {
			spdev.SpDevRelease();
		}
		return ret;
	}

	// 取得打印最大高度
	public int GetPrinterPix_Y() {
		// Opens and restores the device around the native height query, as GetPrinterPix_X does.
		int ret = 0;
		boolean isOpened = SpDev.isOpened;
		spdev.SpDevCreate();
		ret = GetPrinterPix_YFun();
		if (!isOpened) {
			spdev.SpDevRelease();
		}
		return ret;
	}

	// 取得打印机温度
	public int GetPrinterTemp() {
		// Temperature read with the same temporary device open and restore.
		int ret = 0;
		boolean isOpened = SpDev.isOpened;
		spdev.SpDevCreate();
		ret = GetPrinterTempFun();
		if (!isOpened) {
			spdev.SpDevRelease();
		}
		return ret;
	}

	// 取得打印机缺纸状态
	public int GetPrinterPaperStatus() {
		// Returns the native paper status. The print methods treat 0 as out of paper and report
		// -40002.
		int ret = 0;
		boolean isOpened = SpDev.isOpened;
		spdev.SpDevCreate();
		ret = GetPrinterPaperStatusFun();
		if (!isOpened) {
			spdev.SpDevRelease();
		}
		return ret;
	}

	// 检测打印
	public int PrinterCheck(int type, int linecnt) {
		// Passes type and linecnt straight to native code while the device is held open.
		int ret = 0;
		boolean isOpened = SpDev.isOpened;
		spdev.SpDevCreate();

		ret = PrinterCheckFun(type,  linecnt);

		if (!isOpened) {
			spdev.SpDevRelease();
		}
		return ret;
	}

	// 取得打印deep
	public static short GetPrinterPara() {
		// The property is cast to short, so values outside the short range wrap; for example 40000
		// becomes -25536.
		return (short) SystemProperties.getInt("persist.print.PrinterPara", default_printer_para);
	}

	/**
	 * Rejects negatives and writes the value with a setprop shell command. GetPrinterPara reads it
	 * back from the property at the next print.
	 */
	public static int SetPrinterPara(short gray) {
		Log.d("", "SetPrinterPara(" + gray +")");
		if (gray < 0) {
			return -1;
		}
		mPrinterParaVal = gray;
		Tools.system("setprop persist.print.PrinterPara "+Short.toString(mPrinterParaVal));//gray value
		return 0;
	}

	// 打印字库路径
	public int SetFontPath(String fontpath) {

		if (fontpath == null || fontpath.isEmpty()) {
			return -1;
		}

		String sPath;

		// Existence is checked under /system/fonts, but native code receives only the bare name.
		// For example, "a.ttf" is checked as "/system/fonts/a.ttf" and passed as "a.ttf".
		sPath = "/system/fonts/" + fontpath;

		File file = new File(sPath);
		if (!file.exists()) {
			return -60014;
		}

		return SetFontPathFun(fontpath);
	}

	// 打印字体
	public int SetFontSize(int font) {
		if (font < 0) {
			return -1;
		}
		return SetFontFun(font);
	}

	// 设置字体
	public int SetFont(String fontname, int fontsize) {
		if (fontsize < 0 || fontname == null) {
			return -1;
		}
		return SetFontFun(fontname, fontsize);
	}

	// 设置行间距
	public int SetLineSpace(int lineSpace) {
		if (lineSpace < 0) {
			return -1;
		}
		return SetLineSpaceFun(lineSpace);
	}

	// 设置打印属性
	public int SetProperty(int Property) {
		return SetPropertyFun(Property);
	}

	// 设置打印对齐方式
	public int SetAlignFlag(int flag) {
		if (flag < 0) {
			return -1;
		}
		// Values wrap modulo 3, so 4 selects 1 (centre) and 5 selects 2 (right).
		return SetAlignFlagFun(flag % 3);
	}

	/**
	 * Alignment codes for SetAlignFlag; Init selects ALIGN_FLAG_LEFT.
	 */
	public static final int ALIGN_FLAG_LEFT = 0;
	public static final int ALIGN_FLAG_CENTER = 1;
	public static final int ALIGN_FLAG_RIGHT = 2;

	// 设置字符间距
	public int SetCharSpace(int space) {
		if (space < 0) {
			return -1;
		}
		return SetCharSpaceFun(space);
	}

	// 清除打印缓冲
	public void ClearPrintData() {
		ClearPrintDataFun();
	}
	// 取得当前的横向位置
	public int GetCursorX() {
		return GetCursorXFun();
	}

	// 取得当前的纵向位置
	public int GetCursorY() {
		return GetCursorYFun();
	}
	// 打印字符串
	public int AddString(String data, int x, int y) {
		int iret = -1;
		if (mPrtHasErr) {
			return iret;
		}

		if (data == null || x < 0 || y < 0) {
			mPrtHasErr = true;
			callback.onPrinterPrint(-60013);
			return iret;
		}

		// Refuses to add once the cursor plus one line would pass the 25000-row buffer limit.
		if( 0 != ChkPrtBuffOver() ) {
			mPrtHasErr = true;
			callback.onPrinterPrint(-60016);
			return iret;
		}

		iret = AddStringFun(data, x, y);

		if (iret != 0) {
			mPrtHasErr = true;
			callback.onPrinterPrint(-40005);
		}
		return iret;
	}

	/**
	 * Same checks as the positioned AddString, with placement left to the native cursor.
	 */
	public int AddString(String data) {
		int iret = -1;
		if (mPrtHasErr) {
			return iret;
		}

		if (data == null) {
			mPrtHasErr = true;
			callback.onPrinterPrint(-60013);
			return iret;
		}

		if( 0 != ChkPrtBuffOver() ) {
			mPrtHasErr = true;
			callback.onPrinterPrint(-60016);
			return iret;
		}

		iret = AddStringFun(data);

		if (iret != 0) {
			mPrtHasErr = true;
			callback.onPrinterPrint(-40005);
		}
		return iret;
	}

	/**
	 * A missing file reports -60014, sets the latch and returns -60014 rather than -1.
	 */
	public int AddBmpData(String bmpPath, int x, int y) {
		int iret = -1;
		if (mPrtHasErr) {
			return iret;
		}
		if (bmpPath == null || x < 0 || y < 0) {
			mPrtHasErr = true;
			callback.onPrinterPrint(-60013);
			return iret;
		}
		File file = new File(bmpPath);

		if (!file.exists()) {
			mPrtHasErr = true;
			callback.onPrinterPrint(-60014);
			return -60014;
		}

		iret = AddBmp(bmpPath,x,y);

		if (iret != 0) {
			mPrtHasErr = true;
			callback.onPrinterPrint(-40005);
		}

		return iret;
	}

	/**
	 * Bad arguments report -60013 to the callback but return -40006. Valid bytes are written to a
	 * file and added from there.
	 */
	public int AddBmpData(byte[] bmpContent, int length, int x, int y) {
		int iret = -1;
		if (mPrtHasErr) {
			return iret;
		}

		if (bmpContent == null || length <= 0  || x < 0 || y < 0) {
			mPrtHasErr = true;
			callback.onPrinterPrint(-60013);
			return -40006;
		}
		// Fixed path shared with PrintBmp(byte[]); each call overwrites the previous image.
		String sPath = Environment.getExternalStorageDirectory() + "/BwPrintBmp.bmp";
		try {
			Util.writeSDFile(sPath, bmpContent, length);
		} catch (IOException e) {
			mPrtHasErr = true;
			callback.onPrinterPrint(-40006);
			return iret;
		}
		iret = AddBmp(sPath,x,y);

		if (iret != 0) {
			mPrtHasErr = true;
			callback.onPrinterPrint(-40005);
		}

		return iret;
	}

	/**
	 * Every failure here returns -1, including a native error, unlike the positioned overload,
	 * which returns the native code.
	 */
	public int AddBmpData(String bmpPath) {

		if (mPrtHasErr) {
			return -1;
		}
		if (bmpPath == null) {
			mPrtHasErr = true;
			callback.onPrinterPrint(-60013);
			return -1;
		}
		File file = new File(bmpPath);

		if (!file.exists()) {
			mPrtHasErr = true;
			callback.onPrinterPrint(-60014);
			return -1;
		}

		int iret = AddBmp(bmpPath);

		if (iret != 0) {
			mPrtHasErr = true;
			callback.onPrinterPrint(-40005);
			return -1;
		}
		return iret;
	}

	/**
	 * Holds the printing flag only for the duration of PrintFun. If PrintFun throws, ret stays -1
	 * and the flag is still cleared.
	 */
	static int DoPrint() {
		SetPrintingStat(true);
		int ret = -1;
		try {
			ret = PrintFun();
		} catch (Exception e) {
			SetPrintingStat(false);
		}
		SetPrintingStat(false);
		return ret;
	}
	// 打印
	public void Print() {
		if (mPrtHasErr) {
			return;
		}

		Log.d("Printer", "will start print...");

		if( 0 != ChkPrtBuffOver() ) {
			callback.onPrinterPrint(-60016);
			return;
		}

		if(GetPrintingStat()) {
			callback.onPrinterPrint(-60015);
			return;
		}

		// A paper status of 0 stops the job with -40002.
		int ret = GetPrinterPaperStatusFun();
		if(ret == 0) {
			callback.onPrinterPrint(-40002);
			return;
		}

		// Settings are reread from system properties and pushed to native code before each job, so
		// Set calls made since the last job take effect.
		SetHeatPointFun(GetHeatPoint());
		SetPrinterParaFun(GetPrinterPara());
		SetStepFun(GetStep());
		DebguPrinterParam();
		// The job is passed as a Bundle with op_Key 5 to a new WorkThread together with the
		// callback, so Print returns before printing happens.
		Message msg = new Message();
		Bundle bd = new Bundle();
		bd.putInt("op_Key",5);
		msg.setData(bd);
		WorkThread work = new WorkThread(callback,msg);
		work.start();
	}

	/**
	 * Sets the printing flag around PrintStringFun and clears it after.
	 */
	static int DoPrintString(String data) {
		SetPrintingStat(true);
		int ret = PrintStringFun(data);
		SetPrintingStat(false);
		return ret;
	}

	// 打印字符串并走纸范围
	public void PrintString(String data) {
		if (mPrtHasErr) {
			return;
		}
		if (data == null) {
			callback.onPrinterPrint(-60013);
			return;
		}

		if(GetPrintingStat()) {
			callback.onPrinterPrint(-60015);
			return;
		}

		int ret = GetPrinterPaperStatusFun();
		if(ret == 0) {
			callback.onPrinterPrint(-40002);
			return;
		}
		SetHeatPointFun(GetHeatPoint());
		SetPrinterParaFun(GetPrinterPara());
		SetStepFun(GetStep());
		DebguPrinterParam();
		Message msg = new Message();
		Bundle bd = new Bundle();
		// op_Key 2 marks a direct string job; the text travels in the "data" entry.
		bd.putInt("op_Key",2);
		bd.putString("data", data);
		msg.setData(bd);
		WorkThread work = new WorkThread(callback,msg);
		work.start();
	}

	private void Sleep(int i) {
		try {
			Thread.currentThread();
			Thread.sleep(i);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns 0 if PrintDataFun throws, and the flag is cleared either way.
	 */
	static int DoPrintData(String Data) {
		SetPrintingStat(true);
		int ret = 0;
		try {
			ret = PrintDataFun(Data);
		} catch (Exception e) {
			SetPrintingStat(false);
		}
		SetPrintingStat(false);
		return ret;
	}

	/**
	 * Returns 0 when PrintBmpFun throws; the printing flag is cleared on both paths.
	 */
	static int DoPrintBmp(String bmppath, int x, int y) {
		SetPrintingStat(true);
		int ret = 0;
		try {
			ret = PrintBmpFun(bmppath,x,y);
		} catch (Exception e) {
			SetPrintingStat(false);
		}
		SetPrintingStat(false);
		return ret;
	}

	// 打印图像文件
	public void PrintBmp(String bmppath, int x, int y) {
		if (mPrtHasErr) {
			return;
		}
		if (bmppath == null || 	x < 0 || y < 0) {
			mPrtHasErr = true;
			callback.onPrinterPrint(-60013);
			return;
		}

		if(GetPrintingStat()) {
			callback.onPrinterPrint(-60015);
			return;
		}

		if(GetPrinterPaperStatusFun() == 0) {
			callback.onPrinterPrint(-40002);
			return;
		}

		File file = new File(bmppath);

		if (!file.exists()) {
			callback.onPrinterPrint(-40004);
			return;
		}

		SetHeatPointFun(GetHeatPoint());
		SetPrinterParaFun(GetPrinterPara());
		SetStepFun(GetStep());
		DebguPrinterParam();
		Message msg = new Message();
		Bundle bd = new Bundle();
		// op_Key 3 marks a bitmap job; path and offsets travel in the Bundle.
		bd.putInt("op_Key",3);
		bd.putString("bmppath", bmppath);
		bd.putInt("x", x);
		bd.putInt("y", y);
		msg.setData(bd);
		WorkThread work = new WorkThread(callback,msg);
		work.start();
	}

	// 打印图像文件
	public void PrintBmp(byte[] bmpContent, int length, int x, int y) {
		if (mPrtHasErr) {
			return;
		}

		if (bmpContent == null || length <= 0 || x < 0 || y < 0) {
			callback.onPrinterPrint(-40006);
			return;
		}

		if(GetPrintingStat()) {
			callback.onPrinterPrint(-60015);
			return;
		}

		if(GetPrinterPaperStatusFun() == 0) {
			callback.onPrinterPrint(-40002);
			return;
		}
		String sPath = Environment.getExternalStorageDirectory() + "/BwPrintBmp.bmp";
		try {
			Util.writeSDFile(sPath, bmpContent, length);
		} catch (IOException e) {
			callback.onPrinterPrint(-40006);
			return;
		}

		SetHeatPointFun(GetHeatPoint());
		SetPrinterParaFun(GetPrinterPara());
		SetStepFun(GetStep());
		DebguPrinterParam();
		Message msg = new Message();
		Bundle bd = new Bundle();
		bd.putInt("op_Key",3);
		bd.putString("bmppath", sPath);
		bd.putInt("x", x);
		bd.putInt("y", y);
		msg.setData(bd);
		WorkThread work = new WorkThread(callback,msg);
		work.start();
	}

	// 取得当前的行间距
	public int GetLineSpace() {
		return GetLineSpaceFun();
	}

	// 取得当前设置的字符间距
	public int GetCharSpace() {
		return GetCharSpaceFun();
	}

	// 取得当前字体
	public int GetFontSize() {
		return GetFontFun();
	}

	// 取得最后一次打印后的横向位置
	public int GetLastCursor_X() {
		return GetLastPosX();
	}

	// 取得最后一次打印后的纵向位置
	public int GetLastCursor_Y() {
		return GetLastPosY();
	}

	// 设置打印的当前起始位置
	public int SetCursor(int xPos, int yPos) {
		return SetCursorFun(xPos, yPos);
	}

	/**
	 * Read from persist.print.HeatPoint at each print; defaults to 32 when unset.
	 */
	public static int GetHeatPoint() {
		return SystemProperties.getInt("persist.print.HeatPoint", default_heat_point);
	}

	public static int SetHeatPoint(int heat) {
		if (heat < 0) {
			return -1;
		}
		mHeatPointVal = heat;
		Log.d("", "SetHeatPoint(" + heat +")");
		Tools.system("setprop persist.print.HeatPoint "+Integer.toString(mHeatPointVal));
		return 0;
	}

	public static int GetStep() {
		return SystemProperties.getInt("persist.print.Step", default_step);
	}

	/**
	 * Rejects zero as well as negatives, unlike SetHeatPoint, which accepts 0.
	 */
	public static int SetStep(int step) {
		if (step <= 0) {
			return -1;
		}
		mStepVal = step;
		Log.d("", "SetStep(" + step +")");
		Tools.system("setprop persist.print.Step "+Integer.toString(mStepVal));
		return 0;
	}

	private void DebguPrinterParam() {
	}

	/**
	 * Clears the printing flag without checking for a running job, then frees the font engine. The
	 * device is returned to the default baud on both ends before being closed, but only if it was
	 * closed before Init.
	 */
	public int PrinterRelease() {
		SetPrintingStat(false);
		FtRelease();
		if (!SpDev.isOpened) {
			spdev.SpDevCreate();
		}

		int baund_def = spdev.GetSpDevDefaultBaund();
		syscmd.SysSetSpBaund(baund_def);
		Util.sleep_ms(30);
		spdev.SpDevRefresh(baund_def);
		syscmd.SetCmdSendMaxWT(3000);
		Util.sleep_ms(50);

		if (!spDevOpened) {
			spdev.SpDevRelease();
		}
		return 0;
	}

	public int FtInit() {
		return FtInitFun();
	}

	public int FtRelease() {
		return FtReleaseFun();
	}

	public int FtGetFontBitmap(String onechar, byte[] charbitmap) {
		return FtGetFontBitmapFun(onechar, charbitmap);
	}

	/**
	 * Persists the stop flag through setprop; GetPrintStopFlag reads the property back.
	 */
	public static void SetPrintStopFlag(boolean flag) {
		mStopPrt = flag;
		Log.d("", "SetPrintStopFlag(" + flag +")");
		Tools.system("setprop persist.print.StopFlag "+Boolean.toString(flag));
	}

	public static boolean GetPrintStopFlag() {
		Log.d("", "GetPrintStopFlag(" + SystemProperties.getBoolean("persist.print.StopFlag", false) +")");
		return SystemProperties.getBoolean("persist.print.StopFlag", false);
	}

	/**
	 * Setting the property through a shell command lets GetPrintingStat, which reads the property,
	 * see the state from any instance.
	 */
	public static void SetPrintingStat(boolean flag) {
		mPrinting = flag;
		Log.d("", "SetPrinting="+mPrinting);
		Tools.system("setprop sys.print.PrintingFlag "+Boolean.toString(mPrinting));
	}

	/**
	 * Refreshes the cached field from the property on every call.
	 */
	public static boolean GetPrintingStat() {
		mPrinting = SystemProperties.getBoolean("sys.print.PrintingFlag", false);
		Log.d("", "GetPrinting="+mPrinting);
		return mPrinting;
	}

	/**
	 * Feeds paper with the device held open for the call, then restores its earlier open state.
	 */
	public int SetPrinterFeed(int chkblackmark, int pointnum){
		boolean isOpened = SpDev.isOpened;
		spdev.SpDevCreate();

		int ret = SetPrinterFeedFun(chkblackmark, pointnum);

		if (!isOpened) {
			spdev.SpDevRelease();
		}
		return ret;
	}

	// 打印内容超出缓冲最大高度时返回 -1
	private int ChkPrtBuffOver() {
		// Example: cursor 24990 plus line space 24 gives 25014, which is over 25000, so the result
		// is -1.
		int top = GetCursorY();
		if (top + GetLineSpace() > 25000) {
			return -1;
		}
		return 0;
	}


	/**
	 * Native entry points. Being static, they act on one shared native print state whichever
	 * Printer instance calls them.
	 */
	private static native int GetPrinterTempFun();

	private static native int GetPrinterNameFun(byte[] name);

	private static native int GetPrinterPix_XFun();

	private static native int GetPrinterPix_YFun();

	private static native int PrinterCheckFun(int type, int linecnt);

	private static native int GetPrinterPaperStatusFun();

	private static native int AddStringFun(String data, int x, int y);

	private static native int AddStringFun(String data);

	private static native int PrintFun();

	private static native int GetPrinterTypeFun();

	private static native int SetFontPathFun(String fontpath);

	private static native int SetFontFun(int font_size);

	private static native int SetFontFun(String font_name, int font_size);

	private static native int SetLineSpaceFun(int line_space);

	private static native int SetPropertyFun(int property);

	private static native int SetAlignFlagFun(int align_flag);

	private static native int SetCharSpaceFun(int char_space);

	private static native int AddBmp(String bitmap);

	private static native int AddBmp(String bitmap, int x, int y);

	private static native void ClearPrintDataFun();
	private static native int GetCursorXFun();

	private static native int GetCursorYFun();

	private static native int SetCursorFun(int x, int y);

	private static native int GetLineSpaceFun();

	private static native int GetCharSpaceFun();

	private static native int GetFontFun();

	private static native int GetLastPosX();

	private static native int GetLastPosY();

	private static native int PrintDataFun(String Data);

	private static native int PrintBmpFun(String bmppath, int x, int y);

	private static native int PrintStringFun(String data);

	private static native int FtInitFun();

	private static native int FtReleaseFun();

	private static native int FtGetFontBitmapFun(String onechar, byte[] charbitmap);

	private static native int SetPrinterParaFun(short gray_mode_set);

	private static native int SetStepFun(int step_set);

	private static native int SetHeatPointFun(int point_set);

	private static native int SetPrinterFeedFun(int chkblackmark, int pointnum);
}
