/*
 * Drives a Newland card terminal through a Bluetooth service. It loads a master key and PIN/MAC
 * working keys, turns TLV parameter lists into EMV AID configurations and CA public keys, and
 * writes them into the reader's EMV module. It then runs one card read that branches on magnetic
 * stripe, contact chip or contactless. loadParams is meant to run before swipCard, so the reader
 * holds the AIDs and keys a chip read needs. swipCard fills the inherited result fields (tracks,
 * expiry, input mode, IC data, serial) and the app's card number and PIN block. Device calls run
 * on worker threads, and EventHolder turns the reader's asynchronous open event into a blocking
 * wait.
 */
package com.torritor.allpos.device.newland;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.torritor.allpos.device.AllPayDeviceManager;
import com.torritor.allpos.device.PosParamsLoader;
import com.torritor.allpos.device.SwipperAbstract;
import com.torritor.allpos.device.newland.implement.CardReaderImpl;
import com.torritor.allpos.device.newland.implement.EmvImpl;
import com.torritor.allpos.device.newland.implement.K21EmvImpl;
import com.torritor.allpos.device.newland.implement.PinInputImpl;
import com.torritor.allpos.device.newland.implement.QPBOCImpl;
import com.torritor.allpos.device.newland.implement.SwiperImpl;
import com.torritor.allpos.service.BluetoothService;
import com.torritor.allpos.view.trans.SwipCardActivity;
import com.torritor.sdk.PosPCaller;
import com.torritor.sdk.RemoteCaller;
import com.torritor.sdk.model.Tlv;
import com.torritor.sdk.util.MacUtil;
import com.torritor.sdk.util.StringUtil;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.AbstractProcessDeviceEvent;
import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.cardreader.CommonCardType;
import com.newland.mtype.module.common.cardreader.OpenCardReaderEvent;
import com.newland.mtype.module.common.cardreader.OpenCardReaderResult;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.KekUsingType;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.Dump;
import com.newland.mtype.util.ISOUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Writes the inherited state of SwipperAbstract (mListParam, mListPublicKey, mApp, secondTrack,
 * thirdTrack, exp, input, ic, serial, mDeviceType) rather than returning results, so callers read
 * the outcome of a card read from those fields.
 */
public class SwipperNewland extends SwipperAbstract {


    private static final String TAG = "NEWLAND_SWIPPER";
    protected static final long TIMEOUT = 5000L;

    private SwipResult swipResult;//刷卡结果
    private SimpleTransferListener simpleTransferListener;
    private EmvTransController controller;//emv内核控制对象
    private BigDecimal amt;//定义公共的交易金额
    /**
     * Working-key index used for device PIN entry on ME30/ME31; it matches slot 2, where
     * loadWorkKeys puts the PIN working key.
     */
    private int index = 2;
    /**
     * Key-management scheme passed to the standard PIN input together with index.
     */
    private KeyManageType keyManagerType = KeyManageType.MKSK;

    /**
     * Rebuilt by resetListAid from mListParam and consumed by the loading loop in loadParams.
     */
    private List<AIDConfig> listAIDConfig = new ArrayList<AIDConfig>();
    /**
     * Parallel to listRid: element i of listRid is the RID registered with key i, so both lists
     * are cleared and filled together.
     */
    private List<CAPublicKey> listPublicKey = new ArrayList<CAPublicKey>();
    private ArrayList<byte[]> listRid = new ArrayList<byte[]>();

    BluetoothService mService;

    PinInputImpl pinInputImpl;

    CardReaderImpl cardReaderImpl;

    /**
     * A null service leaves every device helper null and sends no opened broadcast; close
     * tolerates this through its null check.
     */
    public SwipperNewland(BluetoothService service, int deviceType) {
        if (service != null) {
            mService = service;
            mDeviceType = deviceType;

            pinInputImpl = new PinInputImpl(mService);
            cardReaderImpl = new CardReaderImpl(mService);

            //发送广播,刷卡器已经初始化完成
            sendBroadcast("ACTION_SWIPPER_OPENED", 0);
        }
    }


