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
    private static SerialManager single=null;

    private ISerialService uninstallService;

    private SerialManager(Context context) {
        mContext = context;
        bindUninstallService();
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
    private boolean bindUninstallService() {
        Intent intent = new Intent();//创建Intent对象
        ComponentName comp = new ComponentName("", "");
        intent.setComponent(comp);
        UninstallServiceConnection uninstallServiceconnection = new UninstallServiceConnection();
        boolean isSuccess = mContext.bindService(intent, uninstallServiceconnection, mContext.BIND_AUTO_CREATE);
        Log.d(TAG,"invoke method! isSuccess = "+isSuccess);
        return isSuccess;
    }

    private class UninstallServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            uninstallService = ISerialService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            uninstallService = null;
        }
    }

    public int open(){
        int ret = -1;
        if(uninstallService==null){
            bindUninstallService();
        }
        try {
            ret = uninstallService.open();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int close(){
        int ret = -1;
        if(uninstallService==null){
            bindUninstallService();
        }
        try {
            ret = uninstallService.close();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int read( byte[] pDataBuffer,int offset, int nExpectedDataLength, int nTimeout_MS){
        int ret = -1;
        if(uninstallService==null){
            bindUninstallService();
        }
        try {
            ret = uninstallService.read(pDataBuffer, offset, nExpectedDataLength, nTimeout_MS);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int write(byte[] pDataBuffer, int nDataLength){
        int ret = -1;
        if(uninstallService==null){
            bindUninstallService();
        }
        try {
            ret = uninstallService.write(pDataBuffer, nDataLength);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int set_baudrate(int nBaudrate){
        int ret = -1;
        if(uninstallService==null){
            bindUninstallService();
        }
        try {
            ret = uninstallService.set_baudrate(nBaudrate);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int flush_io(){
        int ret = -1;
        if(uninstallService==null){
            bindUninstallService();
        }
        try {
            ret = uninstallService.flush_io();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

}
