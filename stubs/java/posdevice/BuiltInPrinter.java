/*
 * Stand-in for the built-in printer of a POS terminal whose vendor print SDK can't be had (Shimai, Sunmi,
 * WangPOS): it prints on a Paper of the given name, with the line widths the app gives that POS type;
 * each printString prints a line (or lines), bitmaps are at most 384 dots wide.
 */
package posdevice;

import android.graphics.Bitmap;

import com.torritor.allpos.device.AllPayDeviceManager;
import com.torritor.allpos.device.PrinterAbstract;

public class BuiltInPrinter extends PrinterAbstract {
	private static final String[] FONT_MARK = { "", "[小字]", "[倍高]", "[倍高倍宽]" };
	private Paper mPaper;
	private final int mPosType;

	public BuiltInPrinter(String name, int posType) {
		mPaper = new Paper(name);
		mPosType = posType;
	}

	@Override
	public boolean isPrinterConnected() {
		return mPaper != null;
	}

	@Override
	public void printString(String content, int fType, int align) {
		if (!mPaper.hasPaper())
			throw new IllegalStateException("打印机缺纸");
		mPaper.text(content, FONT_MARK[fType], align, AllPayDeviceManager.FONT_LINE_COUNT[mPosType][fType]);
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
