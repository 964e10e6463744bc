/*
 * Stand-in for the paper of a POS terminal's printer (any of the printers the app drives): what a
 * printer stand-in is sent lands under target/device/ (or -Ddevice.dir): NAME.txt holds the text
 * lines, each bitmap is saved as NAME-N.png and named in the text. -Ddevice.paper=none (or
 * -Ddevice.paper.NAME=none) takes the paper out. It also reads ESC/POS bytes (text, ESC a/!/M/J/d,
 * GS !, GS v 0 rasters and ESC * bands) for printers that are sent raw bytes.
 */
package posdevice;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

public class Paper {
	public static File dir() {
		File d = new File(System.getProperty("device.dir", "target/device"));
		d.mkdirs();
		return d;
	}

	private final String name;
	private int images;
	private final ByteArrayOutputStream line = new ByteArrayOutputStream();
	private int align, margin;
	private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
	private Bitmap band;
	private int bandRows;

	public Paper(String name) {
		this.name = name;
	}

	public File textFile() {
		return new File(dir(), name + ".txt");
	}

	public boolean hasPaper() {
		return !"none".equals(System.getProperty("device.paper." + name, System.getProperty("device.paper", "")));
	}

	/** Appends text as printed; a line break is added when the text has none at its end. */
	public synchronized void text(String s) {
		append(s.endsWith("\n") ? s : s + "\n");
	}

	/**
	 * A built-in printer's line: each line of text placed by its alignment (0 left, 1 centre, 2
	 * right) within width columns (GBK bytes), after a mark of its font when not the normal one.
	 */
	public synchronized void text(String s, String font, int align, int width) {
		StringBuilder out = new StringBuilder();
		for (String l : (s.endsWith("\n") ? s.substring(0, s.length() - 1) : s).split("\n", -1)) {
			int pad = Math.max(0, width - l.getBytes(Charset.forName("GBK")).length);
			for (int i = align == 1 ? pad / 2 : align == 2 ? pad : 0; i > 0; i--) out.append(' ');
			out.append(font).append(l).append('\n');
		}
		append(out.toString());
	}

	public synchronized String image(Bitmap bmp, int offsetLeft) {
		String file = name + "-" + (++images) + ".png";
		try (FileOutputStream out = new FileOutputStream(new File(dir(), file))) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		append("[图片 " + file + " " + bmp.getWidth() + "x" + bmp.getHeight() + " 左边距" + offsetLeft + "]\n");
		return file;
	}

	private void append(String s) {
		try (FileOutputStream out = new FileOutputStream(textFile(), true)) {
			out.write(s.getBytes("UTF-8"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Reads raw ESC/POS bytes as they come (a command may be split over calls): text in GBK, line
	 * ends, alignment, GS L margins, GS v 0 rasters and 24-dot ESC * bands.
	 */
	public synchronized void escPos(byte[] data, int count) {
		pending.write(data, 0, count);
		byte[] b = pending.toByteArray();
		int len = b.length, i = 0;
		while (i < len) {
			int c = b[i] & 0xff, need = 1;
			if (c == 0x1B || c == 0x1D || c == 0x1C) {
				if (i + 1 >= len) break;
				int cmd = b[i + 1];
				if (c == 0x1B && cmd == '*') {
					if (i + 4 >= len) break;
					int k = (b[i + 2] & 0xff) >= 32 ? 3 : 1;
					need = 5 + ((b[i + 3] & 0xff) + (b[i + 4] & 0xff) * 256) * k;
					if (i + need > len) break;
					bandColumns(b, i + 5, (need - 5) / k, k);
				} else if (c == 0x1D && cmd == 'v') {
					if (i + 7 >= len) break;
					int w = (b[i + 4] & 0xff) + (b[i + 5] & 0xff) * 256;
					need = 8 + w * ((b[i + 6] & 0xff) + (b[i + 7] & 0xff) * 256);
					if (i + need > len) break;
					raster(b, i + 8, w, (need - 8) / Math.max(w, 1));
				} else if (c == 0x1D && cmd == 'L') {
					need = 4;
					if (i + need > len) break;
					margin = (b[i + 2] & 0xff) + (b[i + 3] & 0xff) * 256;
				} else if (c == 0x1B && (cmd == '@' || cmd == '2') || c == 0x1C && cmd != '!') {
					need = 2;
				} else {
					need = 3; // ESC ! n, ESC M n, ESC a n, ESC J n, ESC d n, ESC 3 n, GS ! n, GS B n, FS ! n
					if (i + need > len) break;
					if (c == 0x1B && cmd == 'a') align = b[i + 2];
					if (c == 0x1B && (cmd == 'd' || cmd == 'J' && line.size() > 0)) flush();
				}
			} else if (c == '\n') {
				flush();
			} else if (c >= 0x20 || c == '\t') {
				line.write(c);
			}
			i += need;
		}
		pending.reset();
		pending.write(b, i, len - i);
	}

	private void flush() {
		String s = new String(line.toByteArray(), Charset.forName("GBK"));
		line.reset();
		if (band != null && s.isEmpty()) return; // the feed between two bands of one bitmap
		end();
		int pad = Math.max(0, 32 - s.getBytes(Charset.forName("GBK")).length);
		StringBuilder out = new StringBuilder();
		for (int i = align == 1 ? pad / 2 : align == 2 ? pad : 0; i > 0; i--) out.append(' ');
		append(out + s + "\n");
	}

	/** Saves a bitmap still being built from bands. */
	public synchronized void end() {
		if (band != null) {
			image(Bitmap.createBitmap(band, 0, 0, 384, Math.max(bandRows, 1)), 0);
			band = null;
		}
	}

	private void raster(byte[] b, int off, int wBytes, int h) {
		end();
		Bitmap bmp = Bitmap.createBitmap(wBytes * 8, Math.max(h, 1), Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xFFFFFFFF);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < wBytes * 8; x++) {
				int p = off + y * wBytes + x / 8;
				if (p < b.length && (b[p] & (0x80 >> (x % 8))) != 0) bmp.setPixel(x, y, 0xFF000000);
			}
		image(bmp, 0);
	}

	private void bandColumns(byte[] b, int off, int w, int k) {
		if (band == null || band.getWidth() != 384) {
			band = Bitmap.createBitmap(384, 24 * 64, Bitmap.Config.ARGB_8888);
			band.eraseColor(0xFFFFFFFF);
			bandRows = 0;
		}
		int top = bandRows;
		for (int x = 0; x < w && x + margin < 384; x++)
			for (int j = 0; j < k * 8; j++) {
				int p = off + x * k + j / 8;
				if (p < b.length && (b[p] & (0x80 >> (j % 8))) != 0 && top + j < band.getHeight())
					band.setPixel(x + margin, top + j, 0xFF000000);
			}
		bandRows += k * 8;
	}
}
