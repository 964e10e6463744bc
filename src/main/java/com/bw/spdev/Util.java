package com.bw.spdev;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shared helpers of the serial-link SDK: the name of its JNI library, a sleep, a file writer,
 * and the buffers InputPwdDlg leaves the PIN result in.
 */
public class Util {
	/** Name of the device library that holds the natives of SpDev, SysCmd, Printer, PiccReader and Ped. */
	public static String SoVersion = "bwspdev";

	/** PIN data as InputPwdDlg copies it: a length byte followed by the data. */
	public static byte[] pinblk = new byte[128];
	/** The two status bytes of the last PIN entry. */
	public static byte[] pinstatus = new byte[2];

	public static void sleep_ms(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static void writeSDFile(String path, byte[] data, int len) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		try {
			out.write(data, 0, len);
		} finally {
			out.close();
		}
	}
}
