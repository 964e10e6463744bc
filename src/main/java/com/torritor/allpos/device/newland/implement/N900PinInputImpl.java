/*
 * Fetches the device's PIN input module once from the BluetoothService device, casts it to
 * K21Pininput and forwards random keyboard loading to it.
 */
package com.torritor.allpos.device.newland.implement;

import com.torritor.allpos.service.BluetoothService;
import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.pin.K21Pininput;

public class N900PinInputImpl  {
    public Device mDevice;
    private K21Pininput pinInput;

    public N900PinInputImpl(BluetoothService bluetoothService) {
        mDevice = bluetoothService.getDevice();
        pinInput = (K21Pininput)mDevice.getStandardModule(ModuleType.COMMON_PININPUT);
    }


    /**
     * Passes the coordinate bytes through and returns the module's bytes unchanged.
     */
    public byte[] loadRandomKeyboard(byte[] coordinate) {
        return pinInput.loadRandomKeyboard(coordinate);
    }
}
