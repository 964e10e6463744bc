/*
 * Drives the device's buzzer. The constructor takes the device from the Bluetooth service and
 * looks up its standard buzzer module. call then looks the module up again and plays the beep
 * sequence. Any exception from the lookup or the beep is printed rather than thrown, so the caller
 * never learns the buzzer failed.
 */
package com.torritor.allpos.device.newland.implement;

import com.torritor.allpos.service.BluetoothService;
import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.buzzer.Buzzer;

/**
 * 蜂鸣器实现类
 *
 */
public class BuzzerImpl {
    private Buzzer buzzer;
    public Device mDevice;

    public BuzzerImpl(BluetoothService service) {
        mDevice = service.getDevice();
        buzzer = (Buzzer) mDevice.getStandardModule(ModuleType.COMMON_BUZZER);
    }

    /**
     * 多次蜂鸣
     *
     * @param times     响的次数
     * @param frequence 频率
     * @param pertime   每次时间
     * @param interval  响的间隔
     */
    public void call(int times, int frequence, int pertime, int interval) {
        try {
            buzzer=(Buzzer) mDevice.getStandardModule(ModuleType.COMMON_BUZZER);
            buzzer.call(times, frequence, pertime, interval);
        } catch (Exception e) {
            System.out.println("蜂鸣器异常" + e);
        }
    }
}
