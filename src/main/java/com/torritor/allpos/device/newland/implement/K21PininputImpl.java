/*
 * Runs the device's standard PIN entry on a worker thread and reports the result through a
 * listener. The blocking startStandardPinInput call is made off the caller's thread, and its
 * PinInputEvent is then repackaged as a K21PininutEvent for the listener.
 */
package com.torritor.allpos.device.newland.implement;

import com.torritor.allpos.service.BluetoothService;
import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.K21PininutEvent;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.PinConfirmType;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.WorkingKey;

import java.util.concurrent.TimeUnit;

public class K21PininputImpl {
    public Device mDevice;
    private PinInput pinInput;

    public K21PininputImpl(BluetoothService bluetoothService) {
        mDevice = bluetoothService.getDevice();
        pinInput = (PinInput) mDevice.getStandardModule(ModuleType.COMMON_PININPUT);
    }

    /**
     * PIN entry on the device pad; the outcome reaches the listener from a worker thread.
     */
    public void startK21StandPininput(final String title, final WorkingKey workingKey, final KeyManageType keyManageType, final AccountInputType accountInputType,
                                      final String acctNo, final int maxLen, byte[] coordinate, final byte[] pinPadding, PinConfirmType confirmType,
                                      final long timeout, final TimeUnit timeUnit, byte[] random, byte[] mac, final DeviceEventListener<K21PininutEvent> listener) {
        // A new thread is started for each call, so the method returns at once; the caller hears
        // back only through the listener.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The seventh argument, the enter-enabled flag in PinInputImpl's signature, is
                // fixed to true here.
                PinInputEvent e = pinInput.startStandardPinInput(workingKey, keyManageType, accountInputType, acctNo, maxLen, pinPadding, true, title, timeout, timeUnit);
                // Copies the encrypted PIN, KSN, cancel flag and exception into the new event,
                // with null in the third slot and as onEvent's second argument. Because this runs
                // on the worker thread, a listener that touches Android views must post back to
                // the main thread.
                listener.onEvent(new K21PininutEvent(e.getEncrypPin(), e.getKsn(), null, e.isUserCanceled(), e.getException()), null);
            }
        }).start();
    }
}
