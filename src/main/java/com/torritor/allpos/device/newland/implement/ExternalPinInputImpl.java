package com.torritor.allpos.device.newland.implement;

import com.torritor.allpos.service.BluetoothService;
import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.externalPin.BaudrateType;
import com.newland.mtype.module.common.externalPin.DataBitType;
import com.newland.mtype.module.common.externalPin.ExtTransResult;
import com.newland.mtype.module.common.externalPin.ExternalPinInput;
import com.newland.mtype.module.common.externalPin.OddEvenCheckType;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.EncryptType;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.StopBitType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;

import java.util.concurrent.TimeUnit;

/**
 * 外置密码键盘实现
 *
 */
public class ExternalPinInputImpl {
    /**
     * Taken once from the device's EXTERNAL_PININPUT module, and every method forwards to it.
     */
    private ExternalPinInput externalPinInput;
    public Device mDevice;

    public ExternalPinInputImpl(BluetoothService service) {
        mDevice = service.getDevice();
        externalPinInput = (ExternalPinInput) mDevice.getStandardModule(ModuleType.EXTERNAL_PININPUT);
    }

    /**
     * pin密文，完成计算摘要功能
     *
     * @param macAlgorithm    MAC算法
     * @param workingKey      工作密钥
     * @param dataForMac      待计算摘要的数据
     * @param MainKeyGroupIdx 主密钥组索引
     */
    public byte[] calcMac(MacAlgorithm macAlgorithm, WorkingKey workingKey, byte[] dataForMac, int MainKeyGroupIdx) {
        // MainKeyGroupIdx names the main key group, the same kind of index passed to loadMainKey
        // and loadWorkingKey.
        return externalPinInput.calcMac(macAlgorithm, workingKey, dataForMac, MainKeyGroupIdx);
    }

    /**
     * 退出密码键盘
     */
    public void cancelPinInput() {
        externalPinInput.cancelPinInput();
    }

    /**
     * 外置密码键盘专属的密文解密功能
     *
     * @param workingKey      工作密钥
     * @param encryptType     加密类型
     * @param encryptedData   密文数据
     * @param cbcInit         cbc初始化向量
     * @param MainKeyGroupIdx 主密钥组索引
     */
    public byte[] decrypt(WorkingKey workingKey, EncryptType encryptType, byte[] encryptedData, byte[] cbcInit, int MainKeyGroupIdx) {
        // To recover the plaintext, pass the same working key, encryptType, cbcInit and group
        // index that encrypt was given.
        return externalPinInput.decrypt(workingKey, encryptType, encryptedData, cbcInit, MainKeyGroupIdx);
    }

    /**
     * 外置密码键盘专属的密文加密功能
     *
     * @param workingKey      工作密钥
     * @param encryptType     加密类型
     * @param Data            未加密的普通数据
     * @param cbcInit         cbc初始化向量
     * @param MainKeyGroupIdx 主密钥组索引
     */
    public byte[] encrypt(WorkingKey workingKey, EncryptType encryptType, byte[] Data, byte[] cbcInit, int MainKeyGroupIdx) {
        return externalPinInput.encrypt(workingKey, encryptType, Data, cbcInit, MainKeyGroupIdx);
    }

    /**
     * 外置密码键盘专属的扩展透传功能
     *
     * @param recvBuffLen 预期接收数据长度，如果是定长的响应数据，请设置，不确定将0
     * @param timeout     发送数据后等待接收响应数据的超时时长，单位通过{@link TimeUnit}指定
     * @param timeUnit    超时时长的单位
     * @param sendData    将要发送的比特流
     */
    public ExtTransResult extKeyboardUnvTransmission(int recvBuffLen, int timeout, TimeUnit timeUnit, byte[] sendData) {
        // With recvBuffLen 0 the response length is left open. The wait is timeout in timeUnit
        // units, so 3 with SECONDS means 3000 ms.
        return externalPinInput.extKeyboardUnvTransmission(recvBuffLen, timeout, timeUnit, sendData);
    }

