/*
 * Exposes the magnetic stripe reader to client processes through one lazily created
 * IMagneticStripeCardReader stub whose track queries go straight to native methods. open records
 * the caller with the DeviceManagerCore holder before touching the hardware and rolls that record
 * back if the native open fails. On success it registers the native notifier and stores the
 * listener that mscardReaderNotify relays to. Both close paths clear the listener and unregister
 * the notifier before the native close.
 */
package com.ixvivik.tunguska.cpos.device.core;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.ixvivik.tunguska.cpos.device.Device;
import com.ixvivik.tunguska.cpos.device.impl.aidl.IMagStripeCardReaderListener;
import com.ixvivik.tunguska.cpos.device.impl.aidl.IMagneticStripeCardReader;

/**
 * @description native interface wrapper
 */
public class MagStripeCardReaderWrapper extends Device {

    private Context mContext;
    private DeviceManagerCore mHolder;

    private MagneticStripeCardReaderImpl mIMagStripeCardReaderImpl;
    private IMagStripeCardReaderListener mListener;

    public MagStripeCardReaderWrapper(Context context, DeviceManagerCore holder) {
        mContext = context;
        mHolder = holder;
        mType = TYPE_MAGSTRIPECARDREADER;
    }
    
    public IBinder getDeviceBinder() {
        if (null == mIMagStripeCardReaderImpl)
            mIMagStripeCardReaderImpl = new MagneticStripeCardReaderImpl();
        return mIMagStripeCardReaderImpl;
    }

    /**
     * Relays a notification to the stored listener; a null listener drops it and any listener
     * exception is swallowed.
     */
    void mscardReaderNotify() {
        try{
        if (mListener != null) {
            mListener.magStripeCardNotify();
        }
        } catch(Exception ex) {
            
        }
    }

    /**
     * Local close that skips the holder and always returns 0, whatever the native calls report.
     */
    @Override
    public int close() {
        mListener = null;
        msr_unregister_notifier();
        msr_close();
        return 0;
    }
    
    private class MagneticStripeCardReaderImpl extends IMagneticStripeCardReader.Stub {

        @Override
        public int close() throws RemoteException {
            // A holder refusal returns -1 before any listener or hardware change.
            if (mHolder.removeOpenedDevice(Binder.getCallingPid(), MagStripeCardReaderWrapper.this) != 0) return -1;
            mListener = null;
            msr_unregister_notifier();
            return msr_close();
        }

        @Override
        public int get_track_data(int nTrackIndex, byte[] pTrackData) throws RemoteException {
            return msr_get_track_data(nTrackIndex, pTrackData);
        }

        @Override
        public int get_track_data_length(int nTrackIndex) throws RemoteException {
            return msr_get_tracker_data_length(nTrackIndex);
        }

        @Override
        public int get_track_error(int nTrackIndex) throws RemoteException {
            return msr_get_tracker_error(nTrackIndex);
        }

        @Override
        public int open(IMagStripeCardReaderListener listener) throws RemoteException {
            int nret = -1;
            // The holder check comes first, so a refused caller gets -1 and the hardware is never
            // opened.
            if (mHolder.addOpenedDevice(Binder.getCallingPid(), MagStripeCardReaderWrapper.this) != 0)
                return nret;

            nret = msr_open();
            if (nret >= 0) {
                // On success the returned value becomes the notifier registration code, not the
                // open code.
                nret = msr_register_notifier();
                mListener = listener;
            } else {
                // Undoes the holder record so the caller is not listed as holding a reader it
                // failed to open.
                mHolder.removeOpenedDevice(Binder.getCallingPid(), MagStripeCardReaderWrapper.this);
            }
            
            return nret;
        }
    }

    private native int msr_open();

    private native int msr_close();

    private native int msr_get_track_data(int trackIndex, byte[] data);

    private native int msr_register_notifier();

    private native int msr_get_tracker_data_length(int trackIndex);

    private native int msr_get_tracker_error(int trackIndex);

    private native int msr_unregister_notifier();

}
