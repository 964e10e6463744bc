/*
 * Keeps one process-wide binding to the remote printer service and forwards printer calls to it
 * over AIDL. The service is bound when the singleton is created, and the remote stub becomes
 * usable only once onServiceConnected runs asynchronously. Each forwarding method checks for a
 * missing stub first: if there is none, it starts another bind and returns -1 or false at once.
 * The caller must then retry after the connection arrives. Remote exceptions are swallowed, so a
 * failed call also yields -1 or false.
 */
package com.ixvivik.tunguska.cpossdk.service.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.cpos.sdk.aidl.IPrinterService;

public class PrintManager {

    private static final String TAG = "PrintManager";
    private Context mContext;
    /**
     * A single instance per process. The Context from the first caller is the one kept.
     */
    private static PrintManager single=null;

    /**
     * Null until the service connects, and reset to null on disconnect; every public method checks
     * it.
     */
    private IPrinterService remoteService;
    private RemoteServiceConnection remoteServiceConnection = null;

    private PrintManager(Context context) {
        mContext = context;
        bindRemoteService();
    }

    /**
     * 静态工厂方法
     */
     static synchronized PrintManager getIntance(Context context) {
        if (single == null) {
            single = new PrintManager(context);
        }
        return single;
    }

    // 绑定远程服务
    private boolean bindRemoteService() {
        Intent intent = new Intent();//创建Intent对象
        ComponentName comp = new ComponentName("com.cpos.sdk", "com.cpos.sdk.PrinterService");
        intent.setComponent(comp);
        // The same connection object is reused for every bind attempt.
        if (remoteServiceConnection == null) {
            remoteServiceConnection = new RemoteServiceConnection();
        }
        // Binding is asynchronous; true only means the request was accepted, not that
        // remoteService is set yet.
        boolean isSuccess = mContext.bindService(intent, remoteServiceConnection, mContext.BIND_AUTO_CREATE);
        Log.d(TAG,"invoke method! isSuccess = "+isSuccess);
        return isSuccess;
    }

    private class RemoteServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            remoteService = IPrinterService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            remoteService = null;
        }
    }

    public int open(){
        int ret = -1;
        // With no stub yet, a bind is requested and this call fails with -1; the same pattern is
        // repeated in each method below.
        if(remoteService==null){
            bindRemoteService();
            return ret;
        }
        try {
            ret = remoteService.open();
        } catch (RemoteException e) {}

        return ret;
    }

    public int begin(){
        int ret = -1;
        if(remoteService==null){
            bindRemoteService();
            return ret;
        }
        try {
            ret = remoteService.begin();
        } catch (RemoteException e) {}

        return ret;
    }

    public int close(){
        int ret = -1;
        if(remoteService==null){
            bindRemoteService();
            return ret;
        }
        try {
            ret = remoteService.close();
        } catch (RemoteException e) {}

        return ret;
    }

    public int end(){
        int ret = -1;
        if(remoteService==null){
            bindRemoteService();
            return ret;
        }
        try {
            ret = remoteService.end();
        } catch (RemoteException e) {}

        return ret;
    }

    public int query(){
        int ret = -1;
        if(remoteService==null){
            bindRemoteService();
            return ret;
        }
        try {
            ret = remoteService.printerQuery();
        } catch (RemoteException e) {}

        return ret;
    }

    public int print(byte[] pData, int nDataLength){
        int ret = -1;
        if(remoteService==null){
            bindRemoteService();
            return ret;
        }
        try {
            ret = remoteService.print(pData, nDataLength);
        } catch (RemoteException e) {}

        return ret;
    }

    public boolean printBitmap(Bitmap bmSource, int bitMarginLeft, int bitMarginTop){
        boolean ret = false;
        if(remoteService==null){
            bindRemoteService();
            return ret;
        }
        try {
            // The bitmap is passed whole to the service, which does its own rasterising.
            ret = remoteService.printBitmap(bmSource, bitMarginLeft, bitMarginTop);
        } catch (RemoteException e) {}

        return ret;
    }

}
