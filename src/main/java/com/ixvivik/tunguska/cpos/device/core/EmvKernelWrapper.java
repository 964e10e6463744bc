/*
 * Exposes a native EMV kernel to other processes over Binder: getEmvInterfaceBinder hands out one
 * lazily created IEmvKernel stub, and each stub method other than initialize and close forwards
 * its arguments to a matching native method and returns that result unchanged. initialize
 * registers the calling process with the DeviceManagerCore holder. Only when that call returns 0
 * does it store the client listener and start the native kernel. emvCallback and
 * emvCardEventCallback relay kernel events to that one stored listener. The wrapper's close clears
 * the listener and closes reader 0, whereas the stub's close only asks the holder to drop the
 * calling process.
 */
package com.ixvivik.tunguska.cpos.device.core;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.ixvivik.tunguska.cpos.device.impl.aidl.IEmvKernel;
import com.ixvivik.tunguska.cpos.device.impl.aidl.IEmvKernelListener;

public class EmvKernelWrapper {
    private static final String TAG = "CPos" + EmvKernelWrapper.class.getSimpleName();

    private Context mContext;
    /**
     * Holder that tracks which process uses the kernel; initialize and the stub's close consult it
     * with the Binder caller's pid.
     */
    private DeviceManagerCore mHolder;
    private EmvKernelImpl mEmvKernelImpl;

    /**
     * The one client listener both event relays use; only a successful initialize writes it and
     * the wrapper's close clears it, and while it is null events are dropped.
     */
    private IEmvKernelListener mListener;

    public EmvKernelWrapper(Context context, DeviceManagerCore holder) {
        mContext = context;
        mHolder = holder;
    }

    /**
     * Creates the stub on the first call and returns the same instance afterwards, so all clients
     * reach one object sharing the listener and the native kernel state.
     */
    public IBinder getEmvInterfaceBinder() {
        if (null == mEmvKernelImpl)
            mEmvKernelImpl = new EmvKernelImpl();
        return mEmvKernelImpl;
    }

    /**
     * Passes a kernel status buffer to the listener. data needs at least two bytes, since the log
     * line reads data[0] and data[1] outside the try; any exception from the listener call, such
     * as a RemoteException, is discarded so the caller carries on.
     */
    void emvCallback(byte[] data) {
        Log.e(TAG, "emvCallback,status=" + data[0] + " retcode=" + data[1]);
        try {
            if (mListener != null) {
                mListener.emvCallback(data);
            }
        } catch (Exception ex) {
        }

    }

    /**
     * Passes a card event code through to the listener without interpreting it; a null listener
     * drops the event and listener exceptions are swallowed as in emvCallback.
     */
    void emvCardEventCallback(int cardEvent) {
        Log.e(TAG, "emvCardEventCallback " + cardEvent);
        try {
            if (mListener != null) {
                mListener.emvCardEventCallback(cardEvent);
            }
        } catch (Exception ex) {
        }

    }

    /**
     * Clears the listener before the native close so no later event reaches the client, then
     * closes reader 0 and returns 0 whatever happened natively; the holder's process records are
     * left alone.
     */
    public int close() {
        mListener = null;
        this.emv_kernel_close_reader(0);
        return 0;
    }

    /**
     * Binder stub behind getEmvInterfaceBinder. Apart from initialize and close, each method is a
     * pass-through: client arrays go to native code as received, and the native int or String
     * comes back unchanged, so clients must interpret the result codes themselves.
     */
    private class EmvKernelImpl extends IEmvKernel.Stub {

        @Override
        public int openReaders(int emvCardRdr) throws RemoteException {
            return emv_kernel_open_readers(emvCardRdr);
        }

        @Override
        public void closeReader(int bEmvCardRdr) throws RemoteException {
            emv_kernel_close_reader(bEmvCardRdr);
        }

        @Override
        public int getCardType() throws RemoteException {
            return emv_kernel_get_card_type();
        }

        @Override
        public int getCardATR(byte[] pCardATR) throws RemoteException {
            return emv_kernel_get_card_atr(pCardATR);
        }

