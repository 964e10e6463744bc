/*
 * Serial-port contract for open, baud, write, read into an offset buffer, flush and close, each
 * returning an int.
 */
package com.ixvivik.tunguska.cpossdk.service;

public interface ISerialService {
	public int open();
	public int baud(int baud);
	public int write(byte[] data,int len);
	public int read(byte[] data,int offset,int datalen,int baudRate);
	public int flush();
	public int close();
}
