/*
 * Built-in printer for WangPOS terminals: gives BuiltInPrinter the name "wangpos" and the WangPOS
 * type constant.
 */
package com.torritor.allpos.device.wangpos;

import android.app.Activity;

import com.torritor.allpos.device.AllPayDeviceManager;

import posdevice.BuiltInPrinter;

/**
 * 旺POS内置打印机: 经由设备的内置打印机打印
 */
public class PrinterWangPos extends BuiltInPrinter
{
	public PrinterWangPos(Activity activity)
	{
		super("wangpos", AllPayDeviceManager.POS_TYPE_WANG_POS);
	}
}
