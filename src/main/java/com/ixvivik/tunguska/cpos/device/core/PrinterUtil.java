/*
 * Turns a PrintContent into the ordered list of raw printer command byte arrays that
 * PrinterWrapper writes one by one. getPrintContenData first tries a separate manufacturer
 * PrinterUtil class by reflection and returns its list when that yields one. Otherwise it walks
 * lines, then sections, and emits style commands plus GBK text, or a raster bitmap command, with a
 * newline after each line. Bitmaps are packed one bit per dot, most significant bit leftmost, into
 * rows of WIDTH bytes behind a reserved header that is filled in afterwards. The only shared state
 * is the static flag that disables the reflective lookup after a failure.
 */
package com.ixvivik.tunguska.cpos.device.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.ixvivik.tunguska.cpos.device.protocol.PrintContent;
import com.ixvivik.tunguska.cpos.device.protocol.PrintStyle;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

public class PrinterUtil {
	private final static String TAG = "CPos" + PrinterUtil.class.getSimpleName();

	/**
	 * 打印机输出宽度：384像素
	 */
	public static final int BIT_WIDTH = 384;

	/**
	 * Maps mFont to a three-byte command with the same two leading bytes and a per-font third
	 * byte; an mFont value that matches no case gives null.
	 */
	public static byte[] getFont(PrintStyle pc) {
		Log.e("mFont:", "" + pc.mFont);
		switch (pc.mFont) {
		case PrintStyle.Font.NORMAL:
			return new byte[] { 0x1B, 0x21, 0x00 };
		case PrintStyle.Font.BOLD_NORMAL:
			return new byte[] { 0x1B, 0x21, 0x08 };
		case PrintStyle.Font.DOUBLE_WIDTH:
			return new byte[] { 0x1B, 0x21, 0x20 };
		case PrintStyle.Font.BOLD_DOUBLE_WIDTH:
			return new byte[] { 0x1B, 0x21, 0x28 };
		case PrintStyle.Font.DOUBLE_HEIGHT:
			return new byte[] { 0x1B, 0x21, 0x10 };
		case PrintStyle.Font.BOLD_DOUBLE_HEIGHT:
			return new byte[] { 0x1B, 0x21, 0x18 };
		case PrintStyle.Font.DOUBLE_WIDHT_HEIGHT:
			return new byte[] { 0x1B, 0x21, 0x30 };
		case PrintStyle.Font.BOLD_DOUBLE_WIDTH_HEIGHT:
			return new byte[] { 0x1B, 0x21, 0x38 };
		default:
			break;
		}
		return null;
	}

	/**
	 * Same pattern for mAlign: left, center and right select third byte 0, 1 and 2; any other
	 * value gives null.
	 */
	public static byte[] getAlign(PrintStyle pc) {
		switch (pc.mAlign) {
		case PrintStyle.Align.LEFT:
			return new byte[] { 0x1B, 0x61, 0 };
		case PrintStyle.Align.CENTER:
			return new byte[] { 0x1B, 0x61, 1 };
		case PrintStyle.Align.RIGHT:
			return new byte[] { 0x1B, 0x61, 2 };
		default:
			break;
		}
		return null;
	}

	/**
	 * Only 0 to 255 fit the single parameter byte, so anything outside that range yields null
	 * instead of a command; a spacing of 30 gives 1B 33 1E.
	 */
	public static byte[] getLineSpacing(PrintStyle pc) {
		byte[] ret = null;
		if (pc.mLineSpacing < 0 || pc.mLineSpacing > 255)
			return null;

		ret = new byte[3];
		// <ESC>3<n>
		// Command: Set line spacing
		// Prefix: 0x1B,"3"
		// Code: ASCII - <ESC>3<n>, Hex - 1b 33 n, Decimal - 27 51 n
		// Description: This command sets the line spacing for
		// ASCII--character and graphic line feeds. The line
		// spacing is set to n x 0.125 mm.
		// Default: 3 (has nearly the same effect as Sindoh’s S200)
		ret[0] = 0x1B;
		ret[1] = 0x33;
		ret[2] = (byte) pc.mLineSpacing;
		return ret;
	}

