/*
 * Forwards contactless card operations to the device's RF card module, which the constructor
 * fetches once from the BluetoothService device and casts. Every method calls that single stored
 * module with its arguments unchanged and returns its result, if any. The order of steps, such as
 * powering on, searching, key setup, authentication and block reads or writes, is therefore left
 * to the caller and the module.
 */
package com.torritor.allpos.device.newland.implement;

import com.torritor.allpos.service.BluetoothService;
import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.rfcard.RFCardModule;
import com.newland.mtype.module.common.rfcard.RFCardType;
import com.newland.mtype.module.common.rfcard.RFKeyMode;
import com.newland.mtype.module.common.rfcard.RFResult;

import java.util.concurrent.TimeUnit;

public class RFCardImpl {

    /**
     * Device returned by the service. It is public, but this class reads it only in the
     * constructor.
     */
    public Device mDevice;
    private RFCardModule rfCardModule;


    public RFCardImpl(BluetoothService bluetoothService) {
        mDevice = bluetoothService.getDevice();
//        加载模块，拿到啦非接模块的控制权
        rfCardModule = (RFCardModule) mDevice
                .getStandardModule(ModuleType.COMMON_RFCARDREADER);
    }


    /**
     * The key bytes come from the caller here, while authenticateByLoadedKey below passes only the
     * mode, serial and block number.
     */
    public void authenticateByExtendKey(RFKeyMode rfKeyMode, byte[] snr,
                                        int blockNo, byte[] key){
        rfCardModule.authenticateByExtendKey(rfKeyMode, snr, blockNo, key);
    }

    public void authenticateByLoadedKey(RFKeyMode rfKeyMode, byte[] snr, int blockNo) {
        rfCardModule.authenticateByLoadedKey(rfKeyMode, snr, blockNo);
    }

    /**
     * Unlike the int timeouts elsewhere in this class, call takes a long timeout with an explicit
     * TimeUnit and returns the module's response bytes.
     */
    public byte[] call(byte[] request, long timeout, TimeUnit timeunit) {
        return rfCardModule.call(request, timeout, timeunit);
    }

    public void chooseCard(byte[] serial) {
        rfCardModule.chooseCard(serial);
    }

    public void decrementOperation(int blockNo, byte[] data) {
        rfCardModule.decrementOperation(blockNo, data);
    }

    public void incrementOperation(int blockNo, byte[] data) {
        rfCardModule.incrementOperation(blockNo, data);
    }

    /**
     * loadKey and storeKey both name a key by its index, and storeKey also passes the key bytes.
     */
    public void loadKey(RFKeyMode rfKeyMode, int keyIndex) {
        rfCardModule.loadKey(rfKeyMode, keyIndex);
    }

    /**
     * The timeout here is a plain int with no unit, as it is for powerOn and searchCard.
     */
    public void powerOff(int timeout) {
        rfCardModule.powerOff(timeout);
    }

    public RFResult powerOn(RFCardType rfCardType, int timeout) {
        return rfCardModule.powerOn(rfCardType, timeout);
    }

    /**
     * Same as the two-argument powerOn, but this overload also passes a message string to the
     * module.
     */
    public RFResult powerOn(RFCardType cardType, int timeout, String showMsg) {
        return rfCardModule.powerOn(cardType, timeout, showMsg);
    }


    public byte[] preventConflict() {
        return rfCardModule.preventConflict();
    }

    public byte[] readDataBlock(int blockNo) {
        return rfCardModule.readDataBlock(blockNo);
    }

    public RFResult searchCard(RFCardType cardType, int timeout) {
        return rfCardModule.searchCard(cardType, timeout);
    }

    public void storeKey(RFKeyMode rfKeyMode, int keyIndex, byte[] key) {
        rfCardModule.storeKey(rfKeyMode, keyIndex, key);
    }

    /**
     * The block number and data go to the module unchanged, and no length or range check is made
     * here.
     */
    public void writeDataBlock(int blockNo, byte[] data) {
        rfCardModule.writeDataBlock(blockNo, data);
    }
}
