package com.ixvivik.tunguska.cpos.device.impl;

import android.os.RemoteException;
import android.util.Log;

import com.ixvivik.tunguska.cpos.device.Constants;
import com.ixvivik.tunguska.cpos.device.SmartCardReader;
import com.ixvivik.tunguska.cpos.device.SmartCardSlotInfo;
import com.ixvivik.tunguska.cpos.device.impl.aidl.ISmartCardReader;
import com.ixvivik.tunguska.cpos.device.impl.aidl.ISmartCardReaderListener;
import com.ixvivik.tunguska.cpos.device.protocol.ATR;

import java.util.Collection;
import java.util.HashMap;

/**
 * This class is used to access the SmartCardReader Devices.
 * A smart card reader is used to read information from a Smart card or to write information to it.
 * (1)Using <a href="#getOpenedSlotIndexes()">getOpenedSlotIndexes</a> or <a href="#queryMaxSlotNumber()">queryMaxSlotNumber</a>
 * to get the info about SmartCard slot.
 * (2)Use <a href="#open(int, SmartCardReader.SCReaderListener)">open</a> to open one card slot.
 * (3)If the card is powered on, the reset information can be read with <a href="#getATR()">getATR</a>.
 * You can call <a href="#waitForCard(int, int)">waitForCard</a> to wait until the card is powered on, or timeout.
 * (4)If a slot is opened twice, the first opening of the slot is closed.
 * (5)You can use <a href="#getStatus()">getStatus</a> to get error or waiting information.
 * (6)To close one slot, you can call <a href="#close(int)">close(int)</a>. If you want to close all opened slot, call
 * <a href="#close()">close()</a>
 */
public class SmartCardReaderImpl extends SmartCardReader
{
	private final static int	STATUS_CLOSED			= 0x00000001;
	private final static int	STATUS_OPENED			= 0x00000000;
	private final static int	STATUS_POWERONED		= 0x00000002;
	private final static int	STATUS_POWEROFFED		= 0x00000003;

	private final static int	CARD_INSERT				= 0x00000000;
	private final static int	CARD_REMOVED			= 0x00000001;
	private final static int	CARD_POWERONED			= 0x00000002;
	private final static int	CARD_POWEROFFED			= 0x00000003;


    private String TAG = "CPos" + SmartCardReaderImpl.class.getSimpleName();
    private int mMaxSlotNumber = -1;

    SmartCardReaderListener mSmartCardListener = null;

    private ISmartCardReader mISmartCard;
    private DeviceManagerImpl mHolder;
    private ATR powerOnATR;

    private HashMap<Integer,SCReaderSlotClient> mOpendedSlot;

    public SmartCardReaderImpl(DeviceManagerImpl holder) {
        mHolder = holder;
        mISmartCard =  ISmartCardReader.Stub.asInterface(holder.getDeviceBinderByType(mType));
        mSmartCardListener = new SmartCardReaderListener();
        mOpendedSlot = new HashMap<Integer, SCReaderSlotClient>();
        queryMaxSlotNumber();
    }

    private int powerOnLocked(SCReaderSlotClient client) {
        int result = -1;
        try {

            if(client.powerOnATR == null) {
                client.powerOnATR = new ATR();
            }

            if(client.slotInfo == null) { //default
                client.slotInfo = new SmartCardSlotInfo();
            }
            // On success the service returns the ATR length written into the buffer; a negative
            // result means failure. For example, 19 becomes nLength 19.
            result = mISmartCard.smartcardPowerOn(client.nHandle, client.powerOnATR.buffer, client.slotInfo);

            if(result < 0) {
                // A failed power-on leaves the slot closed, not merely opened.
                client.setStatus(STATUS_CLOSED);
            } else {
                client.powerOnATR.nLength = result;
                // This field is shared by all slots, so getATR returns the ATR of the most recent
                // successful power-on of any slot, or null once that slot is closed.
                powerOnATR = client.powerOnATR;

                client.setStatus(STATUS_POWERONED);
            }
            Log.e(TAG, "powerOn of slot:" + client.nSlotIndex + " result:" + result);

        } catch(Exception e) {
            Log.e(TAG, " " + e.getMessage());
        }
        return result;
    }

