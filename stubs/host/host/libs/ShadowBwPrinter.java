// Stands in for the thermal print engine behind the serial link (com.bw.spdev.Printer natives): a 384-dot wide
// paper; strings and bitmap files are laid out in a buffer at the cursor (font size, line space, alignment as
// set), and each print job renders the buffer to target/device/bw/printer-N.png and logs its lines to
// target/device/bw/printer.txt. The property cpos.printer.paper=out means no paper.
package host.libs;

import com.bw.spdev.Printer;
import com.cloudpos.apidemo.jniinterface.DeviceIo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@Implements(Printer.class)
public class ShadowBwPrinter {
	static final int WIDTH = 384;
	private static final List<Object[]> items = new ArrayList<>();
	private static int font = 24, lineSpace = 4, align, y, jobs;

	@Implementation protected static int GetPrinterPix_XFun() { return WIDTH; }
	@Implementation protected static int GetPrinterPaperStatusFun() { return "out".equals(System.getProperty("cpos.printer.paper")) ? 0 : 1; }
	@Implementation protected static int FtInitFun() { return 0; }
	@Implementation protected static int FtReleaseFun() { return 0; }
	@Implementation protected static int SetFontFun(int size) { font = size; return 0; }
	@Implementation protected static int SetLineSpaceFun(int space) { lineSpace = space; return 0; }
	@Implementation protected static int GetLineSpaceFun() { return lineSpace; }
	@Implementation protected static int SetAlignFlagFun(int flag) { align = flag; return 0; }
	@Implementation protected static int GetCursorYFun() { return y; }
	@Implementation protected static synchronized void ClearPrintDataFun() { items.clear(); y = 0; }

	@Implementation
	protected static synchronized int AddStringFun(String s) {
		for (String line : s.split("\n", -1)) {
			items.add(new Object[] { line, -1, y, font, align });
			y += font + lineSpace;
		}
		return 0;
	}

	@Implementation
	protected static synchronized int AddStringFun(String s, int x, int at) {
		items.add(new Object[] { s, x, at, font, align });
		y = Math.max(y, at + font + lineSpace);
		return 0;
	}

	@Implementation protected static int AddBmp(String path) { return AddBmp(path, -1, y); }

	@Implementation
	protected static synchronized int AddBmp(String path, int x, int at) {
		try {
			BufferedImage img = ImageIO.read(new File(path));
			if (img == null) return -1;
			items.add(new Object[] { img, x, at, path, align });
			y = Math.max(y, at + img.getHeight() + lineSpace);
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}

	@Implementation
	protected static synchronized int PrintFun() {
		BufferedImage paper = new BufferedImage(WIDTH, Math.max(y, 1), BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g = paper.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, WIDTH, paper.getHeight());
		g.setColor(Color.BLACK);
		for (Object[] it : items) {
			int x = (Integer) it[1], at = (Integer) it[2], al = (Integer) it[4];
			if (it[0] instanceof String) {
				g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, (Integer) it[3]));
				int w = g.getFontMetrics().stringWidth((String) it[0]);
				g.drawString((String) it[0], x >= 0 ? x : al == 1 ? (WIDTH - w) / 2 : al == 2 ? WIDTH - w : 0,
						at + g.getFontMetrics().getAscent());
				DeviceIo.log("bw/printer", (String) it[0]);
			} else {
				BufferedImage img = (BufferedImage) it[0];
				g.drawImage(img, x >= 0 ? x : al == 1 ? (WIDTH - img.getWidth()) / 2 : al == 2 ? WIDTH - img.getWidth() : 0, at, null);
				DeviceIo.log("bw/printer", "[bitmap " + img.getWidth() + "x" + img.getHeight() + " " + it[3] + "]");
			}
		}
		g.dispose();
		try {
			ImageIO.write(paper, "png", DeviceIo.file("bw/printer-" + ++jobs + ".png"));
		} catch (Exception e) {
			return -1;
		}
		DeviceIo.log("bw/printer", "---- printed, printer-" + jobs + ".png");
		items.clear();
		y = 0;
		return 0;
	}

	@Implementation
	protected static int PrintStringFun(String s) {
		AddStringFun(s);
		return PrintFun();
	}

	@Implementation
	protected static int PrintBmpFun(String path, int x, int at) {
		int r = AddBmp(path, x, at);
		return r != 0 ? r : PrintFun();
	}
}
