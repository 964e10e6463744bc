/*
 * Drives a receipt printer over a Bluetooth service by sending raw ESC/POS-style command bytes.
 * Each small helper builds a short command sequence and passes it to write(byte[]). That method
 * throws DeviceOutofLineException when the service is null, disconnected, or reports a failed
 * write. The public overrides combine these helpers: printString sets size and style, then sends
 * GBK text; printBitmap rasterises an image into 24-dot bands; printing sends a single zero byte
 * and pauses. Because the helpers share one write path, a dropped connection surfaces as an
 * exception at the first command sent.
 */
package com.torritor.allpos.device.bluetooth;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.torritor.allpos.device.PrinterAbstract;
import com.torritor.allpos.service.BluetoothService;
import com.newland.mtype.DeviceOutofLineException;

import java.io.UnsupportedEncodingException;

public class PrinterBluetooth extends PrinterAbstract
{
    /**
     * Prefix byte that starts the ESC command sequences built below.
     */
    final static int ESC = 0x1B;

    final static int CR = 0x0D;
    
    /**
     * May be null; in that case isPrinterConnected reports false and every write throws.
     */
    BluetoothService mService;
    
    public PrinterBluetooth(BluetoothService service)
    {
        mService = service;
    }

    @Override
    public boolean isPrinterConnected()
    {
        return (mService != null) && mService.isDeviceConnected();
    }
    
    @Override
    public void close()
    {
        
    }
    
    // 打印公用命令
    void printTAB()                                       	// TAB制表打印
    {
        byte[] data = { 0x09 };
        write(data);
    }

    void printTAB2(int nL, int nH)                          // 横向移动TAB位置后打印
    {
        // Each int is cast to byte, so only its low 8 bits are sent; for example, 300 is sent as
        // 44.
        byte[] data = { 0x1C, 0x55, (byte)nL, (byte) nH };
        write(data);
    }

    void printAndGoToNextPage()                             // 打印并回到初始状态
    {
        byte[] data = { 0x0C };
        write(data);
    }

    void printAndGoToNextLine()                           // 打印并换行。最高位有效
    {
        byte[] data = { 0x0A };
        write(data);
    }

    void printAndEnter()                                  // 跳离当前字符串，进入下一字符串，并不换行、回初始位置。
    {
        byte[] data = { 0x0D };
        write(data);
    }

    void setCharacterSpace(int n)                         // 设置字符间距（0~255）
    {
        byte[] data = { ESC, 0x20, (byte)n };
        write(data);
    }
    
    void resetPrinter()                              // 打印机重置 清空编辑缓冲和打印机缓存
    {
    	byte[] data = { ESC, 0x40 };
        write(data);
    }
    
    void wakeUpPrinter()                              // 打印机走纸动作，唤醒打印机
    {
    	byte[] data = { 0x00 };
        write(data);
    }

    void printAndGoForNPoint(int n)                       // 打印缓冲区数据后，进纸 n个像素行，n=0~255, 每一个像素行0.125毫米
    {
        byte[] data = { ESC, 0x4A, (byte) n };
        write(data);
    }

    void printAndGoNLine(int n)                           // 打印缓冲区数据，进纸 n行，n=0~255
    {
        byte[] data = { ESC, 0x64, (byte) n };
        write(data);
    }

    void enlargeFont(int n)                               // 字符放大
    {
        // Under the GS ! convention, the high nibble of n sets the width multiplier and the low
        // nibble sets the height multiplier, so printString uses 1 for double height and 0x11 for
        // double width and height.
        byte[] data = { 0x1D, 0x21, (byte) n };
        write(data);
    }

    void chooseFont(int n)                                // 打印字符样式
    {
        // The same n goes to both the font-select and the print-mode command, so one value sets
        // both.
        byte[] data = { ESC, 0x4D, (byte) n };
        write(data);
        data = new byte[] { ESC, 0x21, (byte) n };
        write(data);
    }

    void underLineSwitch() 									// 下划线打印
    {
        byte[] data = { ESC, 0x2D };
        write(data);
    }

    void setReversePrint(boolean bReverse)     					// 反白打印
    {
        // Sends 1 to turn white-on-black printing on and 0 to turn it off.
        byte[] data = bReverse ? new byte[] { 0x1D, 0x42, 0x01 } : new byte[] { 0x1D, 0x42, 0x00 };
        write(data);
    }

