/*
 * Prints through a vendor device manager. The constructor starts the manager, takes the first
 * device returned for type 2 as the printer, and shows a toast with the outcome. printing opens
 * the printer and reads its status. printString and printBitmap each build a single-section
 * PrintContent with a PrintStyle and send it. printFinish closes the printer, and close also stops
 * the manager. Because mPrinter is static, it is shared by all instances.
 */
package com.torritor.allpos.device.cpos;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.torritor.allpos.device.PrinterAbstract;
import com.ixvivik.tunguska.cpos.device.Device;
import com.ixvivik.tunguska.cpos.device.DeviceManager;
import com.ixvivik.tunguska.cpos.device.Printer;
import com.ixvivik.tunguska.cpos.device.protocol.PrintContent;
import com.ixvivik.tunguska.cpos.device.protocol.PrintStyle;

public class PrinterCPos extends PrinterAbstract
{

    /**
     * Static, so every instance uses the printer found most recently; it is replaced only when a
     * constructor gets a non-null device array.
     */
    private static Printer mPrinter;
    DeviceManager mDeviceManager;

    public PrinterCPos(Activity activity)
    {
        mDeviceManager = DeviceManager.createInstance(activity);
        mDeviceManager.start(deviceManagerListener);
        // 设备类型 2：打印机
        Device[] printers = mDeviceManager.getDeviceByType(2);

        if (printers != null)
        {
            mPrinter = (Printer) printers[0];
            Toast.makeText(activity, "POS设备初始化完成！", Toast.LENGTH_SHORT).show();
        }
        else
        {
            Toast.makeText(activity, "POS设备异常！", Toast.LENGTH_SHORT).show();
        }
    }
    
    @Override
    public boolean isPrinterConnected()
    {
        // Reports only whether a printer object was found at construction; it does not query the
        // device.
        return mPrinter != null;
    }

    /**
     * Handles no events; both callbacks simply return 0.
     */
    DeviceManager.DeviceManagerListener deviceManagerListener = new DeviceManager.DeviceManagerListener()
    {

        @Override
        public int serviceEventNotify(int event)
        {
            return 0;
        }

        @Override
        public int deviceEventNotify(Device device, int event)
        {
            return 0;
        }
    };

    @Override
    public void printing()
    {
        mPrinter.open();
        mPrinter.getStatus();
    }

    @Override
    public void printFinish()
    {
        mPrinter.close();
    }

    @Override
    public void printString(String text, int fontStyle, int direction)
    {
        PrintContent.Builder builder = new PrintContent.Builder();
        PrintContent.SectionContent sectionContent = new PrintContent.SectionContent();
        // A single trailing newline is removed before the text becomes the section; for example,
        // "Total\n" becomes "Total".
        if (text.endsWith("\n"))
            text = text.substring(0, text.length() - 1);
        sectionContent.mText = text;

        PrintStyle style = new PrintStyle();
        switch (direction)
        {
        case ALIGN_LEFT:
        {
            style.mAlign = 0;
            break;
        }
        case ALIGN_CENTER:
        {
            style.mAlign = 1;
            break;
        }
        case ALIGN_RIGHT:
        {
            style.mAlign = 2;
            sectionContent.mText = text.trim(); // 去掉文字前后空白
            break;
        }
        default:
            break;
        }

        // FONT_NORMAL and FONT_COMPACT both map to font 0. Unknown values leave mFont at the value
        // from a new PrintStyle.
        switch (fontStyle)
        {
        case FONT_NORMAL:/* 普通 */
        {
            style.mFont = 0;
            break;
        }
        case FONT_COMPACT:/* 加粗 */
        {
            style.mFont = 0;
            break;
        }
        case FONT_DOUBLE_H:/* 放大 */
        {
            style.mFont = 5;
            break;
        }
        case FONT_DOUBLE_H_W:
        {
            style.mFont = 7;
            break;
        }
        }
        sectionContent.printStyle = style;
        builder.addSectionContent(sectionContent).addLine();
        mPrinter.print(builder.getPrintContent());
    }

    @Override
    public void printBitmap(Bitmap bitmap, int align)
    {
        int nWidth = bitmap.getWidth();
        if (nWidth > 384)
        {
            bitmap = zoomBitmap(bitmap, 384f / nWidth);
            nWidth = bitmap.getWidth();
        }

        // The margin is computed for a 384-dot line; a 200-dot image gets 92 when centred and 184
        // when right-aligned.
        PrintStyle style = new PrintStyle();
        switch (align)
        {
        case ALIGN_LEFT:
            style.mAlign = 0;
            style.mBitmapMarginLeft = 0;
            break;
        case ALIGN_CENTER:
            style.mAlign = 1;
            style.mBitmapMarginLeft = (384 - nWidth) / 2;
            break;
        case ALIGN_RIGHT:
            style.mAlign = 2;
            style.mBitmapMarginLeft = 384 - nWidth;
            break;
        default:
            break;
        }

        PrintContent.Builder builder = new PrintContent.Builder();
        PrintContent.SectionContent sectionContent = new PrintContent.SectionContent();
        sectionContent.mBitmap = bitmap;
        sectionContent.printStyle = style;
        builder.addSectionContent(sectionContent).addLine();

        int mResult = mPrinter.print(builder.getPrintContent());
        if (mResult != 0)
            ++mResult;
    }

    @Override
    public void close()
    {
        if (mPrinter != null)
            mPrinter.close();
        // The printer is closed before the manager is stopped. After this the manager reference is
        // null, so calling close again would fail at this line.
        mDeviceManager.stop();
        mDeviceManager = null;
    }
}