        @Override
        public int transmit(byte[] pSendBuffer, byte[] pRecvBuffer) throws RemoteException {
            return emv_kernel_card_transmit(pSendBuffer, pRecvBuffer);
        }

        @Override
        public void initialize(IEmvKernelListener listener) throws RemoteException {
            // The holder decides from the caller's pid whether this process may use the kernel. A
            // nonzero result skips both the listener store and native initialization, and because
            // the method is void the client gets no sign of the refusal.
            if (0 == mHolder.addEmvKernel(Binder.getCallingPid())) {
                // Replaces any listener stored by an earlier accepted caller, since there is only
                // one slot.
                mListener = listener;
                emv_kernel_initialize();
            }
        }

        @Override
        public int isTagPresent(int tag) throws RemoteException {
            return emv_is_tag_present(tag);
        }

        @Override
        public int getTagData(int tag, byte[] pBuffer) throws RemoteException {
            return emv_get_tag_data(tag, pBuffer);
        }

        @Override
        public int getTagListData(int[] pTagList, int nTagCount, byte[] pTLVData) throws RemoteException {
            // nTagCount goes to native code as given and is not compared with pTagList.length.
            return emv_get_tag_list_data(pTagList, nTagCount, pTLVData);
        }

        @Override
        public int setTagData(int nTag, byte[] pData) throws RemoteException {
            return emv_set_tag_data(nTag, pData);
        }

        @Override
        public int preprocessQPBOC() throws RemoteException {
            return emv_preprocess_qpboc();
        }

        @Override
        public void transInitialize() throws RemoteException {
            emv_trans_initialize();
        }

        @Override
        public String getVersionString() throws RemoteException {
            return emv_get_version_string();
        }

        @Override
        public int setTransAmount(byte[] authorisedAmount) throws RemoteException {
            return emv_set_trans_amount(authorisedAmount);
        }

        @Override
        public int setOtherAmount(byte[] otherAmount) throws RemoteException {
            return emv_set_other_amount(otherAmount);
        }

        @Override
        public int setTransType(byte transType) throws RemoteException {
            return emv_set_trans_type(transType);
        }

        @Override
        public int setKernelType(byte kernelType) throws RemoteException {
            return emv_set_kernel_type(kernelType);
        }

        @Override
        public int processNext() throws RemoteException {
            return emv_process_next();
        }

        @Override
        public int isNeedAdvice() throws RemoteException {
            return emv_is_need_advice();
        }

        @Override
        public int isNeedSignature() throws RemoteException {
            return emv_is_need_signature();
        }

        @Override
        public int setForceOnline(int nForceOnline) throws RemoteException {
            return emv_set_force_online(nForceOnline);
        }

        @Override
        public int getCardRecord(byte[] dataList) throws RemoteException {
            return emv_get_card_record(dataList);
        }

        @Override
        public int getCardCandidateList(byte[] dataList) throws RemoteException {
            return emv_get_candidate_list(dataList);
        }

        @Override
        public int setCardCandidateListResult(int nselectedIndex) throws RemoteException {
            return emv_set_candidate_list_result(nselectedIndex);
        }

        @Override
        public int setIdCheckResult(int nIsIdCheck) throws RemoteException {
            return emv_set_id_check_result(nIsIdCheck);
        }

        @Override
        public int setOnlinePinEntered(int nIsOnlinePINEntered) throws RemoteException {
            return emv_set_online_pin_entered(nIsOnlinePINEntered);
        }

        @Override
        public int setPinByPassConfirmed(int nIsConfirmed) throws RemoteException {
            return emv_set_pin_bypass_confirmed(nIsConfirmed);
        }

        @Override
        public int setOnlineResult(int nSetOnlineResult, byte[] pHostResponseCode, byte[] pIssuerResponseData) throws RemoteException {
            return emv_set_online_result(nSetOnlineResult, pHostResponseCode, pIssuerResponseData);
        }

