package com.torritor.allpos.tool.util;

import java.text.DecimalFormat;

/**
 * Text helpers of the other version's screens (SuccessActivity); empty and notEmpty are in
 * com.torritor.sdk.util.StringUtil.
 */
public class StringUtil {
	/** An amount in fen as yuan with two decimals: 1234 gives "12.34". */
	public static String getMoneyString(int fen) {
		return new DecimalFormat("#0.00").format(fen / 100.0);
	}
}
