/*
 * Exposes the native money box device to client processes through one lazily created IMoneyBox
 * stub. open and close pair the native calls with adding and removing the caller in the
 * DeviceManagerCore holder, while popup calls native code with no holder check.
 */
package com.ixvivik.tunguska.cpos.device.core;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.ixvivik.tunguska.cpos.device.Device;
import com.ixvivik.tunguska.cpos.device.impl.aidl.IMoneyBox;

public class MoneyBoxWrapper extends Device {

    private Context mContext;
    DeviceManagerCore mHolder;
    private MoneyBoxImpl mMoneyBoxImpl;

    public MoneyBoxWrapper(Context context, DeviceManagerCore holder) {
        mContext = context;
        mHolder = holder;
        mType = TYPE_MONEYBOX;
    }

    public IBinder getDeviceBinder() {
        if (mMoneyBoxImpl == null)
            mMoneyBoxImpl = new MoneyBoxImpl();
        return mMoneyBoxImpl;
    }

    @Override
    public int close() {
        moneybox_close();
        return 0;
    }

    private class MoneyBoxImpl extends IMoneyBox.Stub {

        @Override
        public int close() throws RemoteException {
            // If the holder refuses the removal, -1 is returned and the device stays open.
            if (mHolder.removeOpenedDevice(Binder.getCallingPid(), MoneyBoxWrapper.this) != 0) return -1;
            return moneybox_close();
        }

        @Override
        public int open() throws RemoteException {
            int pid = Binder.getCallingPid();
            if (mHolder.addOpenedDevice(pid, MoneyBoxWrapper.this) != 0) return -1;
            int result = moneybox_open();
            // A negative native result undoes the holder record, so a failed open leaves no entry
            // for this pid.
            if (result < 0) mHolder.removeOpenedDevice(pid, MoneyBoxWrapper.this);
            return result;
        }

        @Override
        public int popup() throws RemoteException {
            return moneybox_popup();
        }
    }

    private native int moneybox_open();

    private native int moneybox_close();

    private native int moneybox_popup();

}