    @Override
    public boolean isSwiperConnected() {
        // Reports a connection unconditionally; the shown code never asks the device.
        return true;
    }

    @Override
    public void close() {
        // Only the card reader is closed; the EMV and PIN helpers created per call hold no state
        // here.
        if (cardReaderImpl != null) {
            cardReaderImpl.closeCardReader();
        }
    }

    @Override
    public void loadWorkKeys() {

        // Returns at once; the outcome of each step reaches the user only as a toast posted by
        // showToast.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // Both working keys are loaded under master key index 1: the PIN key into slot
                    // 2 and the MAC key into slot 3. Each step runs even if the one before it
                    // failed. An exception is printed and shown as a toast.
                    int mkIndex = 1;


                    String str_key = "31313131313131313131313131313131";

                    // The fixed hex constant is transformed with the key-encryption key in
                    // RemoteCaller.mStrKek, and that result is what the pin pad receives, flagged
                    // ENCRYPT_TMK.
                    str_key = MacUtil.DES_3_32(RemoteCaller.mStrKek, str_key, 0);

                    // A null return counts as failure; otherwise the returned bytes are only
                    // logged next to RemoteCaller.mStrKekCheck and are not compared with it.
                    byte[] temp = pinInputImpl.loadMainKey(KekUsingType.ENCRYPT_TMK, mkIndex, ISOUtils.hex2byte(str_key), null, -1);
                    if(temp == null ){
                        showToast("主密钥装载失败!");
                    }else{
                        Log.i(TAG,"主密钥装载返回的数据：" + ISOUtils.hexString(temp));
                        Log.i(TAG,"本地校验值：" + RemoteCaller.mStrKekCheck);
                    }

                    // The PIN key comes hex-encoded from PosPCaller.mStrPinKey; slot 2 is the
                    // index doPinInput later uses for PIN entry.
                    byte[] wk_pin = pinInputImpl.loadWorkingKey(WorkingKeyType.PININPUT, mkIndex,2, ISOUtils.hex2byte(PosPCaller.mStrPinKey), null);
                    if (wk_pin != null) {
                        showToast("pin工作密钥装载成功!");
                    } else {
                        showToast("pin工作密钥装载失败!");
                    }

                    // The MAC key comes hex-encoded from PosPCaller.mStrMacKey and goes into slot
                    // 3 under the same master key.
                    byte[] wk_mac = pinInputImpl.loadWorkingKey(WorkingKeyType.MAC, mkIndex,3, ISOUtils.hex2byte(PosPCaller.mStrMacKey), null);
                    if (wk_mac != null) {
                        showToast("mac工作密钥装载成功!");
                    } else {
                        showToast("mac工作密钥装载失败!");
                    }

                } catch (Exception e) {
                    // An exception in any step skips every step after it, unlike a null return,
                    // which only produces a failure toast.
                    e.printStackTrace();
                    showToast("密钥装载失败!");
                }
            }
        }).start();
    }

    /**
     * The key loading runs on its own thread, which has no Looper: its toasts are shown from the
     * main thread.
     */
    private void showToast(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mApp.showToast(text);
            }
        });
    }

    /**
     * Builds one AIDConfig per parameter entry that carries tag 9F06; entries without it are
     * skipped. An absent optional tag leaves its setter uncalled, except for the application
     * version, EC capability and core config type, which get defaults. Example: an entry holding
     * only 9F06 yields version bytes {0x00, 0x20}, EC capability 0 and core config type 2.
     */
    private void resetListAid() {

        // Clearing first keeps repeated loadParams calls from accumulating duplicate AIDs.
        listAIDConfig.clear();
        for (int i = 0; i < mListParam.size(); i++) {
            ArrayList<Tlv> arrayList = mListParam.get(i);

            Tlv byTag = getTlvByTag(arrayList, 0x9F06);
            if (byTag != null) {

                AIDConfig aidConfig = new AIDConfig();
                byTag.getValueByte();
                aidConfig.setAid(byTag.getValueByte());

                byte[] temp = getByteByTag(arrayList, 0x9F09);
                if (temp != null) {
                    aidConfig.setAppVersionNumberTerminal(temp);
                } else {
                    // Default terminal application version when 9F09 is missing: first byte 0x00,
                    // second 0x20.
                    byte[] array = new byte[2];
                    array[1] = 0x20;
                    aidConfig.setAppVersionNumberTerminal(array);
                }

                temp = getByteByTag(arrayList, 0x9F1B);
                if (temp != null) {
                    aidConfig.setTerminalFloorLimit(temp);
                }

                temp = getByteByTag(arrayList, 0x9F7B);
                if (temp != null) {
                    aidConfig.setEcTransLimit(temp);
                }

                byte[] data = null;

                temp = getByteByTag(arrayList, 0xDF01);
                if (temp != null) {
                    data = temp;
                    // Only the first byte is used, read as unsigned 0–255.
                    aidConfig.setAppSelectIndicator(data != null ? data[0] & 255 : 0);
                }

                //终端行为代码,默认
                temp = getByteByTag(arrayList, 0xDF11);
                if (temp != null) {
                    data = temp;
                    aidConfig.setTacDefault(data);
                }

                //终端行为代码,联机
                temp = getByteByTag(arrayList, 0xDF12);
                if (temp != null) {
                    data = temp;
                    aidConfig.setTacOnLine(data);
                }

                //终端行为代码,拒绝
                temp = getByteByTag(arrayList, 0xDF13);
                if (temp != null) {
                    data = temp;
                    aidConfig.setTacDenial(data);
                }

                //Dynamic Data Authentication Data Object List (tag 9F49)
                temp = getByteByTag(arrayList, 0xDF14);
                if (temp != null) {
                    data = temp;
                    aidConfig.setDefaultDDOL(data);
                }

                //偏置随机选择阈值
                temp = getByteByTag(arrayList, 0xDF15);
                if (temp != null) {
                    data = temp;
                    aidConfig.setThresholdValueForBiasedRandomSelection(data);
                }

                //偏置随机选择最大百分比，最大99%
                temp = getByteByTag(arrayList, 0xDF16);
                if (temp != null) {
                    data = temp;
                    // The first byte is read unsigned and capped at 99: a byte of 0x32 gives 50,
                    // while 0xFF (255) becomes 99.
                    int per = (data[0] & 0xff) > 99 ? 99 : (data[0] & 0xff);
                    if (data == null) {
                        per = 32;
                    }
                    aidConfig.setMaxTargetPercentageForBiasedRandomSelection(per);
                }

                //随机选择目标百分比，最大99%
                temp = getByteByTag(arrayList, 0xDF17);
                if (temp != null) {
                    data = temp;
                    // Same cap as DF16: values above 99 become 99.
                    int per = (data[0] & 0xff) > 99 ? 99 : (data[0] & 0xff);
                    if (data == null) {
                        per = 14;
                    }
                    aidConfig.setTargetPercentageForRandomSelection(per);
                }

                //是否支持联机PIN码： 1 支持  0 不支持
                temp = getByteByTag(arrayList, 0xDF18);
                if (temp != null) {
                    data = temp;
                    // The first byte is read unsigned and used as the online-PIN flag.
                    aidConfig.setOnLinePinCapability(data != null ? (data[0] & 255) : 1);
                }

                //非接脱机最低限额
                temp = getByteByTag(arrayList, 0xDF19);
                if (temp != null) {
                    data = temp;
                    aidConfig.setNciccOffLineFloorLimit(data);
                }

                //非接交易限额
                temp = getByteByTag(arrayList, 0xDF20);
                if (temp != null) {
                    data = temp;
                    aidConfig.setNciccTransLimit(data);
                }

                //CVM限额
                temp = getByteByTag(arrayList, 0xDF21);
                if (temp != null) {
                    data = temp;
                    aidConfig.setNciccCVMLimit(data);
                }

                //是否支持电子现金： 0 不支持  1 支持
                temp = getByteByTag(arrayList, 0xDF24);
                if (temp != null) {
                    data = temp;
                    // Unlike most tags, an absent DF24 still sets the capability explicitly to 0.
                    aidConfig.setEcCapability(data != null ? (data[0] & 255) : 0);
                } else {
                    aidConfig.setEcCapability(0);
                }
                //内核配置类型,默认 2
                temp = getByteByTag(arrayList, 0xDF25);
                if (temp != null) {
                    data = temp;
                    // An absent DF25 falls through to the else branch, which sets type 2.
                    aidConfig.setCoreConfigType(data != null ? (data[0] & 255) : 2);
                } else {
                    aidConfig.setCoreConfigType(2);
                }

                listAIDConfig.add(aidConfig);
            }
        }
    }

    /**
     * For each key entry carrying 9F06, appends its RID to listRid and builds a CAPublicKey from
     * the index (9F22), modulus (DF02), exponent (DF04), checksum (DF03), expiry string (DF05),
     * hash algorithm (DF06) and public-key algorithm (DF07). Entries without 9F06 add to neither
     * list, which keeps both lists the same length.
     */
    private void resetListPublicKey() {

        listPublicKey.clear();
        listRid.clear();

        for (int i = 0; i < mListPublicKey.size(); i++) {
            ArrayList<Tlv> arrayList = mListPublicKey.get(i);

            Tlv byTag = getTlvByTag(arrayList, 0x9F06);
            if (byTag != null) {

                listRid.add(byTag.getValueByte());

                //秘钥索引
                byte[] temp = getByteByTag(arrayList, 0x9F22);
                // The key index is the first byte of 9F22, read unsigned.
                int keyIndex = temp[0] & 0xff;


                //模数
                temp = getByteByTag(arrayList, 0xDF02);
                byte[] modulus = temp;

                //指数
                temp = getByteByTag(arrayList, 0xDF04);
                byte[] exponent = temp;

                //检验值
                temp = getByteByTag(arrayList, 0xDF03);
                byte[] checksum = temp;

                //过期日期
                String expiry = getTlvByTag(arrayList, 0xDF05).getValue();

                //哈希算法标识
                temp = getByteByTag(arrayList, 0xDF06);
                // The hash and public-key algorithm identifiers are each the first byte of their
                // tag, read unsigned.
                int hashAlg = temp[0] & 0xff;

                //公钥算法标识
                temp = getByteByTag(arrayList, 0xDF07);
                int pkAlg = temp[0] & 0xff;

                CAPublicKey caPublicKey = new CAPublicKey(keyIndex, hashAlg, pkAlg, modulus, exponent, checksum, expiry);
                listPublicKey.add(caPublicKey);
            }
        }
    }


    /**
     * 初始化刷卡时,将参数同时装载进刷卡器
     */
    @Override
    public void loadParams(final ArrayList<ArrayList<Tlv>> arrayLists, final ArrayList<ArrayList<Tlv>> listKey, final Handler errorMsgHandler) {

        // The lists are stored and converted on the calling thread before the post, so the posted
        // runnable reads fully built listAIDConfig, listPublicKey and listRid.
        mListPublicKey = listKey;
        mListParam = arrayLists;

        //重置aid与公钥
        resetListAid();
        resetListPublicKey();


        // All device writes run later on the main activity's UI thread; loadParams returns before
        // they finish, and the outcome is reported only through errorMsgHandler.
        mApp.getMainActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                K21EmvImpl k21EmvImpl = new K21EmvImpl(mService);
                EmvImpl emvImpl = new EmvImpl(mService);

                try {

                    // N900 uses K21EmvImpl and initializes its module before clearing; other
                    // devices use EmvImpl directly. Clearing first means the reader then holds
                    // only what this call adds.
                    if (mDeviceType == AllPayDeviceManager.POS_TYPE_NEWLAND_N900) {
                        k21EmvImpl.initEmvModule(mApp.getMainActivity());
                        k21EmvImpl.clearAllAID();
                        k21EmvImpl.clearAllCAPublicKey();
                    } else {
                        emvImpl.clearAllAID();
                        emvImpl.clearAllCAPublicKey();
                    }

                    // Keys are added by index so that key i is paired with listRid.get(i).
                    for (int i = 0; i < listPublicKey.size(); i++) {
                        CAPublicKey caPublicKey = listPublicKey.get(i);
                        byte[] rid = listRid.get(i);

                        if (mDeviceType == AllPayDeviceManager.POS_TYPE_NEWLAND_N900) {
                            // On N900 the module is initialized again before every single add.
                            k21EmvImpl.initEmvModule(mApp.getMainActivity());
                            k21EmvImpl.addCAPublicKey(rid, caPublicKey);
                        } else {
                            emvImpl.addCAPublicKey(rid, caPublicKey);
                        }
                    }

                } catch (Exception e) {
                    // A failure in the clear/key phase sends MSG_LOAD_ERROR but does not stop the
                    // AID phase below, so the handler can receive MSG_LOAD_ERROR followed by
                    // MSG_PARAM_LOAD_POS_END.
                    errorMsgHandler.sendEmptyMessage(PosParamsLoader.MSG_LOAD_ERROR);
                }

                // AIDs are added in list order; the first exception stops the remaining ones and
                // sends MSG_LOAD_ERROR instead of the completion message.
                try {
                    for (int i = 0; i < listAIDConfig.size(); i++) {
                        AIDConfig aidConfig = listAIDConfig.get(i);
                        if (mDeviceType == AllPayDeviceManager.POS_TYPE_NEWLAND_N900) {
                            k21EmvImpl.initEmvModule(mApp.getMainActivity());
                            k21EmvImpl.addAID(aidConfig);
                        } else {
                            emvImpl.addAID(aidConfig);
                        }
                    }

                    //AID装载完成
                    errorMsgHandler.sendEmptyMessage(PosParamsLoader.MSG_PARAM_LOAD_POS_END);
                } catch (Exception e) {
                    errorMsgHandler.sendEmptyMessage(PosParamsLoader.MSG_LOAD_ERROR);
                }
            }
        });
    }

    /**
     * 刷卡
     *
     * @param activity
     */
    @Override
    public void swipCard(final SwipCardActivity activity) {


        // After clearing, the amount is rebuilt: a mStrAmount of "000000001234" becomes 12.34
        // through movePointLeft(2), while transaction id 53 or an empty amount leaves amt null.
        clearData();
        // mStrAmount holds the amount in fen (12 digits); a balance enquiry has none.
        amt = mApp.mRemoteCaller.mTransType.mIntId == 53 || StringUtil.empty(mApp.mStrAmount) ? null : new BigDecimal(mApp.mStrAmount).movePointLeft(2);

        //实例监听器
        simpleTransferListener = new SimpleTransferListener(activity, mDeviceType, this);

        //在子线程中打开读卡器并按卡类型处理
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Everything below runs on this worker thread; each exception that escapes the
                // card-type handling ends in the catch at the bottom, which shows it as a tip.
                try {

                    K21EmvImpl k21EmvImpl = new K21EmvImpl(mService);
                    EmvImpl emvImpl = new EmvImpl(mService);

                    activity.showTips("请刷卡或者插入IC卡...");

                    // The holder is the reader's event listener; startWait blocks this thread
                    // until onEvent delivers the open result.
                    EventHolder<OpenCardReaderEvent> openCardReaderEventHolder = new EventHolder<OpenCardReaderEvent>();
                    // Opens swiper, contact and contactless readers at once with a 60-second
                    // timeout; whichever card type answers is reported through the holder.
                    cardReaderImpl.openCardReader("请刷卡或者插入IC卡", new ModuleType[]{
                            ModuleType.COMMON_SWIPER, ModuleType.COMMON_ICCARDREADER,
                            ModuleType.COMMON_RFCARDREADER}, null, true, true, 60L, TimeUnit.SECONDS, openCardReaderEventHolder);

                    OpenCardReaderEvent openReaderEvent = null;
                    try {
                        // If the wait is interrupted, the read is cancelled and execution
                        // continues with whatever event the holder contains.
                        openCardReaderEventHolder.startWait();
                    } catch (InterruptedException e) {
                        //等待被中断,取消读卡
                        cardReaderImpl.cancelCardRead();
                        activity.showTips("用户撤销刷卡操作！");
                    }
                    openReaderEvent = openCardReaderEventHolder.event;
                    // preEvent returns null only on user cancel; any other failure throws, and the
                    // outer catch shows the message.
                    openReaderEvent = preEvent(openReaderEvent, 1003);

                    OpenCardReaderResult openCardReaderResult = null;
                    if (openReaderEvent == null) {
                        activity.showTips("用户撤销刷卡操作！");
                        return;
                    } else {
                        openCardReaderResult = openReaderEvent.getOpenCardReaderResult();
                    }

                    // Exactly one responding card type is expected; more than one throws 1003
                    // below.
                    CommonCardType[] openedModuleTypes = openCardReaderResult.getResponseCardTypes();

                    activity.showTips("读卡器开启成功");

                    //这里是一个细节，我们必须检查是否为null，可能会用户取消了打开读卡器的操作也是有可能的
                    if (openCardReaderResult == null || openedModuleTypes.length <= 0) {
                        Log.i(TAG, "start cardreader,but return is none!may user canceled?");
                    }

                    if (openedModuleTypes.length > 1) {
                        Log.i(TAG, "should return only one type of cardread action!but is " + openedModuleTypes.length);
                        throw new DeviceRTException(1003, "should return only one type of cardread action!but is " + openedModuleTypes.length);
                    }

                    //按卡类型处理
                    switch (openedModuleTypes[0]) {
                        case MSCARD:
                            activity.showTips("当前的卡为:磁条卡");

                            // The reader's own check of the magnetic data gates the track read; a
                            // bad read throws 1003, which ends in the outer catch.
                            boolean msdDataCorrectly = openCardReaderResult.isMSDDataCorrectly();
                            if (msdDataCorrectly) {

                                SwiperImpl swiperImpl = new SwiperImpl(mService);

                                // Reads the second and third tracks in plain form.
                                swipResult = swiperImpl.readPlainResult(new SwiperReadModel[]{SwiperReadModel.READ_SECOND_TRACK,
                                        SwiperReadModel.READ_THIRD_TRACK});

                                if (swipResult == null || swipResult.getRsltType() != SwipResultType.SUCCESS) {
                                    activity.showTips("刷卡结果空了,请重刷");

                                } else {

                                    // A magnetic card has no chip data, so ic and serial are set
                                    // blank and the input mode is the magnetic-card-with-PIN
                                    // constant.
                                    mApp.mStrBankCard = swipResult.getAccount().getAcctNo();
                                    secondTrack = swipResult.getSecondTrackData();
                                    thirdTrack = swipResult.getThirdTrackData();
                                    exp = swipResult.getValidDate();
                                    input = INPUT_MAG_CARD_PIN;
                                    ic = "";
                                    serial = "";


                                    activity.showTips("刷卡成功");
                                    activity.showTips("请输入密码");


                                    // PIN entry then runs on this same worker thread.
                                    doPinInput(swipResult, activity);
                                }

                            } else {
                                throw new DeviceRTException(1003, "swip failed!");
                            }
                            break;
                        case ICCARD:

                            activity.showTips("当前的卡为IC卡");

                            try {

                                // The controller reports the rest of the EMV flow to
                                // simpleTransferListener, so this thread only starts it.
                                if (mDeviceType == AllPayDeviceManager.POS_TYPE_NEWLAND_N900) {
                                    k21EmvImpl.initEmvModule(activity);
                                    controller = k21EmvImpl.getEmvTransController(simpleTransferListener);

                                } else {
                                    controller = emvImpl.getEmvTransController(simpleTransferListener);
                                }

                                if (controller != null) {

                                    activity.showTips("IC Card start emv...");

                                    // A null amount selects transaction type 0x0C and any amount
                                    // selects 0x01; the second amount is always passed as zero.
                                    if (amt == null) {
                                        //启动EMV交易流程交易类型需要做为EMV流程的参数传递到后台去
                                        controller.startEmv(0, 0x0C, amt, new BigDecimal("0"), true);
                                    } else {
                                        //启动EMV交易流程交易类型需要做为EMV流程的参数传递到后台去
                                        controller.startEmv(0, 0x01, amt, new BigDecimal("0"), true);
                                    }
                                }

                            } catch (Exception ex) {
                                // EMV failures are shown here and do not reach the outer catch.
                                activity.showTips("IC Card emv 流程异常..." + ex);
                            }


                            break;

                        case RFCARD:

                            // On N900 a contactless card runs through the same EMV controller with
                            // type 0x0B; other devices use QPBOC with a 60-second timeout.
                            if (mDeviceType == AllPayDeviceManager.POS_TYPE_NEWLAND_N900) {
                                k21EmvImpl.initEmvModule(activity);
                                controller = k21EmvImpl.getEmvTransController(simpleTransferListener);
                                if (controller != null) {
                                    activity.showTips("RF Card start emv...");
                                    //启动EMV交易流程交易类型需要做为EMV流程的参数传递到后台去
                                    controller.startEmv(0, 0x0B, amt, new BigDecimal("0"), true);
                                }

                            } else {
                                activity.showTips("当前的卡为非接卡");

                                QPBOCImpl qpbocImpl = new QPBOCImpl(mService);
                                EmvTransInfo emvTransInfo = qpbocImpl.startQPBOC(amt, 60L, TimeUnit.SECONDS);

                                // Result 2 and 3 end with the tips shown; only 0 or 1 fill the
                                // card data, and any other value is reported as an unexpected
                                // state.
                                if (emvTransInfo.getExecuteRslt() == 2) {
                                    activity.showTips("交易失败：【交易拒绝】！");
                                } else if (emvTransInfo.getExecuteRslt() == 3) {
                                    activity.showTips("联机：【电子现金余额不足，请发起联机交易】！");
                                } else if (emvTransInfo.getExecuteRslt() == 0 || emvTransInfo.getExecuteRslt() == 1) {


                                    mApp.mStrBankCard = emvTransInfo.getCardNo();
                                    serial = emvTransInfo.getCardSequenceNumber();
                                    exp = emvTransInfo.getCardExpirationDate();
                                    input = INPUT_QUICKPASS_CARD_PIN;

                                    // The tags named by SimpleTransferListener.L_55TAGS are packed
                                    // from the transaction info and stored hex-encoded in ic.
                                    TLVPackage tlvPackage = emvTransInfo.setExternalInfoPackage(SimpleTransferListener.L_55TAGS);
                                    ic = ISOUtils.hexString(tlvPackage.pack());
                                    // PIN entry for contactless happens in the app's password
                                    // screen, not on the device keypad.
                                    activity.showPasswordActivity();
                                } else {
                                    activity.showTips("错误的qpboc状态返回！" + emvTransInfo.getExecuteRslt());
                                }
                            }
                            break;

                        default:
                            // Any card type other than the three handled ones throws 1003 into the
                            // outer catch.
                            throw new DeviceRTException(1003, "not support cardreader module:" + openedModuleTypes[0]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.showTips("读卡器开启异常");
                    activity.showTips(e.getMessage());
                }
            }
        }).start();
    }


    /**
     * pin输入
     *
     * @param swipResult
     */
    private void doPinInput(SwipResult swipResult, SwipCardActivity activity) {

        // On ME30 and ME31 the PIN is entered on the device; every other device type goes to the
        // app's password activity.
        String showinfo = "请输入交易密码:";

        if (mDeviceType == AllPayDeviceManager.POS_TYPE_NEWLAND_ME31 || mDeviceType == AllPayDeviceManager.POS_TYPE_NEWLAND_ME30) {

            String acctHash = swipResult.getAccount().getAcctHashId();
            // The PIN is bound to the account hash from the swipe rather than the account number,
            // using working key index and keyManagerType, with a 60-second timeout.
            PinInputEvent standardPinInput = pinInputImpl.startStandardPinInput(new WorkingKey(index), keyManagerType, AccountInputType.USE_ACCT_HASH, acctHash, 6, new byte[]{'F', 'F', 'F', 'F', 'F', 'F', 'F', 'F', 'F', 'F'}, true,
                    showinfo, 60L, TimeUnit.SECONDS);

            // A null event is treated as cancelled; a non-null event that is not successful
            // returns without any tip.
            if (standardPinInput == null) {
                activity.showTips("密码输入撤销");
                return;
            }

            if (standardPinInput.isSuccess()) {

                // The encrypted PIN block is stored on the app before the activity is told that
                // the PIN was entered.
                mApp.mStrPasswordEncrypted = standardPinInput.getEncrypPin();
                activity.onDevicePinEntered();
                activity.showTips("密码输入完成");
                Log.i(TAG, "ksn:" + Dump.getHexDump(standardPinInput.getKsn()));
                activity.showTips("刷卡消费完成");
            }

        } else {
            activity.showPasswordActivity();
        }
    }


    /**
     * One-shot latch between a reader callback and a waiting thread. isClosed records that the
     * event already arrived, so a startWait that comes after onEvent returns immediately instead
     * of waiting forever. A single notify wakes the one waiter.
     */
    private class EventHolder<T extends DeviceEvent> implements
            DeviceEventListener<T> {
        private T event;
        private final Object syncObj = new Object();
        private boolean isClosed = false;

        @Override
        public void onEvent(T event, Handler handler) {
            // The event is stored even while a PIN input is still processing, so event always
            // holds the latest callback, but only a finished event releases the waiter.
            this.event = event;
            if (event instanceof PinInputEvent) {
                PinInputEvent pie = (PinInputEvent) event;
                if (pie.isProcessing()) {
                    return;
                }
            }
            synchronized (syncObj) {
                isClosed = true;
                syncObj.notify();
            }
        }

        @Override
        public Handler getUIHandler() {
            // Returning null gives the library no UI handler for delivering this listener's
            // events.
            return null;
        }

        /**
         * Blocks only while no final event has been delivered; it waits once and does not re-check
         * isClosed after waking.
         */
        void startWait() throws InterruptedException {
            synchronized (syncObj) {
                if (!isClosed)
                    syncObj.wait();
            }
        }
    }

    /**
     * Returns the event on success and null on user cancel. Otherwise it throws: a missing cause
     * becomes DeviceRTException -100, a RuntimeException cause is rethrown unchanged, and any
     * other cause is wrapped with code 1003. defaultExCode appears only in the -100 message, so a
     * call with 1003 and no cause throws "unknown exception!defaultExCode:1003".
     */
    private <T extends AbstractProcessDeviceEvent> T preEvent(T event, int defaultExCode) {
        if (!event.isSuccess()) {
            if (event.isUserCanceled()) {
                //用户取消时不抛异常,返回null由调用方处理
                return null;
            }

            if (event.getException() == null) {
                throw new DeviceRTException(-100, "unknown exception!defaultExCode:" + defaultExCode);
            } else {
                if (event.getException() instanceof RuntimeException) {
                    throw (RuntimeException) event.getException();
                } else {
                    throw new DeviceRTException(1003, "open card reader meet error!", event.getException());
                }
            }
        }
        return event;
    }
}
