/*
 * Wraps the device's standard EMV module. Callers use it to manage application (AID) and CA public
 * key tables, set terminal, working-mode and online PIN parameters, read or write tagged EMV data,
 * and obtain a transaction controller. The constructor resolves the module once from the device
 * held by the Bluetooth service, and each method forwards straight to it. Methods with a return
 * value hand back the module's result unchanged, so behaviour on bad or missing input is whatever
 * the module does. Nothing here tracks whether initEmvModule has been called before other methods.
 */
package com.torritor.allpos.device.newland.implement;

import android.content.Context;

import com.torritor.allpos.service.BluetoothService;
import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.module.common.emv.EmvCardInfo;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvDataType;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTagRef;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvWorkingMode;
import com.newland.mtype.module.common.emv.OnlinePinConfig;
import com.newland.mtype.module.common.emv.PbocTransLog;
import com.newland.mtype.module.common.emv.TerminalConfig;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.MSDAlgorithm;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwiperReadModel;

import java.io.InputStream;
import java.util.List;
import java.util.Set;

public class EmvImpl {
    /**
     * Resolved once in the constructor and never reassigned, so every method below talks to the
     * same module instance.
     */
    private EmvModule emvModule;
    /**
     * Public device handle taken from the Bluetooth service; replacing it later does not change
     * emvModule, which was already looked up from the original device.
     */
    public Device mDevice;

    public EmvImpl(BluetoothService blue) {
        mDevice = blue.getDevice();
        // The cast assumes the device returns an EmvModule for COMMON_EMV; any other type throws
        // ClassCastException here, during construction.
        emvModule = (EmvModule) mDevice.getStandardModule(ModuleType.COMMON_EMV);
    }

    /**
     * 添加应用信息
     */
    public boolean addAID(AIDConfig aidConfig) {
        return emvModule.addAID(aidConfig);
    }

    /**
     * 添加应用信息（支持数据源支持）
     */
    public boolean addAIDWithDataSource(byte[] aidDatasource) {
        // The byte array is passed through whole; its layout is interpreted by the module and not
        // checked by this wrapper.
        return emvModule.addAIDWithDataSource(aidDatasource);
    }

    /**
     * 添加CA公钥
     */
    public boolean addCAPublicKey(byte[] rid, CAPublicKey capk) {
        return emvModule.addCAPublicKey(rid, capk);
    }

    /**
     * 添加ca公钥(支持数据源)
     */
    public boolean addCAPublicKeyWithDataSource(byte[] caDataSource) {
        return emvModule.addCAPublicKeyWithDataSource(caDataSource);
    }

    /**
     * 清空所有的应用信息
     */
    public boolean clearAllAID() {
        return emvModule.clearAllAID();
    }

    /**
     * 清空所有的ca公钥
     */
    public boolean clearAllCAPublicKey() {
        return emvModule.clearAllCAPublicKey();
    }

    /**
     * 清空指定rid的ca公钥
     */
    public boolean clearCAPublicKeyByRid(byte[] rid) {
        return emvModule.clearCAPublicKeyByRid(rid);
    }

    /**
     * 删除指定AID应用
     */
    public boolean deleteAID(byte[] aid) {
        return emvModule.deleteAID(aid);
    }

    /**
     * 删除一个ca公钥
     */
    public boolean deleteCAPublicKey(byte[] rid, int capki) {
        // A CA public key is identified by the pair of RID and key index, so several keys under
        // one RID are told apart only by capki.
        return emvModule.deleteCAPublicKey(rid, capki);
    }

    /**
     * 查询所有的AID应用信息
     */
    public List<AIDConfig> fetchAllAID() {
        return emvModule.fetchAllAID();
    }

    /**
     * 查询所有的CA公钥
     */
    public List<CAPublicKey> fetchAllCAPublicKey() {
        return emvModule.fetchAllCAPublicKey();
    }

    /**
     * 根据手机的数据类型返回上一次的交易信息
     */
    public byte[] fetchLastTradeInfo(EmvDataType mode) {
        return emvModule.fetchLastTradeInfo(mode);
    }

    /**
     * 不需要传入EmvControllerListener
     */
    public List<PbocTransLog> fetchPbocLog() {
        return emvModule.fetchPbocLog();
    }

