// Stands in for the vendor's printer JNI (libcloudpos_printer): what is written goes to target/device/cpossdk/
// printer.bin as sent and to printer.txt readable (GBK text, control bytes as <hex>, mostly-binary
// writes as a byte count). Query answers 0 while open, else -1. With no paper (cpos.printer.paper=out) query
// answers -1 and nothing is printed (writes answer -1).
package com.cloudpos.apidemo.jniinterface;

public class PrinterInterface {
	private static boolean open;

	public static synchronized int PrinterOpen() { if (open) return -1; open = true; DeviceIo.log("cpossdk/printer", "[open]"); return 0; }
	public static synchronized int PrinterClose() { if (!open) return -1; open = false; DeviceIo.log("cpossdk/printer", "[close]"); return 0; }
	public static synchronized int PrinterBegin() { return open ? 0 : -1; }
	public static synchronized int PrinterEnd() { return open ? 0 : -1; }
	public static synchronized int PrinterQuery() { return open && paper() ? 0 : -1; }

	public static synchronized int PrinterWrite(byte[] buf, int len) {
		if (!open || buf == null || !paper()) return -1;
		len = Math.min(len, buf.length);
		DeviceIo.raw("cpossdk/printer", buf, len);
		if (len > 0) DeviceIo.log("cpossdk/printer", readable(buf, len));
		return len;
	}

	static boolean paper() {
		return !"out".equals(System.getProperty("cpos.printer.paper"));
	}

	static String readable(byte[] b, int len) {
		int ctl = 0;
		for (int i = 0; i < len; i++) if ((b[i] & 0xff) < 0x20 && b[i] != '\n') ctl++;
		if (ctl * 4 > len && len > 16) return "[" + len + " bytes of raster/commands]";
		StringBuilder s = new StringBuilder();
		int i = 0;
		while (i < len) {
			int c = b[i] & 0xff;
			if (c >= 0x20 || c == '\n') {
				int j = i;
				while (j < len && ((b[j] & 0xff) >= 0x20 || b[j] == '\n')) j++;
				s.append(new String(b, i, j - i, java.nio.charset.Charset.forName("GBK")));
				i = j;
			} else {
				s.append('<').append(DeviceIo.hex(b, i, 1)).append('>');
				i++;
			}
		}
		return s.toString();
	}
}
