// Stands in for the vendor's serial port JNI (libcloudpos_serial). What is written goes to
// target/device/cpossdk/serial.bin (and serial.txt readable); what the far end sends is the file named by system
// property cpos.serial.in, read from its start on each open.
package com.cloudpos.apidemo.jniinterface;

import java.io.InputStream;

public class SerialPortInterface {
	private static InputStream in;
	private static boolean open;

	public static synchronized int open() {
		if (open) return -1;
		open = true;
		String f = System.getProperty("cpos.serial.in");
		try {
			in = f == null || f.isEmpty() ? null : new java.io.FileInputStream(f);
		} catch (java.io.IOException e) {
			in = null;
		}
		return 0;
	}

	public static synchronized int close() {
		if (!open) return -1;
		open = false;
		try { if (in != null) in.close(); } catch (java.io.IOException e) { }
		return 0;
	}

	public static int read(byte[] buf, int offset, int len, int timeoutMs) {
		if (!open) return -1;
		try {
			int n = in == null ? -1 : in.read(buf, offset, len);
			if (n > 0) return n;
		} catch (java.io.IOException e) {
			return -1;
		}
		DeviceIo.sleep(Math.max(0, timeoutMs));
		return 0;
	}

	public static int write(byte[] buf, int len) {
		if (!open) return -1;
		DeviceIo.raw("cpossdk/serial", buf, len);
		DeviceIo.log("cpossdk/serial", PrinterInterface.readable(buf, Math.min(len, buf.length)));
		return Math.min(len, buf.length);
	}

	public static int set_baudrate(int baud) { DeviceIo.log("cpossdk/serial", "[baud " + baud + "]"); return open ? 0 : -1; }
	public static int flush_io() { return open ? 0 : -1; }
}
