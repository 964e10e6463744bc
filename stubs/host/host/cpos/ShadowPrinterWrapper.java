// Stands in for the thermal printer behind core.PrinterWrapper's natives. It reads the ESC/POS stream it is sent:
// text (GBK) goes line by line to printer.txt, laid out on 32 columns by the ESC a alignment; each GS v 0 raster
// is saved as printer-N.png and noted in the text; the raw stream goes to printer.bin.
// The paper is out when cpos.printer.paper=out (status 0), otherwise status 1 (ok).
package host.cpos;

import com.ixvivik.tunguska.cpos.device.core.PrinterWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

import javax.imageio.ImageIO;

@Implements(PrinterWrapper.class)
public class ShadowPrinterWrapper {
	private static final Charset GBK = Charset.forName("GBK");
	private static int images;
	private boolean opened;
	private int align;
	private final ByteArrayOutputStream line = new ByteArrayOutputStream();

	@Implementation
	protected int printer_open() {
		opened = true;
		return 0;
	}

	@Implementation
	protected int printer_begin() {
		return opened ? 0 : -1;
	}

	@Implementation
	protected int printer_end() {
		return opened ? 0 : -1;
	}

	@Implementation
	protected int printer_close() {
		opened = false;
		return 0;
	}

	@Implementation
	protected int printer_query_status() {
		return "out".equals(System.getProperty("cpos.printer.paper")) ? 0 : 1;
	}

	@Implementation
	protected int printer_write(byte[] data) throws Exception {
		if (!opened || printer_query_status() == 0)
			return -1;
		// PrinterUtil sends null for a style left unset (font, align, spacings at -1): nothing is written
		if (data == null)
			return 0;
		CposRun.append("printer.bin", data);
		int i = 0;
		while (i < data.length) {
			int b = data[i] & 0xFF;
			if (b == 0x1B && i + 2 < data.length) {
				if (data[i + 1] == 'a')
					align = data[i + 2];
				i += 3;
			} else if (b == 0x1D && i + 7 < data.length && data[i + 1] == 'v') {
				int w = (data[i + 4] & 0xFF) | (data[i + 5] & 0xFF) << 8;
				int h = (data[i + 6] & 0xFF) | (data[i + 7] & 0xFF) << 8;
				i = raster(data, i + 8, w, h);
			} else if (b == '\n') {
				flush();
				i++;
			} else {
				line.write(b);
				i++;
			}
		}
		return data.length;
	}

	private int raster(byte[] data, int from, int widthBytes, int height) throws Exception {
		BufferedImage img = new BufferedImage(widthBytes * 8, Math.max(1, height), BufferedImage.TYPE_BYTE_BINARY);
		for (int y = 0; y < height; y++)
			for (int x = 0; x < widthBytes * 8; x++) {
				int k = from + y * widthBytes + x / 8;
				boolean dot = k < data.length && (data[k] & (0x80 >> (x % 8))) != 0;
				img.setRGB(x, y, dot ? 0xFF000000 : 0xFFFFFFFF);
			}
		String name;
		do
			name = "printer-" + (++images) + ".png";
		while (CposRun.out(name).exists());
		ImageIO.write(img, "png", CposRun.out(name));
		CposRun.log("printer.txt", "[image " + name + " " + widthBytes * 8 + "x" + height + "]");
		return from + widthBytes * height;
	}

	private void flush() {
		String text = new String(line.toByteArray(), GBK);
		line.reset();
		int cols = 0;
		for (char c : text.toCharArray())
			cols += c < 0x80 ? 1 : 2;
		int pad = align == 1 ? (32 - cols) / 2 : align == 2 ? 32 - cols : 0;
		StringBuilder s = new StringBuilder();
		for (int k = 0; k < pad; k++)
			s.append(' ');
		CposRun.log("printer.txt", s + text);
	}
}
