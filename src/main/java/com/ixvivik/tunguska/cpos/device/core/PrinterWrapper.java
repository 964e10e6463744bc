/*
 * Exposes the printer to other processes as a binder stub whose calls go to native printer
 * functions. The stub's open registers the caller's process id with the DeviceManagerCore holder
 * before opening the hardware, and drops that registration if the native open fails. The stub's
 * close removes the registration first and only then closes the printer. printContent converts the
 * content with PrinterUtil and writes the commands in order, while the wrapper's own close ends
 * and closes the printer without touching any registration.
 */
package com.ixvivik.tunguska.cpos.device.core;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.ixvivik.tunguska.cpos.device.Device;
import com.ixvivik.tunguska.cpos.device.impl.aidl.IPrinter;
import com.ixvivik.tunguska.cpos.device.protocol.PrintContent;

import java.util.ArrayList;

/**
 * 打印功能由底层进行管理，提供基本打印
 */
public class PrinterWrapper extends Device {
    private final static String TAG = "CPos" + PrinterWrapper.class.getSimpleName();
    
    private Context mContext;
    private DeviceManagerCore mHolder;

    private PrinterImpl mPrinterImpl;

    public PrinterWrapper(Context ctx, DeviceManagerCore holder) {
        mContext = ctx;
        mHolder = holder;
        mType = TYPE_PRINTER;
    }

    /**
     * Creates the stub on first request and hands back the same instance afterwards.
     */
    public IBinder getDeviceBinder() {
        if (mPrinterImpl == null) {
            mPrinterImpl = new PrinterImpl();
        }
        return mPrinterImpl;
    }

    @Override
    public int close() {
        printer_end();
        printer_close();
        return 0;
    }

    private native int printer_open();

    private native int printer_begin();

    private native int printer_end();

    private native int printer_close();

    private native int printer_write(byte[] dataForPrint);
    
    private native int printer_query_status();

    private class PrinterImpl extends IPrinter.Stub {

        @Override
        public int open() throws RemoteException {
            int ret = -1;
            // A non-zero result from addOpenedDevice means registration was refused, so the native
            // open is not attempted and -1 is returned.
            if (mHolder.addOpenedDevice(getCallingPid(), PrinterWrapper.this) == 0) {
                ret = printer_open();
                if (ret < 0) mHolder.removeOpenedDevice(getCallingPid(), PrinterWrapper.this);
            }
            return ret;
        }

        @Override
        public int begin() throws RemoteException {
            return printer_begin();
        }

        @Override
        public int end() throws RemoteException {
            return printer_end();
        }

        @Override
        public int close() throws RemoteException {
            // A caller that cannot be unregistered gets -1 and the printer stays open.
            if (mHolder.removeOpenedDevice(getCallingPid(), PrinterWrapper.this) != 0) return -1;
            return printer_close();
        }

        @Override
        public int printContent(PrintContent pc) throws RemoteException {
        	ArrayList<byte[]> cmds = PrinterUtil.getPrintContenData(pc);
        	int ret = -1;
            // Commands are written in list order and the loop stops at the first negative write
            // result, which is returned; a null or empty list returns -1 because no write happens.
            if (cmds != null) {
                for (int i = 0; i < cmds.size(); i++) {
                    byte[] cmd = cmds.get(i);
                    ret = printer_write(cmd);
                    if (ret < 0) {
                        break;
                    }
                }
            }
            return ret;
        }

		@Override
		public int printData(byte[] dataForPrint) throws RemoteException {
			return printer_write(dataForPrint);
		}

		@Override
		public int queryStatus() throws RemoteException {
			return printer_query_status();
		}
    }
}
