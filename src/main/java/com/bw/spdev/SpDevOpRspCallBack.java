package com.bw.spdev;

/**
 * Receives the result of a print job run on a WorkThread, and the error codes that Printer
 * reports before a job starts (-40001 port, -40002 no paper, -60015 busy, ...).
 */
public interface SpDevOpRspCallBack {
	void onPrinterPrint(int code);
}
