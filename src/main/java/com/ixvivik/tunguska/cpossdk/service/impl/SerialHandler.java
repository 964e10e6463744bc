/*
 * Implements the serial port service by passing each call directly to the native
 * SerialPortInterface and logging the returned code. No state is kept beyond the holder reference,
 * so ordering such as open before read or write is left to the native layer.
 */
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
        int ret = SerialPortInterface.open();
        Log.d(TAG,""+ret);
        return ret;
    }

    @Override
    public int close() {
        int ret = SerialPortInterface.close();
        Log.d(TAG,"close ret="+ret);
        return ret;
    }

    @Override
    public int read(byte[] pDataBuffer, int offset, int nExpectedDataLength, int nTimeout_MS) {
        // Returns the native result unchanged; the log line shows only the code, not the data.
        int ret = SerialPortInterface.read(pDataBuffer,offset,nExpectedDataLength, nTimeout_MS);
        Log.d(TAG,""+ret);
        return ret;
    }

    @Override
    public int write(byte[] pDataBuffer, int nDataLength) {
        int ret = SerialPortInterface.write(pDataBuffer, nDataLength);
        Log.d(TAG,"write ret="+ret);
        return ret;
    }

    @Override
    public int baud(int baud) {
        // The baud value goes to the native layer without range checks.
        int ret = SerialPortInterface.set_baudrate(baud);
        Log.d(TAG,""+ret);
        return ret;
    }

    @Override
    public int flush() {
        int ret = SerialPortInterface.flush_io();
        Log.d(TAG,"flush ret="+ret);
        return ret;
    }
}