    /**
     * 取回PbocLog，结果不返回
     *
     * @param listener 未被使用
     */
    public void fetchPbocLog(EmvControllerListener listener) {
        emvModule.fetchPbocLog();
    }

    /***
     * 查询指定的AID应用
     */
    public AIDConfig fetchSpecifiedAID(byte[] aid) {
        return emvModule.fetchSpecifiedAID(aid);
    }

    /***
     * 查询指定的公钥
     */
    public CAPublicKey fetchSpecifiedCAPublicKey(byte[] rid, int capki) {
        return emvModule.fetchSpecifiedCAPublicKey(rid, capki);
    }

    /**
     * 根据传入的标签列表返回 对应标签的数据
     */
    public EmvCardInfo getAccountInfo(Set<Integer> collect) {
        // Each Integer in the set is an EMV tag; the returned card info holds the values the
        // module found for those tags.
        return emvModule.getAccountInfo(collect);
    }

    /**
     * 根据传入的emv数据标签返回对应的emv数据byte数组
     */
    public byte[] getEmvData(int tag) {
        // tag is the numeric EMV tag, for example 0x5A for the application PAN; the returned bytes
        // are the raw value as given by the module.
        return emvModule.getEmvData(tag);
    }

    /**
     * 该接口可以获取emv交易控制器
     */
    public EmvTransController getEmvTransController(EmvControllerListener listener) {
        // The listener goes to the module unchanged; this wrapper keeps no reference to it or to
        // the returned controller, so the caller owns both.
        return emvModule.getEmvTransController(listener);
    }

    /**
     * 根据传入的emv标签值返回对应的emv标签值信息（标签名称。名称数据标签数据格式，标签长度范围等）
     */
    public EmvTagRef getSystemSupportTagRef(int tag) {
        return emvModule.getSystemSupportTagRef(tag);
    }

    /**
     * 初始化emv模块;使用newpos的emv参数,设置参数需要使用emvService.xml文件,emvService.xml文件需要再emv接入的assets文件夹下
     */
    public void initEmvModule(Context context) {
        // Only the Context is forwarded; locating and reading the parameter file is left to the
        // module.
        emvModule.initEmvModule(context);
    }


    /**
     * 初始化emv模块;设置emv参数的文件路径添加方法:先添加emv的xml文件,再添加emv交易文件,再添加公钥
     *
     * @param context Android环境上下文
     * @param inputStream  参数文件的输入流,输入流格式:xml文件或二进制文件
     */
    public void initEmvModule(Context context, InputStream inputStream) {
        // The stream is handed over as is; this method neither rewinds nor closes it, so the
        // caller keeps ownership of it.
        emvModule.initEmvModule(context, inputStream);
    }

    /**
     * 该读卡接口会返回一个与传入的点播方式相同的SwipResult实例 如果SwiperReadModel传入的是MAGCARDMODLE,那么方法一定返回MagCardInfo;同理如果SwiperReadModel传入的是IC卡则返回ICCardReaderInfo。
     */
    public SwipResult readEncryptResult(SwiperReadModel[] readModel, WorkingKey wk, MSDAlgorithm alg) {
        // The concrete SwipResult type follows readModel; a null from the module reaches the
        // caller as null, so callers must test for it.
        SwipResult swipResult = emvModule.readEncryptResult(readModel, wk, alg);
        if (swipResult == null) {
            swipResult = null;
        }
        return swipResult;
    }

    /**
     * 添加emv数据
     */
    public boolean setEmvData(int tag, byte[] value) {
        // The boolean is the module's own success flag, returned without change.
        return emvModule.setEmvData(tag, value);
    }

    /**
     * 设置联机pin输入参数[要求在文件plimit.dat的格式为，伙伴号（9位）pin输入超时时间（一个字节，0~255s）"\n" ]
     */
    public void setOnlinePinConfig(OnlinePinConfig onlinePinConfig) {
        emvModule.setOnlinePinConfig(onlinePinConfig);
    }

    /**
     * 设置emv终端参数
     */
    public boolean setTrmnlParams(TerminalConfig trmnlConfig) {
        return emvModule.setTrmnlParams(trmnlConfig);
    }

    /**
     * 设置emv工作模式
     */
    public void setWorkingMode(EmvWorkingMode emvWorkingMode) {
        emvModule.setWorkingMode(emvWorkingMode);
    }
}