    void rotateFont(int n)                                // 字符旋转
    {
        // Values outside 0 to 3 send nothing, so the current rotation stays in effect.
        if (n <= 3 && n >= 0)
        {
            byte[] data = { ESC, 0x56, (byte) n };
            write(data);
        }
    }

    void setTAB()                                          // 设置TAB
    {
    }

    // 进纸类

    void setAbsoulutePosition(int nL, int nH)             // 移动打印位置 即设置下字符起始位置
    {
        byte[] data = { ESC, 0x24, (byte) nL, (byte) nH };
        write(data);
    }

    void setRelationPosition(int nL, int nH)              // 移动相对打印位置 即从当前位置向左或右移动
    {
        byte[] data = { ESC, 0x5C, (byte) nL, (byte) nH };
        write(data);
    }

    void resetDefaultLineSpace() 							// 恢复默认行间距
    {
        byte[] data = { ESC, 0x32 };
        write(data);
    }

    void setLineSpace(int n) 								// 设置行距（0~255）
    {
        byte[] data = { ESC, 0x33, (byte) n };
        write(data);
    }

    void setLeftPrintSpace(int nL, int nH)              	// 设置打印的左侧间距，间距为（nL + nH*256）*0.125毫米
    {
        byte[] data = { 0x1D, 0x4C, (byte) nL, (byte) nH };
        write(data);
    }

    // 对齐类
    void setAlignment(int n)                              		// 设置对齐方式（0左对齐、1居中、2右对齐）
    {
        byte[] data = { ESC, 0x61, (byte) n };
        write(data);
    }

    void setDotMatrix(int m, int nL, int nH, byte[] content)            // 字符点阵模式设定
    {
        byte[] data = { ESC, 0x33, (byte) m };
        write(data);
        data = new byte[] { (byte) nL, (byte) nH };
        write(data);

        // 位图内容
        write(content);
    }

    void defineDownLoadBitmap(int nL, int nH, byte[] content)      // 定义下载位图
    {
        byte[] data = { 0x1D, 0x2A, (byte) nL, (byte) nH };
        write(data);

        // 位图内容
        write(content);
    }

    void printDownLoadBitmap(int n)                       // 打印下载位图
    {
        byte[] data = { 0x1D, 0x2F, (byte) n };
        write(data);
    }

    void printPreSavedBitMap(int n)                       // 打印预存储的logo
    {
        byte[] data = { 0x1C, 0x50, (byte) n };
        write(data);
    }

    void printCurve(byte[] sBuffer)                              // 打印曲线
    {
        // Buffers of 4 bytes or fewer send nothing. Otherwise the count byte is length / 4, so a
        // 10-byte buffer sends count 2 and then all 10 bytes.
        if (sBuffer.length <= 4) return;
        byte[] data = { 0x1D, 0x27, (byte) (sBuffer.length / 4) };
        write(data);
        write(sBuffer);
    }

    void printCurveText()                                 // 打印曲线文字
    {
    }

    void setUserCharactics(int n)                         // 启动（m=0x0F）或停用用户自定义点阵
    {
        byte[] data = { 0x1B, 0x25, (byte) n };
        write(data);
    }

    void setUserCharactics2(int n)                       // 启动（m=0x0F）或停用用户自定义点阵（仅西文）
    {
        byte[] data = { 0x1B, 0x3F, (byte) n };
        write(data);
    }

    void defineUserCharactics()                           // 定义用户自定义点阵（仅西文）
    {
    }

	// 汉字部分

    void enterHANZIMode()                                 // 进入汉字模式
    {
        byte[] data = { 0x1C, 0x26 };
        write(data);
    }

    void exitHANZIMode()                                  // 退出汉字模式
    {
        byte[] data = { 0x1C, 0x2E };
        write(data);
    }

    void defineUserHANZI(int nL, int nH, byte[] content)            // 汉字自定义
    {
        byte[] data = { 0x1C, 0x32 };
        write(data);
        data = new byte[] { (byte) nL, (byte) nH };
        write(data);

        // 汉字内容
        write(content);
    }

    // 写到打印机输出流

