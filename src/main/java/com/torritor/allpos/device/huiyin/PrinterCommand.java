package com.torritor.allpos.device.huiyin;

/**
 * 打印机指令 (ESC/POS)
 */
public class PrinterCommand 
{
	/** ESC a n 对齐方式: 0左 1中 2右 */
	public static byte[] getCmdEscAN(int n)
	{
		return new byte[] { 0x1B, 0x61, (byte) n };
	}

	/** ESC ! n 字符模式, 同时清除 GS ! 的放大 */
	public static byte[] getCmdEsc_N(int n)
	{
		return new byte[] { 0x1B, 0x21, (byte) n, 0x1D, 0x21, 0x00 };
	}

	/** GS ! n 字符放大: 0x01 倍高, 0x11 倍高倍宽 */
	public static byte[] getCmdGs_N(int n)
	{
		return new byte[] { 0x1D, 0x21, (byte) n };
	}

	/** ESC M 1 小字体(西文), 同时清除 GS ! 的放大 */
	public static byte[] getCmdSetSmallFont_EN()
	{
		return new byte[] { 0x1B, 0x4D, 0x01, 0x1D, 0x21, 0x00 };
	}

	public static byte[] getCmdCancelSmallFont_EN()
	{
		return new byte[] { 0x1B, 0x4D, 0x00 };
	}

	/** FS ! 小字体(中文) */
	public static byte[] getCmdSetSmallFont_CN()
	{
		return new byte[] { 0x1C, 0x21, 0x01 };
	}

	public static byte[] getCmdCancelSmallFont_CN()
	{
		return new byte[] { 0x1C, 0x21, 0x00 };
	}

	/** ESC d n 打印并走纸n行 */
	public static byte[] getCmdEscDN(int n)
	{
		return new byte[] { 0x1B, 0x64, (byte) n };
	}
}
