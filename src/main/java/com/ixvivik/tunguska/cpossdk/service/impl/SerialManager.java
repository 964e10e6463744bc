/*
 * Keeps one process-wide binding to a remote serial service and forwards serial calls to it over
 * AIDL. Binding starts in the constructor and completes asynchronously, setting remoteService in
 * onServiceConnected. Until then, each method requests a new bind and returns -1 immediately, so
 * the first calls after startup fail until the stub arrives. Remote exceptions are printed and
 * also give -1.
 */
package com.ixvivik.tunguska.cpossdk.service.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.cpos.sdk.aidl.ISerialService;

public class SerialManager {

    private static final String TAG = "SerialManager";
    private Context mContext;
    /**
     * A single instance per process. The Context passed first is the one kept.
     */
    private static SerialManager single=null;

    private ISerialService remoteService;

    private SerialManager(Context context) {
        mContext = context;
        bindRemoteService();
    }

    /**
     * 静态工厂方法
     */
     static synchronized SerialManager getIntance(Context context) {
        if (single == null) {
            single = new SerialManager(context);
        }
        return single;
    }

    // 绑定远程服务
    private boolean bindRemoteService() {
        Intent intent = new Intent();//创建Intent对象
        ComponentName comp = new ComponentName("", "");
        intent.setComponent(comp);
        // A new connection object is created on every bind attempt, so repeated calls made while
        // disconnected each register a separate connection.
        RemoteServiceConnection remoteServiceConnection = new RemoteServiceConnection();
        boolean isSuccess = mContext.bindService(intent, remoteServiceConnection, mContext.BIND_AUTO_CREATE);
        Log.d(TAG,"invoke method! isSuccess = "+isSuccess);
        return isSuccess;
    }

    private class RemoteServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            remoteService = ISerialService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            remoteService = null;
        }
    }

    public int open(){
        int ret = -1;
        // With no stub yet, a bind is requested and -1 is returned without attempting the call;
        // the same check is repeated in each method below.
        if(remoteService==null){
            bindRemoteService();
            return ret;
        }
        try {
            ret = remoteService.open();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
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
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int read( byte[] pDataBuffer,int offset, int nExpectedDataLength, int nTimeout_MS){
        int ret = -1;
        if(remoteService==null){
            bindRemoteService();
            return ret;
        }
        try {
            // Reads into the caller's buffer starting at the given offset, with the timeout in
            // milliseconds.
            ret = remoteService.read(pDataBuffer, offset, nExpectedDataLength, nTimeout_MS);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int write(byte[] pDataBuffer, int nDataLength){
        int ret = -1;
        if(remoteService==null){
            bindRemoteService();
            return ret;
        }
        try {
            ret = remoteService.write(pDataBuffer, nDataLength);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int set_baudrate(int nBaudrate){
        int ret = -1;
        if(remoteService==null){
            bindRemoteService();
            return ret;
        }
        try {
            // The rate is forwarded unchanged; any validation is left to the service.
            ret = remoteService.set_baudrate(nBaudrate);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int flush_io(){
        int ret = -1;
        if(remoteService==null){
            bindRemoteService();
            return ret;
        }
        try {
            ret = remoteService.flush_io();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

}
