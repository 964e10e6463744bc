package com.torritor.allpos.device.sunmi;

import android.app.Activity;
import android.graphics.Bitmap;

import com.torritor.allpos.device.AllPayDeviceManager;
import com.torritor.allpos.device.PrinterAbstract;

import posdevice.Paper;

/**
 * 商米内置打印机: 每次 printString 打印一行(或多行), 位图宽度不超过384点
 */
public class PrinterSunmi extends PrinterAbstract
{
	private static final String[] FONT_MARK = { "", "[小字]", "[倍高]", "[倍高倍宽]" };
	private Paper mPaper = new Paper("sunmi");

	public PrinterSunmi(Activity activity)
	{
	}

	@Override
	public boolean isPrinterConnected() {
		return mPaper != null;
	}

	@Override
	public void printString(String content, int fType, int align) {
		if (!mPaper.hasPaper())
			throw new IllegalStateException("打印机缺纸");
		mPaper.text(content, FONT_MARK[fType], align, AllPayDeviceManager.FONT_LINE_COUNT[AllPayDeviceManager.POS_TYPE_SUNMI][fType]);
	}

	@Override
	public void printBitmap(Bitmap bmpPrint, int align) {
		if (!mPaper.hasPaper())
			throw new IllegalStateException("打印机缺纸");
		if (bmpPrint.getWidth() > POINTS_TOTAL_LINE)
			bmpPrint = zoomBitmap(bmpPrint, (float) POINTS_TOTAL_LINE / bmpPrint.getWidth());
		mPaper.image(bmpPrint, getPaddingLeft(bmpPrint.getWidth(), align));
	}

	@Override
	public void printing() {
	}

	@Override
	public void printFinish() {
	}

	@Override
	public void close() {
		mPaper = null;
	}
}