    /**
     * 外置密码键盘专属的主密钥下载功能
     *
     * @param MainKeyGroupIdx 主密钥组索引
     * @param MainKeyCryptograph       密文主密钥
     */
    public byte[] loadMainKey(int MainKeyGroupIdx, byte[] MainKeyCryptograph) {
        // This loads the main key for one group index, which loadWorkingKey then refers to through
        // MainKeyGroupIdx.
        return externalPinInput.loadMainKey(MainKeyGroupIdx, MainKeyCryptograph);
    }

    /**
     * 下载工作密钥
     *
     * @param workingKeyType    工作密钥类型
     * @param MainKeyGroupIdx   主密钥组索引
     * @param WorkingKeyIdx     工作密钥索引
     * @param WorkingKeyCryptograph 工作密钥密文
     */
    public byte[] loadWorkingKey(WorkingKeyType workingKeyType, int MainKeyGroupIdx, int WorkingKeyIdx, byte[] WorkingKeyCryptograph) {
        // The working key is stored under both MainKeyGroupIdx and WorkingKeyIdx, and it belongs
        // to that main key group.
        return externalPinInput.loadWorkingKey(workingKeyType, MainKeyGroupIdx, WorkingKeyIdx, WorkingKeyCryptograph);
    }

    /**
     * @param baudRate    波特率
     * @param dataBits    数据位数
     * @param checkBit    校验位类型
     * @param stopBits    停止位类型
     */
    public void pinPadPortInit(BaudrateType baudRate, DataBitType dataBits, OddEvenCheckType checkBit, StopBitType stopBits) {
        // Sets the serial framing for the link to the external pad. Baud rate, data bits, parity
        // and stop bits must all match the pad, or data arriving at the other end is garbled.
        externalPinInput.pinPadPortInit(baudRate, dataBits, checkBit, stopBits);
    }

    /**
     * 外置密码键盘专属的启动输入密码功能
     *
     * @param workingKey            工作密钥
     * @param workingKeyType        密钥管理类型
     * @param AccountInputType      磁道卡号信息类型
     * @param accountNo             账号信息
     * @param inputMaxLen           密码最大输入长度
     * @param pinPadding            密码填充数据
     * @param isEnterEnabled        是否允许确认键
     * @param timeout               输入密码超时时间
     * @param timeUnit              输入密码超时时间的单位
     * @param MainKeyIndex          主密钥索引
     */
    public PinInputEvent startExternalPinInput(WorkingKey workingKey, KeyManageType workingKeyType, AccountInputType AccountInputType,
                                      String accountNo, int inputMaxLen, byte[] pinPadding, boolean isEnterEnabled, long timeout, TimeUnit timeUnit, int MainKeyIndex) {
        // Returns the outcome as a PinInputEvent. The overload that takes a listener delivers the
        // same event type through the listener instead.
        return externalPinInput.startExternalPinInput(workingKey, workingKeyType, AccountInputType,
                accountNo, inputMaxLen, pinPadding, isEnterEnabled, timeout, timeUnit, MainKeyIndex);
    }

    /**
     * @param workingKey            工作密钥
     * @param workingKeyType        密钥管理类型
     * @param AccountInputType      磁道卡号信息类型
     * @param accountNo             账号信息
     * @param inputMaxLen           密码最大输入长度
     * @param pinPadding            密码填充数据
     * @param isEnterEnabled        是否允许确认键
     * @param timeout               输入密码超时时间
     * @param timeUnit              输入密码超时时间的单位
     * @param MainKeyIndex          主密钥索引
     * @param inputListener         密码输入事件监听器，请参考{@link PinInputEvent}
     */
    public void startExternalPinInput(WorkingKey workingKey, KeyManageType workingKeyType, AccountInputType AccountInputType,
                                      String accountNo, int inputMaxLen, byte[] pinPadding, boolean isEnterEnabled, long timeout, TimeUnit timeUnit, int MainKeyIndex, DeviceEventListener<PinInputEvent> inputListener) {
        // Nothing is returned here. The outcome reaches inputListener as a PinInputEvent, and the
        // timeout is measured in timeUnit.
        externalPinInput.startExternalPinInput(workingKey, workingKeyType, AccountInputType,
                accountNo, inputMaxLen, pinPadding, isEnterEnabled, timeout, timeUnit, MainKeyIndex, inputListener);
    }
}
