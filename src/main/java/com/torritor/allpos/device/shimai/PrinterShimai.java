/*
 * Built-in printer for Shimai terminals: gives BuiltInPrinter the name "shimai" and the Shimai POS
 * type constant.
 */
package com.torritor.allpos.device.shimai;

import android.app.Activity;

import com.torritor.allpos.device.AllPayDeviceManager;

import posdevice.BuiltInPrinter;

/**
 * 石脉内置打印机: 经由设备的内置打印机打印
 */
public class PrinterShimai extends BuiltInPrinter
{
	public PrinterShimai(Activity activity)
	{
		super("shimai", AllPayDeviceManager.POS_TYPE_SHIMAI_POS);
	}
}
