/*
 * Binds once per process to the remote contactless service, found by explicit component, and
 * forwards every reader call to it. The first getIntance call builds the instance and starts the
 * asynchronous bind. Calls made before onServiceConnected runs get the -1 described in the class
 * comment.
 */
package com.ixvivik.tunguska.cpossdk.service.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.cpos.sdk.aidl.IContactlessService;
import com.cpos.sdk.jni.ContactlessEvent;

/**
 * Process-wide wrapper around the bound IContactlessService. Every method returns -1 on a
 * RemoteException or while the service is not connected: remoteService is null until
 * onServiceConnected runs and again after a disconnect.
 */
public class ContactManager {
    /**
     * The context from the first getIntance call; it is used only to bind the service.
     */
    private Context mContext;
    /**
     * Written only by the RemoteServiceConnection callbacks and read by every forwarding method.
     */
    private IContactlessService remoteService = null;
    /**
     * Holds the only instance; it is set once and never cleared.
     */
    private static ContactManager single = null;
    private final static String TAG = "ContactManager";


    private ContactManager(Context context) {
        this.mContext = context;
        bindRemoteService();
    }

    /**
     * Synchronized, so concurrent first calls still build one instance and bind once. The context
     * argument is ignored after the first call.
     */
    static synchronized ContactManager getIntance(Context context) {
        if (single == null) {
            single = new ContactManager(context);
        }
        return single;
    }

    private boolean bindRemoteService() {
        Intent intent = new Intent();
        // The service is named by package and class, and BIND_AUTO_CREATE lets the system create
        // it if it is not running.
        ComponentName comp = new ComponentName("com.cpos.sdk", "com.cpos.sdk.ContactlessService");
        intent.setComponent(comp);
        RemoteServiceConnection connection = new RemoteServiceConnection();
        // A true result only means the bind request was accepted; the binder arrives later through
        // onServiceConnected. The constructor discards the result, which is only logged here.
        boolean isSuccess = mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);//绑定服务
        Log.d(TAG, "invoke method! isSuccess = " + isSuccess);
        return isSuccess;
    }


    public int Open() {
        int result = -1;
        try {
            // Copying the field first means a disconnect between the null check and the call
            // cannot make the call use null; every method below does the same.
            IContactlessService service = remoteService;
            // Without a connection the call is skipped and the initial -1 is returned.
            if (service != null) result = service.open();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    public int Close() {
        int result = -1;
        try {
            IContactlessService service = remoteService;
            if (service != null) result = service.close();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }


    public int SearchTargetBegin(int nCardMode, int nFlagSearchAll, int nTimeout_MS) {
        int result = -1;
        try {
            IContactlessService service = remoteService;
            if (service != null) result = service.searchTargetBegin(nCardMode, nFlagSearchAll, nTimeout_MS);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    public int SearchTargetEnd() {
        int result = -1;
        try {
            IContactlessService service = remoteService;
            if (service != null) result = service.searchTargetEnd();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    public int AttachTarget(byte[] byteArrayATR) {
        int result = -1;
        try {
            IContactlessService service = remoteService;
            if (service != null) result = service.attachTarget(byteArrayATR);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    public int DetachTarget() {
        int result = -1;
        try {
            IContactlessService service = remoteService;
            if (service != null) result = service.detachTarget();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }


    public int Transmit(byte[] byteArrayAPDU, int nAPDULength, byte[] byteArrayResponse) {
        int result = -1;
        try {
            IContactlessService service = remoteService;
            if (service != null) result = service.transmit(byteArrayAPDU, nAPDULength, byteArrayResponse);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }


    public int SendControlCommand(int nCmdID, byte[] byteArrayCmdData, int nDataLength) {
        int result = -1;
        try {
            IContactlessService service = remoteService;
            if (service != null) result = service.sendControlCommand(nCmdID, byteArrayCmdData, nDataLength);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }


    public int PollEvent(int nTimeout_MS, ContactlessEvent event) {
        // ContactHandler reads the event passed here after this call returns, to decide whether a
        // card was found.
        int result = -1;
        try {
            IContactlessService service = remoteService;
            if (service != null) result = service.pollEvent(nTimeout_MS, event);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    public int VerifyPinMemory(int nSectorIndex, int nPinType, byte[] strPin, int nPinLength) {
        int result = -1;
        try {
            IContactlessService service = remoteService;
            if (service != null) result = service.verifyPinMemory(nSectorIndex, nPinType, strPin, nPinLength);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    public int ReadMemory(int nSectorIndex, int nBlockIndex, byte[] pDataBuffer, int nDataBufferLength) {
        int result = -1;
        try {
            IContactlessService service = remoteService;
            if (service != null) result = service.readMemory(nSectorIndex, nBlockIndex, pDataBuffer, nDataBufferLength);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    public int WriteMemory(int nSectorIndex, int nBlockIndex, byte[] pData, int nDataLength) {
        int result = -1;
        try {
            IContactlessService service = remoteService;
            if (service != null) result = service.writeMemory(nSectorIndex, nBlockIndex, pData, nDataLength);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    public int Read15693Memory(int nBlockIndex, int nBlockCount, byte[] pData, int nDataLength) {
        // Along with Write15693Memory, this is the only 15693 access, so ContactHandler supports
        // these cards only in POS-server mode.
        int result = -1;
        try {
            IContactlessService service = remoteService;
            if (service != null) result = service.read15693Memory(nBlockIndex, nBlockCount, pData, nDataLength);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }


    public int Write15693Memory(int nBlockIndex, byte[] pData, int nDataLength) {
        int result = -1;
        try {
            IContactlessService service = remoteService;
            if (service != null) result = service.write15693Memory(nBlockIndex, pData, nDataLength);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    private class RemoteServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface turns the raw binder into the typed interface, and from then on every
            // forwarding method reaches the service.
            remoteService = IContactlessService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the field makes later calls return -1. If the service comes back, the
            // system calls onServiceConnected again and restores it.
            remoteService = null;
        }
    }

}