    void write(byte[] data)
    {
        // The null check comes first, so isDeviceConnected is never called on a null service. The
        // write is only attempted when the device is connected, and any failed step raises the
        // exception.
        if (mService == null || !mService.isDeviceConnected() || !mService.write(data))
        // 打印机连接异常
            throw new DeviceOutofLineException("无法连接设备!");
    }

    void write(String str)
    {
        try
        {
            // If the GBK charset is unavailable, the stack trace is printed and the text is
            // dropped without any exception reaching the caller.
            byte[] data = str.getBytes("GBK");
            write(data);
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Prints a row of equals signs at normal size, then the raster test pattern from printCode,
     * each followed by a line feed.
     */
    public void testPrint()
    {
        enlargeFont(0);
        write("=========================");
        printAndGoNLine(1);
        printCode("");
        printAndGoNLine(1);
    }

    void printCode(String content)                              // 打印光栅位图测试数据
    {
        enlargeFont(0);
        printAndGoNLine(1);
        // Header of the GS v 0 raster image command in normal mode; the four bytes that follow
        // give the width and height as low/high byte pairs.
        byte[] data = { 0x1D, 'v', '0', 0x00 };
        write(data);

        data = new byte[] { 5, 5, 5, 5 };
        write(data);

        int size = 1651225;
        data = new byte[size];
        for (int index = 0; index < size; index++)
            data[index] = 0x19;

        write(data);

        data = new byte[] { 0x00 };
        write(data);

        printAndGoNLine(2);
    }

    void printBitmapByDownload(Bitmap bitmap, int align)
    {
        resetPrinter();
        
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        
        // 最大宽384，高160
        if (width > 384 || height > 160)
        {
            // Scales by the smaller ratio so that both limits hold and the aspect ratio is kept;
            // for example, 768x100 gives min(0.5, 1.6) = 0.5, so the image becomes 384x50.
            bitmap = zoomBitmap(bitmap, Math.min(384f / width, 160f / height));
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
        
        // Rounds up to whole bytes; for example, a width of 100 gives 13.
        int xByteSize;
        if (width % 8 == 0)
            xByteSize = width / 8;
        else
            xByteSize = width / 8 + 1;

        int yByteSize;
        if (height % 8 == 0)
            yByteSize = height / 8;
        else
            yByteSize = height / 8 + 1;

        byte[] buf = new byte[xByteSize * yByteSize * 8];
        byte k;

        int index, red, green, blue, grey;
        boolean bVisible, bFillLine, black;

        for (int x = 0; x < width; x++)
            for (int y = 0; y < yByteSize; y++)
            {
                // Bytes are stored column by column: each column x owns yByteSize consecutive
                // bytes, with the top 8-row group first.
                index = yByteSize * x + y;
                k = 0x00;
                bFillLine = true;
                for (int l = 0; l < 8; l++)
                {
                    if (y * 8 + l < height)
                    {
                        bFillLine = false;
                        int pixelData = bitmap.getPixel(x, y * 8 + l);
                        // A pixel prints as dark only when its alpha is above 100 and its luma
                        // (0.299R + 0.587G + 0.114B) is below 200. Pure red gives 76 and prints;
                        // white gives 255 and does not.
                        bVisible = Color.alpha(pixelData) > 100;

                        red = Color.red(pixelData);
                        green = Color.green(pixelData);
                        blue = Color.blue(pixelData);
                        grey = (int) ((float) red * 0.299 + (float) green * 0.587 + (float) blue * 0.114);
                        black = grey < 200;

                        // Doubling shifts earlier bits left, so the top row of each group ends up
                        // in bit 7. Rows past the image height add 0 bits.
                        k = (byte) (k * 2 + ((bVisible && black) ? 1 : 0));
                    }
                    else
                        k = (byte) (k * 2);
                }
                // bFillLine stays true only if every row in the group lies below the image height,
                // and then the byte is forced to zero.
                if (!bFillLine)
                    buf[index] = k;
                else
                    buf[index] = 0;
            }

        // The image is downloaded first, and then the left margin is set just for the print
        // command. The margin is reset to 0 afterwards so later text is not indented.
        defineDownLoadBitmap(xByteSize, yByteSize, buf);
        // The margin in dots is split into low and high bytes; for example, 300 becomes 44 and 1.
        int space = getPaddingLeft(width, align);
        setLeftPrintSpace(space % 256, space / 256);
        printDownLoadBitmap(0);
        setLeftPrintSpace(0, 0);
        // Feeding 0 lines prints the buffer, and the 4-dot feed then adds about 0.5 mm of space.
        printAndGoNLine(0);
        printAndGoForNPoint(0x04);
    }
    
    @Override
    public void printBitmap(Bitmap bitmap, int align)
    {
    	printBitmapDirect(bitmap, align);
    }
    
    void printBitmapDirect(Bitmap bitmap, int align)
    {
    	// 图片消除调间距
    	resetPrinter();
    	// Line spacing 0 lets consecutive 24-dot bands touch, with no blank gap between them.
    	setLineSpace(0);
    	
        int nWidth = bitmap.getWidth();
        int nHeight = bitmap.getHeight();
        
        // Only the width is limited here; any height is printed as further bands.
        if (nWidth > 384)
        {
        	bitmap = zoomBitmap(bitmap, 384f / nWidth);
            nWidth = bitmap.getWidth();
            nHeight = bitmap.getHeight();
        }
        
        byte[] content = new byte[3];
        // ESC * mode 33 selects 24-dot double-density columns, followed by the width as low and
        // high bytes; a width of 300 gives 44 and 1.
        byte[] data = new byte[] { ESC, '*', 0x21, (byte)(nWidth % 256), (byte)(nWidth / 256) };

        int nLineCount;
        int margin = getPaddingLeft(nWidth, align);
        int count;
        
        // The number of bands rounds up; for example, a height of 50 gives 3 bands, and the last
        // band is padded with zero bits.
        if (nHeight % 24 == 0)
            count = nHeight / 24;
        else
            count = nHeight / 24 + 1;

        for (nLineCount = 0; nLineCount < count; nLineCount++)
        {
            setLeftPrintSpace(margin % 256, margin / 256);
            write(data);
            
            // x-axis
            for (int x = 0; x < nWidth; x++)
            {
                // y-axis
                for (int y = 0; y < 24; y++)
                {
                    if (nLineCount * 24 + y < nHeight)
                    {
                        int pixel = bitmap.getPixel(x, nLineCount * 24 + y);
                        byte bVisible = (byte) (Color.alpha(pixel) > 100 ? 1 : 0);
                        int red = Color.red(pixel);
                        int green = Color.green(pixel);
                        int blue = Color.blue(pixel);
                        int grey = (int) ((float) red * 0.299 + (float) green * 0.587 + (float) blue * 0.114);
                        byte black = (byte) (grey < 200 ? 1 : 0);
                        
                        // Each column sends 3 bytes. Row y sets bit 7 - y%8 of byte y/8; for
                        // example, y = 10 sets bit 5 of byte 1. The bits never overlap, so += acts
                        // like OR.
                        byte flag = (byte) ((bVisible * black) << (7 - y % 8));
                        content[y / 8] += flag;
                    }
                }
                write(content);
                // The bytes accumulate with +=, so they must be cleared after each column;
                // otherwise one column's bits would leak into the next.
                content[0] = 0;
                content[1] = 0;
                content[2] = 0;
            }
            printAndGoNLine(0);
        }
        setLeftPrintSpace(0, 0);
        printAndGoForNPoint(0x04);
    }

    @Override
    public void printing()
    {
        // A wake byte followed by a 30 ms pause. If the pause is interrupted, the interrupt flag
        // is restored so callers can still see it.
        wakeUpPrinter();
        try
        {
            Thread.sleep(30);
        } catch (InterruptedException e)
        {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void printFinish()
    {

    }

    @Override
    public void printString(String content, int fType, int fAlign)
    {
        // Unknown fType values send no style commands, so the previous font settings remain in
        // effect.
        switch (fType)
        {
            case FONT_NORMAL:
                chooseFont(0);
                enlargeFont(0);
                break;
            case FONT_COMPACT:
                enlargeFont(0);
                chooseFont(1);
                break;
            case FONT_DOUBLE_H:
                chooseFont(0);
                enlargeFont(1);
                break;
            case FONT_DOUBLE_H_W:
                chooseFont(0);
                enlargeFont(0x11);
                break;
            default:
                break;
        }
        write(content);
        // The 4-dot feed prints the buffered text; no newline is added unless the content already
        // contains one.
        printAndGoForNPoint(0x04);
    }
}
