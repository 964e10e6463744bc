/*
 * Drives a contactless card reader through one of two backends, chosen on every call by
 * mHolder.isPOSServer(): the ContactManager singleton or the static ContactlessInterface calls.
 * startScan and resumeScan first tear down any session with stopScan, then open the reader, begin
 * a target search and start a PollThread. That thread polls until one event arrives, and
 * notifyEvent classifies the card and posts a ContactScanInfo to mEventHandler. read, write and
 * sendAPDU then work on the detected card, and the threads share bExitThreadFlag, pollThread and
 * attachFlag. The numeric codes given to registerEvent follow each backend step.
 */
package com.ixvivik.tunguska.cpossdk.service.impl;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cloudpos.apidemo.jniinterface.ContactlessInterface;
import com.cpos.sdk.jni.ContactlessEvent;
import com.ixvivik.tunguska.cpossdk.entity.ContactScanInfo;
import com.ixvivik.tunguska.cpossdk.service.CposService;
import com.ixvivik.tunguska.cpossdk.service.IContactService;

import java.lang.reflect.Field;

public class ContactHandler implements IContactService {
    private String TAG = "ContactHandler";
    private CposService mHolder;
    /**
     * Volatile because the PollThread loop reads it while caller threads write it; once it is set,
     * the loop ends at its next condition check.
     */
    private volatile boolean bExitThreadFlag = false;
    /**
     * Set by a successful AttachTarget and by sendAPDU. It is cleared by stopScan, startScan and
     * resumeScan, so the first sendAPDU after a new scan attaches again.
     */
    private boolean attachFlag = false;
    /**
     * Identifies the one poll thread allowed to keep running. A thread stops looping once this no
     * longer refers to it, so clearing or replacing it retires older threads.
     */
    private volatile PollThread pollThread = null;
    private boolean sendAPDUFlag = false;
    /**
     * notifyEvent uses this with no null check, so setHandler must be called before a card can be
     * detected.
     */
    Handler mEventHandler ;

    /**
     * Static, so every instance shares it. It is assigned only in POS-server mode and otherwise
     * stays unset, which is fine because every POS-server branch is the only place it is used.
     */
    private static ContactManager contact;

    public ContactHandler(CposService holder) {
        this.mHolder = holder;
        setContactManager();

    }

    private void setContactManager() {
        // Only POS-server mode needs the service-backed manager; the other mode calls
        // ContactlessInterface directly.
        if (mHolder.isPOSServer()) {
            this.contact = ContactManager.getIntance(mHolder.getmContext());
        }
    }

    @Override
    public void setHandler(Handler handler) {
        this.mEventHandler = handler;
    }

    @Override
    public int getStatus() {
        // Probes the reader by opening and closing it at once. Only the Open result counts: for
        // example, Open returning 3 gives 0, and -5 gives -1, whatever Close returns.
        int result = Open();
        mHolder.registerEvent(5001);
        Close();
        mHolder.registerEvent(5002);
        return result >= 0 ? 0 : -1;
    }


    private int Open() {
        // Every private wrapper below follows this pattern: it asks isPOSServer() on each call and
        // returns that backend's code, with negative values treated as failure by the callers.
        int result = -1;
        if (mHolder.isPOSServer()) {
            result = contact.Open();
        } else {
            result = ContactlessInterface.Open();
        }
        return result;

    }

    private int Close() {
        int result = -1;
        if (mHolder.isPOSServer()) {
            result = contact.Close();
        } else {
            result = ContactlessInterface.Close();
        }
        return result;

    }


