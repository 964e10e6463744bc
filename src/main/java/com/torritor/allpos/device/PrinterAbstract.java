/*
 * Builds receipt layouts from text rows, padded lines and bitmaps, and sends them through device
 * primitives that subclasses implement (printString, printBitmap, printing, printFinish).
 * printRunnable checks the connection and the configured copy count, stores the activity,
 * transaction and user in fields, then starts a background thread. That thread calls printing,
 * prints one or two bills through printBill, calls printFinish and posts an end or error code to
 * the device manager's handler. printBill composes a header, a body chosen by the transaction type
 * id, and a footer. Line widths for padding come from the FONT_LINE_COUNT table, indexed by POS
 * type and font.
 */
package com.torritor.allpos.device;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.torritor.allpos.R;
import com.torritor.allpos.application.AllPosApp;
import com.torritor.sdk.PosPCaller;
import com.torritor.sdk.model.Transaction;
import com.torritor.sdk.model.User;
import com.torritor.sdk.util.StringUtil;
import com.torritor.tool.util.QRCodeEncoder;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public abstract class PrinterAbstract {

	public static final int ALIGN_LEFT = 0;
	public static final int ALIGN_CENTER = 1;
	public static final int ALIGN_RIGHT = 2;

	public static final int FONT_NORMAL = 0;
	public static final int FONT_COMPACT = 1;
	public static final int FONT_DOUBLE_H = 2;
	public static final int FONT_DOUBLE_H_W = 3;

	public static final int PRINT_NONE = 0;
	public static final int PRINT_ONE = 1;
	public static final int PRINT_TWO = 2;
	/**
	 * Width in points that getPaddingLeft measures alignment against.
	 */
	public static final int POINTS_TOTAL_LINE = 384;
	public static final int POINTS_BITMAP_HEIGHT = 160;

	/**
	 * The single factor scales both axes, so 0.5 turns a 760x144 image into 380x72; the final true
	 * enables filtering while scaling.
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, float width) {
		Matrix matrix = new Matrix();
		matrix.postScale(width, width); // 长和宽放大缩小的比例
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}

	/**
	 * Encodes as PNG, which is lossless, so the quality argument of 100 has no effect on the
	 * output.
	 */
	public static byte[] bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * Offset in points for an item of width w: centered 240 gives (384-240)/2 = 72, right gives
	 * 144, and left or any unknown align gives 0. A width over 384 yields a negative offset.
	 */
	public static int getPaddingLeft(int w, int align) {
		int paddingLeft = 0;
		if (align == ALIGN_CENTER)
			paddingLeft = (POINTS_TOTAL_LINE - w) / 2;
		else if (align == ALIGN_RIGHT)
			paddingLeft = POINTS_TOTAL_LINE - w;
		return paddingLeft;
	}

	private AllPosApp mApp = AllPosApp.getInstance();
	/**
	 * Decoded once in the constructor and reused by every header and by the test slip.
	 */
	private Bitmap mBmpLogo;
	/**
	 * Copy count refreshed on each printRunnable call and read later by the print thread.
	 */
	int printBillCount = 0;
	Activity mActivity;
	Transaction mTrans;
	User mUser;

	/**
	 * The logo resource id comes from the brand table row selected by the app's current brand
	 * version.
	 */
	public PrinterAbstract() {
		// 品牌配置第 5 列为票据 logo 资源
		int id = AllPosApp.BRAND_VERSION_ARRAY[mApp.mIntBrandVersion][AllPosApp.ID_ICON_LOGO_PRINT];
		mBmpLogo = BitmapFactory.decodeResource(mApp.getResources(), id);
	}

	/**
	 * Width is measured in GBK bytes, so a Chinese character counts as two columns. For lineLen 32
	 * and "--", len is 15, giving 15 pads, "--" and 15 pads. An odd remainder leaves the line one
	 * column short, and content wider than lineLen gets no padding. If the encoding lookup throws,
	 * only "\n" is returned.
	 */
	public String getCenteredLine(String content, int lineLen, char padding) {
		String res = "";
		try {
			int len = (lineLen - content.getBytes("GBK").length) / 2;
			for (int i = 0; i < len; i++)
				res = res + padding;

			res = res + content;

			for (int i = 0; i < len; i++)
				res = res + padding;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return res + "\n";
	}


	/**
	 * Puts pre at the left and surfix at the right, with padding between so the GBK width totals
	 * lineLen. For pre "ab", surfix "12345" and lineLen 32, 25 pads are inserted. When pre is
	 * empty, only surfix is measured. Content wider than the line gets no padding.
	 */
	public String getFullLine(String pre, String surfix, int lineLen, char padding) {
		String res = pre;
		try {
			int len = StringUtil.empty(pre) ? surfix.getBytes("GBK").length : pre
					.getBytes("GBK").length + surfix.getBytes("GBK").length;
			for (int i = 0; i < lineLen - len; i++)
				res = res + padding;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return res + surfix + "\n";
	}

	private final int OUTOF_PAPER = 124;
	/**
	 * Codes sent to the device manager's handler when a print run completes or throws.
	 */
	private final int PRINT_END = 125;
	private final int PRINT_ERROR = 126;

	/**
	 * Defaults to left alignment.
	 */
	public void printString(final String content, int fType) {
		printString(content, fType, ALIGN_LEFT);
	}

	/**
	 * Prints a fixed sample slip covering the logo, a barcode, each alignment and each font. It
	 * runs on the calling thread and does no connection check, unlike printRunnable.
	 */
	public void printTest() {
		printing();

		printBitmap(mBmpLogo, ALIGN_CENTER);

		printCenteredLine("--", FONT_NORMAL, '-');
		printString("RMB 99.12", FONT_DOUBLE_H, ALIGN_RIGHT);
		printString("微信主扫", FONT_DOUBLE_H, ALIGN_RIGHT);

		String billNo = "7145204468426063403";
		printFullLine(mApp.getString(R.string.str_trans_bill_no), billNo,
				FONT_NORMAL, ' ');
		// A 380-point-wide barcode fits inside the 384-point line.
		Bitmap bmp = QRCodeEncoder.createBarCodeBitmap(billNo, 380, 72);
		printBitmap(bmp, ALIGN_RIGHT);

		printCenteredLine("--", FONT_NORMAL, '-');
		printString("左对齐\n", FONT_NORMAL, ALIGN_LEFT);
		printString("右对齐\n", FONT_NORMAL, ALIGN_RIGHT);
		printString("居中对齐\n", FONT_NORMAL, ALIGN_CENTER);
		printCenteredLine("--", FONT_NORMAL, '-');
		printString("正常\n", FONT_NORMAL);
		printString("X--------X0123456789012345678901234567890123456789打印测试\n", FONT_NORMAL);
		printString("压缩\n", FONT_COMPACT);
		printString("X--------X0123456789012345678901234567890123456789打印测试\n", FONT_COMPACT);
		printString("加高\n", FONT_DOUBLE_H);
		printString("X--------X0123456789012345678901234567890123456789打印测试\n", FONT_DOUBLE_H);
		printString("加高&加宽\n", FONT_DOUBLE_H_W);
		printString("X--------X0123456789012345678901234567890123456789打印测试\n", FONT_DOUBLE_H_W);
		// Blank lines feed paper past the last printed row before finishing.
		printString(" \n \n \n", FONT_NORMAL);
		printFinish();
	}

	/**
	 * 异步打印票据
	 */
	public void printRunnable(Activity activity, final Transaction t, final boolean bReprint) {
		// Returns before any field is set or any thread is started, so nothing is printed.
		if (!isPrinterConnected()) {
			mApp.showToast(R.string.str_pos_print_connect);
			return;
		}

		printBillCount = mApp.mDeviceManager.getPrinterBillCount();
		// A zero count ("none") only shows a notice and prints nothing.
		if (printBillCount == PRINT_NONE) {
			mApp.showToast(R.string.str_pos_print_zero);
			return;
		}

		// The print thread reads these fields rather than the parameters, so they must be assigned
		// before start().
		mActivity = activity;
		mTrans = t;
		mUser = PosPCaller.mUser;

		new Thread(new Runnable() {

			@Override
			public void run() {
				// Any exception from the body skips printFinish and sends PRINT_ERROR instead of
				// PRINT_END.
				try {
					printing();

					// A count of 2 prints the client copy first and then the shop copy. Any other
					// count prints the shop copy only.
					if (printBillCount == PRINT_TWO)
						printBill(true, bReprint);
					printBill(false, bReprint);

					printFinish();
					mApp.mDeviceManager.handler
							.sendEmptyMessage(PRINT_END);
				} catch (Exception e) {
					e.printStackTrace();
					mApp.mDeviceManager.handler
							.sendEmptyMessage(PRINT_ERROR);
				}
			}
		}).start();
	}

	/**
	 * 打印居中文本
	 */
	public void printCenteredLine(String content, int fType, char padding) {
		// The line width is the column count for this font on the current POS type, so dashes fill
		// exactly one printed row.
		String c = getCenteredLine(content, AllPayDeviceManager.FONT_LINE_COUNT[mApp.mDeviceManager.getPosType()][fType], padding);
		printString(c, fType);
	}

	/**
	 * With an empty pre, the padded line begins with padding and is also sent right-aligned,
	 * placing surfix at the right edge.
	 */
	public void printFullLine(String pre, String surfix, int fType, char padding) {
		String c = getFullLine(pre, surfix, AllPayDeviceManager.FONT_LINE_COUNT[mApp.mDeviceManager.getPosType()][fType], padding);
		if (StringUtil.empty(pre))
			printString(c, fType, ALIGN_RIGHT);
		else
			printString(c, fType);
	}

	/**
	 * Reads mUser, which printRunnable sets, so this needs a user before printing. The copy label
	 * is the client or shop string, chosen by bClient.
	 */
	private void printHeader(boolean bClient) {
		printBitmap(mBmpLogo, ALIGN_CENTER);
		printString(mApp.getString(bClient ? R.string.str_bill_client
						: R.string.str_bill_shop) + "\n", FONT_COMPACT,
				ALIGN_RIGHT);

		printCenteredLine("--", FONT_NORMAL, '-');
		printString(mApp.getString(R.string.str_shop_name) + "\n", FONT_NORMAL);
		printString(mUser.getShopNamePos() + "\n", FONT_NORMAL, ALIGN_RIGHT);
		printFullLine(mApp.getString(R.string.str_shop_id), mUser.getPointId(),
				FONT_NORMAL, ' ');
		printFullLine(mApp.getString(R.string.str_term_id), mUser.getPosId(),
				FONT_NORMAL, ' ');
	}

	private void printFooter(boolean isReprint, boolean isClient) {
		printCenteredLine(isReprint ? mApp
						.getString(R.string.str_bill_reprint) : "--",
				FONT_NORMAL, '-');
		if (!isClient) {
			printString(
					mApp.getString(R.string.str_bill_sign) + "\n \n \n",
					FONT_COMPACT);
			printCenteredLine("--", FONT_NORMAL, '-');
			printString(
					mApp.getString(R.string.str_bill_agreement) + "\n",
					FONT_COMPACT);
		}

		if (mApp.mIntBrandVersion != AllPosApp.BRAND_VERSION_WEHOME) {
			printString(mApp.getString(R.string.str_custom_service)
					+ mApp.getString(R.string.str_custom_phone) + "\n",
					FONT_COMPACT);
			printString(mApp.getString(R.string.str_custom_web)
					+ mApp.getString(R.string.str_copyright) + "\n",
					FONT_COMPACT);
		}
		printCenteredLine("X--------X", FONT_NORMAL, '-');
		printString(" \n \n \n \n", FONT_NORMAL);
	}

	/**
	 * Keeps the first and last four characters and stars the rest, but only when the length
	 * exceeds 8. For example, "1234567890123456" gives end 12 and becomes "1234********3456". A
	 * number of 8 or fewer characters is returned unchanged.
	 */
	private String maskCardNo(String no) {
		String s = no;
		int end = no.length() - 4;
		if (end > 4) {
			s = "";
			for (int i = 0; i < no.length(); i++)
				s += i >= 4 && i < end ? "*" : no.charAt(i);
		}
		return s;
	}

	/**
	 * helper method打印票据内容
	 */
	private void printBill(boolean isClient, boolean isReprint) {
		// The header and footer print even when mTrans is null; only the body depends on the
		// transaction.
		printHeader(isClient);
		printCenteredLine("--", FONT_NORMAL, '-');

		if (mTrans != null) {
			// -1 marks a transaction without a type object. The name then comes from getTransName,
			// and the switch takes the -1 branch.
			int transTypeId = -1;
			String transName = mTrans.getTransName();
			if (mTrans.getTransType() != null) {
				transTypeId = mTrans.getTransType().mIntId;
				transName = mTrans.getTransType().mStrName;
			}
			if (StringUtil.notEmpty(mTrans.getTransStateDesc())) {
				printString(mApp.getString(R.string.str_trans_result),
						FONT_NORMAL);
				printString(mTrans.getTransStateDesc(), FONT_DOUBLE_H, ALIGN_RIGHT);
			}

			printFullLine(mApp.getString(R.string.str_trans_batch_no)
							+ mTrans.getBatchNo(),
					mApp.getString(R.string.str_trans_water_no)
							+ mTrans.getTraceNo(), FONT_NORMAL, ' ');

			printFullLine(mApp.getString(R.string.str_trans_refer_no),
					mTrans.getReferNo(), FONT_NORMAL, ' ');

			printFullLine(mApp.getString(R.string.str_trans_time),
					mTrans.getDateTimeLong(mTrans.getTransDate(), mTrans.getTransTime()),
					FONT_NORMAL, ' ');

			printString(mApp.getString(R.string.str_trans_type) + "\n",
					FONT_NORMAL);
			printString(transName + mTrans.getTransReal() + "\n",
					FONT_DOUBLE_H, ALIGN_RIGHT);

			// Type ids 4 and 28 relabel the amount with the return-amount string.
			if (mTrans.getTransAmount() > 0) {
				String label = mApp.getString(R.string.str_trans_amount) + "\n";
				if (transTypeId == 4 || transTypeId == 28) {
					label = mApp.getString(R.string.str_trans_return_amount)
							+ "\n";
				}
				printString(label, FONT_NORMAL);
				printString(mTrans.getTransMoneyStringWithRMB(mTrans.getTransAmount()),
						FONT_DOUBLE_H, ALIGN_RIGHT);
			}

			// The type id selects which extra fields appear. Ids not listed fall to default, which
			// shows discount and paid amounts only when the discount is positive. Id 28 adds
			// nothing.
			switch (transTypeId) {
				case -1:
					if (StringUtil.notEmpty(mTrans.getCouponNo())) {
						printString(mApp.getString(R.string.str_trans_code) + "\n",
								FONT_NORMAL);
						printString(maskCardNo(maskCardNo(mTrans.getCouponNo())),
								FONT_DOUBLE_H, ALIGN_RIGHT);
					}
					if (StringUtil.notEmpty(mTrans.getCouponName())) {
						printFullLine(mApp.getString(R.string.str_coupon_name),
								mTrans.getCouponName(), FONT_NORMAL, ' ');
					}
					if (mTrans.getRefundAmount() > 0) {
						printString(mApp.getString(R.string.str_trans_return_amount)
								+ "\n", FONT_NORMAL);
						printString(mTrans.getTransMoneyStringWithRMB(mTrans.getRefundAmount()),
								FONT_DOUBLE_H, ALIGN_RIGHT);
					}
					if (mTrans.getCouponAmount() > 0) {
						printString(mApp.getString(R.string.str_trans_coupon_amount)
								+ "\n", FONT_NORMAL);
						printString(mTrans.getTransMoneyStringWithRMB(mTrans.getCouponAmount()),
								FONT_DOUBLE_H, ALIGN_RIGHT);
						printString(mApp.getString(R.string.str_trans_final_amount)
								+ "\n", FONT_NORMAL);
						printString(mTrans.getTransMoneyStringWithRMB(mTrans.getFinalAmount()),
								FONT_DOUBLE_H, ALIGN_RIGHT);
					}
					break;
				case 0:
				case 1:
				case 2:
				case 62:
					if (StringUtil.notEmpty(mTrans.getCouponNo())) {
						printString(mApp.getString(R.string.str_trans_code) + "\n",
								FONT_NORMAL);
						printString(maskCardNo(maskCardNo(mTrans.getCouponNo())),
								FONT_DOUBLE_H, ALIGN_RIGHT);
					}
					// Type 2 labels the number with the card string; other ids in this branch use
					// the phone string.
					if (StringUtil.notEmpty(mTrans.getCardNo())) {
						String label = mApp.getString(R.string.str_trans_phone) + "\n";
						if (transTypeId == 2)
							label = mApp.getString(R.string.str_trans_card) + "\n";
						printString(label, FONT_NORMAL);
						printString(maskCardNo(mTrans.getCardNo()),
								FONT_DOUBLE_H, ALIGN_RIGHT);
					}
					if (StringUtil.notEmpty(mTrans.getCouponName())) {
						printFullLine(mApp.getString(R.string.str_coupon_name),
								mTrans.getCouponName(), FONT_NORMAL, ' ');
					}
					if (mTrans.getCouponAmount() > 0) {
						printString(mApp.getString(R.string.str_trans_coupon_amount)
								+ "\n", FONT_NORMAL);
						printString(mTrans.getTransMoneyStringWithRMB(mTrans.getCouponAmount()),
								FONT_DOUBLE_H, ALIGN_RIGHT);
						printString(mApp.getString(R.string.str_trans_final_amount)
								+ "\n", FONT_NORMAL);
						printString(mTrans.getTransMoneyStringWithRMB(mTrans.getFinalAmount()),
								FONT_DOUBLE_H, ALIGN_RIGHT);
					}
					break;
				case 3:
					if (StringUtil.notEmpty(mTrans.getCouponNo())) {
						printString(mApp.getString(R.string.str_trans_code) + "\n", FONT_NORMAL);
						printString(maskCardNo(mTrans.getCouponNo()), FONT_DOUBLE_H, ALIGN_RIGHT);
					}
					printFullLine(mApp.getString(R.string.str_trans_refer_no_orig), mTrans.getOrigRefNo(), FONT_NORMAL, ' ');
					break;
				case 4:
					if (StringUtil.notEmpty(mTrans.getCouponNo())) {
						printString(mApp.getString(R.string.str_trans_code) + "\n", FONT_NORMAL);
						printString(maskCardNo(mTrans.getCouponNo()), FONT_DOUBLE_H, ALIGN_RIGHT);
					}

					printFullLine(mApp.getString(R.string.str_trans_refer_no_orig), mTrans.getOrigRefNo(), FONT_NORMAL, ' ');
					printFullLine(mApp.getString(R.string.str_trans_time_orig), mTrans.getOrigDate(), FONT_NORMAL, ' ');
					break;
				case 15:
					if (StringUtil.notEmpty(mTrans.getCouponName())) {
						printFullLine(mApp.getString(R.string.str_coupon_name),
								mTrans.getCouponName(), FONT_NORMAL, ' ');
					}
					printString(mApp.getString(R.string.str_trans_code) + "\n", FONT_NORMAL);
					printString(maskCardNo(mTrans.getCouponNo()), FONT_DOUBLE_H, ALIGN_RIGHT);
					break;
				case 23:
					if (StringUtil.notEmpty(mTrans.getCouponName())) {
						printFullLine(mApp.getString(R.string.str_coupon_name),
								mTrans.getCouponName(), FONT_NORMAL, ' ');
					}
					printString(mApp.getString(R.string.str_trans_code) + "\n", FONT_NORMAL);
					printString(maskCardNo(mTrans.getCouponNo()), FONT_DOUBLE_H, ALIGN_RIGHT);
					printString(mApp.getString(R.string.str_trans_count) + "\n",
							FONT_NORMAL);
					// The amount is truncated to an int and printed as a count, so 3.0 prints "3".
					// The empty prefix makes printFullLine right-align it.
					printFullLine("", Integer.toString((int) mTrans.getTransAmount()),
							FONT_DOUBLE_H, ' ');

					break;
				case 28:
					break;
				default:
					if (mTrans.getDiscountAmount() > 0) {
						printString(mApp.getString(R.string.str_trans_coupon_amount)+"\n", FONT_NORMAL);
						printString(mTrans.getTransMoneyStringWithRMB(mTrans.getDiscountAmount()), FONT_DOUBLE_H, ALIGN_RIGHT);
						printString(mApp.getString(R.string.str_trans_amount_pay)+"\n", FONT_NORMAL);
						printString(mTrans.getTransMoneyStringWithRMB(mTrans.getRealAmount()), FONT_DOUBLE_H, ALIGN_RIGHT);
					}
					break;
			}

			printCenteredLine("--", FONT_NORMAL, '-');
			// The bill number gets a text row plus a 376x72 barcode; both are skipped when it is
			// empty.
			if (StringUtil.notEmpty(mTrans.getPayBill())) {
				printFullLine(mApp.getString(R.string.str_trans_bill_no), mTrans.getPayBill(), FONT_NORMAL, ' ');
				Bitmap bmp = QRCodeEncoder.createBarCodeBitmap(mTrans.getPayBill(), 376, 72);
				printBitmap(bmp, ALIGN_RIGHT);
			}

			printString(mApp.getString(R.string.str_trans_remarks) + "\n",FONT_NORMAL);
			if (StringUtil.notEmpty(mTrans.getTransRemark()))
				printString(mTrans.getTransRemark() + "\n", FONT_NORMAL);
			if (StringUtil.notEmpty(mTrans.getChannelRemark())) {
				printString(mTrans.getChannelRemark() + "\n", FONT_NORMAL);
			}

			// Ad text and the 240-point ad QR code go only on the client copy.
			if (isClient) {
				if (StringUtil.notEmpty(mTrans.getAdInfo())) {
					printString(mTrans.getAdInfo() + "\n", FONT_NORMAL);
				}
				if (StringUtil.notEmpty(mTrans.getAdQrCode())) {
					Bitmap bmp = QRCodeEncoder.createQRCodeBitmapWithPortrait(
							null, mTrans.getAdQrCode(), 240);
					printBitmap(bmp, ALIGN_CENTER);
				}
			}
		}
		printFooter(isReprint, isClient);
	}

	/**
	 * Checked by printRunnable before any thread starts.
	 */
	public abstract boolean isPrinterConnected();

	public abstract void printString(String content, int fType, int align);

	public abstract void printBitmap(Bitmap bmpPrint, int align);

	/**
	 * Called before any content; printFinish is called after the last row.
	 */
	public abstract void printing();

	public abstract void printFinish();

	public abstract void close();

}