    @Override
    public ATR getATR() {
        return powerOnATR;
    }

    private int powerOn(SCReaderSlotClient client) {
        synchronized (this) {
            return powerOnLocked(client);
        }
    }

    private int powerOffLocked(SCReaderSlotClient client) {
        int result = -1;
        try {
            result = mISmartCard.smartcardPowerOff(client.nHandle);
            client.mStatus = STATUS_POWEROFFED;
        } catch(Exception e) {
            Log.e(TAG, " " + e.getMessage());
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int transmit(int nSlotIndex, byte[] byteArrayAPDU, byte[] byteArrayResponse) {
    	synchronized (this) {
    	    SCReaderSlotClient client = getClientLocked(nSlotIndex);
            int result = -1;
    	    if(client != null) {
    	        // Data can be sent only to a powered-on slot. An unopened or unpowered slot yields
    	        // -1.
    	        if(client.mStatus != STATUS_POWERONED) {
    	            Log.e(TAG, "Slot " + nSlotIndex + " is not powered on");
    	        } else {
    	            try {
    	                result = -1;
    	                result = mISmartCard.smartcardTransmit(client.nHandle, byteArrayAPDU, byteArrayResponse);
    	            } catch(Exception e) {
        	            Log.e(TAG, " " + e.getMessage());
        	        }
    	        }
    	    }
    	    return result;
    	}
    }

    @Override
    public int setSlotInfo(int nSlotIndex, SmartCardSlotInfo slotInfo) {
    	synchronized (this) {
    	    int result = 0;
            SCReaderSlotClient client = getClientLocked( nSlotIndex );
    	    if(client == null) {
    	        result = -1;
    	    } else {
                try {
                    result = mISmartCard.smartcardSetSlotInfo(client.nHandle, slotInfo);
        	    } catch(Exception e) {
        	        Log.e(TAG, " " + e.getMessage());
        	        result = -1;
        	    }
                // The new slot info is kept even when the service call threw. Power-on uses it for
                // this slot's next smartcardPowerOn.
                client.slotInfo = null;
        	    client.slotInfo = slotInfo;
    	    }
    	    return result;
    	}
    }

    @Override
    public int isCardReady(int nSlotIndex) {
        synchronized (this) {
            SCReaderSlotClient client = getClientLocked( nSlotIndex );
            int nret = 0;

            if(client == null) {
                nret = -1;
            } else {
                try {
                    nret = mISmartCard.smartcardQueryPresence(client.nHandle);
                    // A positive presence result marks the slot powered on and wakes any waiter.
                    if(nret > 0) {
                        client.setStatus(STATUS_POWERONED);
                    }
                } catch (Exception e) {
                    Log.e(TAG, " " + e.getMessage());
                }
            }


            return nret;
        }
    }

    @Override
    public int queryMaxSlotNumber() {
        
        // -1 means the count is unknown. A failed query leaves it at -1, so the next call asks the
        // service again. Once known, the value is cached.
        if(mMaxSlotNumber != -1) {
            return mMaxSlotNumber;
        }
        try {
            mMaxSlotNumber = mISmartCard.smartcardQueryMaxNumber();
        } catch(Exception e) {
            Log.e(TAG, " " + e.getMessage());
            mMaxSlotNumber = -1;
        }
        return mMaxSlotNumber;
    }


    /**
     * Let the current thread wake up if the card is powered on or timeout
     * @return return 0 if card is powered on; If timeout, return negative
     */
    @Override
    public int waitForCard(int nSlotIndex, int waitMs) {

        int nret = -1;
        if(checkIndex(nSlotIndex)) {
            boolean bCanWait = true;
            SCReaderSlotClient client;
            synchronized (this) {
                if(mbForceClosed) {
                    mStatus = STATUS_CLOSED;
                    return Constants.Error.DEVICE_FORCE_CLOSED;
                }
                Integer key = new Integer(nSlotIndex);
                client = mOpendedSlot.get(key);

                if(client == null) {
                    bCanWait = false;
                } else if(client.mStatus == STATUS_POWERONED) {
                    nret = 0;
                    bCanWait = false;
                }
            }

            // The wait runs outside the reader lock so that smartCardNotify, close() and open()
            // can take that lock while this thread sleeps. The lock is held only for the check
            // above. A slot with no client, or one already powered on, returns at once without
            // waiting.
            if(bCanWait) {
                mStatus = STATUS_IN_ACTION;
                nret = client.waitForReady(waitMs);

                // This closed code is what waitForReady reports after a close or a forced close,
                // so the reader status goes back to STATUS_CLOSED.
                if(nret != Constants.Error.DEVICE_FORCE_CLOSED) {
                    mStatus = STATUS_IDLE;
                } else {
                    mStatus = STATUS_CLOSED;
                }
            }
        }
        return nret;
    }

    private boolean checkIndex(int nSlotIndex) {
        // Index must be below the slot count. While the count is unknown, no index of 0 or more
        // passes.
        return (nSlotIndex < queryMaxSlotNumber());
    }

    private void initLocked() {
        if(mOpendedSlot.isEmpty()) {
            try {
                int nret = mISmartCard.smartcardInit(mSmartCardListener);
                if(nret != 0){
                    Log.e(TAG, "init error:" + String.format("0x%x", nret));
                }
            } catch(Exception e) {
                Log.e(TAG, "init error:" + e.getMessage());
            }
        }
    }

    private void terminateLocked() {
        if(mOpendedSlot.isEmpty()) {
            try {
                int nret = mISmartCard.smartcardTerminate();
                if (nret != 0) {
                    Log.e(TAG, "terminate error:" + getErrorCodeInHex(nret));
                }
            } catch (Exception e) {
                Log.e(TAG, "init error:" + e.getMessage());
            }
        }
    }


    private void checkPresenceAndPowerOn(SCReaderSlotClient client) {
        try {
            int nret = mISmartCard.smartcardQueryPresence(client.nHandle);
            if (nret > 0) {
                Log.e(TAG, "smart card is already inserted in slot " + client.nSlotIndex);
                powerOn(client);
            }
        } catch (Exception e) {
            Log.e(TAG, "checkPresenceAndPowerOn: " + e.getMessage());
        }
    }

    @Override
    public int open(int nSlotIndex, SCReaderListener clientListener) {

        synchronized (this) {
            mbForceClosed = false;
            int nret;


            if(!checkIndex(nSlotIndex)) {
                nret = -1;
            } else {

                // smartcardInit runs only while no slot is open, so it must happen before the new
                // client is put into the map.
                initLocked();
                boolean bPowerOff = false;
                // close a previous opening of the same slot
                SCReaderSlotClient client = getClientLocked(nSlotIndex);

                // Reopening a slot replaces the old client. Its card is powered off if it was on,
                // and its handle is closed before a new one is opened.
                if (client != null) {
                    if(client.mStatus == STATUS_POWERONED) {
                        bPowerOff = true;
                    }
                    closeDirectly(client.nHandle, bPowerOff);
                    client.mStatus = STATUS_CLOSED;
                    client.nHandle = -1;
                    synchronized (client) {
                        client.notifyAll();
                    }
                    mOpendedSlot.remove(nSlotIndex);
                }

                SCReaderSlotClient newClient = new SCReaderSlotClient(nSlotIndex, clientListener);

                nret = -1;
                try {
                    nret = mISmartCard.smartcardOpen(nSlotIndex);
                    if (nret >= 0) {
                        newClient.nHandle = nret;
                        newClient.mStatus = STATUS_OPENED;
                        // Covers a card already present when the slot opens. This runs before the
                        // put, so the client is not yet visible to smartCardNotify.
                        checkPresenceAndPowerOn(newClient);
                        mOpendedSlot.put(nSlotIndex, newClient);
                        mStatus = STATUS_IDLE;
                        // On success the caller gets the slot index back, not the service handle.
                        nret = newClient.nSlotIndex;
                    } else {
                        Log.e(TAG, "open slot " + nSlotIndex + " fail: " + getErrorCodeInHex(nret));
                    }

                } catch (Exception e) {
                    Log.e(TAG, "open slot " + nSlotIndex + " fail: " + e.getMessage());
                }
            }
            return nret;
        }
    }

    /**
     * Close all opened slots
     * {@inheritDoc}
     */
    @Override
    public int close() {
        synchronized (this) {
            Collection<SCReaderSlotClient> clients = mOpendedSlot.values();

            for (SCReaderSlotClient client : clients) {
                client.close();
            }
            mOpendedSlot.clear();
            // terminateLocked only acts once the map is empty, so the clear or remove must come
            // first. The same rule holds for close(int).
            terminateLocked();
            mStatus = STATUS_CLOSED;
            return 0;
        }
    }
    
    private SCReaderSlotClient getClientLocked(int nSlotIndex) {
        Integer key = new Integer(nSlotIndex);
        return mOpendedSlot.get(key);
    }

    
    /**
     * Close one slot
     * {@inheritDoc}
     */
    @Override
    public int close(int nSlotIndex) {
        int result = -1;

        if(!checkIndex(nSlotIndex)) {
            return -1;
        }


        synchronized (this) {
            SCReaderSlotClient client = getClientLocked(nSlotIndex);

            if(client != null) {
                client.close();
                mOpendedSlot.remove(nSlotIndex);
                // The forced-close flag that client.close() sets stays only when no slot is left
                // open, so a wait on another open slot is not ended by it.
                mbForceClosed = mOpendedSlot.isEmpty();
                terminateLocked();

                result = 0;

            }
        }
        
        return result;
    }

    private void closeDirectly(int nHandle, boolean powerOff) {
        try {
            if(powerOff) {
                mISmartCard.smartcardPowerOff(nHandle);
            }
            mISmartCard.smartcardClose(nHandle);
        } catch(Exception e) {

        }
        
    }


    @Override
    public SmartCardSlotInfo getSlotInfo(int nSlotIndex) {

    	synchronized (this) {
            SCReaderSlotClient client = getClientLocked(nSlotIndex);
            return client == null ? null : client.slotInfo;
    	}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int[] getOpenedSlotIndexes() {
        synchronized (this) {
            // An empty array is returned, never null.
            if(mOpendedSlot.size() == 0) {
                return new int[0];
            }

            int[] nret = new int[mOpendedSlot.size()];

            Collection<SCReaderSlotClient> clients = mOpendedSlot.values();

            int index = 0;

            for (SCReaderSlotClient client : clients) {
                nret[index++] = client.nSlotIndex;
            }
            return nret;
        }
    }

    @Override
    public int getStatus() {
        synchronized (this) {
            return mStatus;
        }
    }

    private class SmartCardReaderListener extends ISmartCardReaderListener.Stub {

		/**
		 * Handles card events reported by the service for a slot
		 */
		@Override
		public int smartCardNotify(int nSlotIndex, int nEvent)
				throws RemoteException {
			Log.e(TAG, String.format("SmartCard Notify:%d,%d",nSlotIndex,nEvent));

			synchronized (SmartCardReaderImpl.this) {
	            SCReaderSlotClient client = getClientLocked(nSlotIndex);

	            if(client == null) {
	                Log.e(TAG, "no client opened slot " + nSlotIndex);
	            } else if(nEvent == CARD_INSERT) {
                    Log.w(TAG, "card "  + nSlotIndex + " is inserted");
	                // The listener already holds the reader lock, so it calls powerOnLocked
	                // directly. Events for slots with no open client are logged and dropped.
	                powerOnLocked(client);
	            } else if(nEvent == CARD_POWERONED) {
                    Log.w(TAG, "card "  + nSlotIndex + " is powered on");
                    
					client.setStatus(STATUS_POWERONED);
				} else if(nEvent == CARD_POWEROFFED) {
                    Log.w(TAG, "card "  + nSlotIndex + " is powered off");
                    //do nothing for power off
                } else if(nEvent == CARD_REMOVED) {
                    Log.w(TAG, "card "  + nSlotIndex + " is removed");

                    client.setStatus(STATUS_POWEROFFED);
                }
                // The service is always answered with 0, whatever the event.
                return 0;
	        }
		}
    }
    
    private class SCReaderSlotClient {
    	int nSlotIndex = -1;
    	int nHandle = -1;
    	/**
    	 * A client stays STATUS_CLOSED until open() sets STATUS_OPENED on a successful service
    	 * open.
    	 */
    	int mStatus = STATUS_CLOSED;
    	SmartCardReader.SCReaderListener listener;
    	SmartCardSlotInfo slotInfo = null;
    	ATR powerOnATR = null;

    	public SCReaderSlotClient(int nSlotIndex, SmartCardReader.SCReaderListener listener) {
    	    this.nSlotIndex = nSlotIndex;
    	    this.listener = listener;
    	}
    	
    	/**
    	 * Unless already powered on or closed (nHandle -1), sleeps on this client's own monitor
    	 * until setStatus or close() calls notifyAll, or until the wait time runs out. The result is
    	 * checked in a fixed order: timeout first, then powered off, then closed. A client that is
    	 * powered on when it wakes returns 0.
    	 */
    	public int waitForReady(int waitMs) {
    	    int nret = 0;
    	    boolean bTimeOut = false;
            synchronized (this) {

                try {
                    long startTime = System.currentTimeMillis();
                    if(mStatus != STATUS_POWERONED && nHandle != -1) {
                        wait(Constants.getWaitInMs(waitMs));
                    }
                    long endTime = System.currentTimeMillis();

                    // The timeout is judged by elapsed time, not by the wait's return. For
                    // example, with waitMs 500, an elapsed 500 ms is a timeout. WAIT_INFINITE never
                    // times out.
                    if(waitMs != Constants.WAIT_INFINITE && (endTime - startTime) >= waitMs) {
                        bTimeOut = true;
                    }
                } catch(Exception e) {
                    if(e instanceof InterruptedException) {
                        Thread.currentThread().interrupt();
                        bTimeOut = true;
                    }
                }
                if(mStatus != STATUS_POWERONED) {
                    if(bTimeOut) {
                        nret = Constants.Error.TIMEOUT;
                    } else if(mStatus == STATUS_POWEROFFED) {
                        nret = Constants.Error.SMART_CARD_REMOVED;
                    } else if(mbForceClosed || mStatus == STATUS_CLOSED) {
                        nret = Constants.Error.DEVICE_FORCE_CLOSED;
                    }
                }
            }
    	    return nret;
    	}
    	
    	/**
    	 * Waiters are woken on every call, even when the status is unchanged. The listener hears
    	 * only real changes: event 1 for powered on, 2 for any other status. In every call shown
    	 * here the reader lock is already held, so the listener callback runs under that lock.
    	 */
    	public int setStatus(int status) {
    	    boolean bChanged = false;
            if (status != mStatus) {
                bChanged = true;
            }

            mStatus = status;

            synchronized (this) {
                notifyAll();
            }

            if(bChanged && listener != null) {
                int notifyEvent = 2;
                
    	        if(mStatus == STATUS_POWERONED) {
    	            notifyEvent = 1;
    	        }

    	        try {
    		        listener.notify(nSlotIndex, notifyEvent);
    	        } catch(Exception e) {
    	        }
    	    }
    		return 0;
    	}
    	
    	/**
    	 * Powers off the card only if it is powered on, then releases the handle. This also sets
    	 * the reader-wide mbForceClosed, so any thread still in waitForReady or waitForCard
    	 * reports the closed code. open() clears that flag again, and so does close(int) while
    	 * another slot stays open.
    	 */
    	public void close() {
    	    boolean bPowerOff = ((mStatus == STATUS_POWERONED)? true:false);

    	    closeDirectly(nHandle, bPowerOff);
            nHandle = -1;
            nSlotIndex = -1;
            listener = null;
            mStatus = STATUS_CLOSED;
            mbForceClosed = true;
            slotInfo = null;
            if(powerOnATR != null) {
                if(SmartCardReaderImpl.this.powerOnATR == powerOnATR) {
                    SmartCardReaderImpl.this.powerOnATR = null;
                }
                powerOnATR.destroy();
            }
            powerOnATR = null;
            synchronized (this) {
                notifyAll();
            }
    	}
    }
}