	/**
	 * Only negative spacing is refused here; any other value is cast into the third byte of the
	 * command.
	 */
	public static byte[] getWordSpacing(PrintStyle pc) {
		byte[] ret = null;
		if (pc.mWordSpacing < 0)
			return null;
		ret = new byte[3];
		// <ESC><SP><n>
		// Command: Set character spacing
		// Code: Hex - 1b 20 n, Decimal - 27 32 n
		ret[0] = 0x1B;
		ret[1] = 0x20;
		ret[2] = (byte) pc.mWordSpacing;
		return ret;
	}

	public static ArrayList<byte[]> getPrintContenData(PrintContent printContent) {
		ArrayList<byte[]> cmds = null;
		// A non-null list from the manufacturer class fully replaces the built-in encoding; a null
		// result, from a failed lookup or returned by that method, falls through to the code
		// below.
		cmds = loadAndUseManufactorPrinterUtil(printContent);
		if (cmds != null) {
			return cmds;
		}

		cmds = new ArrayList<byte[]>();
		System.setProperty("BitmapIndex", "");
		ArrayList<PrintContent.LineContent> lines = printContent.mLines;
		Log.e(TAG, "PrintContent:" + printContent);
		if (lines != null) {
			// Each line is followed by its own newline entry, so N lines produce N line feeds even
			// when a line has no sections.
			for (int i = 0; i < lines.size(); i++) {
				addPrintLines(lines.get(i), cmds);
				cmds.add("\n".getBytes());
			}
		}
		return cmds;
	}

	private static void addPrintLines(PrintContent.LineContent ln, ArrayList<byte[]> cmds) {
		ArrayList<PrintContent.SectionContent> sections = ln.mSections;
		Log.e(TAG, "LineContent:" + sections);
		if (sections != null) {
			for (int i = 0; i < sections.size(); i++) {
				addPrintSectionContent(sections.get(i), cmds);
			}
		}
	}

	/**
	 * A section may carry both text and a bitmap; the text commands are queued first, so the text
	 * prints before the image.
	 */
	private static void addPrintSectionContent(PrintContent.SectionContent sc, ArrayList<byte[]> cmds) {
		Log.e(TAG, "SectionContent:" + sc);
		if (sc != null) {
			if (sc.mText != null)
				addPrintText(sc.printStyle, sc.mText, cmds);
			if (sc.mBitmap != null)
				addPrintBitmap(sc.printStyle, sc.mBitmap, cmds);
		}
	}

	private static void addPrintBitmap(PrintStyle pc, Bitmap bitmap, ArrayList<byte[]> cmds) {
		if (pc == null)
			pc = new PrintStyle();
		printBitmapGSVMSB(bitmap, pc, cmds);
	}

