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
        mType = 9;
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
            mHolder.removeOpenedDevice(Binder.getCallingPid(), MoneyBoxWrapper.this);
            return moneybox_close();
        }

        @Override
        public int open() throws RemoteException {
            return (mHolder.addOpenedDevice(Binder.getCallingPid(), MoneyBoxWrapper.this) != 0) ? -1 : moneybox_open();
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
