/*
 * Reads input from the device's keypad in two ways. The two read methods block the calling thread.
 * readAmt, readNumber, readPwd and readString instead prompt on the display and deliver the result
 * to a listener as a BigDecimal or String. The keyboard module is looked up once in the
 * constructor and shared by every call. A blocking read can be ended from another thread with
 * cancelLastReading, which is why reads belong on their own thread.
 */
package com.torritor.allpos.device.newland.implement;

import com.torritor.allpos.service.BluetoothService;
import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.keyboard.KeyBoard;
import com.newland.mtype.module.common.keyboard.KeyBoardReadingEvent;
import com.newland.mtype.module.common.lcd.DispType;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

/**
 * 键盘实现类
 *
 */
public class KeyBoardImpl {
    /**
     * Resolved once in the constructor and used by every method; it is never reassigned.
     */
    private KeyBoard keyBoard;
    public Device mDevice;

    public KeyBoardImpl(BluetoothService service) {
        mDevice =service.getDevice();
        keyBoard = (KeyBoard) mDevice.getStandardModule(ModuleType.COMMON_KEYBOARD);
    }

    /**
     * 撤销上一次阻塞读请求.
     * 该方法能够取消上次未决读请求或者关闭正在进行的读数据模式
     */
    public void cancelLastReading(){
        // Called from a thread other than the one blocked in read, since that thread cannot return
        // until a key arrives or this call interrupts it.
        keyBoard.cancelLastReading();



    }

    /**
     * 阻塞式读取键盘输入，返回输入键值接口需要在读数据线程中调用 该接口功能与#read(long, TimeUnit)等同。
     * 本接口会无限等待，直至客户在键盘上输入案件或者在其他线程中调用#cancelLastReading();方法打断。
     * @return 键盘输入的键值，出错时为0
     */
    public byte read() {
        // Starts at 0 so that, when the module throws, the caller gets 0 instead of an exception;
        // a key whose value is 0 is then indistinguishable from a failure.
        byte read=0;
        try {
            read = keyBoard.read();
        } catch (Exception e) {
           e.printStackTrace();
        }
        return read;
    }

    /**
     * 循环读取指定时间期间的键盘输入,返回输入的键值 接口需要在读数据线程中调用
     * @param readTimeout 超时时间
     * @param unit 超时时间的单位
     */
    public  byte read(long readTimeout, TimeUnit unit) {
        // Unlike the no-argument read, exceptions from the module are not caught here and
        // propagate to the caller.
        return keyBoard.read(readTimeout, unit);
    }

    /**
     * 读取金额，输入值通过监听器以BigDecimal返回 dispType 显示文本选项，目前只有居左和居中显示 title 标题，当title为null或空字符串时，不显示此栏
     * content 输入信息区域，最大显示16个字符长度。当键盘输入信息超过16个字符时
     * 默认只显示前面的16个字符，忽略后面的字符输入 minLength 最小输入长度 maxLength 最大输入长度
     */
    public void readAmt(DispType dispType, String title,
                        String content, int minLength, int maxLength, long timeout, TimeUnit unit,
                        DeviceEventListener<KeyBoardReadingEvent<BigDecimal>> listener){
        // minLength and maxLength bound how many keys are accepted; the amount arrives later
        // through the listener, never as a return value.
        keyBoard.readAmt(dispType,title,content, minLength,maxLength,timeout,unit,listener);
    }

    /**
     * 以异步方式读取键盘输入,并返回输入信息给定的输入监听器中
     * 输入值返回的格式是BigDecimal
     */
    public void readNumber(DispType dispType,
                           String title, String content, int minLength, int maxLength, long timeout,
                           TimeUnit unit,
                           DeviceEventListener<KeyBoardReadingEvent<BigDecimal>> listener){
        keyBoard.readNumber(dispType,title,content,minLength, maxLength,timeout,unit,listener);
    }

    /**
     * 异步读取密码输入，并返回输入信息给定的输入监听器中 输入值返回的类型是String
     */
    public void readPwd(DispType dispType, String title,
                        String content, int minLength, int maxLength,
                        long timeout, TimeUnit unit, DeviceEventListener<KeyBoardReadingEvent<String>> listener){
        // The entered text goes to the listener as a String; this wrapper keeps no copy of it.
        keyBoard.readPwd(dispType, title,content ,minLength,maxLength,timeout, unit,listener);
    }

    /**
     * 异步读取键盘输入，并返回输入信息给定的输入监听器中 输入值返回的类型是String
     */
    public void readString(DispType dispType, String title,
                           String content, int minLength, int maxLength, long timeout,
                           TimeUnit unit, DeviceEventListener<KeyBoardReadingEvent<String>> listener){
        keyBoard.readString(dispType, title,content,minLength,maxLength, timeout,unit,listener);
    }
}