    // Copies same-named fields between the two ContactlessEvent classes via reflection.
    private ContactlessEvent transEvent(com.cloudpos.apidemo.jniinterface.ContactlessEvent event){
        // Only fields declared directly on each class are seen, and accessibility is not changed.
        // A field that cannot be read or set, or whose types do not match, throws; the error is
        // printed and that field keeps its default value.
        Field[] fields = event.getClass().getDeclaredFields();
        ContactlessEvent info = new ContactlessEvent();
        Field[] fInfo = info.getClass().getDeclaredFields();
        for (Field f : fields) {
            try {
                for (Field i: fInfo) {
                    if (i.getName().equals(f.getName())){
                        i.set(info,f.get(event));
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

        }
        return info;
    }

    private com.cloudpos.apidemo.jniinterface.ContactlessEvent transEvent(ContactlessEvent event){
        // The reverse copy, used after a POS-server poll so notifyEvent can read the result
        // through the JNI event type.
        Field[] fields = event.getClass().getDeclaredFields();
        com.cloudpos.apidemo.jniinterface.ContactlessEvent info = new com.cloudpos.apidemo.jniinterface.ContactlessEvent();
        Field[] fInfo = info.getClass().getDeclaredFields();
        for (Field f : fields) {
            try {
                for (Field i: fInfo) {
                    if (i.getName().equals(f.getName())){
                        i.set(info,f.get(event));
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        return info;
    }

    @Override
    public int stopScan() {
        // pollThread is cleared before the exit flag is set, so a running thread fails its loop
        // check on either. The search is ended and the target detached before Close, whose result
        // alone is returned. This can run with no session open, and startScan and resumeScan rely
        // on that.
        pollThread = null;
        this.bExitThreadFlag = true;
        this.attachFlag = false;
        SearchTargetEnd();
        mHolder.registerEvent(5009);
        DetachTarget();
        int result = Close();
        mHolder.registerEvent(5002);
        return result;
    }


    private int SearchTargetEnd() {
        int result = -1;
        if (mHolder.isPOSServer()) {
            result = contact.SearchTargetEnd();
        } else {
            result = ContactlessInterface.SearchTargetEnd();
        }
        return result;
    }

    private int DetachTarget() {
        int result = -1;
        if (mHolder.isPOSServer()) {
            result = contact.DetachTarget();
        } else {
            result = ContactlessInterface.DetachTarget();
        }
        return result;
    }


    @Override
    public int startScan() {
        // Starts from a clean state: any earlier poll thread is retired and the reader closed
        // before the exit flag is re-armed for the new thread.
        stopScan();
        this.bExitThreadFlag = false;
        this.attachFlag = false;
        int result = Open();
        mHolder.registerEvent(5001);
        Log.i("ContactlessInterface.Open","result:"+result);

        if (result >= 0) {
            // The RF control command is sent twice, first with data byte 0 and then with 1, and
            // both results are ignored.
            byte[] arryData = new byte[]{0};
            SendControlCommand(ContactlessInterface.RC500_COMMON_CMD_RF_CONTROL, arryData, 1);
            arryData[0] = 0x01;
            SendControlCommand(ContactlessInterface.RC500_COMMON_CMD_RF_CONTROL, arryData, 1);
            // The returned code becomes the search result, not the Open result. The poll thread
            // still starts whenever Open succeeded, even if the search failed.
            result = SearchTargetBegin(ContactlessInterface.CONTACTLESS_CARD_MODE_AUTO, 1, -1);
            mHolder.registerEvent(5003);
            Log.i(TAG, "startScan result：" + result);
            pollThread = new PollThread(MSG_HW_ContactLess_START_CARDINFO);
            pollThread.start();
        }


        return result;


    }

    private int SearchTargetBegin(int nCardMode, int nFlagSearchAll, int nTimeout_MS) {
        int result = -1;
        if (mHolder.isPOSServer()) {
            result = contact.SearchTargetBegin(nCardMode, nFlagSearchAll, nTimeout_MS);
        } else {
            result = ContactlessInterface.SearchTargetBegin(nCardMode, nFlagSearchAll, nTimeout_MS);
        }
        return result;
    }


    private int SendControlCommand(int nCmdID, byte[] byteArrayCmdData, int nDataLength) {
        int result = -1;
        if (mHolder.isPOSServer()) {
            result = contact.SendControlCommand(nCmdID, byteArrayCmdData, nDataLength);
        } else {
            result = ContactlessInterface.SendControlCommand(nCmdID, byteArrayCmdData, nDataLength);
        }
        return result;


    }

    private void notifyEvent(com.cloudpos.apidemo.jniinterface.ContactlessEvent event,int type) {
        // Only events with ID 0 and a positive data length are reported; all others are logged and
        // dropped.
        Log.i(TAG, "event nEventDataLength:" + event.nEventDataLength);
        Log.i(TAG, "event nEventID:" + event.nEventID);
        Log.i(TAG, "event arryEventData.length:" + event.arryEventData.length);

        if (event.nEventID == 0 && event.nEventDataLength > 0) {
            boolean isMiFare = false;
            boolean is15693 = false;
            Log.d(TAG,"event.arryEventData[0]:"+event.arryEventData[0]);
            // The first data byte picks the card type. For example, 0x18 gives MiFare, 0x60 gives
            // C15693, and 0x04 falls through to normal.
            if (event.arryEventData[0] == 0x08|| event.arryEventData[0] == 0x18) {
                isMiFare = true;
            } else if (event.arryEventData[0] == 0x60) {
                is15693 = true;
            }

            CardType cardType = null;
            if (isMiFare) {
                cardType = CardType.MiFare;
                Log.e(TAG, "card type is MiFare one card");
            } else if (is15693) {
                cardType = CardType.C15693;
                Log.e(TAG, "card type is 15693 one card");
            } else {
                cardType = CardType.normal;
                Log.e(TAG, "card type is normal contactless1 card");
            }

            // The raw event travels with the type, so the receiver of the message can read the
            // card data.
            ContactScanInfo info = new ContactScanInfo(cardType, event);

            Message msg = mEventHandler.obtainMessage();
            // what is the type given to the PollThread, which lets receivers tell a start-scan
            // detection from a resume-scan one.
            msg.what = type;
            msg.obj = info;
            mEventHandler.sendMessage(msg);

        }
    }

    public class PollThread extends Thread {
        /**
         * Tags the message posted on detection; the constructor always replaces this default.
         */
        private int type = MSG_HW_ContactLess_START_CARDINFO;

        public PollThread(int type) {
            this.type = type;
        }

        @Override
        public void run() {

            com.cloudpos.apidemo.jniinterface.ContactlessEvent event =
                    new com.cloudpos.apidemo.jniinterface.ContactlessEvent();

            // Each PollEvent call waits up to 2000 ms, so a stop request is noticed within about
            // that time once the call returns.
            int nTimeout_MS = 2000;
            while (!bExitThreadFlag && pollThread == this) {
                int ret = -1;
                if (mHolder.isPOSServer()) {
                    // A fresh service-side event is built from the current one on every pass, and
                    // the result is copied back so both modes leave it in the same JNI event.
                    ContactlessEvent transEvent = transEvent(event);
                    ret = contact.PollEvent(nTimeout_MS, transEvent);
                    event = transEvent(transEvent);
                    mHolder.registerEvent(5004);
                } else {
                    ret = ContactlessInterface.PollEvent(nTimeout_MS, event);
                    mHolder.registerEvent(5004);
                }
                Log.i(TAG, "ret：" + ret);
                // The first non-negative poll ends the thread after exactly one notification, so
                // later cards need resumeScan or startScan. pollThread is cleared only if it still
                // refers to this thread.
                if (ret >= 0) {
                    if (pollThread == this) {
                        pollThread = null;
                    }
                    notifyEvent(event,type);
                    return;
                }
            }

            // The same identity check on a normal exit keeps a newer thread's reference from being
            // wiped.
            if (pollThread == this) {
                pollThread = null;
            }
            Log.i(TAG, "exit thread....\n");
        }

    }


    @Override
    public int resumeScan() {
        // Same setup as startScan, but without the RF control commands, and detections are tagged
        // MSG_HW_ContactLess_RESUME_CARDINFO. stopScan has just cleared pollThread, so the null
        // check only skips the start if another caller has started a thread in between.
        stopScan();
        this.bExitThreadFlag = false;
        this.attachFlag = false;
        int result = Open();
        if (result >= 0) {
            result = SearchTargetBegin(ContactlessInterface.CONTACTLESS_CARD_MODE_AUTO, 1, -1);
            mHolder.registerEvent(5003);
            if (pollThread == null) {
                pollThread = new PollThread(MSG_HW_ContactLess_RESUME_CARDINFO);
                pollThread.start();
            }
        }
        return result;
    }

    @Override
    public int sendAPDU(byte[] apdu, byte[] apduResponse) {
        int result = -1;
        // The ATR output of the one-time attach is not kept. attachFlag is set even if the attach
        // fails, so the attach is not retried until a scan reset clears the flag.
        byte[] byteArrayATR = new byte[255];
        if (!attachFlag) {
            AttachTarget(byteArrayATR);
            attachFlag = true;
        }

        byte[] apduCommand;
        if (apduResponse == null) {
            // With no caller buffer, the response goes into a local array and is lost; only the
            // result code reaches the caller.
            apduResponse = new byte[255];
        }

        if (apdu != null) {
            apduCommand = apdu;
        } else {
            // Default command: 00 84 00 00 08
            apduCommand = new byte[5];
            apduCommand[1] = ((byte) 0x84);
            apduCommand[4] = ((byte) 0x08);
        }
        // The full array length is sent, so a caller's apdu must hold exactly the command bytes.
        result = Transmit(apduCommand, apduCommand.length, apduResponse);
        mHolder.registerEvent(5005);
        return result;
    }

    @Override
    public int AttachTarget(byte[] byteArrayATR) {
        int result = -1;
        if (mHolder.isPOSServer()) {
            result = contact.AttachTarget(byteArrayATR);
        } else {
            result = ContactlessInterface.AttachTarget(byteArrayATR);
        }
        // Marking the target attached here also keeps sendAPDU from attaching again after a direct
        // call.
        if (result >= 0) {
            attachFlag = true;
        }
        return result;

    }

    private int Transmit(byte[] byteArrayAPDU, int nAPDULength, byte[] byteArrayResponse) {
        int result = -1;
        if (mHolder.isPOSServer()) {
            result = contact.Transmit(byteArrayAPDU, nAPDULength, byteArrayResponse);

        } else {

            result = ContactlessInterface.Transmit(byteArrayAPDU, nAPDULength, byteArrayResponse);
        }
        return result;
    }

    @Override
    public byte[] read(CardType cardType, PinType pwdType, byte[] pwd, int sectorIndex,
            int blockIndex) {

        byte[] retData = null;

        // Returns null for a null card type, a failed PIN check or a failed read. pwdType and pwd
        // must be non-null for normal and MiFare cards.
        if (cardType == null) {
            return retData;
        }
        if (cardType == CardType.normal || cardType == CardType.MiFare) {
            int ret = VerifyPinMemory(sectorIndex,pwdType.getValue(),pwd,pwd.length);
            mHolder.registerEvent(5006);
            Log.i("VerifyPinMemory", "virify result =" + ret + ", pwd.length = " + pwd.length);
            if (ret >= 0) {
                byte[] pDataBuffer = new byte[255];
                // The read goes into a 255-byte buffer, and the result is trimmed to the count the
                // backend returns. For example, 16 gives a 16-byte array.
                ret = ReadMemory(sectorIndex, blockIndex, pDataBuffer, pDataBuffer.length);
                mHolder.registerEvent(5007);
                if (ret >= 0) {
                    retData = new byte[ret];
                    System.arraycopy(pDataBuffer, 0, retData, 0, ret);
                }
            }
        }
        if (cardType == CardType.C15693) {
            // 15693 cards skip the PIN check. sectorIndex is passed as the block index and
            // blockIndex as the block count into a 16-byte buffer.
            byte[] pDataBuffer = new byte[16];
            int ret = Read15693Memory(sectorIndex, blockIndex, pDataBuffer, pDataBuffer.length);
            if (ret >= 0) {
                retData = new byte[ret];
                System.arraycopy(pDataBuffer, 0, retData, 0, ret);
            }
        }
        return retData;
    }

    private int Read15693Memory(int nBlockIndex, int nBlockCount, byte[] pData, int nDataLength) {
        int result = -1;
        // Only the service backend supports 15693 reads; in the other mode this returns -1, so
        // read returns null.
        if (mHolder.isPOSServer()) {
            result = contact.Read15693Memory(nBlockIndex, nBlockCount, pData, nDataLength);
        }

        return result;
    }


    private int ReadMemory(int nSectorIndex, int nBlockIndex, byte[] pDataBuffer, int nDataBufferLength) {
        int result = -1;
        if (mHolder.isPOSServer()) {
            result = contact.ReadMemory(nSectorIndex, nBlockIndex, pDataBuffer, nDataBufferLength);
        } else {
            result = ContactlessInterface.ReadMemory(nSectorIndex, nBlockIndex, pDataBuffer, nDataBufferLength);
        }
        return result;
    }

    private int VerifyPinMemory(int nSectorIndex, int nPinType, byte[] strPin, int nPinLength) {
        int result = -1;
        if (mHolder.isPOSServer()) {
            result = contact.VerifyPinMemory(nSectorIndex, nPinType, strPin, nPinLength);
        } else {
            result = ContactlessInterface.VerifyPinMemory(nSectorIndex, nPinType, strPin, nPinLength);
        }
        return result;
    }

    @Override
    public int write(CardType cardType, PinType pwdType, byte[] pwd, int sectorIndex, int blockIndex,
            byte[] data) {
        // -2 marks a null card type, apart from the codes the backend returns.
        int ret = -2;
        if (cardType == null) {
            return ret;
        }
        if (cardType == CardType.C15693) {
            // 15693 writes skip the PIN check and ignore sectorIndex; data must be non-null
            // because its length is sent.
            ret = Write15693Memory(blockIndex, data, data.length);
        } else {
            // Other card types must pass the sector PIN check first; if it fails, that negative
            // code is returned and nothing is written.
            ret = VerifyPinMemory(sectorIndex, pwdType.getValue(), pwd, pwd.length);
            mHolder.registerEvent(5006);
            Log.i("VerifyPinMemory", "virify result =" + ret + ", pwd.length = " + pwd.length);
            if (ret >= 0) {
                ret = WriteMemory(sectorIndex, blockIndex, data, data.length);
                mHolder.registerEvent(5008);
            }
        }

        return ret;
    }

    private int Write15693Memory(int nBlockIndex, byte[] pData, int nDataLength) {
        int result = -1;
        // As with 15693 reads, only the service backend is used, so the other mode returns -1.
        if (mHolder.isPOSServer()) {
            result = contact.Write15693Memory(nBlockIndex, pData, nDataLength);
        }
        return result;
    }


    private int WriteMemory(int nSectorIndex, int nBlockIndex, byte[] pData, int nDataLength) {
        int result = -1;
        if (mHolder.isPOSServer()) {
            result = contact.WriteMemory(nSectorIndex, nBlockIndex, pData, nDataLength);
        } else {
            result = ContactlessInterface.WriteMemory(nSectorIndex, nBlockIndex, pData, nDataLength);
        }
        return result;
    }

    @Override
    public int verifyPinMemory(int nSectorIndex, int nPinType, byte[] strPin, int nPinLength) {
        // This method and the ones after it call ContactlessInterface directly in both modes and
        // register no event codes.
        return ContactlessInterface.VerifyPinMemory(nSectorIndex, nPinType, strPin, nPinLength);
    }

    @Override
    public int queryInfo(int[] pHasMoreCards, int[] pCardType) {
        return ContactlessInterface.queryInfo(pHasMoreCards, pCardType);
    }

    @Override
    public int readMemoryValue(int nSectorIndex, int nBlockIndex, byte[] pValue, int nValueBufLength,
            byte[] pAddrData) {
        return ContactlessInterface.readMemoryValue(nSectorIndex, nBlockIndex, pValue, nValueBufLength, pAddrData);
    }

    @Override
    public int writeMemoryValue(int nSectorIndex, int nBlockIndex, int pValue, int nValueLength,
            byte pAddrData) {
        return ContactlessInterface.writeMemoryValue(nSectorIndex, nBlockIndex, pValue, nValueLength, pAddrData);
    }

    @Override
    public int increment(int nSectorIndex, int nBlockIndex, int pValue, int nValueLength) {
        return ContactlessInterface.increment(nSectorIndex, nBlockIndex, pValue, nValueLength);
    }

    @Override
    public int decrement(int nSectorIndex, int nBlockIndex, int pValue, int nValueLength) {
        return ContactlessInterface.decrement(nSectorIndex, nBlockIndex, pValue, nValueLength);
    }

    @Override
    public int transfer(int nSectorIndex, int nBlockIndex) {
        return ContactlessInterface.transfer(nSectorIndex, nBlockIndex);
    }

    @Override
    public int restore(int nSectorIndex, int nBlockIndex) {
        return ContactlessInterface.restore(nSectorIndex, nBlockIndex);
    }

}
