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
	private int align;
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

	/** Reads raw ESC/POS bytes: text in GBK, line ends, alignment, rasters and 24-dot bands. */
	public synchronized void escPos(byte[] b, int len) {
		int i = 0;
		while (i < len) {
			int c = b[i] & 0xff;
			if (c == 0x1B && i + 1 < len) {
				int cmd = b[i + 1];
				if (cmd == '*' && i + 4 < len) {
					int w = (b[i + 3] & 0xff) + (b[i + 4] & 0xff) * 256;
					int k = (b[i + 2] & 0xff) >= 32 ? 3 : 1;
					bandColumns(b, i + 5, Math.min(w, (len - i - 5) / k), k);
					i += 5 + w * k;
				} else if (cmd == 'J' || cmd == 'd') {
					flush();
					i += 3;
				} else if (cmd == 'a') {
					align = b[i + 2];
					i += 3;
				} else if (cmd == '@' || cmd == '2') {
					i += 2;
				} else {
					i += 3; // ESC ! n, ESC M n, ESC 3 n and the other one-argument commands
				}
			} else if (c == 0x1D && i + 1 < len) {
				if (b[i + 1] == 'v' && i + 7 < len) {
					int w = (b[i + 4] & 0xff) + (b[i + 5] & 0xff) * 256;
					int h = (b[i + 6] & 0xff) + (b[i + 7] & 0xff) * 256;
					raster(b, i + 8, w, h);
					i += 8 + w * h;
				} else if (b[i + 1] == 'L') {
					i += 4;
				} else {
					i += 3; // GS ! n, GS B n
				}
			} else if (c == 0x1C && i + 1 < len) {
				i += b[i + 1] == '!' ? 3 : 2; // FS ! n, FS & and FS .
			} else if (c == '\n') {
				flush();
				i++;
			} else {
				if (c >= 0x20 || c == '\t') line.write(c);
				i++;
			}
		}
	}

	private void flush() {
		String s = new String(line.toByteArray(), Charset.forName("GBK"));
		line.reset();
		if (band != null && s.isEmpty()) return; // the feed between two bands of one bitmap
		end();
		String pre = align == 1 ? "          " : align == 2 ? "                    " : "";
		append(pre + s + "\n");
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
		for (int x = 0; x < w && x < 384; x++)
			for (int j = 0; j < k * 8; j++) {
				int p = off + x * k + j / 8;
				if (p < b.length && (b[p] & (0x80 >> (j % 8))) != 0 && top + j < band.getHeight())
					band.setPixel(x, top + j, 0xFF000000);
			}
		bandRows += k * 8;
	}
}
