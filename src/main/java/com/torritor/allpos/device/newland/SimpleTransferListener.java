/*
 * Handles the callbacks of a card-chip transaction on several payment-reader types, chosen by
 * deviceType, and gathers the card data, the chip tag package and the PIN for the rest of the app.
 * The controller calls the listener in turn: onRequestPinEntry or onRequestOnline start
 * doPinInput, and onEmvFinished copies the card results into the swiper and AllPosApp. doPinInput
 * takes the PIN on the reader's pad, on a separate screen or in a dialog, depending on deviceType.
 * For the IM81 pad, the PIN reaches the waiting thread through the static pinEventHandler,
 * pinBlock and waitPinInputThreat. Progress and errors are shown through baseActivity.showTips.
 */
package com.torritor.allpos.device.newland;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.widget.EditText;

import com.torritor.allpos.application.AllPosApp;
import com.torritor.allpos.device.AllPayDeviceManager;
import com.torritor.allpos.device.SwipperAbstract;
import com.torritor.allpos.device.newland.implement.EmvImpl;
import com.torritor.allpos.device.newland.implement.K21PininputImpl;
import com.torritor.allpos.device.newland.implement.K21SwiperImpl;
import com.torritor.allpos.device.newland.implement.PinInputImpl;
import com.torritor.allpos.service.BluetoothService;
import com.torritor.allpos.view.trans.SwipCardActivity;
import com.torritor.sdk.util.StringUtil;
import com.newland.me.SupportMSDAlgorithm;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.common.emv.level2.EmvCardholderCertType;
import com.newland.mtype.module.common.emv.level2.EmvLevel2ControllerExtListener;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.K21PininutEvent;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.PinConfirmType;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.PinInputResult;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.Dump;
import com.newland.mtype.util.ISOUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SimpleTransferListener implements EmvLevel2ControllerExtListener {

    private AllPosApp mApp = AllPosApp.getInstance();
    private SwipCardActivity baseActivity;
    private int index = 0;
    private String encryptAlgorithm = null;
    private int pininputIndex = 0;

    private KeyManageType keyManagerType;
    private Dialog pininput_dialog;
    private String pininputString;
    private int deviceType;
    /**
     * Receives the serial number, expiry date, input mode and hex chip data in onEmvFinished.
     */
    SwipperAbstract mSwipper;
    /**
     * Counts the digits typed on the IM81 pad for the progress display; it goes back to 0 whenever
     * input ends.
     */
    private int inputLen = 0;

    private BluetoothService service;
    /**
     * Rebuilt on each progress message, so it holds one " * " per digit entered so far.
     */
    private StringBuffer stringBuffer;

    /**
     * Tag numbers as Integer values, filled once by the static block below. onEmvFinished and
     * onRequestOnline pass the list to setExternalInfoPackage to pick which tags go into the
     * packed TLV data.
     */
    public static List L_55TAGS = new ArrayList();

    private Handler mHandler = new Handler() {

        // Message 2 carries the digit count as msg.obj. For example, 3 gives " *  *  * " after the
        // prompt text. Any other message code is ignored.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    int value = (Integer) msg.obj;
                    stringBuffer = new StringBuffer();
                    for (int i = 0; i < value; ++i) {
                        stringBuffer.append(" * ");
                    }
                    baseActivity.showTips("正在密码输入:" + stringBuffer.toString());
                    break;
                default:
                    break;
            }

        }
    };

    public SimpleTransferListener(SwipCardActivity baseActivity, int deviceType, SwipperAbstract swipper) {
        this.deviceType = deviceType;
        this.baseActivity = baseActivity;
        service = mApp.mDeviceManager.mService;
        // Fixed working-key slots: index is used when encrypting track data, and pininputIndex
        // when encrypting the PIN.
        this.index = 4;
        this.encryptAlgorithm = "BY_UNIONPAY_MODEL";
        this.pininputIndex = 2;
        this.keyManagerType = KeyManageType.MKSK;
        mSwipper = swipper;
    }

    /**
     * Shared by all instances. pinEventHandler replaces it on message 1, and onRequestPinEntry
     * hands it to sendPinInputResult.
     */
    private static byte[] pinBlock = new byte[6];//密码

    /**
     * A monitor used as a one-shot latch: the notify records that a result arrived, and waitForRslt
     * waits until it has, then clears it. The PIN-entry thread waits here while the pin event handler
     * releases it.
     */
    public static class WaitThreat {
        Object syncObj = new Object();
        boolean notified = false;

        void waitForRslt() throws InterruptedException {
            synchronized (syncObj) {
                // The loop re-checks the flag, so a spurious wakeup cannot return before
                // notifyThread has run.
                while (!notified) {
                    syncObj.wait();
                }
                notified = false;
            }
        }

        void notifyThread() {
            synchronized (syncObj) {
                notified = true;
                syncObj.notify();
            }

        }
    }

    private static WaitThreat waitPinInputThreat = new WaitThreat();

    static {
        L_55TAGS.add(0x9f26);
        L_55TAGS.add(0x9f27);
        L_55TAGS.add(0x9f10);
        L_55TAGS.add(0x9f37);
        L_55TAGS.add(0x9f36);
        L_55TAGS.add(0x95);
        L_55TAGS.add(0x9a);
        L_55TAGS.add(0x9c);
        L_55TAGS.add(0x9f02);
        L_55TAGS.add(0x5f2a);
        L_55TAGS.add(0x82);
        L_55TAGS.add(0x9f1a);
        L_55TAGS.add(0x9f03);
        L_55TAGS.add(0x9f33);
        L_55TAGS.add(0x9f74);
        L_55TAGS.add(0x9f34);
        L_55TAGS.add(0x9f35);
        L_55TAGS.add(0x9f1e);
        L_55TAGS.add(0x84);
        L_55TAGS.add(0x9f09);
        L_55TAGS.add(0x9f41);
        L_55TAGS.add(0x91);
        L_55TAGS.add(0x71);
        L_55TAGS.add(0x72);
        L_55TAGS.add(0xdf31);
        L_55TAGS.add(0x9f63);
        L_55TAGS.add(0x8a);
        L_55TAGS.add(0xdf32);
        L_55TAGS.add(0xdf33);
        L_55TAGS.add(0xdf34);
        L_55TAGS.add(0xdf75);
    }

    private static Handler pinEventHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 1 is sent by the IM81 listener at every end of input. Failed or
                // cancelled input sends six zero bytes, so the waiting thread is released in every
                // outcome.
                case 1:
                    byte[] pin = (byte[]) msg.obj;
                    pinBlock = pin;
                    waitPinInputThreat.notifyThread();
                    break;
                default:
                    break;
            }
        }
    };

    public static Handler getPinEventHandler() {
        return pinEventHandler;
    }

    /**
     * A replacement handler releases a thread blocked in waitForRslt only if it calls notifyThread
     * on message 1, as the default one does.
     */
    public static void setPinEventHandler(Handler pinEventHandler) {
        SimpleTransferListener.pinEventHandler = pinEventHandler;
    }

    /**
     * The is*Interceptor methods all return true. The answers below are fixed: cardholder
     * certificates are always accepted, accTypeSelect and lcdMsg return 1, and ecSwitch and incTsc
     * return 0, whatever they are passed.
     */
    @Override
    public boolean isTransferSequenceGenerateInterceptor() {
        return true;
    }

    @Override
    public boolean isCardHolderCertConfirmInterceptor() {
        return true;
    }

    @Override
    public boolean isLCDMsgInterceptor() {
        return true;
    }

    @Override
    public boolean isEcSwitchInterceptor() {
        return true;
    }

    @Override
    public boolean isAccountTypeSelectInterceptor() {
        return true;
    }

    @Override
    public int accTypeSelect() {
        return 1;
    }

    @Override
    public boolean cardHolderCertConfirm(EmvCardholderCertType type, String certNo) {
        return true;
    }

    @Override
    public int ecSwitch() {
        return 0;
    }

    @Override
    public int incTsc() {
        return 0;
    }

    @Override
    public int lcdMsg(String msgKey, String msgDefValue, boolean isOnLine, int duration) {
        return 1;
    }

    @Override
    public void onEmvFinished(boolean arg0, EmvTransInfo entryTransInfo) throws Exception {

        // On failure nothing is stored. On success the card number goes to the app, and the other
        // card data go to the swiper, with the chip tags packed and turned into a hex string.
        if (arg0) {
            mApp.mStrBankCard = entryTransInfo.getCardNo();
            mSwipper.serial = entryTransInfo.getCardSequenceNumber();
            mSwipper.exp = entryTransInfo.getCardExpirationDate();
            mSwipper.input = SwipperAbstract.INPUT_IC_CARD_PIN;
            TLVPackage tlv55 = entryTransInfo.setExternalInfoPackage(L_55TAGS);
            mSwipper.ic = ISOUtils.hexString(tlv55.pack());
            // For ME30 and ME31 the PIN was already taken in onRequestOnline through doPinInput,
            // so the activity is told here that PIN entry is done.
            if (deviceType == AllPayDeviceManager.POS_TYPE_NEWLAND_ME31 || deviceType == AllPayDeviceManager.POS_TYPE_NEWLAND_ME30)
                baseActivity.onDevicePinEntered();
        }
    }

    @Override
    public void onError(EmvTransController arg0, Exception arg1) {
        // Shows two tips in order: a fixed failure text, then the exception message, which may be
        // null.
        arg1.printStackTrace();
        baseActivity.showTips("emv交易失败");

        baseActivity.showTips(arg1.getMessage());
    }

    @Override
    public void onFallback(EmvTransInfo arg0) throws Exception {
        baseActivity.showTips("ic卡交易环境不满足:交易降级...");

    }

    @Override
    public void onRequestOnline(EmvTransController transController, EmvTransInfo entryTransInfo) throws Exception {
        // The tips from here on only display data. Only the ME30/ME31 block below changes state,
        // through doPinInput.
        baseActivity.showTips(">>>>请求联机交易onRequestOnline，交易结果(DF75):" + entryTransInfo.getExecuteRslt());

        TLVPackage tlvPackage = entryTransInfo.setExternalInfoPackage(L_55TAGS);
        baseActivity.showTips(">>>>55域打包集合:" + ISOUtils.hexString(tlvPackage.pack()));

        baseActivity.showTips(">>>>请求在线交易处理");
        baseActivity.showTips("终端验证结果(95):" + (entryTransInfo.getTerminalVerificationResults() == null
                ? "无返回" : ISOUtils.hexString(entryTransInfo.getTerminalVerificationResults())));
        baseActivity.showTips("应用密文(9f26):" + (entryTransInfo.getAppCryptogram() == null
                ? "无返回" : ISOUtils.hexString(entryTransInfo.getAppCryptogram())));
        baseActivity.showTips("持卡人验证方法结果(9f34):" + (entryTransInfo.getCvmRslt() == null
                ? "无返回" : ISOUtils.hexString(entryTransInfo.getCvmRslt())));

        baseActivity.showTips(">>>>卡号:" + maskCardNo(entryTransInfo.getCardNo()));
        baseActivity.showTips(">>>>卡序列号:" + entryTransInfo.getCardSequenceNumber());
        baseActivity.showTips(">>>>卡有效期:" + entryTransInfo.getCardExpirationDate());
        if (entryTransInfo.getTrack_2_eqv_data() != null) {
            // For the N900 the track-2 data are encrypted only to show the result; res is not
            // kept.
            if (deviceType == AllPayDeviceManager.POS_TYPE_NEWLAND_N900) {
                K21SwiperImpl k21SwiperInterfaceImpl = new K21SwiperImpl(service);
                SwipResult res = k21SwiperInterfaceImpl.k21CalculateTrackData(ISOUtils.hexString(entryTransInfo.getTrack_2_eqv_data()),
                        null,
                        new WorkingKey(index),
                        SupportMSDAlgorithm.getMSDAlgorithm(encryptAlgorithm));
                baseActivity.showTips(">>>>二磁道密文:" + (res == null || res.getSecondTrackData() == null ? null : ISOUtils.hexString(res.getSecondTrackData())));
            }
        }

        if(deviceType == AllPayDeviceManager.POS_TYPE_NEWLAND_ME30 || deviceType == AllPayDeviceManager.POS_TYPE_NEWLAND_ME31) {
            // Failures while reading the track or taking the PIN are caught and shown, so the
            // second-issuance reply below is still sent.
            try {
                EmvImpl emvInterfaceImpl = new EmvImpl(service);
                SwipResult swipResult = emvInterfaceImpl.readEncryptResult(new SwiperReadModel[]{SwiperReadModel.READ_SECOND_TRACK},
                        new WorkingKey(index),
                        SupportMSDAlgorithm.getMSDAlgorithm(encryptAlgorithm));
                // doPinInput reads the account hash from swipResult, so it is only called when the
                // read returned a result.
                if (swipResult != null) {
                    baseActivity.showTips("请输入6位的密码...");
                    doPinInput(swipResult);
                }else{
                    baseActivity.showTips("swipResult为空了！");
                }
            } catch (Exception e) {
                e.printStackTrace();
                baseActivity.showTips("onRequestOnline 异常：" + e);
            }
        }

        // Sent on every path that reaches here, with authorisation response code "00". Exceptions
        // raised above the ME30/ME31 try block stop the method before this point.
        SecondIssuanceRequest req = new SecondIssuanceRequest();
        req.setAuthorisationResponseCode("00");
        transController.secondIssuance(req);
    }

    @Override
    public void onRequestSelectApplication(EmvTransController arg0, EmvTransInfo arg1) throws Exception {
        // This reader setup is not expected to ask for application selection, so the transaction
        // is cancelled.
        baseActivity.showTips("错误的事件返回，不可能要求应用选择！");
        arg0.cancelEmv();
    }

    @Override
    public void onRequestTransferConfirm(EmvTransController arg0, EmvTransInfo arg1) throws Exception {
        baseActivity.showTips("交易确认完成");
        // Confirms every transfer without asking the user.
        arg0.transferConfirm(true);
    }


    @Override
    public void onRequestPinEntry(EmvTransController emvTransController, EmvTransInfo emvTransInfo) throws Exception {
        // A missing card number only shows a warning; the method goes on.
        if(emvTransInfo.getCardNo() == null) {
            baseActivity.showTips("CardNo为空");
        }
        K21SwiperImpl k21SwiperInterfaceImpl = new K21SwiperImpl(service);
        // The track is encrypted only when track-2 data are present; otherwise swipResult stays
        // null.
        SwipResult swipResult = emvTransInfo.getTrack_2_eqv_data() == null ? null : k21SwiperInterfaceImpl.k21CalculateTrackData(ISOUtils.hexString(emvTransInfo.getTrack_2_eqv_data()),
                null,
                new WorkingKey(index),
                SupportMSDAlgorithm.getMSDAlgorithm(encryptAlgorithm));
        // Types 1, 2 and 600 need the track result for PIN entry; without it, only 601 and 6 still
        // take the PIN, and for the others sendPinInputResult is never called for this request.
        if (swipResult != null || deviceType == AllPayDeviceManager.POS_TYPE_NEWLAND_IM81 || deviceType == AllPayDeviceManager.POS_TYPE_NEWLAND_N900) {
            baseActivity.showTips("请输入6位的密码...");
            doPinInput(swipResult);
            // Blocks the calling thread until pinEventHandler gets message 1 and calls
            // notifyThread. Only the 601 branch of doPinInput posts that message, so only it waits;
            // the other types take the PIN on their own (pad or PasswordInputActivity). This must
            // not run on the thread that owns pinEventHandler's Looper.
            if (deviceType == AllPayDeviceManager.POS_TYPE_NEWLAND_IM81)
                waitPinInputThreat.waitForRslt();
            emvTransController.sendPinInputResult(pinBlock);

        } else {
            baseActivity.showTips("swipResult为空了！");
        }
    }

    /**
     * Returns once the PIN flow has started or finished, depending on the device. The IM81 branch
     * returns at once and reports through its listener. ME30 and ME31 block until the pad returns
     * an event. The N900 and audio branches only open a screen or a dialog and return before the
     * user types anything.
     */
    public void doPinInput(final SwipResult swipResult) throws Exception {

        if (deviceType == AllPayDeviceManager.POS_TYPE_NEWLAND_IM81) {//IM81
            // An empty account number is passed with USE_ACCOUNT; the PIN length is 6 and the
            // timeout is 600 seconds.
            String acctNo = "";
            K21PininputImpl k21PinputInterfaceImpl = new K21PininputImpl(service);
            k21PinputInterfaceImpl.startK21StandPininput("IM81开始输入密码", new WorkingKey(pininputIndex),
                    keyManagerType,
                    AccountInputType.USE_ACCOUNT,
                    acctNo,
                    6,
                    null,
                    new byte[]{'F', 'F', 'F', 'F', 'F', 'F', 'F', 'F', 'F', 'F'},
                    PinConfirmType.ENABLE_ENTER_COMMANG,
                    600L,
                    TimeUnit.SECONDS,
                    null,
                    null,
                    new DeviceEventListener<K21PininutEvent>() {
                        @Override
                        public void onEvent(K21PininutEvent event, Handler handler) {
                            // A null event is treated as a cancel: the count is reset and the zero
                            // block is posted, so onRequestPinEntry is not left waiting.
                            if (event == null) {
                                inputLen = 0;
                                baseActivity.showTips("密码输入撤销");
                                Message pinFinishMsg = new Message();
                                pinFinishMsg.what = 1;
                                pinFinishMsg.obj = new byte[6];
                                getPinEventHandler().sendMessage(pinFinishMsg);
                            } else if (event.isSuccess()) {
                                inputLen = 0;
                                baseActivity.showTips("密码输入完成");
                                baseActivity.showTips("ksn:" + Dump.getHexDump(event.getKsn()));
                                Message pinFinishMsg = new Message();
                                pinFinishMsg.what = 1;
                                pinFinishMsg.obj = event.getEncrypPin();
                                getPinEventHandler().sendMessage(pinFinishMsg);
                            } else if (event.isProcessing()) {
                                PinInputEvent.NotifyStep step = event.getNotifyStep();
                                if (step == PinInputEvent.NotifyStep.ENTER) {
                                    // ENTER adds one digit and BACKSPACE removes one, never going
                                    // below 0. For example, ENTER, ENTER, BACKSPACE shows one
                                    // star.
                                    inputLen++;
                                } else if (step == PinInputEvent.NotifyStep.BACKSPACE) {
                                    inputLen = inputLen > 0 ? inputLen - 1 : 0;
                                    baseActivity.showTips("按了退格键:" + inputLen);
                                }

                                // The count goes through mHandler so the star display is rebuilt
                                // from the latest value.
                                Message msg = mHandler.obtainMessage(2);
                                msg.obj = inputLen;
                                msg.sendToTarget();
                            } else if (event.isUserCanceled()) {
                                inputLen = 0;
                                baseActivity.showTips("取消密码输入");
                                Message pinFinishMsg = new Message();
                                pinFinishMsg.what = 1;
                                pinFinishMsg.obj = new byte[6];
                                getPinEventHandler().sendMessage(pinFinishMsg);
                            } else {
                                inputLen = 0;
                                baseActivity.showTips("密码输入错误");
                                Message pinFinishMsg = new Message();
                                pinFinishMsg.what = 1;
                                pinFinishMsg.obj = new byte[6];
                                getPinEventHandler().sendMessage(pinFinishMsg);
                            }
                        }

                        @Override
                        public Handler getUIHandler() {
                            // Returns no UI handler; the callbacks above post their own messages
                            // instead.
                            return null;
                        }
                    });
        } else if (deviceType == AllPayDeviceManager.POS_TYPE_NEWLAND_ME30 || deviceType == AllPayDeviceManager.POS_TYPE_NEWLAND_ME31) {
            PinInputImpl pinInputInterfaceImpl = new PinInputImpl(service);
            // mStrAmount is read as minor units. For example, "1234" becomes 12.34 and shows as
            // "12.34", and "5" shows as ".05". An empty amount becomes 0 and shows as ".00".
            BigDecimal amt = StringUtil.empty(mApp.mStrAmount) ? BigDecimal.ZERO : new BigDecimal(mApp.mStrAmount).movePointLeft(2);
            DecimalFormat df = new DecimalFormat("#.00");
            String str1 = "消费金额为:" + df.format(amt);
            String str2 = "\n请输入6位交易密码:";
            String str3 = str1 + str2;
            // Throws NullPointerException if swipResult is null; onRequestOnline only calls this
            // with a result, and onRequestPinEntry reaches this branch only with a non-null one.
            String acctNo = swipResult.getAccount().getAcctHashId();
            // This call returns the finished event instead of using a listener. pinBlock is not
            // changed here; the encrypted PIN is kept for the request sent when EMV finishes.
            PinInputEvent pinInputEvent = pinInputInterfaceImpl.startStandardPinInput(new WorkingKey(pininputIndex),
                    keyManagerType,
                    AccountInputType.USE_ACCT_HASH,
                    acctNo,
                    6,
                    new byte[]{'F', 'F', 'F', 'F', 'F', 'F', 'F', 'F', 'F', 'F'},
                    true,
                    str3,
                    600L,
                    TimeUnit.SECONDS);
            // Only a successful event stores the encrypted PIN in mApp. A null, cancelled or
            // failed event leaves the previous value in place.
            if (pinInputEvent == null) {
                baseActivity.showTips("密码输入撤销");
            } else if (pinInputEvent.isSuccess()) {
                mApp.mStrPasswordEncrypted = pinInputEvent.getEncrypPin();
                baseActivity.showTips("密码输入完成");
                baseActivity.showTips("ksn:" + Dump.getHexDump(pinInputEvent.getKsn()));
            } else if (pinInputEvent.isUserCanceled()) {
                baseActivity.showTips("密码输入撤销");
            } else {
                baseActivity.showTips("密码输入错误");
            }

        } else if (deviceType == AllPayDeviceManager.POS_TYPE_NEWLAND_N900) {
            // The PIN is collected by the activity this opens. This branch returns at once and
            // stores nothing.
            baseActivity.showPasswordActivity();
        } else if (deviceType == AllPayDeviceManager.POS_TYPE_NEWLAND_AUDIO) {
            final PinInputImpl pinInputInterfaceImpl = new PinInputImpl(service);
            // The dialog must be built on the UI thread, so this is posted to the main activity,
            // and doPinInput returns before the user answers.
            mApp.getMainActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(baseActivity);
                    LayoutInflater.from(baseActivity);
                    final EditText edtPin = new EditText(baseActivity);
                    // The numeric password input type keeps the field to digits and hides them
                    // while they are typed.
                    edtPin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    dialog.setView(edtPin);
                    dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // getText().toString() returns a string, possibly empty, so the first
                            // branch is not reached when the field is blank.
                            pininputString = edtPin.getText().toString();
                            if (pininputString == null) {
                                baseActivity.showTips("输入密码为空!");
                            } else {
                                try {
                                    // The typed digits are encrypted with the plain account number
                                    // from swipResult under the PIN key slot. The result replaces
                                    // mApp.mStrPasswordEncrypted only when it is non-null.
                                    PinInputResult pinInputResult = pinInputInterfaceImpl.encryptPIN(new WorkingKey(pininputIndex),
                                            keyManagerType,
                                            AccountInputType.USE_ACCOUNT,
                                            swipResult.getAccount().getAcctNo(),
                                            pininputString.getBytes());
                                    if (pinInputResult != null) {
                                        mApp.mStrPasswordEncrypted = pinInputResult.getEncrypPin();
                                        baseActivity.showTips("密码输入完成");
                                        baseActivity.showTips("ksn:" + Dump.getHexDump(pinInputResult.getKSN()));
                                    } else {
                                        baseActivity.showTips("输入密码为空!");
                                    }
                                } catch (Exception e) {
                                    baseActivity.showTips("密码输入失败!" + e);
                                }
                            }
                        }
                    });

                    dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            baseActivity.showTips("输入密码为空!");
                            // pininput_dialog is assigned in the same Runnable before show, so it
                            // is set by the time this button can be pressed.
                            pininput_dialog.dismiss();
                        }
                    });
                    pininput_dialog = dialog.create();
                    pininput_dialog.setTitle("密码输入");
                    pininput_dialog.show();
                    // Set after show, so from then on the dialog closes only through its two
                    // buttons.
                    pininput_dialog.setCancelable(false);
                    pininput_dialog.setCanceledOnTouchOutside(false);
                }
            });
        }
    }

    @Override
    public void onRequestAmountEntry(EmvTransController emvTransController, EmvTransInfo emvTransInfo) {
        baseActivity.showTips("金额回调请求...");
        // Always answers with a fixed amount of 0.01, whatever is in mApp.mStrAmount.
        emvTransController.sendAmtInputResult(new BigDecimal(0.01));
    }

    /**
     * Keeps the first 6 and last 4 characters and stars the rest. For example, "1234567890123456"
     * becomes "123456******3456". Numbers of 10 characters or fewer are starred in full, such as
     * "1234567890" to "**********", and null stays null.
     */
    private static String maskCardNo(String cardNo) {
        if (cardNo == null || cardNo.length() <= 10) {
            return cardNo == null ? null : cardNo.replaceAll(".", "*");
        }
        StringBuilder sb = new StringBuilder(cardNo.substring(0, 6));
        for (int i = 6; i < cardNo.length() - 4; i++) {
            sb.append('*');
        }
        sb.append(cardNo.substring(cardNo.length() - 4));
        return sb.toString();
    }
}
