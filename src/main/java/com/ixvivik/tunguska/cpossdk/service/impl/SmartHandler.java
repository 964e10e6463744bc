/*
 * Drives one smart-card reader session: it initializes the reader, opens a slot, watches for card
 * insertion or removal on a background poll thread, powers the card on or off and exchanges APDU
 * or memory-card data using the handle returned by the open step. Every low-level call goes to the
 * shared SmartManager service client when the holder reports isPOSServer, otherwise to the static
 * SmartCardInterface JNI calls; on the service path the event and slot-info objects are copied
 * field by field by reflection into the service's types and back. Call setHandler before open or
 * powerOn, because poll results and the power-on ATR are delivered as Messages to that Handler.
 * Call open successfully before the handle-based operations, since they all use the stored
 * nCardHandle. The poll thread and its stop flag are static, so every instance shares them.
 */
package com.ixvivik.tunguska.cpossdk.service.impl;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cloudpos.apidemo.jniinterface.SmartCardEvent;
import com.cloudpos.apidemo.jniinterface.SmartCardInterface;
import com.cloudpos.apidemo.jniinterface.SmartCardSlotInfo;
import com.ixvivik.tunguska.cpossdk.entity.SmartPowerOnInfo;
import com.ixvivik.tunguska.cpossdk.service.CposService;
import com.ixvivik.tunguska.cpossdk.service.ISmartService;

import java.lang.reflect.Field;

public class SmartHandler implements ISmartService {

    /**
     * Shared by all instances and filled only on the server path; the JNI path never reads it,
     * because each wrapper tests isPOSServer before using it.
     */
    private static SmartManager smart = null;
    private static final String TAG = "SMARTHandler";
    private CposService mHolder;


    /**
     * Handle returned by the last successful open; it stays -1 until then and is passed to close,
     * powerOn, powerOff, transmit, setSlotInfo and the memory-card calls.
     */
    private int nCardHandle = -1;
    /**
     * Slot of the last successful open, starting at 0; open() without an argument reopens it, and
     * NotifyEvent queries presence on it.
     */
    private int nSlotIndex = 0;
    /**
     * The current poll thread. A thread keeps looping only while it is still the one stored here,
     * so replacing or clearing this field retires an older thread once its current poll returns.
     */
    private static volatile PollThread pollThread = null;
    /**
     * Set by close and cleared by open; the poll loop tests it before each poll.
     */
    private static volatile boolean bExitThreadFlag = false;

    public SmartHandler(CposService holder) {
        this.mHolder = holder;
        setSmartManager();
    }

    private void setSmartManager() {
        if (mHolder.isPOSServer()) {
            // getIntance keeps the first instance for the whole process, so only the first
            // caller's context is used for binding.
            smart = SmartManager.getIntance(mHolder.getmContext());
        }
    }

    /**
     * Target for insert, remove and power-on Messages; it is null until setHandler runs, and both
     * NotifyEvent and powerOn dereference it.
     */
    Handler mEventHandler;

    public void setHandler(Handler mHandler) {
        this.mEventHandler = mHandler;
    }

