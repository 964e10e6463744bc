package com.torritor.tool.util;

import android.graphics.drawable.Drawable;

import java.io.InputStream;
import java.net.URL;

public class ImageUtils {
	/**
	 * Loads a picture from a web address; null when the address is empty or cannot be read.
	 */
	public static Drawable loadImageFromWebOperations(String url) {
		try {
			InputStream is = new URL(url).openStream();
			try {
				return Drawable.createFromStream(is, "src");
			} finally {
				is.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
