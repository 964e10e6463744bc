/*
 * Gives access to the card reader module of the device held by a BluetoothService. The constructor
 * looks the module up once, and each method forwards its call to it unchanged.
 */
package com.torritor.allpos.device.newland.implement;

import com.torritor.allpos.service.BluetoothService;
import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.cardreader.OpenCardReaderEvent;

import java.util.concurrent.TimeUnit;

public class CardReaderImpl {
    public Device mDevice;
    private CardReader cardReader;

    public CardReaderImpl(BluetoothService bluetoothService) {
        mDevice = bluetoothService.getDevice();
        // The module is fetched once here, so the device must be available when the constructor
        // runs. If the module is not a CardReader, the cast throws ClassCastException.
        cardReader = (CardReader) mDevice.getStandardModule(ModuleType.COMMON_CARDREADER);
    }

    /**
     * Passes every argument through in the same order, including a and b. Results arrive later
     * through the listener, not as a return value.
     */
    public void openCardReader(String showMsg, ModuleType[] openReaders, String extra, boolean a, boolean b, long timeout, TimeUnit timeUnit, DeviceEventListener<OpenCardReaderEvent> listener) {
        cardReader.openCardReader(showMsg, openReaders, extra, a, b, timeout, timeUnit, listener);
    }

    public void cancelCardRead() {
        cardReader.cancelCardRead();
    }

    public void closeCardReader() {
        cardReader.closeCardReader();
    }
}
