// Stands in for the POS hardware behind the cpos device core (libcposdeviceserver): what the run presents to the
// devices and where what they are sent lands. A card is a properties file (track1..3; atr; uid, sak, atqa, ats;
// apdu.<command hex>=<response hex>) named by the system property cpos.swipe (magnetic stripe reader),
// cpos.insert (contact chip reader) or cpos.tap (contactless field). cpos.pin = the PIN keys typed on the pad,
// cpos.serial.in = a file whose bytes arrive at the serial port, cpos.printer.paper=out = the printer has no paper.
// Output goes under the directory cpos.out (default target/device/cpos).
package host.cpos;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

public final class CposRun {
	private CposRun() {
	}

	/** the card presented under the given property, or null when none is */
	public static Properties card(String property) {
		String name = System.getProperty(property);
		if (name == null || name.isEmpty())
			return null;
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(name)) {
			p.load(in);
		} catch (Exception e) {
			throw new IllegalStateException(property + ": card file " + name + " unreadable", e);
		}
		return p;
	}

	public static byte[] hexOf(Properties card, String key) {
		String v = card == null ? null : card.getProperty(key);
		return v == null ? null : hex(v.replace(" ", ""));
	}

	/** the card's answer to a command APDU: its recorded response, or 6D00 (instruction not supported) */
	public static int answer(Properties card, byte[] command, byte[] response) {
		byte[] r = hexOf(card, "apdu." + hex(command));
		if (r == null)
			r = new byte[] { 0x6D, 0x00 };
		int n = Math.min(r.length, response.length);
		System.arraycopy(r, 0, response, 0, n);
		log("apdu.txt", hex(command) + " -> " + hex(r));
		return n;
	}

	public static int copy(byte[] from, byte[] to) {
		if (from == null)
			return -1;
		int n = Math.min(from.length, to.length);
		System.arraycopy(from, 0, to, 0, n);
		return n;
	}

	public static File out(String name) {
		File dir = new File(System.getProperty("cpos.out", "target/device/cpos"));
		dir.mkdirs();
		return new File(dir, name);
	}

	public static synchronized void append(String name, byte[] data) {
		try (FileOutputStream o = new FileOutputStream(out(name), true)) {
			o.write(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static void log(String name, String line) {
		append(name, (line + "\n").getBytes(StandardCharsets.UTF_8));
	}

	public static byte[] readFile(String property) {
		String name = System.getProperty(property);
		try {
			return name == null || name.isEmpty() ? new byte[0] : Files.readAllBytes(new File(name).toPath());
		} catch (Exception e) {
			throw new IllegalStateException(property + ": " + name + " unreadable", e);
		}
	}

	/** runs the action on its own thread after the delay, like an event from the hardware */
	public static Thread later(long delayMs, Runnable action) {
		Thread t = new Thread(() -> {
			try {
				Thread.sleep(delayMs);
			} catch (InterruptedException e) {
				return;
			}
			action.run();
		}, "cpos-device");
		t.setDaemon(true);
		t.start();
		return t;
	}

	public static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b)
			s.append(String.format("%02X", x & 0xFF));
		return s.toString();
	}

	public static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}
}
