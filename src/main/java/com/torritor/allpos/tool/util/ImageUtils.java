package com.torritor.allpos.tool.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/** Images of the other version's screens (SuccessActivity), as Bitmaps. */
public class ImageUtils {
	/** The picture at url (com.torritor.tool.util.ImageUtils fetches it); null when it can't be had. */
	public static Bitmap loadImageFromWebOperations(String url) {
		Drawable d = com.torritor.tool.util.ImageUtils.loadImageFromWebOperations(url);
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}
}
