/*
 * Binds once, when getIntance first builds the instance, to a fixed service component of another
 * package, and forwards each smartcard call to it through the ISmartCardService AIDL interface.
 * Binding completes later, on the connection callback, which sets remoteService. service() hands
 * out that reference or throws RemoteException, and each forwarding method turns the exception
 * into its result. SmartHandler reaches the instance through the package-private getIntance and
 * passes it the SDK jni types.
 */
package com.ixvivik.tunguska.cpossdk.service.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.cpos.sdk.aidl.ISmartCardService;
import com.cpos.sdk.jni.SmartCardEvent;
import com.cpos.sdk.jni.SmartCardSlotInfo;

/**
 * Process-wide singleton over the bound ISmartCardService. Every method returns -1 when the remote
 * call throws RemoteException or the service is not bound.
 */
public class SmartManager {
    /**
     * Guarded by the synchronized getIntance.
     */
    private static SmartManager single = null;
    private Context mContext;
    private static final String TAG = "SmartManager";

    /**
     * Stays null until onServiceConnected runs, because binding is asynchronous. A call made
     * earlier, or after a disconnect, returns -1 through service().
     */
    private ISmartCardService remoteService;

    private SmartManager(Context ctx) {
        this.mContext = ctx;
        bindRemoteService();
    }

    /**
     * Only the first call's context is used, and it is kept for the life of the process; later
     * contexts are ignored.
     */
    static synchronized SmartManager getIntance(Context ctx) {
        if (single == null) {
            single = new SmartManager(ctx);
        }
        return single;
    }

    /**
     * BIND_AUTO_CREATE lets the system start the service if it is not running. A false result is
     * only logged, leaving remoteService null so every forwarding call returns -1.
     */
    private boolean bindRemoteService() {
        boolean isSuccess = false;
        Intent intent = new Intent();
        ComponentName comp = new ComponentName("com.cpos.sdk", "com.cpos.sdk.SmartCardService");
        intent.setComponent(comp);
        ServiceConnection remoteServiceConnection = new RemoteServiceConnection();
        isSuccess = mContext.bindService(intent, remoteServiceConnection, Context.BIND_AUTO_CREATE);
        Log.d(TAG, "invoke method! isSuccess = " + isSuccess);
        return isSuccess;
    }

    private ISmartCardService service() throws RemoteException {
        // Read once into a local so that a disconnect on another thread between the null check and
        // the return cannot hand back null.
        ISmartCardService s = remoteService;
        if (s == null) throw new RemoteException("smart card service not bound");
        return s;
    }

    public int smartcardInit() {
        int result = -1;
        try {
            result = service().smartcardInit();
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public int smartcardTerminate() {
        int result = -1;
        try {
            result = service().smartcardTerminate();
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public int smartcardPollEvent(int nTimeout_MS, SmartCardEvent mEvent) {
        int result = -1;
        try {
            result = service().smartcardPollEvent(nTimeout_MS, mEvent);
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public int smartcardQueryMaxNumber() {
        int result = -1;
        try {
            result = service().smartcardQueryMaxNumber();
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public int smartcardQueryPresence(int nSlotIndex) {
        int result = -1;
        try {
            result = service().smartcardQueryPresence(nSlotIndex);
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public int smartcardOpen(int nSlotIndex) {
        int result = -1;
        try {
            result = service().smartcardOpen(nSlotIndex);
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public int smartcardClose(int Handle) {
        int result = -1;
        try {
            result = service().smartcardClose(Handle);
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public int smartcardPowerOn(int Handle, byte[] byteArrayATR,
                                SmartCardSlotInfo mSlotInfo) {
        int result = -1;
        try {
            result = service().smartcardPowerOn(Handle, byteArrayATR, mSlotInfo);
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
        return result;

    }

    public int smartcardPowerOff(int Handle) {
        int result = -1;
        try {
            result = service().smartcardPowerOff(Handle);
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public int smartcardSetSlotInfo(int Handle, SmartCardSlotInfo slotInfo) {
        int result = -1;
        try {
            result = service().smartcardSetSlotInfo(Handle, slotInfo);
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public int smartcardTransmit(int Handle, byte[] byteArrayAPDU,
                                 int nAPDULength, byte[] byteArrayResponse) {
        int result = -1;
        try {
            // Prints every byte of the array, not just the first nAPDULength, to standard output
            // before the call. A null array throws NullPointerException here, which this method
            // does not catch; SmartHandler.transmit catches it and returns -1.
            for (int i = 0; i < byteArrayAPDU.length; i++) {
                System.out.print(byteArrayAPDU[i] + " ");
            }
            result = service().smartcardTransmit(Handle, byteArrayAPDU, nAPDULength, byteArrayResponse);
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public int smartcardMCRead(int Handle, int nAreaType,
                               byte[] byteArryData, int nDataLength, int nStartAddress) {
        int result = -1;
        try {
            result = service().smartcardMCRead(Handle, nAreaType, byteArryData, nDataLength, nStartAddress);
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public int smartcardMCWrite(int Handle, int nAreaType,
                                byte[] byteArryData, int nDataLength, int nStartAddress) {
        int result = -1;
        try {
            result = service().smartcardMCWrite(Handle, nAreaType, byteArryData, nDataLength, nStartAddress);
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public int smartcardMCVerify(int Handle, byte[] byteArrayAPDU,
                                 int nAPDULength) {
        int result = -1;
        try {
            result = service().smartcardMCVerify(Handle, byteArrayAPDU, nAPDULength);
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
        return result;
    }


    /**
     * Android calls these on the main thread. Connecting sets remoteService from the binder and
     * disconnecting clears it, so calls return -1 until the system reconnects.
     */
    private class RemoteServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            remoteService = ISmartCardService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            remoteService = null;
        }

    }

}
