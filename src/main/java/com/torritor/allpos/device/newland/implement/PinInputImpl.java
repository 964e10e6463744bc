/*
 * Forwards key loading, standard PIN entry and PIN encryption to the PIN-input module of the
 * device held by a BluetoothService. The module is looked up once in the constructor, and every
 * method returns the module's result directly. Unlike K21PininputImpl, startStandardPinInput here
 * runs on the caller's thread and returns its event only when entry ends.
 */
package com.torritor.allpos.device.newland.implement;

import com.torritor.allpos.service.BluetoothService;
import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.KekUsingType;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.PinInputResult;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;

import java.util.concurrent.TimeUnit;

public class PinInputImpl {
    public Device mDevice;
    private PinInput pinInput;

    public PinInputImpl(BluetoothService bluetoothService) {
        mDevice = bluetoothService.getDevice();
        // Looked up once, so the device must be available at construction; a module that is not a
        // PinInput makes the cast throw ClassCastException.
        pinInput = (PinInput) mDevice.getStandardModule(ModuleType.COMMON_PININPUT);
    }

    public byte[] loadMainKey(KekUsingType kekUsingType, int mkIndex, byte[] key, byte[] checkValue, int kekIndex) {
        return pinInput.loadMainKey(kekUsingType, mkIndex, key, checkValue, kekIndex);
    }

    public byte[] loadWorkingKey(WorkingKeyType type, int mkIndex, int wkIndex, byte[] key, byte[] checkValue) {
        return pinInput.loadWorkingKey(type, mkIndex, wkIndex, key, checkValue);
    }

    /**
     * The caller's thread waits until entry finishes or the timeout passes, so this must not be
     * called from Android's main thread.
     */
    public PinInputEvent startStandardPinInput(WorkingKey workingKey, KeyManageType keyManageType, AccountInputType accountInputType, String acctSymbol, int maxLen, byte[] pinPadding, boolean isEnterEnabled, String displayContent, long timeout, TimeUnit timeUnit) {
        return pinInput.startStandardPinInput(workingKey, keyManageType, accountInputType, acctSymbol, maxLen, pinPadding, isEnterEnabled, displayContent, timeout, timeUnit);
    }

    /**
     * Takes a PIN the caller already holds, unlike startStandardPinInput, which collects the PIN
     * on the device.
     */
    public PinInputResult encryptPIN(WorkingKey workingKey, KeyManageType keyManageType, AccountInputType accountInputType, String acctNo, byte[] pin) {
        return pinInput.encryptPIN(workingKey, keyManageType, accountInputType, acctNo, pin);
    }
}
