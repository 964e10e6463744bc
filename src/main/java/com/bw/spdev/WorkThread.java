package com.bw.spdev;

import android.os.Bundle;
import android.os.Message;

/**
 * Runs one print job off the caller's thread and hands its result to the callback. The job is
 * chosen by the message's "op_Key": 5 prints the buffer, 2 a string ("data"), 3 a bitmap file
 * ("bmppath", "x", "y").
 */
class WorkThread extends Thread {
	private final SpDevOpRspCallBack callback;
	private final Message msg;

	WorkThread(SpDevOpRspCallBack callback, Message msg) {
		this.callback = callback;
		this.msg = msg;
	}

	@Override
	public void run() {
		Bundle bd = msg.getData();
		int ret;
		switch (bd.getInt("op_Key")) {
		case 5:
			ret = Printer.DoPrint();
			break;
		case 2:
			ret = Printer.DoPrintString(bd.getString("data"));
			break;
		case 3:
			ret = Printer.DoPrintBmp(bd.getString("bmppath"), bd.getInt("x"), bd.getInt("y"));
			break;
		default:
			ret = -60013;
		}
		if (callback != null) {
			callback.onPrinterPrint(ret);
		}
	}
}
