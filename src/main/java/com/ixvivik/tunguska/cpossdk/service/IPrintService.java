/*
 * Printer contract: open, then formatting setters and print calls that each return a boolean, then
 * close, with getStatus and getErrorMsg reporting state. The nested enums carry the int codes that
 * getValue returns.
 */
package com.ixvivik.tunguska.cpossdk.service;

import android.graphics.Bitmap;

public interface IPrintService {
	public enum Font {

		/**
		 * Font values are bit flags: DOUBLE_WIDTH 0x20 OR DOUBLE_HEIGHT 0x10 gives 0x30, the value
		 * of DOUBLE_WIDTH_HEIGTH, and NORMAL 0 sets neither.
		 */
		DOUBLE_WIDTH(0x20), DOUBLE_HEIGHT(0x10), DOUBLE_WIDTH_HEIGTH(0x30), NORMAL(
				0x0);

		private final int value;

		public int getValue() {
			return value;
		}

		Font(int value) {
			this.value = value;
		}
	}

	public enum Align {

		/**
		 * The codes are LEFT 0, CENTER 1 and RIGHT 2, which differs from the declaration order.
		 */
		CENTER(0x01), LEFT(0x00), RIGHT(0x02);

		private final int value;

		public int getValue() {
			return value;
		}

		Align(int value) {
			this.value = value;
		}
	}

	public enum Charset {

		/**
		 * Fourteen consecutive codes, from USA 0x00 to Korea 0x0D.
		 */
		USA(0x00), France(0x01), Germany(0x02), UK(0x03), Denmark1(0x04), Sweden(
				0x05), Italy(0x06), Spain1(0x07), Japan(0x08), Norway(0x09), Denmark2(
				0x0A), Spain2(0x0B), LatinAmerica(0x0C), Korea(0x0D)

		;
		private final int value;

		public int getValue() {
			return value;
		}

		Charset(int value) {
			this.value = value;
		}
	}

	/**
	 * These use the same numbers as IPinpadService's MSG_HW_PINPAD codes.
	 */
	public final static int MSG_HW_PRINT_PRINTDATA_RESULT = 3001;
	public final static int MSG_HW_PRINT_PRINTOPEN_ERROR = 3002;
	public final static int MSG_HW_PRINT_PRINT_ERROR = 3003;

	public int getStatus();

	public String getErrorMsg();

	public boolean open();

	public boolean setFont(Font size);

	public boolean setAlign(Align level);

	public boolean setCharsetPage(int index);

	public boolean setRightMargin(int lowByte, int highByte);

	public boolean setTab();

	public boolean setCharset(Charset type);

	public boolean setLineSpacing(int height);

	public boolean printData(String text);

	public boolean setBold(boolean flag);

	public boolean printBitmap(Bitmap bitmap, int width, int height);

	public boolean goPaper(int lines);

	public boolean goPaperPoint(int step);

	public boolean setBlack();

	public boolean workSpacing(int height);

	public boolean setLeftMargin(int lowByte, int highByte);

	public boolean newLine();

	public boolean close();

}
