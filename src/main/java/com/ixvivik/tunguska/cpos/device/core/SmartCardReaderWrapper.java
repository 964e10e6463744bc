/*
 * Exposes a smart card reader to other processes as a binder stub over native functions, and
 * forwards card events raised from the native side to one registered listener. smartcardInit
 * registers the caller's process id with the DeviceManagerCore holder, stores the listener and
 * initialises the reader; smartcardTerminate reverses this. Handles returned by smartcardOpen are
 * recorded in mOpenedSlots and removed by smartcardClose, both under a lock on the wrapper. The
 * wrapper's own close can therefore power off and close any slot still open. Other calls pass a
 * handle straight to the native layer.
 */
package com.ixvivik.tunguska.cpos.device.core;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.ixvivik.tunguska.cpos.device.Device;
import com.ixvivik.tunguska.cpos.device.SmartCardSlotInfo;
import com.ixvivik.tunguska.cpos.device.impl.aidl.ISmartCardReader;
import com.ixvivik.tunguska.cpos.device.impl.aidl.ISmartCardReaderListener;

import java.util.HashSet;
import java.util.Iterator;

public class SmartCardReaderWrapper extends Device {
	private final static String TAG = "CPos" + SmartCardReaderWrapper.class.getSimpleName();
	
    private Context mContext;
    private DeviceManagerCore mHolder = null;
    private SmartcardReaderImpl mSmartCardReaderImpl;
    /**
     * Handles of slots opened and not yet closed; a set, so a handle returned twice is stored
     * once.
     */
    private HashSet<Integer> mOpenedSlots = null;

    /** 事件通知 */
    private ISmartCardReaderListener mListener;

    public SmartCardReaderWrapper(Context ctx, DeviceManagerCore holder) {
        mContext = ctx;
        mHolder = holder;
        mOpenedSlots = new HashSet<Integer>();
        mType = TYPE_SMARTCARDREADER;
    }

    public IBinder getDeviceBinder() {
        if (mSmartCardReaderImpl == null) {
            mSmartCardReaderImpl = new SmartcardReaderImpl();
        }
        return mSmartCardReaderImpl;
    }

    /**
     * 硬件事件通知，来自于JNI的通知
     * 
     * @param cardIndex
     *            卡槽索引
     * @param events
     *            事件类型
     */
    void smartCardNotify(int cardIndex, int events) {
        Log.e(TAG, "Notify from JNI:cardIndex=" + cardIndex + " events=" + events);
        // Any exception from the listener, such as a RemoteException when its process has gone, is
        // swallowed so nothing propagates back to the caller of this method.
        try {
            if (mListener != null) {
                mListener.smartCardNotify(cardIndex, events);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public int close() {

        // Cleared first so events arriving during teardown are no longer forwarded.
        mListener = null;

        // Same lock as smartcardOpen and smartcardClose, so the set cannot change while it is
        // iterated.
        synchronized (SmartCardReaderWrapper.this) {
            Iterator<Integer> iterators = mOpenedSlots.iterator();
            int handle;
            while (iterators.hasNext()) {
                handle = iterators.next();
                /**
                 * 当应用程序不以正常的方式（忘记关卡插槽） smartCardClose() or releaseDevice()
                 * or closeDevice()，关闭，为安全起见，释放前的断电模式，并释放在设备插槽
                 */
                smart_card_power_off(handle);
                // Each handle is powered off before it is closed, and the results of both calls
                // are ignored; the set is emptied once every handle has been passed to close.
                smart_card_close(handle);

            }
            mOpenedSlots.clear();
        }
        return 0;
    }

    private native int smart_card_init();

    private native int smart_card_terminate();

    private native int smart_card_query_max_number();

    private native int smart_card_open(int slotIndex);

    private native int smart_card_close(int handle);

    private native int smart_card_query_presence(int handle);

    private native int smart_card_power_on(int handle, byte[] atr, SmartCardSlotInfo info);

    private native int smart_card_power_off(int handle);

    private native int smart_card_transmit(int handle, byte[] pRequest, byte[] pResponse);

    private native int smart_card_set_slot_info(int handle, SmartCardSlotInfo info);

    private class SmartcardReaderImpl extends ISmartCardReader.Stub {

        @Override
        public int smartcardClose(int nHandle) throws RemoteException {
            synchronized (SmartCardReaderWrapper.this) {
                // The handle is dropped from the set before the native close, whatever that close
                // returns.
                mOpenedSlots.remove(nHandle);
            }
            return smart_card_close(nHandle);
        }

        @Override
        public int smartcardInit(ISmartCardReaderListener smartCardListener) throws RemoteException {
            if (mHolder.addOpenedDevice(getCallingPid(), SmartCardReaderWrapper.this) != 0) {
                return -1;
            }
            // Set before smart_card_init, so an event raised during initialisation already reaches
            // this listener.
            mListener = smartCardListener;
            int ret = smart_card_init();
            // A failed native init removes the registration again.
            if (ret < 0) mHolder.removeOpenedDevice(getCallingPid(), SmartCardReaderWrapper.this);
            return ret;
        }

        @Override
        public int smartcardOpen(int nSlotIndex) throws RemoteException {
            int nHandle = smart_card_open(nSlotIndex);
            // Only non-negative results are handles; negative ones are error codes and are not
            // recorded.
            if (nHandle >= 0) {
                synchronized (SmartCardReaderWrapper.this) {
                    mOpenedSlots.add(nHandle);
                }
            }
            return nHandle;
        }

        @Override
        public int smartcardPowerOff(int nHandle) throws RemoteException {
            return smart_card_power_off(nHandle);
        }

        @Override
        public int smartcardPowerOn(int nHandle, byte[] atr, SmartCardSlotInfo info) throws RemoteException {
            return smart_card_power_on(nHandle, atr, info);
        }

        @Override
        public int smartcardQueryMaxNumber() throws RemoteException {
            return smart_card_query_max_number();
        }

        @Override
        public int smartcardQueryPresence(int nHandle) throws RemoteException {

            return smart_card_query_presence(nHandle);
        }

        @Override
        public int smartcardSetSlotInfo(int nHandle, SmartCardSlotInfo info) throws RemoteException {
            return smart_card_set_slot_info(nHandle, info);
        }

        @Override
        public int smartcardTerminate() throws RemoteException {
            // Unregistering must succeed before the listener is cleared and the reader terminated;
            // otherwise -1 is returned.
            if (mHolder.removeOpenedDevice(getCallingPid(), SmartCardReaderWrapper.this) != 0) return -1;
            mListener = null;
            return smart_card_terminate();
        }

        @Override
        public int smartcardTransmit(int nHandle, byte[] pRequest, byte[] pResponse) throws RemoteException {
            return smart_card_transmit(nHandle, pRequest, pResponse);
        }
    }
}
