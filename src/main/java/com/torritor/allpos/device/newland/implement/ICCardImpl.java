/*
 * Gives access to the device's standard IC card reader: checking which slots hold a card, powering
 * a card on and off, setting a slot's card type, and exchanging data with it. Each call forwards
 * to the reader module, which is resolved once in the constructor. The methods share no other
 * state, so the order of power-on, exchange and power-off is left entirely to the caller.
 */
package com.torritor.allpos.device.newland.implement;

import com.torritor.allpos.service.BluetoothService;
import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.iccard.ICCardModule;
import com.newland.mtype.module.common.iccard.ICCardSlot;
import com.newland.mtype.module.common.iccard.ICCardSlotState;
import com.newland.mtype.module.common.iccard.ICCardType;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 智能卡类
 *
 */
public class ICCardImpl {
    private ICCardModule icCardModule;
    public Device mDevice;

    public ICCardImpl(BluetoothService service) {
        mDevice = service.getDevice();
        icCardModule = (ICCardModule) mDevice.getStandardModule(ModuleType.COMMON_ICCARDREADER);
    }

    /**
     * body参数可选，不承载任何意义的数据匹传null
     *
     * @param cardSlot 卡槽号
     * @param aps      cpu卡身份鉴别协议（例如T0，t1，t14426）
     * @param body     body数据
     */
    public byte[] call(ICCardSlot cardSlot, ICCardType aps, byte[] body, long timeout, TimeUnit timeUnit) {
        // timeout and timeUnit together bound the wait for the card's reply; for example, 5 with
        // SECONDS allows five seconds. The reply bytes come back as the module returns them.
        return icCardModule.call(cardSlot, aps, body, timeout, timeUnit);
    }

    /**
     * 检查可用插槽状态
     */
    public Map<ICCardSlot, ICCardSlotState> checkSlotsState() {
        // The map is keyed by slot, so each slot appears at most once with its current state.
        return icCardModule.checkSlotsState();
    }

    /**
     * 关闭卡槽号
     */
    public void powerOff(ICCardSlot slot, ICCardType cardType) {
        icCardModule.powerOff(slot, cardType);
    }

    /**
     * 打开指定的卡槽号
     */
    public byte[] powerOn(ICCardSlot slot, ICCardType cardType) {
        // Returns the bytes the module reports for the powered-on card, unchanged.
        return icCardModule.powerOn(slot, cardType);
    }

    /**
     * 该方法用来设置读卡器工作模式
     */
    public void setICCardType(ICCardSlot slot, ICCardType cardType) {
        icCardModule.setICCardType(slot, cardType);
    }
}
