/*
 * Drives the printer module of a device obtained from a BluetoothService, using the module's own
 * font and bitmap calls rather than raw bytes. mDevice and mPrinter are static, so all instances
 * share the last device set up. A later instance built with a null service therefore still reports
 * connected if an earlier one succeeded. For the ME31 type, printing and printFinish show a short
 * status message on the device LCD around a job.
 */
package com.torritor.allpos.device.newland;

import android.graphics.Bitmap;

import com.torritor.allpos.device.AllPayDeviceManager;
import com.torritor.allpos.device.PrinterAbstract;
import com.torritor.allpos.service.BluetoothService;
import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.lcd.LCD;
import com.newland.mtype.module.common.printer.FontSettingScope;
import com.newland.mtype.module.common.printer.FontType;
import com.newland.mtype.module.common.printer.LiteralType;
import com.newland.mtype.module.common.printer.Printer;
import com.newland.mtype.module.common.printer.PrinterStatus;
import com.newland.mtype.module.common.printer.WordStockType;

import java.util.concurrent.TimeUnit;

public class PrinterNewland extends PrinterAbstract 
{
	protected static final long TIMEOUT = 5000L;
	public static Device mDevice = null;
	private static Printer mPrinter = null; 
	private int mPosType = 0; 
	public static final int SHOW_TIME_DELAY = 30;
	
	/**
	 * With a null service, nothing is initialised and mPosType stays 0, so the non-LCD font
	 * table is used.
	 */
	public PrinterNewland(BluetoothService pBluetoothService, int type){
		if (pBluetoothService != null){
			mDevice = pBluetoothService.getDevice();
			// The module is initialised and given line spacing 1 once here; printString and
			// printBitMap rely on this cached instance.
			mPrinter = (Printer) mDevice.getStandardModule(ModuleType.COMMON_PRINTER);
			mPrinter.init();
			mPrinter.setLineSpace(1);
			mPosType = type;
		}
	}

	@Override
	public boolean isPrinterConnected() {
		return mDevice != null && mPrinter != null;
	}

	public PrinterStatus getPrinterStatus(){
		// The module is fetched again from mDevice rather than taken from mPrinter, so this needs
		// mDevice to be set.
		Printer printer = (Printer) mDevice.getStandardModule(ModuleType.COMMON_PRINTER);
	  return printer.getStatus();
	}
	public LCD getLCD(){
	    return (LCD) mDevice.getStandardModule(ModuleType.COMMON_LCD);
	}

	@Override
	public void printing() 
	{
		if(mPosType == AllPayDeviceManager.POS_TYPE_NEWLAND_ME31){
			getLCD().clearScreen();
			getLCD().drawWithinTime(" 打印中..", SHOW_TIME_DELAY);
		}
	}

	@Override
	public void printFinish() 
	{
		if(mPosType == AllPayDeviceManager.POS_TYPE_NEWLAND_ME31){
			getLCD().clearScreen();
			getLCD().drawWithinTime(" 打印完成!", SHOW_TIME_DELAY);
		}
	}

	public void printBitMap(int left, Bitmap fBitmap)
	{
		// Bitmaps get a 30 second timeout, while text gets only TIMEOUT milliseconds.
		mPrinter.print(left, fBitmap, 30L, TimeUnit.SECONDS);
	}

	@Override
	public void printString(String strValue, int fontSize, int fontAlign) 
	{
		WordStockType wordStock = WordStockType.PIX_16;
		FontType font = FontType.NORMAL;
		// Sizes not listed keep the 16-pixel normal defaults. Unlike the other table, the ME31
		// table prints FONT_NORMAL doubled and FONT_DOUBLE_H at 16 pixels.
		if(mPosType == AllPayDeviceManager.POS_TYPE_NEWLAND_ME31){
			switch(fontSize){
			case FONT_NORMAL:
				wordStock = WordStockType.PIX_24;
				font = FontType.DOUBLE;
				break;
			case FONT_COMPACT:
				wordStock = WordStockType.PIX_16;
				font = FontType.NORMAL;
				break;
			case FONT_DOUBLE_H:
				wordStock = WordStockType.PIX_16;
				font = FontType.DOUBLE;
				break;
			case FONT_DOUBLE_H_W:
				wordStock = WordStockType.PIX_24;
				font = FontType.DOUBLE;
				break;
			}
		}else{
			switch(fontSize){
			case FONT_NORMAL:
				wordStock = WordStockType.PIX_24;
				font = FontType.NORMAL;
				break;
			case FONT_COMPACT:
				wordStock = WordStockType.PIX_16;
				font = FontType.NORMAL;
				break;
			case FONT_DOUBLE_H:
				wordStock = WordStockType.PIX_24;
				font = FontType.DOUBLE;
				break;
			case FONT_DOUBLE_H_W:
				wordStock = WordStockType.PIX_24;
				font = FontType.DOUBLE;
				break;
			}
		}
		mPrinter.setWordStock(wordStock);
		// Only the Chinese height is set; other literal types and the width keep whatever the
		// module already had.
		mPrinter.setFontType(LiteralType.CHINESE,FontSettingScope.HEIGHT,font);  
		mPrinter.print(strValue,TIMEOUT,TimeUnit.MILLISECONDS);
	}

	@Override
	public void printBitmap(Bitmap fBitmap, int fontAlign) 
	{
		int bw;
		
		bw = fBitmap.getWidth();
		Bitmap mBitmap = fBitmap;
		
		// 超出最大打印范围 
		if(bw > 384){
			// Example: width 576 gives scale 384 / 576 ≈ 0.667, bringing the image to 384 dots.
			// Narrower images are printed unscaled.
			float scale = 384.0F / (float)bw;
			mBitmap = zoomBitmap(fBitmap, scale); 
		}
		int bitOffsetLeft = getPaddingLeft(mBitmap.getWidth(), fontAlign);
		printBitMap(bitOffsetLeft, mBitmap);
	}


	@Override
	public void close() {
	}
}
