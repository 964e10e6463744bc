/*
 * Built-in printer for Sunmi terminals: gives BuiltInPrinter the name "sunmi" and the Sunmi POS
 * type constant.
 */
package com.torritor.allpos.device.sunmi;

import android.app.Activity;

import com.torritor.allpos.device.AllPayDeviceManager;

import posdevice.BuiltInPrinter;

/**
 * 商米内置打印机: 经由设备的内置打印机打印
 */
public class PrinterSunmi extends BuiltInPrinter
{
	public PrinterSunmi(Activity activity)
	{
		super("sunmi", AllPayDeviceManager.POS_TYPE_SUNMI);
	}
}
