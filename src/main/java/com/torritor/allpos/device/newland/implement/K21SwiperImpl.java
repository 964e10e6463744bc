/*
 * Gives access to the swiper module of the device held by a BluetoothService; its one method asks
 * the module to compute track data.
 */
package com.torritor.allpos.device.newland.implement;

import com.torritor.allpos.service.BluetoothService;
import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.MSDAlgorithm;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.Swiper;

public class K21SwiperImpl {
    public Device mDevice;
    private Swiper swiper;

    public K21SwiperImpl(BluetoothService bluetoothService) {
        mDevice = bluetoothService.getDevice();
        swiper = (Swiper) mDevice.getStandardModule(ModuleType.COMMON_SWIPER);
    }

    /**
     * Returns the module's result directly. The second and third track strings, the working key
     * and the algorithm are passed through unchanged.
     */
    public SwipResult k21CalculateTrackData(String secondTrack, String thirdTrack, WorkingKey wk, MSDAlgorithm alg) {
        return swiper.calculateTrackData(secondTrack, thirdTrack, wk, alg);
    }
}
