// Stands in for zxing's Android-client PlanarYUVLuminanceSource (not served by any registry): zxing core's
// final com.google.zxing.PlanarYUVLuminanceSource does the work; this adds the greyscale Bitmap of the crop.
package com.google.zxing.client.android;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

public final class PlanarYUVLuminanceSource extends LuminanceSource {
	private final com.google.zxing.PlanarYUVLuminanceSource core;

	public PlanarYUVLuminanceSource(byte[] yuv, int dataWidth, int dataHeight, int left, int top, int width,
			int height, boolean reverseHorizontal) {
		super(width, height);
		core = new com.google.zxing.PlanarYUVLuminanceSource(yuv, dataWidth, dataHeight, left, top, width, height,
				reverseHorizontal);
	}

	@Override public byte[] getRow(int y, byte[] row) { return core.getRow(y, row); }
	@Override public byte[] getMatrix() { return core.getMatrix(); }

	public Bitmap renderCroppedGreyscaleBitmap() {
		byte[] m = core.getMatrix();
		int w = getWidth(), h = getHeight();
		int[] px = new int[w * h];
		for (int i = 0; i < px.length; i++) px[i] = 0xFF000000 | (m[i] & 0xff) * 0x00010101;
		return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
	}
}
