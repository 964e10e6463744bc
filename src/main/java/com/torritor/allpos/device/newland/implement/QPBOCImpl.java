/*
 * Forwards QPBOC transaction calls to the device's QPBOC module, which the constructor fetches
 * once from the BluetoothService device. setWorkingMode and both startQPBOC overloads act on that
 * same stored module, so a mode set here stays on the module that later transactions use.
 */
package com.torritor.allpos.device.newland.implement;

import com.torritor.allpos.service.BluetoothService;
import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.EmvWorkingMode;
import com.newland.mtype.module.common.emv.QPBOCModule;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

public class QPBOCImpl {
    public Device mDevice;
    private QPBOCModule qpbocModule;

    public QPBOCImpl(BluetoothService bluetoothService) {
        mDevice = bluetoothService.getDevice();
        // this.mDevice is the field just assigned above, and the cast throws if the device returns
        // a module of another type.
        qpbocModule = (QPBOCModule)this.mDevice.getStandardModule(ModuleType.COMMON_QPBOC);
    }

    public void setWorkingMode(EmvWorkingMode workingMode) {
        qpbocModule.setWorkingMode(workingMode);
    }

    /**
     * The BigDecimal amount passes through unchanged. This overload sends no processing codes,
     * while the one below puts two int codes before the amount.
     */
    public EmvTransInfo startQPBOC(BigDecimal amount, long timeout, TimeUnit timeunit) {
        return qpbocModule.startQPBOC(amount, timeout, timeunit);
    }

    public EmvTransInfo startQPBOC(int processingCode, int innerProcessingCode, BigDecimal amount, long timeout, TimeUnit timeunit) {
        return qpbocModule.startQPBOC(processingCode, innerProcessingCode, amount, timeout, timeunit);
    }



}
