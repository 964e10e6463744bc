// The short example of the serial-link SDK com.bw.spdev (not a stand-in): it opens the link, prints a few lines
// and a bitmap, reads a contactless card, runs system commands (beep, LED, clock, version) and shows the PIN
// dialog, printing what came back. Run:
//   mvn -q -B test -Dtest=BwSpDevExample [-Dcpos.tap=CARD] [-Dcpos.pin=DIGITS] [-Dbw.sp.version=TEXT]
// Unnamed, the card is stubs/data/cpos/card.properties and the PIN 123456. What the device was given lands in
// target/device/bw (the host.libs shadows of the natives).
package host.libs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import com.bw.spdev.InputPwdDlg;
import com.bw.spdev.PiccReader;
import com.bw.spdev.Printer;
import com.bw.spdev.SpDev;
import com.bw.spdev.SysCmd;
import com.bw.spdev.Util;
import com.cloudpos.apidemo.jniinterface.DeviceIo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BwSpDevExample {
	static final byte[] SELECT_PPSE = DeviceIo.hex("00A404000E325041592E5359532E444446303100");

	@Test
	public void main() throws Exception {
		if (System.getProperty("cpos.tap") == null) System.setProperty("cpos.tap", "stubs/data/cpos/card.properties");
		if (System.getProperty("cpos.pin") == null) System.setProperty("cpos.pin", "123456");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		SpDev spdev = SpDev.getInstance();
		spdev.SpDevSetAppContext(activity);
		System.out.println("link: open " + spdev.SpDevCreate() + ", opened " + SpDev.isOpened);

		BlockingQueue<Integer> printed = new ArrayBlockingQueue<>(4);
		Printer printer = Printer.getInstance();
		printer.Init(printed::add, activity);
		File logo = DeviceIo.file("bw/logo.bmp");
		bmp(logo);
		printer.SetAlignFlag(Printer.ALIGN_FLAG_CENTER);
		printer.AddString("AllPos");
		printer.SetAlignFlag(Printer.ALIGN_FLAG_LEFT);
		printer.AddString("Order 0001   2 x 12.50");
		printer.AddString("Total            25.00");
		printer.AddBmpData(logo.getPath(), 0, printer.GetCursorY());
		printer.Print();
		System.out.println("print: callback " + printed.poll(10, TimeUnit.SECONDS));

		PiccReader picc = PiccReader.getInstance();
		byte[] sn = new byte[16], rsp = new byte[256], sw = new byte[2];
		System.out.println("picc: open " + picc.Open() + ", detect " + picc.Detect((byte) 'A'));
		int n = picc.GetCardSNFunction(sn);
		System.out.println("picc: serial " + (n > 0 ? DeviceIo.hex(sn, 0, n) : "(" + n + ")"));
		n = picc.ApduTransmit(SELECT_PPSE, SELECT_PPSE.length, rsp, sw);
		System.out.println("picc: SELECT PPSE -> " + (n >= 0 ? DeviceIo.hex(rsp, 0, n) + " " + DeviceIo.hex(sw, 0, 2) : "(" + n + ")")
				+ ", close " + picc.Close());

		SysCmd cmd = SysCmd.getInstance();
		byte[] time = new byte[8];
		System.out.println("syscmd: beep " + cmd.SysBeepOn(2000, 100) + ", green LED " + cmd.SysLedOn(SysCmd.LED_GREEN)
				+ ", clock " + cmd.SysGetSpTime(time) + " " + DeviceIo.hex(time, 0, 6) + ", version " + cmd.SysGetSpVersion());

		InputPwdDlg dlg = new InputPwdDlg(activity, "请输入密码", null, null);
		dlg.showDialog();
		for (int i = 0; i < 1000 && dlg.isShowing(); i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		System.out.println("pin dialog: result " + dlg.getDialogResult() + ", PIN data " + DeviceIo.hex(Util.pinblk, 1, Util.pinblk[0]));
		printer.PrinterRelease();
		spdev.SpDevRelease();
		System.out.println("device was given: " + new File("target/device/bw").getAbsolutePath());
	}

	/** a small bitmap file, as an app would save one to print */
	static void bmp(File f) throws Exception {
		Bitmap b = Bitmap.createBitmap(120, 40, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(Color.WHITE);
		Paint p = new Paint();
		p.setColor(Color.BLACK);
		c.drawRect(4, 4, 116, 36, p);
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(120, 40, java.awt.image.BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 40; y++)
			for (int x = 0; x < 120; x++) img.setRGB(x, y, b.getPixel(x, y) & 0xffffff);
		javax.imageio.ImageIO.write(img, "bmp", f);
	}
}
