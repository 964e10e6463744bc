// Stands in for the vendor's customer display JNI. The screen is a 480x272 RGB565 panel kept for the run; every
// write_pic/set_background/display_default_screen redraws target/device/cpossdk/display.png, and each call is
// logged to target/device/cpossdk/display.txt (LED, beeps).
package com.brarovik.cd.jni;

import com.cloudpos.apidemo.jniinterface.DeviceIo;

import java.awt.image.BufferedImage;

public class CustomerDisplayJniInterface {
	static final int W = 480, H = 272;
	private static BufferedImage screen;

	public static synchronized int open() {
		if (screen != null) return -1;
		screen = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
		return 0;
	}

	public static synchronized int close() { if (screen == null) return -1; screen = null; return 0; }

	/** data: w*h pixels, RGB565, two bytes each, little-endian. */
	public static synchronized int write_pic(int x, int y, int w, int h, byte[] data, int len) {
		if (screen == null || x < 0 || y < 0 || x + w > W || y + h > H || len < w * h * 2) return -1;
		for (int j = 0; j < h; j++)
			for (int i = 0; i < w; i++) {
				int k = (j * w + i) * 2, p = (data[k] & 0xff) | (data[k + 1] & 0xff) << 8;
				screen.setRGB(x + i, y + j, ((p >> 11) & 0x1f) << 19 | ((p >> 5) & 0x3f) << 10 | (p & 0x1f) << 3);
			}
		DeviceIo.log("cpossdk/display", "picture " + w + "x" + h + " at " + x + "," + y);
		return show();
	}

	public static synchronized int set_background(int color) {
		if (screen == null) return -1;
		java.awt.Graphics g = screen.getGraphics();
		g.setColor(new java.awt.Color(color & 0xffffff));
		g.fillRect(0, 0, W, H);
		DeviceIo.log("cpossdk/display", "background " + Integer.toHexString(color));
		return show();
	}

	public static synchronized int display_default_screen() { return set_background(0); }
	public static int buzzer_beep() { DeviceIo.log("cpossdk/display", "beep"); return 0; }
	public static int led_power(int on) { DeviceIo.log("cpossdk/display", "led " + (on != 0 ? "on" : "off")); return 0; }

	private static int show() {
		try {
			javax.imageio.ImageIO.write(screen, "png", DeviceIo.file("cpossdk/display.png"));
			return 0;
		} catch (java.io.IOException e) {
			return -1;
		}
	}
}
