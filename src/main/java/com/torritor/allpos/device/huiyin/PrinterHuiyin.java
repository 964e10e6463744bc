/*
 * Sends text and raster images to a printer through the PrinterInterface native calls. The
 * constructor opens the device and records success in isOpened. printing and printFinish bracket a
 * job with begin and end. printString and printBitmap push command and data bytes through write.
 * Bitmaps become one bit per dot, most significant bit first, in rows of WIDTH bytes behind an
 * 8-byte GS v header.
 */
package com.torritor.allpos.device.huiyin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.torritor.allpos.device.PrinterAbstract;
import com.cloudpos.jniinterface.PrinterInterface;

import java.io.UnsupportedEncodingException;

public class PrinterHuiyin extends PrinterAbstract 
{
	public boolean isOpened = false;
	
	public static final int BIT_WIDTH = 384; 					// 打印位宽
	/**
	 * Bytes per dot row: 384 / 8 = 48. This value is also written as the width field of the image
	 * header.
	 */
	private static final int WIDTH = BIT_WIDTH/8; 				// 宽度=位宽/8
	private static final int GSV_HEAD = 8; 						// GS v 指令数据长度 8byte
	private static final int DC2V_HEAD = 4; 					// DC2 v 指令数据长度 4byte
	private static final int DOT_LINE_LIMIT = 200; 				// 最大点行
	
	public PrinterHuiyin(Activity activity)
	{
		// Throwable is caught, so errors from the native open, as well as exceptions, leave
		// isOpened false instead of failing construction.
		try{
			int ret = PrinterInterface.open();
			if (ret >= 0)
				isOpened = true;
		}catch(Throwable e){
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean isPrinterConnected() {
		return isOpened;
	}

	@Override
	public void printing() {
		PrinterInterface.begin();
	}

	@Override
	public void printFinish() {
		PrinterInterface.end();
	}

	@Override
	public void printString(String strValue, int iFontSize, int iFontAlign) {		
        // 对齐设置
        switch (iFontAlign) {
		case ALIGN_LEFT:
			write(PrinterCommand.getCmdEscAN(0));
			break;
		case ALIGN_CENTER:
			write(PrinterCommand.getCmdEscAN(1));
			break;
		case ALIGN_RIGHT:
			write(PrinterCommand.getCmdEscAN(2));
			break;
		default:
			break;
		}
        // Small font is cancelled first so a compact setting from an earlier call does not carry
        // into the next size. An unknown size leaves the other font settings as they were.
        write(PrinterCommand.getCmdCancelSmallFont_CN());
        write(PrinterCommand.getCmdCancelSmallFont_EN());
		switch (iFontSize) {
		case FONT_NORMAL:
			// 正常
			write(PrinterCommand.getCmdEsc_N(0));
			break;
		case FONT_COMPACT:
			// 小
            write(PrinterCommand.getCmdSetSmallFont_EN());
            write(PrinterCommand.getCmdSetSmallFont_CN());
			break;
		case FONT_DOUBLE_H:
			// 倍高
			write(PrinterCommand.getCmdGs_N(0x01));
			break;
		case FONT_DOUBLE_H_W:
			// 倍宽倍高
			write(PrinterCommand.getCmdGs_N(0x11));
			break;
		default:
			break;
		}
	    
		byte[] arryBeginText = null;
		try {
			arryBeginText = strValue.getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	    write(arryBeginText);
	    // A line feed is added only when missing, so each call ends exactly one printed line.
	    if (!strValue.endsWith("\n"))
	    	write(new byte[] { 0x0A });
	}
	
	private void writeLineBreak(int lineNumber)
    {
		write(PrinterCommand.getCmdEscDN(lineNumber));
    }
	
	private void write(byte[] arryData)
    {
		PrinterInterface.write(arryData, arryData.length);
    }

	@Override
	public void printBitmap(Bitmap pBitmap, int align) 
	{
		int bitOffsetLeft = 0;
		switch (align) {
			case ALIGN_CENTER:
				bitOffsetLeft = (BIT_WIDTH - pBitmap.getWidth()) / 2;
				break;
			case ALIGN_LEFT:
				bitOffsetLeft = 0;
				break;
			case ALIGN_RIGHT:			
				bitOffsetLeft = BIT_WIDTH - pBitmap.getWidth();
				break;
			default:
				break;
		}

		// A bitmap wider than 384 gives a negative offset, which is clamped to 0; the loop then
		// cuts off its right side. Example: width 200 centred gives (384 - 200) / 2 = 92.
		bitOffsetLeft = Math.max(0, bitOffsetLeft);
		byte[] arryBitmapData = generateBitmapArrayGSV_MSB(pBitmap, bitOffsetLeft, 0);
        write(arryBitmapData);
	}
	
	/**
	 * 根据Bitmap对象创建需要打印的数据<br>
	 * 如果指定了offset,不足384的,在左侧补空白
	 * @param bm 要打印的图片的 bitmap
	 * @return 打印需要的数组，即图片经过处理后的像素点数组
	 */
	public static byte[] generateBitmapArrayGSV_MSB(Bitmap bm, int bitOffsetLeft, int bitOffsetTop) {
	    int height = bm.getHeight() + bitOffsetTop;
	    byte[] data = new byte[height * WIDTH + GSV_HEAD];
	    
	    for (int i = 0; i < bm.getHeight(); i++) {
	        for (int j = 0; j < bm.getWidth(); j++) {
	        	if (j + bitOffsetLeft >= BIT_WIDTH) // 超出384的部分丢弃
	        		break;
	        	
	        	// 获取像素
	            int color = bm.getPixel(j, i);
	            int a = Color.alpha(color);
	            int r = Color.red(color);
	            int g = Color.green(color);
	            int b = Color.blue(color);
	            // These are luma weights. A dot is printed only when alpha exceeds 100 and gray is
	            // below 200, so light and transparent pixels stay blank.
	            int gray = (int) (r * 0.299 + g * 0.587 + b * 0.114);
	
	            if (a > 100 && gray < 200) {
	            	// 某个bit为字节中的哪一位
	            	int offsetX = j + bitOffsetLeft;
		            int index = offsetX / 8; 
		            // Example: offsetX 97 gives byte 12, bit 1, and mask 0x80 >> 1 = 0x40.
		            int n = offsetX - index * 8;
		            int n_value = 0x80 >> n;
		            
		            // i 为 y值, 每 WIDTH 字节 为新的一行, 一行打印 BIT_WIDTH位
		            int line = i + bitOffsetTop;
		            data[line * WIDTH + GSV_HEAD + index] |= n_value;
	            }
	        }
	    }
	    
	    // Row count example: for 100 rows, data holds 100 * 48 + 8 = 4808 bytes and len is 100. So
	    // header[6] is 100 and header[7] is 0, low byte first.
	    int len = (data.length - GSV_HEAD) / WIDTH;
	    byte[] header = new byte[8];
        header[0] = 0x1D;
        header[1] = 0x76;
        header[2] = 0x30;
        // 0x30 is 48, the row width in bytes; header[3] and header[5] stay 0.
        header[4] = 0x30;
        header[6] = (byte)(len & 0xFF);
        header[7] = (byte)(len >> 8 & 0xFF);
        System.arraycopy(header, 0, data, 0, 8);
	    return data;
	}

	@Override
	public void close()
	{
		isOpened = false;
		PrinterInterface.close();
	}
}