	/**
	 * Queues the style commands in a fixed order (font, alignment, line spacing, word spacing) and
	 * then the text, so the style is in place before the printer receives the characters.
	 */
	private static void addPrintText(PrintStyle pc, String strToPrint, ArrayList<byte[]> cmds) {
		try {
			if (pc == null)
				pc = new PrintStyle();
			Log.e(TAG, "PrintStyle:" + pc + ":" + pc.mFont + ":" + pc.mAlign);
			byte[] b = getFont(pc);
			Log.e(TAG, "Font:" + b);
			cmds.add(b);
			b = getAlign(pc);
			cmds.add(b);
			b = getLineSpacing(pc);
			cmds.add(b);
			b = getWordSpacing(pc);
			cmds.add(b);
			// If GBK encoding throws, the exception is only logged and the style commands already
			// queued stay in the list without their text.
			cmds.add(strToPrint.getBytes("GBK"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Static, so once the reflective lookup fails it is not retried for the rest of the process.
	 */
	private static boolean bLoadManufactorFailed = false;
	private static Method gManufactorGetPrintContentDataMethod = null;

	/**
	 * Any failure, whether the class or method is absent or the invoked method throws, is caught
	 * and sets the flag; a null return without an exception leaves the flag clear, so the lookup
	 * runs again next time.
	 */
	private static ArrayList<byte[]> loadAndUseManufactorPrinterUtil(PrintContent printContent) {
		ArrayList<byte[]> cmds = null;
		if (bLoadManufactorFailed) {
			return cmds;
		}
		try {
			Class<?> manufactorPrinterUtil = Class.forName("com.ixvivik.tunguska.cpos.device.manufactor.PrinterUtil");

			gManufactorGetPrintContentDataMethod = manufactorPrinterUtil.getMethod("getPrintContenData",
					PrintContent.class);
			cmds = (ArrayList<byte[]>) gManufactorGetPrintContentDataMethod.invoke(null, printContent);
		} catch (Exception e) {
			e.printStackTrace();
			bLoadManufactorFailed = true;
		}

		return cmds;
	}

	/**
	 * DC2V模式，将位图数据分块输出
	 */
	private static void printBitmapDV2VMSBslow(Bitmap bitmap, PrintStyle pc, ArrayList<byte[]> cmds) {
		if (!isBitmapLayoutValid(bitmap, pc.mBitmapMarginLeft, pc.mBitmapMarginTop, DC2V_HEAD))
			return;
		byte[] byteArray = generateBitmapArrayDC2V_MSB(bitmap, pc.mBitmapMarginLeft, pc.mBitmapMarginTop);
		cmds.add(new byte[] {});
		Vector<byte[]> v = checkBufferLength(byteArray);
		for (int i = 0; i < v.size(); i++) {
			byte[] buffer = v.elementAt(i);
			int height = buffer.length / WIDTH;
			byte[] head = new byte[] {};
			cmds.add(head);
			cmds.add(buffer);
		}
		cmds.add(new byte[] {});
	}

	// Splits the data after the header into chunks of at most 9600 bytes
	private static Vector<byte[]> checkBufferLength(byte[] buf) {
		Vector<byte[]> v = new Vector<byte[]>();
		int length = 9600;
		byte[] buftemp;
		// For a 20004-byte buffer the chunks start at 4 and 9604 and hold 9600 bytes each, then a
		// last chunk of 800 bytes starts at 19204; a buffer of at most 9600 bytes yields one chunk
		// without the header bytes.
		if (buf.length <= length) {
			v.add(Arrays.copyOfRange(buf, DC2V_HEAD, buf.length));
		} else {
			int startPos = DC2V_HEAD;
			while (startPos < buf.length) {
				int endPos = startPos + length;
				buftemp = new byte[endPos < buf.length ? length : (buf.length - startPos)];
				System.arraycopy(buf, startPos, buftemp, 0, buftemp.length);
				v.add(buftemp);
				startPos += buftemp.length;
			}
		}
		return v;
	}

	/**
	 * DC2V模式，将位图数据一次输出
	 */
	private static void printBitmapDV2VMSB(Bitmap bitmap, PrintStyle pc, ArrayList<byte[]> cmds) {
		if (!isBitmapLayoutValid(bitmap, pc.mBitmapMarginLeft, pc.mBitmapMarginTop, DC2V_HEAD))
			return;
		/** 将图片数据全部缓存在内存中 */
		byte[] byteArray = generateBitmapArrayDC2V_MSB(bitmap, pc.mBitmapMarginLeft, pc.mBitmapMarginTop);
		cmds.add(new byte[] {});
		int height = (byteArray.length - DC2V_HEAD) / WIDTH;
		byte[] head = new byte[] {};
		System.arraycopy(head, 0, byteArray, 0, DC2V_HEAD);
		cmds.add(byteArray);
		cmds.add(new byte[] {});
	}

	private static final int DC2V_HEAD = 4;// 使用DC2V协议时的数据头部长度

	private static final int WIDTH = 48;// 打印机输出宽度，单位：byte
	private static final int DOT_LINE_LIMIT = 200;// 图像最大打印输出高度限制

	/**
	 * Like the GS v variant below, but a dot is set only when the red channel is below 128; green
	 * and blue do not affect the result.
	 */
	private static byte[] generateBitmapArrayDC2V_MSB(Bitmap bitmap, int bitMarginLeft, int bitMarginTop) {
		byte[] result = new byte[(bitmap.getHeight() + bitMarginTop) * WIDTH + DC2V_HEAD];
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				// Stops the row once x plus the left margin reaches 384, since that dot would fall
				// past the last byte of the row; with a margin of 100, x stops at 284.
				if (bitMarginLeft >= WIDTH * 8 - x)// 超出打印宽度的点不再判断，也不再打印
					break;
				int iPixel = bitmap.getPixel(x, y);
				{
					int red = Color.red(iPixel);
					int green = Color.green(iPixel);
					int blue = Color.blue(iPixel);
					if (red < 128) {
						// The absolute dot column picks the byte (column divided by 8) and the bit
						// within it; column 15 gives byte 1, bit 7, mask 0x80 shifted right 7 =
						// 0x01, the rightmost dot of that byte.
						int setPos = (x + bitMarginLeft) / 8;
						int setBit = (x + bitMarginLeft) - setPos * 8;
						int resultPos = (y + bitMarginTop) * WIDTH + DC2V_HEAD + setPos;
						byte b1 = 0x0;
						byte b2 = (byte) (0x80 >> setBit);
						b1 = (byte) (result[resultPos] | b2);
						result[resultPos] = b1;
					}
				}
			}
		}

		return result;
	}
	/**
	 * Length of the header placed at the start of the array: three command bytes, then width and
	 * height, each as low byte and high byte.
	 */
	private static final int GSV_HEAD = 8;
	/**
	 * Builds the whole image as a single command: the bitmap array is generated with GSV_HEAD
	 * spare bytes at the front, and the header is then copied over them.
	 */
	private static void printBitmapGSVMSB(Bitmap bitmap, PrintStyle pc, ArrayList<byte[]> cmds) {
		if (!isBitmapLayoutValid(bitmap, pc.mBitmapMarginLeft, pc.mBitmapMarginTop, GSV_HEAD))
			return;
		byte[] byteArray = generateBitmapArrayGSV_MSB(bitmap, pc.mBitmapMarginLeft, pc.mBitmapMarginTop);
		// Height counts the top-margin rows as well as the image rows; a 100-row bitmap with top
		// margin 10 gives 110.
		int height = (byteArray.length - GSV_HEAD) / WIDTH;
		// A height of 300 is sent as 0x2C then 0x01, low byte first.
		byte[] head = new byte[] { 0x1D, 0x76, 0x30, 0, WIDTH, 0, (byte) height, (byte) (height >> 8) };
		System.arraycopy(head, 0, byteArray, 0, GSV_HEAD);
		cmds.add(byteArray);
	}

	/**
	 * Rejects negative margins and any size whose array length would not fit in an int; the
	 * product is computed in long so it cannot itself overflow before the comparison.
	 */
	private static boolean isBitmapLayoutValid(Bitmap bitmap, int bitMarginLeft, int bitMarginTop, int headLength) {
		if (bitMarginLeft < 0 || bitMarginTop < 0)
			return false;
		return ((long) bitmap.getHeight() + bitMarginTop) * WIDTH + headLength <= Integer.MAX_VALUE;
	}

	private static byte[] generateBitmapArrayGSV_MSB(Bitmap bitmap, int bitMarginLeft, int bitMarginTop) {
		// Zero-filled, so every dot not set below stays blank, including the top and left margins;
		// 100 rows with top margin 10 give 110 × 48 + 8 = 5288 bytes.
		byte[] result = new byte[(bitmap.getHeight() + bitMarginTop) * WIDTH + GSV_HEAD];
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				if (bitMarginLeft >= WIDTH * 8 - x)// 超出打印宽度的点不再判断，也不再打印
					break;
				int iPixel = bitmap.getPixel(x, y);
				{
					int red = Color.red(iPixel);
					int green = Color.green(iPixel);
					int blue = Color.blue(iPixel);
					// 任一分量较暗，或灰度（0.2999R + 0.587G + 0.114B）低于128时打印该点
					if (red < 128 || green < 128 || blue < 128 || Color.red(iPixel) * 0.2999+ Color.green(iPixel) * 0.587 + Color.blue(iPixel) * 0.114 < 128) {
						// Reached for a pixel such as (200, 200, 100) because blue is under 128,
						// while (200, 200, 200) stays blank.
						int setPos = (x + bitMarginLeft) / 8;
						int setBit = (x + bitMarginLeft) - setPos * 8;
						int resultPos = (y + bitMarginTop) * WIDTH + GSV_HEAD + setPos;
						byte b1 = 0x0;
						byte b2 = (byte) (0x80 >> setBit);
						b1 = (byte) (result[resultPos] | b2);
						result[resultPos] = b1;
					}
				}
			}
		}
		return result;
	}
	
	// 读取系统属性，失败时返回默认值
	private static String getSystemProperty(String sProperty, String sDefault) {
		String sProperty_Value;
		Method method;
		try {
			// android.os.SystemProperties is not in the public SDK, so get(String, String) is
			// looked up by reflection; any failure along the way returns sDefault.
			Class<?> c = Class.forName("android.os.SystemProperties");
			method = c.getDeclaredMethod("get", String.class, String.class);
			sProperty_Value = (String) method.invoke(null, sProperty, sDefault);
		} catch (Exception ex) {
			sProperty_Value = sDefault;
		}
		return sProperty_Value;
	} 
}
