/* Stand-in for the com.newland device SDK (not obtainable): Printer, only what the app calls. */
package com.newland.mtype.module.common.printer;

import android.graphics.Bitmap;
import java.util.concurrent.TimeUnit;

public interface Printer {
	void init();
	void setLineSpace(int space);
	PrinterStatus getStatus();
	void print(int offsetLeft, Bitmap bitmap, long timeout, TimeUnit unit);
	void setWordStock(WordStockType type);
	void setFontType(LiteralType literal, FontSettingScope scope, FontType font);
	void print(String text, long timeout, TimeUnit unit);
}
