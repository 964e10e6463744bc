/*
 * Exposes a serial port to other processes as a binder stub that forwards read, write, baud rate
 * and flush calls to native functions. The stub's open first resolves the device name, then
 * registers the caller's process id with the DeviceManagerCore holder and opens the port, undoing
 * the registration if the native open fails. The stub's close unregisters before closing. The
 * device name is cached in mDeviceName between opens and cleared by the wrapper's own close, which
 * flushes and closes the port.
 */
package com.ixvivik.tunguska.cpos.device.core;

import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.ixvivik.tunguska.cpos.device.Device;
import com.ixvivik.tunguska.cpos.device.impl.aidl.ISerialPortDevice;

public class SerialPortDeviceWrapper extends Device {
	private final static String TAG = "CPos" + SerialPortDeviceWrapper.class.getSimpleName();
	
    private Context mContext;
    private DeviceManagerCore mHolder;

    /** 串口设备名称 */
    private String mDeviceName;

    private SerialPortDeviceImpl mSerialPortDeviceImpl;

    public SerialPortDeviceWrapper(Context ctx, DeviceManagerCore holder) {
        mContext = ctx;
        mHolder = holder;
        mType = TYPE_SERIALPORTDEVICE;
    }

    public IBinder getDeviceBinder() {
        if (mSerialPortDeviceImpl == null) {
            mSerialPortDeviceImpl = new SerialPortDeviceImpl();
        }

        return mSerialPortDeviceImpl;
    }

    private native int serial_open(String deviceName);

    private native int serial_close();

    private native int serial_read(byte[] pBuffer, int timeOutMs);

    private native int serial_write(byte[] pBuffer);

    private native int serial_setbaud(int baud);

    private native int serial_flush();

    private class SerialPortDeviceImpl extends ISerialPortDevice.Stub {

        @Override
        public int open() throws RemoteException {
            // Must run before serial_open so that mDeviceName is set; it only looks the name up
            // when none is cached.
            getDeviceName();
            int ret = -1;
            if (mHolder.addOpenedDevice(getCallingPid(), SerialPortDeviceWrapper.this) == 0) {
                ret = serial_open(mDeviceName);
                if (ret < 0) mHolder.removeOpenedDevice(getCallingPid(), SerialPortDeviceWrapper.this);
            }
            return ret;
        }

        @Override
        public int close() throws RemoteException {
            // Unregistering comes first; if it fails, the port is not closed and -1 is returned.
            if (mHolder.removeOpenedDevice(getCallingPid(), SerialPortDeviceWrapper.this) != 0) return -1;
            return serial_close();
        }

        @Override
        public int read(byte[] pDataBuffer, int nTimeout_MS) throws RemoteException {
            return serial_read(pDataBuffer, nTimeout_MS);
        }

        @Override
        public int write(byte[] pDataBuffer) throws RemoteException {
            return serial_write(pDataBuffer);
        }

        @Override
        public int set_baudrate(int baudrate) throws RemoteException {
            return serial_setbaud(baudrate);
        }

        @Override
        public int flush_io() throws RemoteException {
            return serial_flush();
        }

    }

    @Override
    public int close() {
        // Pending data is flushed before the port is closed; the results of both calls are ignored
        // and 0 is always returned.
        serial_flush();
        serial_close();
        
        // reset name so it is looked up again on the next open
        mDeviceName = null;

        return 0;
    }

    /**
     * The system property wins when set; when it is missing, the "fake" default triggers a
     * fallback where one specific Build.MODEL value maps to a fixed serial device node and every
     * other model gets an empty name.
     */
    private void getDeviceName() {
        if (mDeviceName == null) {

            mDeviceName = DeviceManagerCore.getSystemProperty("cloudpos.serialport.name", "fake");
            if (mDeviceName.equals("fake")) {
                // fall back to the device model
                if (Build.MODEL.equals("BRAROVIK 1")) {
                    mDeviceName = "/dev/s3c2410_serial2";
                } else {
                    mDeviceName = "";
                }
            }
        }
    }

}