    /**
     * Stops polling, closes the stored handle and then terminates the reader, returning the close
     * result, or -1 if an exception is thrown. Before any open the handle is -1 and is passed
     * through as is.
     */
    public int close() {
        int nReturn = -1;
        // Raised first so the poll thread leaves at its next loop check instead of starting
        // another 2000 ms poll.
        bExitThreadFlag = true;
        try {
            nReturn = smartcardClose(nCardHandle);
            mHolder.registerEvent(6002);
            Log.i(TAG, "smartcardClose Return:" + nReturn);
            // Termination runs whatever close returned; its result is only logged and does not
            // change the return value.
            int nTerminate = smartcardTerminate();
            Log.i(TAG, "smartcardTerminate Return:" + nTerminate);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
        return nReturn;
    }

    private int smartcardTerminate() {
        int result;
        if (mHolder.isPOSServer()) {
            result = smart.smartcardTerminate();
        } else {
            result = SmartCardInterface.smartcardTerminate();
        }
        return result;
    }

    private int smartcardClose(int Handle) {
        int result;
        if (mHolder.isPOSServer()) {
            result = smart.smartcardClose(Handle);
        } else {
            result = SmartCardInterface.smartcardClose(Handle);
        }
        return result;
    }

    /**
     * On the service path the caller's event is copied into an SDK event, polled, and its fields
     * are copied back, so callers read the result from their own object on either path.
     */
    private int smartcardPollEvent(int nTimeout_MS, SmartCardEvent mEvent) {
        int result;
        if (mHolder.isPOSServer()) {
            com.cpos.sdk.jni.SmartCardEvent sdkEvent = transSmartCardEvent(mEvent);
            result = smart.smartcardPollEvent(nTimeout_MS, sdkEvent);
            copyFields(sdkEvent, mEvent);
        } else {
            result = SmartCardInterface.smartcardPollEvent(nTimeout_MS, mEvent);
        }
        return result;
    }

    /** Copies same-named fields back from the JNI object that the SDK filled into the caller's. */
    private static void copyFields(Object from, Object to) {
        // Fields are matched by name only. A source field with no same-named target field is
        // skipped, and a failed set, such as a type mismatch, is printed while the remaining
        // source fields are still copied.
        Field fInfo[] = to.getClass().getDeclaredFields();
        for (Field field : from.getClass().getDeclaredFields()) {
            try {
                for (Field i : fInfo) {
                    if (i.getName().equals(field.getName())) {
                        i.set(to, field.get(from));
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a fresh SDK event holding the value of every same-named field of the JNI event, the
     * opposite direction of copyFields.
     */
    private com.cpos.sdk.jni.SmartCardEvent transSmartCardEvent(SmartCardEvent event) {
        Field fields[] = event.getClass().getDeclaredFields();
        com.cpos.sdk.jni.SmartCardEvent info = new com.cpos.sdk.jni.SmartCardEvent();
        Field fInfo[] = info.getClass().getDeclaredFields();

        for (Field field : fields) {
            try {
                for (Field i : fInfo) {
                    if (i.getName().equals(field.getName())) {
                        i.set(info, field.get(event));
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    /**
     * Decides between insert and remove from a fresh presence query rather than from
     * event.nEventID, which is only logged, and the query uses the slot stored by open, not
     * event.nSlotIndex. A positive result posts MSG_HW_SMARTCARD_INSERT, zero posts
     * MSG_HW_SMARTCARD_REMOVE, and a negative result posts nothing. For example, a return of 1
     * sends an insert Message whose obj is the polled event.
     */
    private void NotifyEvent(SmartCardEvent event) {
        int nResult = 0;
        Log.i(TAG, "event.nEventID:" + event.nEventID);
        Log.i(TAG, "event.nSlotIndex:" + event.nSlotIndex);
        nResult = smartcardQueryPresence(nSlotIndex);
        mHolder.registerEvent(6004);
        Log.i("APP", String.format("SmartCardQueryPresence(0) return value = %d\n", nResult));
        if (nResult >= 0) {
            Message msg = mEventHandler.obtainMessage();
            if (nResult > 0) {
                msg.what = MSG_HW_SMARTCARD_INSERT;
            } else if (nResult == 0) {
                msg.what = MSG_HW_SMARTCARD_REMOVE;
            }
            msg.obj = event;
            mEventHandler.sendMessage(msg);
        }
    }

    private int smartcardQueryPresence(int nSlotIndex) {
        int result;
        if (mHolder.isPOSServer()) {
            result = smart.smartcardQueryPresence(nSlotIndex);
        } else {
            result = SmartCardInterface.smartcardQueryPresence(nSlotIndex);
        }
        return result;
    }

    /**
     * Polls the reader in 2000 ms calls until one returns non-negative, then notifies once and
     * ends, so each open yields at most one insert or remove Message. A negative poll result loops
     * again. The loop ends without notifying when close raises the stop flag or when open installs
     * a newer thread.
     */
    public class PollThread extends Thread {
        public void run() {
            while (!bExitThreadFlag && pollThread == this) {
                int nReturn = 0;
                SmartCardEvent event = new SmartCardEvent();
                nReturn = smartcardPollEvent(2000, event); // 布控轮询事件
                mHolder.registerEvent(6003);
                // Rechecked after the blocking poll, so a thread that open replaced in the
                // meantime drops its event instead of notifying.
                if (nReturn >= 0 && pollThread == this) {
                    NotifyEvent(event);
                    return;// 如果是插上后就返回，如要一直检测应注释此行代码。
                }
            }
            Log.i("APP", "exit thread....\n");
        }
    }

    /**
     * Restarts a session. It closes any previous one, initializes the reader and opens nSlotIndex;
     * when the returned handle is non-negative it stores the handle and slot and starts a new poll
     * thread. It returns the open handle. A negative handle leaves the stored handle and slot
     * unchanged and starts no thread.
     */
    public int open(int nSlotIndex) {

        //关闭智能卡
        close();
        // Clearing the field makes any older poll thread exit. The flag must be reset after close
        // has set it, or the new thread's loop would end before its first poll.
        pollThread = null;
        bExitThreadFlag = false;
        bExitThreadFlag = false;

        int CardHandle = -1;
        try {
            // The init result is only logged; the next line overwrites it with the open handle.
            CardHandle = smartcardInit(); // 初始化智能卡
            Log.i(TAG, "smartcardInit Return:" + CardHandle);
            CardHandle = smartcardOpen(nSlotIndex); // 打开指定卡槽
            mHolder.registerEvent(6001);
            if (CardHandle >= 0) {
                this.nSlotIndex = nSlotIndex;
                this.nCardHandle = CardHandle;
                pollThread = new PollThread();
                pollThread.start();// 开启线程检测
            }
            Log.i(TAG, "smartcardOpen Return:" + CardHandle);
        } catch (Exception ex) {
            Log.i(TAG, ex.getMessage());
        }
        return CardHandle;

    }

    private int smartcardInit() {
        int result;
        if (mHolder.isPOSServer()) {
            result = smart.smartcardInit();
        } else {
            result = SmartCardInterface.smartcardInit();
        }
        return result;
    }

    private int smartcardOpen(int nSlotIndex) {
        int result;
        if (mHolder.isPOSServer()) {
            result = smart.smartcardOpen(nSlotIndex);
        } else {
            result = SmartCardInterface.smartcardOpen(nSlotIndex);
        }
        return result;
    }

    /**
     * Powers the card on with the stored handle, reading the ATR into a 255-byte buffer, and
     * returns the reader's length, or -1 on an exception. For a non-negative length the first
     * length bytes are copied out: a return of 19 gives a 19-byte ATR, and a return of 0 still
     * posts an empty one. The ATR and slot info are posted as MSG_HW_SMARTCARD_POWER_ON from a new
     * thread, so the Message can arrive after this method returns.
     */
    public int powerOn() {

        int length = -1;

        byte[] byteArrayATR = new byte[255];

        try {
            SmartCardSlotInfo mSlotInfo = new SmartCardSlotInfo();
            length = smartcardPowerOn(nCardHandle, byteArrayATR, mSlotInfo);
            mHolder.registerEvent(6005);
            Log.i(TAG, "smartcardPowerOn Return:" + length);
            if (length >= 0) {
                final byte[] atr = new byte[length];
                System.arraycopy(byteArrayATR, 0, atr, 0, length);
                final SmartPowerOnInfo info = new SmartPowerOnInfo(atr, mSlotInfo);
                new Thread() {
                    public void run() {
                        Message msg = mEventHandler.obtainMessage();
                        msg.what = MSG_HW_SMARTCARD_POWER_ON;
                        msg.obj = info;
                        mEventHandler.sendMessage(msg);
                    }
                }.start();
            }

        } catch (Exception ex) {
            Log.i(TAG, ex.getMessage());
        }
        return length;
    }

    /**
     * On the service path the slot info is converted to the SDK type and the SDK object's fields
     * are copied back afterwards, so the caller's object carries them on both paths.
     */
    private int smartcardPowerOn(int Handle, byte[] byteArrayATR,
                                 SmartCardSlotInfo mSlotInfo) {
        int result;
        if (mHolder.isPOSServer()) {
            com.cpos.sdk.jni.SmartCardSlotInfo sdkSlotInfo = transSmartCardSlotInfo(mSlotInfo);
            result = smart.smartcardPowerOn(Handle, byteArrayATR, sdkSlotInfo);
            copyFields(sdkSlotInfo, mSlotInfo);
        } else {
            result = SmartCardInterface.smartcardPowerOn(Handle, byteArrayATR, mSlotInfo);
        }
        return result;
    }

    /**
     * The same name-matching reflective copy as transSmartCardEvent, for slot info. The result is
     * a new object, so later changes to it do not reach the argument.
     */
    private com.cpos.sdk.jni.SmartCardSlotInfo transSmartCardSlotInfo(SmartCardSlotInfo mSlotInfo) {
        Field fields[] = mSlotInfo.getClass().getDeclaredFields();
        com.cpos.sdk.jni.SmartCardSlotInfo info = new com.cpos.sdk.jni.SmartCardSlotInfo();
        Field fInfo[] = info.getClass().getDeclaredFields();

        for (Field field : fields) {
            try {
                for (Field i : fInfo) {
                    if (i.getName().equals(field.getName())) {
                        i.set(info, field.get(mSlotInfo));
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    /**
     * Reopens the slot of the last successful open, or slot 0 if none has succeeded.
     */
    public int open() {
        return open(nSlotIndex);
    }

    /**
     * Returns the reader's power-off result, or -1 on an exception; it neither closes the handle
     * nor stops polling.
     */
    public int powerOff() {
        int nReturn = -1;
        try {
            nReturn = smartcardPowerOff(nCardHandle);
            mHolder.registerEvent(6006);
            Log.i(TAG, "smartcardPowerOff Return:" + nReturn);

        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
        return nReturn;
    }

    private int smartcardPowerOff(int Handle) {
        int result;
        if (mHolder.isPOSServer()) {
            result = smart.smartcardPowerOff(Handle);
        } else {
            result = SmartCardInterface.smartcardPowerOff(Handle);
        }
        return result;
    }

    /**
     * 发送APDU数据
     *
     * @param byteArrayAPDU    要发送的APDU数据
     * @param nAPDULength      APDU数据长度
     * @param byteArrayResponse 接收APDU返回的数据
     * @return 成功：返回长度;失败：负数。
     */
    public int transmit(byte[] byteArrayAPDU, int nAPDULength,
                        byte[] byteArrayResponse) {
        // A null response buffer is replaced by a local 32-byte one so the call still runs, and
        // the caller then gets only the returned length. On the service path a null APDU array
        // also ends here with -1, because the exception is caught.
        int nReturn = -1;
        try {
            if (byteArrayResponse == null) {
                byteArrayResponse = new byte[32];
            }

            nReturn = smartcardTransmit(nCardHandle, byteArrayAPDU, nAPDULength,
                    byteArrayResponse);
            mHolder.registerEvent(6007);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
        return nReturn;
    }

    private int smartcardTransmit(int Handle, byte[] byteArrayAPDU,
                                  int nAPDULength, byte[] byteArrayResponse) {
        int result;
        if (mHolder.isPOSServer()) {
            result = smart.smartcardTransmit(Handle, byteArrayAPDU, nAPDULength, byteArrayResponse);
        } else {
            result = SmartCardInterface.smartcardTransmit(Handle, byteArrayAPDU, nAPDULength,
                    byteArrayResponse);
        }
        return result;
    }

    /**
     * 调用smartcardSetSlotInfo函数，并处理返回消息
     *
     * @param slotInfo SmartCardSlotInfo对象
     * @return 0：成功,-1：异常
     */
    public int setSlotInfo(SmartCardSlotInfo slotInfo) {
        int nReturn = -1;
        try {
            nReturn = smartcardSetSlotInfo(nCardHandle, slotInfo);
            mHolder.registerEvent(6008);
            Log.i(TAG, "smartcardSetSlotInfo Return:" + nReturn);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
        return nReturn;
    }

    private int smartcardSetSlotInfo(int Handle, SmartCardSlotInfo slotInfo) {
        int result;
        if (mHolder.isPOSServer()) {
            // Sends a converted copy; unlike smartcardPowerOn, nothing is copied back into
            // slotInfo.
            result = smart.smartcardSetSlotInfo(Handle, transSmartCardSlotInfo(slotInfo));
        } else {
            result = SmartCardInterface.smartcardSetSlotInfo(Handle, slotInfo);
        }

        return result;
    }

    /**
     * 存储卡读取数据，并处理返回消息
     *
     * @param nAreaType     存储区类型
     * @param byteArryData  保存读取的数据
     * @param nDataLen      数据长度
     * @param nStartAddress 开始地址
     * @return 成功：返回读取的长度；失败：负数
     */
    public int readMC(int nAreaType, byte[] byteArryData, int nDataLen,
                      int nStartAddress) {
        // The arguments reach the reader unchanged; this layer checks neither the length nor the
        // address against the array size.
        int nReturn = -1;
        try {
            nReturn = smartcardMCRead(nCardHandle, nAreaType, byteArryData,
                    nDataLen, nStartAddress);
            mHolder.registerEvent(6009);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
        return nReturn;
    }

    private int smartcardMCRead(int Handle, int nAreaType,
                                byte[] byteArryData, int nDataLength, int nStartAddress) {
        int result;
        if (mHolder.isPOSServer()) {
            result = smart.smartcardMCRead(Handle, nAreaType, byteArryData, nDataLength, nStartAddress);
        } else {
            result = SmartCardInterface.smartcardMCRead(Handle, nAreaType, byteArryData, nDataLength, nStartAddress);
        }
        return result;
    }

    /**
     * 调用smartcardMCVerify函数，并处理返回消息
     *
     * @param pwd APDU数据
     * @return 0：成功;-1：异常
     */
    public int checkPwd(byte[] pwd) {
        // A null pwd is passed on as null with length 0; otherwise the whole array length is sent.
        int nReturn = -1;
        int nAPDULength = 0;
        try {
            if (pwd == null) {
                nAPDULength = 0;
            } else {
                nAPDULength = pwd.length;
            }
            nReturn = smartcardMCVerify(nCardHandle, pwd, nAPDULength);
            mHolder.registerEvent(6011);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
        return nReturn;
    }

    private int smartcardMCVerify(int Handle, byte[] byteArrayAPDU,
                                  int nAPDULength) {
        int result;
        if (mHolder.isPOSServer()) {
            result = smart.smartcardMCVerify(Handle, byteArrayAPDU, nAPDULength);
        } else {
            result = SmartCardInterface.smartcardMCVerify(Handle, byteArrayAPDU, nAPDULength);
        }
        return result;
    }

    /**
     * 写卡时调用该函数，并处理返回消息
     *
     * @param nAreaType     存储区类型
     * @param byteArryData  保存要写入的数据
     * @param nDataLen      数据长度
     * @param nStartAddress 开始地址
     * @return 0：成功，-1：异常
     */
    public int writeMC(int nAreaType, byte[] byteArryData, int nDataLen,
                       int nStartAddress) {
        // As in readMC, the arguments reach the reader unchanged and no bounds are checked here.
        int nReturn = -1;
        try {
            nReturn = smartcardMCWrite(nCardHandle, nAreaType, byteArryData,
                    nDataLen, nStartAddress);
            mHolder.registerEvent(6010);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
        return nReturn;
    }

    private int smartcardMCWrite(int Handle, int nAreaType,
                                 byte[] byteArryData, int nDataLength, int nStartAddress) {
        int result;
        if (mHolder.isPOSServer()) {
            result = smart.smartcardMCWrite(Handle, nAreaType, byteArryData, nDataLength, nStartAddress);
        } else {
            result = SmartCardInterface.smartcardMCWrite(Handle, nAreaType, byteArryData, nDataLength, nStartAddress);
        }
        return result;
    }

    /**
     * Only initializes the reader and returns true for any non-negative result. No slot is opened,
     * no handle is stored and no code is reported to the holder. Exceptions propagate to the
     * caller.
     */
    public boolean init() {
        boolean flag = false;
        int result = smartcardInit();
        if (result >= 0) {
            flag = true;
        }
        return flag;
    }

    /**
     * 查询卡槽是否存卡
     */
    public int queryPresence(int slotIdx) {
        // Queries the given slot directly and clamps any positive result to 1, passing zero and
        // negative values through unchanged: 3 becomes 1, and -2 stays -2.
        int result;
        if (mHolder.isPOSServer()) {
            result = smart.smartcardQueryPresence(slotIdx);
        } else {
            result = SmartCardInterface.smartcardQueryPresence(slotIdx);
        }

        if (result > 0) {
            result = 1;
        }
        return result;
    }

    public int queryMaxNumber() {
        // Returns the result unclamped, or -1 on the service path when the service is not bound.
        int result;
        if (mHolder.isPOSServer()) {
            result = smart.smartcardQueryMaxNumber();
        } else {
            result = SmartCardInterface.smartcardQueryMaxNumber();
        }
        return result;
    }
}
