/*
 * Renders strings as black-and-white Bitmaps with ZXing: QR codes, optionally with a centered
 * picture on a white frame, and CODE_128 barcodes. createQRCodeBitmapWithPortrait builds on
 * createQRCodeBitmap and paints onto the bitmap it returns. Each method returns null when the text
 * is null or empty or when encoding fails.
 */
package com.torritor.tool.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public final class QRCodeEncoder {
    /**
     * Package-private constructor; every member is static.
     */
    QRCodeEncoder() {
    }
    /**
     * 生成带有边框的二维码.
     * @param portrait 二维码中心的图片.
     * @param str 需要转换成二维码的字符串.
     * @param size 生成的二维码图片的边长
     * @return bitmap
     */
    public static Bitmap createQRCodeBitmapWithPortrait(Bitmap portrait, String str, int size) {
        // 创建二维码
        Bitmap qrBitmap = createQRCodeBitmap(str, size);
        if (portrait != null && qrBitmap != null) {
            //二维码中头像的大小
            int portraitWidth = portrait.getWidth();
            int portraitHeight = portrait.getHeight();
            // Centers the picture at its own size without scaling: a 300-pixel code and a 60-pixel
            // picture give left and top 120, and right and bottom 180.
            int left = (qrBitmap.getWidth() - portraitWidth) / 2;
            int top = (qrBitmap.getHeight() - portraitHeight) / 2;
            int right = left + portraitWidth;
            int bottom = top + portraitHeight;
            Rect r = new Rect(left, top, right, bottom);
            Canvas canvas = new Canvas(qrBitmap);
            // The white rectangle reaches 2 pixels past the picture on each side and is drawn
            // first, so the picture sits on a white frame over the modules.
            Rect rtBorder = new Rect(left - 2, top - 2, right + 2, bottom + 2);
            Paint paint = new Paint();
            paint.setColor(android.graphics.Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(rtBorder, paint);
            Rect portraitRt = new Rect(0, 0, portraitWidth, portraitHeight);
            // Draws onto qrBitmap itself, which is mutable because it comes from
            // Bitmap.createBitmap.
            canvas.drawBitmap(portrait, portraitRt, r, null);
        }
        return qrBitmap;
    }
    private static final String CHARSET = "utf-8";
    /**
     * 获取二维码
     */
    public static Bitmap createQRCodeBitmap(String strQR, int qrCodeSideLength) {
        if ((strQR != null) && !strQR.isEmpty()) {
            Hashtable hashtable = new Hashtable();
            // Error correction level Q adds redundancy that lets a reader recover modules covered
            // by the centered picture.
            hashtable.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.Q);
            hashtable.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hashtable.put(EncodeHintType.MARGIN, 0);//设置白边宽度
            try {
                // ZXing scales the modules to fill the requested side, so the matrix is that size,
                // or larger when the content needs more modules.
                BitMatrix bitmatrix = new MultiFormatWriter().encode(strQR, BarcodeFormat.QR_CODE, qrCodeSideLength, qrCodeSideLength, hashtable);
                int w = bitmatrix.getWidth();
                int h = bitmatrix.getHeight();
                // Pixels are stored row by row, and off is the start of row y, that is y times w.
                int[] pix = new int[w * h];
                int off = 0;
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        pix[off + x] = bitmatrix.get(x, y) == true ? android.graphics.Color.BLACK : android.graphics.Color.WHITE;
                    }
                    off += w;
                }
                Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);//宽度w和高度h
                bm.setPixels(pix, 0, w, 0, 0, w, h);
                return bm;
            } catch (com.google.zxing.WriterException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////  条形码
public static Bitmap createBarCodeBitmap(String strBarCode, int width, int height) {
        /* 判断输入参数的有效性 */
        int nWidth = width < 200 ? 200 : width;
        // Sizes are raised to at least 200 by 48: a request of 150 by 30 becomes 200 by 48, while
        // larger values pass through unchanged.
        int nHeight = height < 48 ? 48 : height;
        if (strBarCode == null || strBarCode.isEmpty()) return null;
        try {
            Hashtable hashtable = new Hashtable();
            // Uses the CHARSET constant here, while the QR path passes the literal UTF-8.
            hashtable.put(EncodeHintType.CHARACTER_SET, CHARSET);
            BitMatrix matrix = new MultiFormatWriter().encode(strBarCode, BarcodeFormat.CODE_128, nWidth, nHeight, hashtable);
            int WIDTH = matrix.getWidth(); int HEIGHT = matrix.getHeight();
            int off = 0; int[] pixels = new int[WIDTH * HEIGHT];
            for (int y = 0; y < HEIGHT; y++) {
                for (int x = 0; x < WIDTH; x++) {
                    pixels[off + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
                off += WIDTH;
            }
            // RGB_565 has no alpha channel, which black and white bars do not need, and it uses
            // half the memory of ARGB_8888.
            Bitmap bm = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.RGB_565);
            bm.setPixels(pixels, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
            return bm;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }
}