        @Override
        public int clearAidParam() throws RemoteException {
            return emv_aidparam_clear();
        }

        @Override
        public int addAidParam(byte[] pAddAidParam) throws RemoteException {
            return emv_aidparam_add(pAddAidParam);
        }

        @Override
        public int clearCAPKParam() throws RemoteException {
            return emv_capkparam_clear();
        }

        @Override
        public int addCAPKParam(byte[] pAddCapkParam) throws RemoteException {
            return emv_capkparam_add(pAddCapkParam);
        }

        @Override
        public int setTerminalParam(byte[] pTerminalParam) throws RemoteException {
            return emv_terminal_param_set(pTerminalParam);
        }

        @Override
        public int clearExceptionFile() throws RemoteException {
            return emv_exception_file_clear();
        }

        @Override
        public int addExceptionFile(byte[] pAddExceptFilt) throws RemoteException {
            return emv_exception_file_add(pAddExceptFilt);
        }

        @Override
        public int clearRevokedCert() throws RemoteException {
            return emv_revoked_cert_clear();
        }

        @Override
        public int addRevokedCert(byte[] pBlackCert) throws RemoteException {
            return emv_revoked_cert_add(pBlackCert);
        }

        @Override
        public int close() throws RemoteException {
            // Only removes the calling pid from the holder and returns that result; the listener
            // stays set and no native close runs here, unlike the wrapper's close.
            return mHolder.removeEmvKernel(Binder.getCallingPid());
        }
    }

    /**
     * Native entry points behind the stub; each int result is the kernel's own code and reaches
     * clients untranslated.
     */
    private native int emv_kernel_open_readers(int emvCardRdr);

    /**
     * Receives the reader argument as given; the wrapper's close always passes 0.
     */
    private native void emv_kernel_close_reader(int bEmvCardRdr);

    private native int emv_kernel_get_card_type();

    private native int emv_kernel_get_card_atr(byte[] pCardATR);

    private native int emv_kernel_card_transmit(byte[] pSendBuffer, byte[] pRecvBuffer);

    /**
     * Called only from initialize, after the holder has accepted the caller.
     */
    private native void emv_kernel_initialize();

    private native int emv_is_tag_present(int Tag);

    private native int emv_get_tag_data(int tag, byte[] pBuffer);

    private native int emv_get_tag_list_data(int[] pTagList, int nTagCount, byte[] pTLVData);

    private native int emv_set_tag_data(int nTag, byte[] pData);

    private native int emv_preprocess_qpboc();

    private native void emv_trans_initialize();

    private native String emv_get_version_string();

    private native int emv_set_trans_amount(byte[] authorisedAmount);

    private native int emv_set_other_amount(byte[] otherAmount);

    private native int emv_set_trans_type(byte transType);

    private native int emv_set_kernel_type(byte kernelType);

    private native int emv_process_next();

    private native int emv_is_need_advice();

    private native int emv_is_need_signature();

    private native int emv_set_force_online(int nForceOnline);

    private native int emv_get_card_record(byte[] dataList);

    private native int emv_get_candidate_list(byte[] dataList);

    private native int emv_set_candidate_list_result(int nselectedIndex);

    private native int emv_set_id_check_result(int nIsIdCheck);

    private native int emv_set_online_pin_entered(int nIsOnlinePINEntered);

    private native int emv_set_pin_bypass_confirmed(int nIsConfirmed);

    private native int emv_set_online_result(int nSetOnlineResult, byte[] pHostResponseCode, byte[] pIssuerResponseData);

    private native int emv_aidparam_clear();

    private native int emv_aidparam_add(byte[] pAddAidParam);

    private native int emv_capkparam_clear();

    private native int emv_capkparam_add(byte[] pAddCapkParam);

    private native int emv_terminal_param_set(byte[] pTerminalParam);

    private native int emv_exception_file_clear();

    private native int emv_exception_file_add(byte[] pAddExceptFilt);

    private native int emv_revoked_cert_clear();

    private native int emv_revoked_cert_add(byte[] pBlackCert);

}
