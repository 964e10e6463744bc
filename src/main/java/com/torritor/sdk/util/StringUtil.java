/*
 * Null-safe emptiness checks, where null and zero-length text count as empty and whitespace-only
 * text does not.
 */
package com.torritor.sdk.util;

public class StringUtil {

	public static boolean empty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean notEmpty(String s) {
		return !empty(s);
	}
}
