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
    private static PrintManager single=null;

    private IPrinterService uninstallService;
    private UninstallServiceConnection uninstallServiceconnection = null;

    private PrintManager(Context context) {
        mContext = context;
        bindUninstallService();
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
    private boolean bindUninstallService() {
        Intent intent = new Intent();//创建Intent对象
        ComponentName comp = new ComponentName("com.cpos.sdk", "com.cpos.sdk.PrinterService");
        intent.setComponent(comp);
        if (uninstallServiceconnection == null) {
            uninstallServiceconnection = new UninstallServiceConnection();
        }
        boolean isSuccess = mContext.bindService(intent, uninstallServiceconnection, mContext.BIND_AUTO_CREATE);
        Log.d(TAG,"invoke method! isSuccess = "+isSuccess);
        return isSuccess;
    }

    private class UninstallServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            uninstallService = IPrinterService.Stub.asInterface(service);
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
            return ret;
        }
        try {
            ret = uninstallService.open();
        } catch (RemoteException e) {}

        return ret;
    }

    public int begin(){
        int ret = -1;
        if(uninstallService==null){
            bindUninstallService();
            return ret;
        }
        try {
            ret = uninstallService.begin();
        } catch (RemoteException e) {}

        return ret;
    }

    public int close(){
        int ret = -1;
        if(uninstallService==null){
            bindUninstallService();
            return ret;
        }
        try {
            ret = uninstallService.close();
        } catch (RemoteException e) {}

        return ret;
    }

    public int end(){
        int ret = -1;
        if(uninstallService==null){
            bindUninstallService();
            return ret;
        }
        try {
            ret = uninstallService.end();
        } catch (RemoteException e) {}

        return ret;
    }

    public int query(){
        int ret = -1;
        if(uninstallService==null){
            bindUninstallService();
            return ret;
        }
        try {
            ret = uninstallService.printerQuery();
        } catch (RemoteException e) {}

        return ret;
    }

    public int print(byte[] pData, int nDataLength){
        int ret = -1;
        if(uninstallService==null){
            bindUninstallService();
            return ret;
        }
        try {
            ret = uninstallService.print(pData, nDataLength);
        } catch (RemoteException e) {}

        return ret;
    }

    public boolean printBitmap(Bitmap bmSource, int bitMarginLeft, int bitMarginTop){
        boolean ret = false;
        if(uninstallService==null){
            bindUninstallService();
            return ret;
        }
        try {
            ret = uninstallService.printBitmap(bmSource, bitMarginLeft, bitMarginTop);
        } catch (RemoteException e) {}

        return ret;
    }

}
