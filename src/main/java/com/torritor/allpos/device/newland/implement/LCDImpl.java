/*
 * Wraps the LCD module of the device that a BluetoothService supplies, passing most calls straight
 * through to it. The constructor fetches the device once and casts its COMMON_LCD standard module
 * to LCD, and every forwarding method then works on that one stored module. The service must
 * already hold a device, or the constructor fails on the null. Only clearScreen checks for a
 * missing module, and only setReversalWordsColor catches errors that the module raises.
 */
package com.torritor.allpos.device.newland.implement;

import com.torritor.allpos.service.BluetoothService;
import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.lcd.Color;
import com.newland.mtype.module.common.lcd.DispType;
import com.newland.mtype.module.common.lcd.FlushType;
import com.newland.mtype.module.common.lcd.FontSize;
import com.newland.mtype.module.common.lcd.LCD;
import com.newland.mtype.module.common.lcd.LCDClass;
import com.newland.mtype.module.common.lcd.LoadMenuResult;
import com.newland.mtype.module.common.lcd.Picture;
import com.newland.mtype.module.common.lcd.Point;
import com.newland.mtype.module.common.lcd.menu.MenuRoot;

import java.util.concurrent.TimeUnit;

public class LCDImpl  {
    /**
     * Device returned by the service at construction. It is public, so callers can reach it
     * directly, but this class reads it only in the constructor.
     */
    public Device mDevice;

    /**
     * Module that the forwarding methods act on, assigned once in the constructor.
     */
    private LCD lcd;

    /**
     * A module of another type makes the cast throw ClassCastException, while a null module passes
     * the cast and is stored as null.
     */
    public LCDImpl(BluetoothService bluetoothService) {
        mDevice = bluetoothService.getDevice();
//      获取LCD模块
        lcd = (LCD) mDevice
                .getStandardModule(ModuleType.COMMON_LCD);
    }


    public void clearScreen() {
        // Skips the call when the device supplied no LCD module, so clearing becomes a no-op
        // instead of an error.
        if (lcd != null) {
            lcd.clearScreen();
        }
    }

    public void disableBackgroundLight() {
        lcd.disableBackgroundLight();
    }

    /**
     * 描绘出指定内容
     * @param picture
     */
    public void draw(Picture picture) {
        lcd.draw(picture);
    }

    public void drawWithinTime(String words, int showtime) {
        // The text and showtime pass through unchanged, so the unit of showtime is whatever the
        // module expects.
        lcd.drawWithinTime(words, showtime);
    }

    public void enableBackgroundLight() {
        lcd.enableBackgroundLight();
    }

    /**
     * 刷新显示屏
     */
    public void flush() {
        lcd.flush();
    }

    public Point getCursorPosition() {
        return lcd.getCursorPosition();
    }

    public FontSize getFontSize() {
        return lcd.getFontSize();
    }

    public LCDClass getLCDClass() {
        return lcd.getLCDClass();
    }

    /**
     * The timeout is read in the given TimeUnit, and the module's string result is returned as is.
     */
    public String launchMenu(long timeout, TimeUnit timeUnit) {
        return lcd.launchMenu(timeout, timeUnit);
    }

    /**
     * This overload also sends a key index and two byte arrays along with the menu, while the
     * overload below sends only the menu and timeout.
     */
    public LoadMenuResult loadMenu(MenuRoot menuRoot, int macIndex, byte[] macRadom, byte[] mac, long timeout, TimeUnit timeunit) {
        return lcd.loadMenu(menuRoot, macIndex, macRadom, mac, timeout, timeunit);
    }

    public LoadMenuResult loadMenu(MenuRoot menuRoot, long timeout, TimeUnit timeunit) {
        return lcd.loadMenu(menuRoot, timeout, timeunit);
    }

    public void setCursorPosition(Point p) {
        lcd.setCursorPosition(p);
    }

    public void setDisplayType(DispType dispType) {
        lcd.setDisplayType(dispType);
    }

    public void setFlushType(FlushType flushType) {
        lcd.setFlushType(flushType);
    }

    public void setNormalWordsColor(Color color) {
    }

    public void setReversalBackgroundColor(Color color) {
        lcd.setReversalBackgroundColor(color);
    }

    public void setReversalWordsColor(Color color) {
        // Any exception from the module is caught and printed to standard output instead of
        // reaching the caller.
        try {
            lcd.setReversalWordsColor(color);
        } catch (Exception e) {
            System.out.println("设置通用反显字体颜色 异常异常信息" + e);
        }
    }
}
