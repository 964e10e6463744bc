/*
 * Wraps the card swiper module of the device held by a BluetoothService. The constructor fetches
 * the device and its COMMON_SWIPER module once, and readPlainResult hands the read models straight
 * to that module and returns its result.
 */
package com.torritor.allpos.device.newland.implement;

import com.torritor.allpos.service.BluetoothService;
import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.Swiper;
import com.newland.mtype.module.common.swiper.SwiperReadModel;

public class SwiperImpl {
    public Device mDevice;
    private Swiper swiper;

    public SwiperImpl(BluetoothService bluetoothService) {
        // getDevice returns null while the service is not connected, so the service must be
        // connected before construction; otherwise the next line throws NullPointerException.
        mDevice = bluetoothService.getDevice();
        swiper = (Swiper) mDevice.getStandardModule(ModuleType.COMMON_SWIPER);
    }

    public SwipResult readPlainResult(SwiperReadModel[] readModels) {
        return swiper.readPlainResult(readModels);
    }
}
