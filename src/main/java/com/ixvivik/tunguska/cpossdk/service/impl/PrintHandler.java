/*
 * Drives a receipt printer by turning text, formatting settings and bitmaps into ESC/POS-style
 * byte commands and sending them through one write path. Each device call goes through the private
 * Printer* wrappers. These use the bound remote PrintManager when the holder reports a POS server,
 * and the native PrinterInterface otherwise. A session runs open (which closes, opens, begins and
 * resets formatting), then writes, then close (end, then close). Bitmaps are rasterised into
 * 48-byte rows behind a command header, with one of three encodings chosen by mode and by the
 * printer baud property.
 */
package com.ixvivik.tunguska.cpossdk.service.impl;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.cloudpos.apidemo.jniinterface.CposEventID;
import com.cloudpos.apidemo.jniinterface.PrinterInterface;
import com.ixvivik.tunguska.cpossdk.service.CposService;
import com.ixvivik.tunguska.cpossdk.service.IPrintService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Vector;

/**
* 打印机接口实现
*/
public class PrintHandler implements IPrintService {
    private String TAG = "";
    /**
     * Bytes per raster row. At 8 dots per byte this gives the 384-dot BIT_WIDTH, and both bitmap
     * generators index rows with it.
     */
    private static final int WIDTH = 48;
    /**
     * Length of the DC2 V header reserved at the front of a DC2V bitmap buffer; checkBufferLength
     * skips this many bytes.
     */
    private static final int DC2V_HEAD = 4;
    /**
     * Length of the GS v 0 header reserved at the front of a GSV bitmap buffer.
     */
    private static final int GSV_HEAD = 8;
    private static final int DOT_LINE_LIMIT=200;
    public static final int BIT_WIDTH=48*8;
    private CposService mHolder;
    /**
     * Holds the last negative code from open or close; getErrorMsg reads it.
     */
    private int retCode;
    /**
     * Mode byte last sent by setFont, kept so setBold can change only the bold bit of the same ESC
     * ! byte.
     */
    private byte size = 0;
    /**
     * Static, so every handler shares it. It is assigned only in POS-server mode and read only on
     * branches that check isPOSServer.
     */
    private static PrintManager print;

    public PrintHandler(CposService baseHolder) {
        this.mHolder = baseHolder;
        // Binds the remote printer service up front in POS-server mode, so it has time to connect
        // before the first print call.
        setPrintManager();
    }

    public boolean printData(String data) {
        mHolder.registerEvent(CposEventID.MSG_HW_PRINT_DATA);
        boolean rlt = false;
        byte[] b = null;
        try {
            // Text is encoded as GBK. If the encoding is unsupported, an empty array is written
            // instead, so the call can still report success.
            b = data.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            b = new byte[0];
            e.printStackTrace();
        }
        if (printerWrite(b) >= 0) {
            rlt = true;
        }
        return rlt;
    }

    public boolean close() {
        mHolder.registerEvent(CposEventID.MSG_HW_PRINT_CLOSE);
        // Ends the session before closing. If end fails, close is still attempted, but the end
        // code is what is returned and stored.
        int rtn = PrinterEnd();
        Log.i(TAG, "PrinterEnd Return:" + rtn);
        if (rtn >= 0) {
            rtn = PrinterClose();
            Log.i(TAG, "PrinterClose Return:" + rtn);
            if (rtn < 0) {
                retCode = rtn;
            }
        } else {
            retCode = rtn;
            PrinterClose();
        }
        return rtn >= 0;
    }

