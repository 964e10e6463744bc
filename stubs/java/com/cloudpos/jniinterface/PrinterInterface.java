/*
 * Stand-in for the Huiyin terminal's printer JNI (com.cloudpos.jniinterface.PrinterInterface, not
 * obtainable): the ESC/POS bytes written are read by posdevice.Paper into target/device/huiyin.txt
 * and huiyin-N.png. open() answers -1 with -Ddevice.printer.huiyin=none (no printer); write answers
 * -1 when not open or with no paper (-Ddevice.paper=none).
 */
package com.cloudpos.jniinterface;

import posdevice.Paper;

public class PrinterInterface {
	private static final Paper paper = new Paper("huiyin");
	private static boolean opened;

	public static synchronized int open() {
		if ("none".equals(System.getProperty("device.printer.huiyin")))
			return -1;
		opened = true;
		return 0;
	}

	public static synchronized int close() {
		opened = false;
		return 0;
	}

	public static synchronized int begin() {
		return opened ? 0 : -1;
	}

	public static synchronized int end() {
		if (!opened)
			return -1;
		paper.end();
		return 0;
	}

	public static synchronized int write(byte[] data, int length) {
		if (!opened || !paper.hasPaper())
			return -1;
		paper.escPos(data, length);
		return length;
	}
}
