package com.ixvivik.tunguska.cpossdk.service.impl;

import android.util.Log;

import com.cloudpos.apidemo.jniinterface.SerialPortInterface;
import com.ixvivik.tunguska.cpossdk.service.CposService;
import com.ixvivik.tunguska.cpossdk.service.ISerialService;

public class SerialHandler implements ISerialService {
    
    private static String TAG="SerialHandler";

    private CposService mHolder;

    public SerialHandler(CposService holder){
        this.mHolder = holder;
    }

    @Override
    public int open() {
        int i = SerialPortInterface.open();
        Log.d(TAG,""+i);
        return i;
    }

    @Override
    public int close() {
        int i = SerialPortInterface.close();
        Log.d(TAG,"close ret="+i);
        return i;
    }

    @Override
    public int read(byte[] pDataBuffer, int offset, int nExpectedDataLength, int nTimeout_MS) {
        int i = SerialPortInterface.read(pDataBuffer,offset,nExpectedDataLength, nTimeout_MS);
        Log.d(TAG,""+i);
        return i;
    }

    @Override
    public int write(byte[] pDataBuffer, int nDataLength) {
        int i = SerialPortInterface.write(pDataBuffer, nDataLength);
        Log.d(TAG,"write ret="+i);
        return i;
    }

    @Override
    public int baud(int baud) {
        int i = SerialPortInterface.set_baudrate(baud);
        Log.d(TAG,""+i);
        return i;
    }

    @Override
    public int flush() {
        int i = SerialPortInterface.flush_io();
        Log.d(TAG,"flush ret="+i);
        return i;
    }
}