    public boolean open() {
        mHolder.registerEvent(CposEventID.MSG_HW_PRINT_OPEN);
        int rtn = -1;
        try {
            // Closes first so a session left open by an earlier call is ended before reopening. A
            // failure here is ignored, because rtn is reassigned.
            close();
            rtn = PrinterOpen();
            Log.i(TAG, "PrinterOpen Return:" + rtn);
            if (rtn >= 0) {
                rtn = PrinterBegin();
                Log.i(TAG, "PrinterBegin Return:" + rtn);
                if (rtn >= 0) {
                    // Formatting is reset only after both open and begin succeed. The result
                    // reflects begin, not the reset.
                    printInit();
                } else {
                    retCode = rtn;
                }
            } else {
                retCode = rtn;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return rtn >= 0;
    }

    public int getStatus() {
        mHolder.registerEvent(CposEventID.MSG_HW_GET_PRINT_STATUS);
        int rlt = -1;
        try {
            // The query is bracketed by end and begin, so the print session is resumed after
            // reading the status. Only the query result is returned.
            PrinterEnd();
            rlt = PrinterQuery();
            PrinterBegin();
            Log.i(TAG, "PrinterQuery Return:" + rlt);
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return rlt;
    }

    private static String getSystemProperty(String key) {
        String value = null;
        try {
            // Runs the getprop shell command and keeps only its first output line. On any
            // exception the result stays null.
            Process p = Runtime.getRuntime().exec("getprop " + key);
            BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
            value = input.readLine();
            input.close();
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Splits a DC2V buffer into payloads of at most 9600 bytes, which is 200 rows of 48 bytes,
     * always skipping the 4-byte header. For example, a 450-row image gives 21604 bytes, which
     * yields chunks of 9600, 9600 and 2400 bytes, or 200, 200 and 50 rows.
     */
    private static Vector<byte[]> checkBufferLength(byte[] buffer) {
        Vector<byte[]> vector = new Vector<byte[]>();
        int maxBytes = 9600;
        if (buffer.length <= maxBytes) {
            // Short buffers become a single chunk without the header, because the caller writes
            // its own header before each chunk.
            vector.add(Arrays.copyOfRange(buffer, DC2V_HEAD, buffer.length));
        } else {
            int t = DC2V_HEAD;
            int size = 0;
            while (t <buffer.length) {
                if (t + maxBytes < buffer.length) {
                    size = maxBytes;
                } else {
                    // The final chunk takes the remainder. Since the payload is a whole number of
                    // 48-byte rows, every chunk holds whole rows.
                    size = buffer.length - t;
                }
                byte[] buftemp = new byte[size];
                System.arraycopy(buffer, t, buftemp, 0, buftemp.length);
                vector.add(buftemp);
                t += buftemp.length;
            }
        }
        return vector;
    }


    /**
     * 使用GSV的指令来画bitmap
     */
    private boolean printBitmapGSVMSB(Bitmap bmSource, int bitMarginLeft, int bitMarginTop) {
        byte[] bitbuf = generateBitmapArrayGSV_MSB(bmSource, bitMarginLeft, bitMarginTop);

        // Row count equals bitmap height plus top margin, since the generator allocates that many
        // rows.
        int height = (bitbuf.length - GSV_HEAD) / WIDTH;

        byte[] buf = new byte[GSV_HEAD];
        buf[0] = 29; //0x1d
        buf[1] = 118; //0x76
        buf[2] = 48; //0x30
        buf[3] = 0;
        buf[4] = 48; //0x30
        buf[5] = 0;
        // Height is sent as a little-endian pair. For example, 300 rows gives low byte 44 and high
        // byte 1.
        buf[6] = (byte) (height & 0xFF); //len_low
        buf[7] = (byte) ((height >> 8) & 0xFF); //len_high

        // Overwrites the reserved zero bytes at the front of the buffer, so header and raster data
        // go out in a single write.
        System.arraycopy(buf, 0, bitbuf, 0, GSV_HEAD);

        int res = printerWrite(bitbuf);

        if (res >= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * GSV_MSB
     * 生成点阵打印的byte数组
     */
    private static byte[] generateBitmapArrayGSV_MSB(Bitmap bmSource, int bitMarginLeft, int bitMarginTop) {
        int bytePos = 0;
        int gray = 0;
        byte[] bits = null;
        int w = WIDTH;
        // Top-margin rows are allocated but left zero, so they print blank.
        int h = bmSource.getHeight() + bitMarginTop;

        bits = new byte[GSV_HEAD + w * h];

        for (int i = 0; i < bmSource.getHeight(); i++) {
            for (int j = 0; j < bmSource.getWidth(); j++) {
                // Pixels that would land past dot 384 are clipped for the rest of the row.
                if (j + bitMarginLeft >= BIT_WIDTH) {
                    break;
                }
                int color = bmSource.getPixel(j, i);
                int alpha = Color.alpha(color);
                int red = Color.red(color);
                int green = Color.green(color);
                int blue = Color.blue(color);

                // Weighted luminance of the pixel. A dot is set if this or any single channel is
                // below 128, so coloured pixels also print dark.
                gray = (int) ((float) red * 0.2999 + (float) green * 0.587 + (float) blue * 0.114);
                if (red < 128 || green < 128 || blue < 128 || gray < 128) {
                    bytePos = (j + bitMarginLeft) / 8;
                    bytePos = (i + bitMarginTop) * WIDTH + GSV_HEAD + bytePos;
                    // Bits are packed most-significant first. For example, with j=10 and left
                    // margin 5 the dot column is 15, the byte is 1 and the mask is 128>>7=1. With
                    // i=2 and top margin 3, the index is 5*48+8+1=249.
                    bits[bytePos] |= (128 >> (j + bitMarginLeft - ((j + bitMarginLeft) / 8) * 8));

                }
            }
        }
        return bits;
    }



    /**
     * 发送点阵打印命令
     *
     * @param bmSource      源图片
     * @param bitMarginLeft 距离左边的边距
     * @param bitMarginTop  距离上边的边距
     */
    private boolean printBitmapDV2VMSB(Bitmap bmSource, int bitMarginLeft, int bitMarginTop) {
        byte[] bitbuf = generateBitmapArrayDC2V_MSB(bmSource, bitMarginLeft, bitMarginTop);
        PrinterWrite(new byte[]{}, 5);
        // Same row count as the GSV path, but with a 4-byte header offset.
        int height = (bitbuf.length - DC2V_HEAD) / WIDTH;
        byte[] buf = new byte[]{0x12, 0x56, (byte) (height & 0xFF), (byte) ((height >> 8) & 0xFF)}; // DC2 V nL nH
        // DC2 V with the row count in low/high bytes replaces the reserved header.
        System.arraycopy(buf, 0, bitbuf, 0, DC2V_HEAD);
        int res = printerWrite(bitbuf);
        // Results are summed, so a negative code from either write tends to make the total
        // negative.
        res = res + printerWrite(new byte[]{});
        if (res >= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * DC2V_MSB
     * 生成点阵打印的byte数组
     */
    private static byte[] generateBitmapArrayDC2V_MSB(Bitmap bmSource, int bitMarginLeft, int bitMarginTop) {
        byte[] bits = null;
        int w = WIDTH;
        int h = bmSource.getHeight() + bitMarginTop;

        bits = new byte[DC2V_HEAD + w * h];
        for (int i = 0; i < bmSource.getHeight(); i++) {
            for (int j = 0; j < bmSource.getWidth(); j++) {
                if (j + bitMarginLeft >= BIT_WIDTH)
                    break;
                int color = bmSource.getPixel(j, i);
                int alpha = Color.alpha(color);
                int red = Color.red(color);
                int green = Color.green(color);
                int blue = Color.blue(color);

                // Unlike the GSV generator, this one uses only the red channel to decide dark
                // dots. The packing and indexing are otherwise the same, with DC2V_HEAD as the
                // offset.
                if (red < 128) {
                    int bytePos = (j + bitMarginLeft) / 8;
                    bytePos = (i + bitMarginTop) * WIDTH + DC2V_HEAD + bytePos;
                    bits[bytePos] |= (128 >> ((j + bitMarginLeft) - ((j + bitMarginLeft) / 8) * 8));
                }
            }
        }
        return bits;
    }

    public boolean printBitmap(Bitmap bitmap, int bitMarginLeft, int bitMarginTop) {
        mHolder.registerEvent(CposEventID.MSG_HW_PRINT_IMG);
        boolean ret = false;
        // In POS-server mode the raw bitmap goes to the remote service, which rasterises it
        // itself.
        if(mHolder.isPOSServer()){
            ret = print.printBitmap(bitmap, bitMarginLeft, bitMarginTop);
        }else{
            // A null result (property read failed) matches neither string below and falls through
            // to the chunked path.
            String buad = getSystemProperty("wp.printer.baud");
            if ("".equals(buad)) {
                Log.d("PrintUI", "" + buad);
                // An empty baud value selects the GS v 0 encoding in one write.
                ret = printBitmapGSVMSB(bitmap, bitMarginLeft, bitMarginTop);
            } else if ("9600".equals(buad)) {
                Log.d("PrintUI", "" + buad);
//            buad = 9600
                ret = printBitmapDV2VMSB(bitmap, bitMarginLeft, bitMarginTop);
            } else {
                Log.d("PrintUI", "" + buad);
//            buad = other
                ret = printBitmapDV2VMSBslow(bitmap, bitMarginLeft, bitMarginTop);
            }
        }

        return ret;
    }

    private boolean printBitmapDV2VMSBslow(Bitmap bmSource, int bitMarginLeft, int bitMarginTop) {
        byte[] bitbuf = generateBitmapArrayDC2V_MSB(bmSource, bitMarginLeft, bitMarginTop);
        PrinterWrite(new byte[]{}, 5);
        int res = 0;
        Vector<byte[]> data;
        data = checkBufferLength(bitbuf);
        byte[] chunk;
        for (int offset = 0; offset < data.size(); offset++) {
            chunk = data.elementAt(offset);
            // Each chunk is whole rows, so dividing by 48 gives its row count for its own DC2 V
            // header.
            int height = chunk.length / WIDTH;
            // The header and the chunk are written separately for every chunk, so the printer gets
            // at most 200 rows per command.
            res = printerWrite(new byte[]{0x12, 0x56, (byte) (height & 0xFF), (byte) ((height >> 8) & 0xFF)});
            res = res + printerWrite(chunk);
        }
        res = res + printerWrite(new byte[]{});
        if (res >= 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean printInit() {
        boolean b = printerWrite(new byte[]{}) >= 0;
        boolean rlt = setClear();
        if (b == true && rlt == true) {
            return true;
        } else {
            return false;
        }
    }

    public boolean setClear() {
        boolean r1 = setFont(Font.NORMAL);
        boolean r2 = setBold(false);
        boolean r3 = setAlign(Align.LEFT);
        // Uses non-short-circuit & so all three commands are sent even if an earlier one fails.
        return r1 & r2 & r3;
    }

    public int printerWrite(byte[] buffer) {
        // Every command goes through here, always with the array's full length.
        return PrinterWrite(buffer, buffer.length);
    }

    public boolean goPaper(int count) {
        byte[] b = new byte[3];
        b[0] = (byte) 0x1b;
        b[1] = (byte) 0x64;
        // ESC d; the count is cast to a byte, so values above 255 wrap.
        b[2] = (byte) count;
        return printerWrite(b) >= 0;
    }

    @Override
    public boolean setFont(Font font) {
        // Remembered so a later setBold keeps the chosen font bits.
        size = (byte) font.getValue();
        byte[] b = new byte[3];
        b[0] = (byte) 0x1b;
        b[1] = (byte) 0x21;
        b[2] = (byte) (font.getValue());
        return printerWrite(b) >= 0;
    }

    public String getErrorMsg() {
        String msg = "";
        if( retCode >= 0 ) {
            msg = "";
        } else {
            switch (retCode) {
                case -2:
                    msg = "";
                    break;
                case -1:
                    msg = "";
                    break;
                default:
                    msg = "";
                    break;
            }
        }
        return msg;
    }

    @Override
    public boolean setBold(boolean bold) {
        int b = 0;
        if (bold) {
            // Sets or clears bit 3 of the stored mode byte and resends ESC !. For example, a
            // stored value of 16 becomes 24 when bold is set, and 16 again when cleared.
            b = size | 8;
        } else {
            b = size & ~8;
        }
        byte[] cmd = new byte[3];
        cmd[0] = (byte) 0x1b;
        cmd[1] = (byte) 0x21;
        cmd[2] = (byte) b;
        return printerWrite(cmd) >= 0;
    }

    public boolean setAlign(Align align) {
        byte[] b = new byte[3];
        b[0] = (byte) 0x1b;
        b[1] = (byte) 0x61;
        // A null alignment is treated as left.
        if (align == null) {
            align = Align.LEFT;
        }
        b[2] = (byte) align.getValue();
        return printerWrite(b) >= 0;
    }

    @Override
    public boolean newLine() {
        byte[] b = new byte[1];
        b[0] = (byte) 0x0A;
        return printerWrite(b) >= 0;
    }

    @Override
    public boolean setTab() {
        byte[] b = new byte[1];
        b[0] = 0x09;
        return printerWrite(b) >= 0;
    }

    public boolean goPaperPoint(int Point) {
        boolean b = false;
        // Unlike goPaper, out-of-range values are rejected here rather than wrapped.
        if (Point >= 0 && Point <= 255) {
            byte[] cmd = new byte[3];
            cmd[0] = (byte) 0x1B;
            cmd[1] = (byte) 0x4A;
            cmd[2] = (byte) Point;
            b = printerWrite(cmd) >= 0;
        } else {
            b = false;
        }
        return b;
    }

    public boolean setLineSpacing(int n) {
        boolean b = false;
        if (n >= 0 && n <= 255) {
            b = printerWrite(new byte[]{}) >= 0;
        } else {
            b = false;
        }
        return b;
    }

    public boolean setBlack() {
        return printerWrite(new byte[]{}) >= 0;
    }

    public boolean setLeftMargin(int nL, int nH) {
        byte[] cmd = new byte[4];
        cmd[0] = (byte) 0x1B;
        cmd[1] = (byte) 0x24;
        // The position is split into a low and a high byte supplied by the caller.
        cmd[2] = (byte) nL;
        cmd[3] = (byte) nH;
        return printerWrite(cmd) >= 0;
    }

    public boolean setRightMargin(int nL, int nH) {
        byte[] cmd = new byte[4];
        cmd[0] = (byte) 0x1B;
        cmd[1] = (byte) 0x51;
        cmd[2] = (byte) nL;
        cmd[3] = (byte) nH;
        return printerWrite(cmd) >= 0;
    }

    public boolean workSpacing(int n) {
        byte[] cmd = new byte[3];
        cmd[0] = (byte) 0x1B;
        cmd[1] = (byte) 0x20;
        cmd[2] = (byte) n;
        return printerWrite(cmd) >= 0;
    }

    public boolean setCharset(Charset charset) {
        byte[] cmd = new byte[3];
        cmd[0] = (byte) 0x1B;
        cmd[1] = (byte) 0x52;
        if (charset == null) {
            // A null charset is treated as USA.
            charset = Charset.USA;
        }
        cmd[2] = (byte) charset.getValue();
        return printerWrite(cmd) >= 0;
    }

    public boolean setCharsetPage(int n) {
        byte[] cmd = new byte[3];
        cmd[0] = (byte) 0x1B;
        cmd[1] = (byte) 0x74;
        cmd[2] = (byte) n;
        return printerWrite(cmd) >= 0;
    }

    private int PrinterEnd(){
        int result = -1;
        try{
            if(mHolder.isPOSServer()){
                // In POS mode, end is attempted only when the holder has a context; otherwise -1
                // is returned.
                if(mHolder.getmContext()!=null){
                    result = print.end();
                }
            }else{
                result = PrinterInterface.PrinterEnd();
            }
        }catch(Exception e){
            Log.w(TAG, e.getMessage());
        }
        return result;
    }

    /**
     * Each device wrapper starts from -1 and logs exceptions instead of throwing, so callers only
     * see negative codes.
     */
    private int PrinterWrite(byte[] buffer, int size){
        int result = -1;
        try{
            if(mHolder.isPOSServer()){
                result = print.print(buffer, size);
            }else{
                result = PrinterInterface.PrinterWrite(buffer, size);
            }
        }catch(Exception e){
            Log.e(TAG, e.getMessage());
        }
        return result;
    }

    private int PrinterClose(){
        int result = -1;
        try{
            if(mHolder.isPOSServer()){
                result = print.close();
            }else{
                result = PrinterInterface.PrinterClose();
            }
        }catch(Exception e){
            Log.e(TAG, e.getMessage());
        }
        return result;
    }

    private int PrinterBegin(){
        int result = -1;
        try{
            if(mHolder.isPOSServer()){
                result = print.begin();
            }else{
                result = PrinterInterface.PrinterBegin();
            }
        }catch(Exception e){
            Log.e(TAG, e.getMessage());
        }
        return result;
    }

    private int PrinterOpen(){
        int result  = -1;
        try{
            if(mHolder.isPOSServer()){
                result = print.open();
            }else{
                result = PrinterInterface.PrinterOpen();
            }
        }catch(Exception e){
            Log.e(TAG, e.getMessage());
        }
        return result;
    }

    private int PrinterQuery(){
        int result = -1;
        try{
            if(mHolder.isPOSServer()){
                result = print.query();
            }else{
                result = PrinterInterface.PrinterQuery();
            }
        }catch(Exception e){
            Log.e(TAG, e.getMessage());
        }
        return result;
    }

    private void setPrintManager(){
        // Outside POS-server mode the static manager is left as it was.
        if(mHolder.isPOSServer()){
            print = PrintManager.getIntance(mHolder.getmContext());
        }
    }
}
