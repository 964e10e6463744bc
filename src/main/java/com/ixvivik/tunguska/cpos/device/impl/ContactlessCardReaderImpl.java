package com.ixvivik.tunguska.cpos.device.impl;

import android.os.RemoteException;
import android.util.Log;

import com.ixvivik.tunguska.cpos.device.Constants;
import com.ixvivik.tunguska.cpos.device.ContactlessCardReader;
import com.ixvivik.tunguska.cpos.device.impl.aidl.IContactlessCardReader;
import com.ixvivik.tunguska.cpos.device.impl.aidl.IContactlessCardReaderListener;
import com.ixvivik.tunguska.cpos.device.protocol.ATR;

/**
 * Wraps the IContactlessCardReader binder. waitForCard blocks on this object's monitor until the
 * listener, close or the timeout wakes it.
 */
public class ContactlessCardReaderImpl extends ContactlessCardReader
{
	private String TAG = "CPos" + ContactlessCardReaderImpl.class.getSimpleName();
	private DeviceManagerImpl mHolder;
	private IContactlessCardReader mIContactlessReader;
	// 事件类型
	public static int CONTACTLESS_CARD_EVENT_FOUND_CARD = 0;
	public static int CONTACTLESS_CARD_EVENT_TIME_OUT = 1;
	public static int CONTACTLESS_CARD_EVENT_COMM_ERROR = 2;
	public static int CONTACTLESS_CARD_EVENT_USER_CANCEL = 3;

	// 事件信息
	private int mCardEvent = -1;

	private CardInfo mCardInfo;
	private ATR attachATR;

	private ContactlessCardReaderListener mListener = null;
	private boolean mTriggerSearched = false;

	public ContactlessCardReaderImpl(DeviceManagerImpl holder)
	{
		mHolder = holder;
		mIContactlessReader = IContactlessCardReader.Stub.asInterface(holder.getDeviceBinderByType(mType));
	}
	/*------------------------------------------------------------------------------------------*/
	/* Specification : open()                                                                   */
	/*         Purpose : Enable the module and set the device to the required state as defined  */
	/*                   by a profile of the module                                             */
	/* Input Param       : NULL                                                                 */
	/* Output Param  : NULL                                                                     */
	/* Return Code   : A poistive number identifying the device handle upon successful, less    */
	/*                   than zero upon error                                                   */
	/*------------------------------------------------------------------------------------------*/
	@Override
	public int open()
	{
		int result = -1;
		//实现非阻塞的
		if(mListener == null)
		{
			mListener = new ContactlessCardReaderListener();
		}
		try
		{

			// Clears the flag set by close so waitForCard works again after reopening. Status 240
			// is set only when open returns a non-negative result.
			mbForceClosed = false;
			result = mIContactlessReader.open(mListener);
			if( result >= 0 )
			{
				mStatus = STATUS_IDLE;
			}
		}
		catch(Exception e)
		{
			Log.e(TAG, "" + e.getMessage());
		}
		return result;
	}

	/*------------------------------------------------------------------------------------------*/
	/* Specification : waitForCard()                                                            */
	/* Purpose       : Polling the cards until having a card in the reader,or until the timeout */
	/*                  occurred at some times                                                  */
	/* Input Param   : bMode - the card mode type to search for                                */
	/*                 bAll - whether to search for all cards                                   */
	/*                 nWaitMs - The timeout value,if the value is the constant WAIT_INFINITE, */
	/*                           the function will wait for infinitely until a card appeared,   */
	/*                           otherwise the unit is millisecond;e.g.300 is 300ms             */
	/* Output Param    : NULL                                                                   */
	/* Return Code     : 0 upon successful, less than zero upon error                          */
	/*------------------------------------------------------------------------------------------*/
	@Override
	public int waitForCard(int bMode, int bAll, int nWaitMs)
	{
		try
		{
			if(mbForceClosed)
			{
				return Constants.Error.DEVICE_FORCE_CLOSED;
			}

			// Cleared so a card from an earlier wait is not reported for this one.
			mCardInfo = null;
			mCardEvent = -1;

			// 启动搜卡
			int ret = mIContactlessReader.searchTargetBegin(bMode, bAll, nWaitMs);
			if(ret < 0)
			{
				return -1;
			}
			//begin search-poll
			long startTime;
			long endTime;

			synchronized (this)
			{
				try
				{
					// Tells close that a search was started, so it must end the search and detach.
					mTriggerSearched = true;
					startTime = System.currentTimeMillis();
					mStatus = STATUS_IN_ACTION;
					// Ends at the listener's notifyAll, at close's notifyAll, or at the timeout,
					// and is skipped if the listener already reported an event.
					// Whether a card arrived is judged afterwards from mCardEvent, not from the
					// elapsed time.
					if(mCardEvent == -1)
					{
						this.wait(Constants.getWaitInMs(nWaitMs));
					}
					endTime = System.currentTimeMillis();

					if(nWaitMs != Constants.WAIT_INFINITE)
						;
				}
				catch(Exception e)
				{
					if(e instanceof InterruptedException) Thread.currentThread().interrupt();
					Log.e(TAG, e.getMessage());
				}
			}

			// close sets this flag before waking the waiter, so a wake-up caused by closing
			// returns the closed code.
			if(mbForceClosed)
			{
				return Constants.Error.DEVICE_FORCE_CLOSED;
			}
			mStatus = STATUS_IDLE;
			// Timeout, communication error and user cancel all return -1.
			if(mCardEvent != CONTACTLESS_CARD_EVENT_FOUND_CARD)
			{
				return -1;
			}

			// 读取卡信息
			// 保存卡信息
			int[] pHasMoreCards = new int[1];
			int[] pCardType = new int[1];
			getCardType(pHasMoreCards, pCardType);

			// Card types other than 0x100 and 0x000 are handled as memory cards. They return
			// success without attaching, and getATR then returns null.
			if(pCardType[0] != 0x100 && pCardType[0] != 0x000)
			{
				Log.i(TAG, "Found a memory card...");
				attachATR = null;
				return 0;
			}

			attachATR = new ATR();
			// afo read card
			int nResult = mIContactlessReader.attachTarget(attachATR.buffer);
			if(nResult < 0)
			{
				attachATR = null;
				return -1;
			}

			attachATR.nLength = nResult;
			return 0;
		}
		catch(Exception e)
		{

		}
		return -1;
	}

	/********************************************************************************************/
	/* Specification : getATR()                                                                 */
	/* Purpose       : Get ATR from target                                                      */
	/* Input Param   : NULL                                                                     */
	/* Output Param  : NULL                                                                     */
	/* Return Code   : the ATR of the attached card, null if there is none                      */
	/********************************************************************************************/
	@Override
	public ATR getATR()
	{
		return attachATR;
	}

	/********************************************************************************************/
	/* Specification : sendCommand()                                                            */
	/* Purpose       : The function is control command                                          */
	/* Input Param   : nCommandId  -   control command id                                       */
	/*                 pControlCommand   -   control command                                    */
	/* Output Param  : NULL                                                                     */
	/* Return Code   : A nonnegative number upon successful,otherwise less than zero on error   */
	/********************************************************************************************/
	@Override
	public int sendCommand(int nCommandId, byte pControlCommand[])
	{
		int result = -1;
		try
		{
			result = mIContactlessReader.sendControlCommand(nCommandId, pControlCommand);
		}
		catch(Exception e)
		{

		}
		return result;
	}
	/********************************************************************************************/
	/* Specification : close()                                                                  */
	/* Purpose       : Disable the module and set the device in a power saving mode             */
	/* Input Param   : NULL                                                                     */
	/* Output Param  : NULL                                                                     */
	/* Return Code   : 0                                                                        */
	/********************************************************************************************/
	@Override
	public int close()
	{
		synchronized(this)
		{
			// A second close returns 0 without touching the reader.
			if(mbForceClosed)
			{
				return 0;
			}
			mbForceClosed = true;

			try
			{
				// 唤醒阻塞
				mStatus = STATUS_CLOSED;
				this.notifyAll();

				mCardEvent = -1;
				mCardInfo = null;
				attachATR = null;
			}
			catch(Exception e)
			{
			}
		}

		// The remote calls run outside the lock so listener callbacks can take the monitor
		// meanwhile. Ending the search and detaching happen only if a search was started.
		try
		{
			if (mTriggerSearched)
			{
				mIContactlessReader.searchTargetEnd();
				mIContactlessReader.detachTarget();
				mTriggerSearched = false;
			}
			mIContactlessReader.close();
		}
		catch(Exception e)
		{

		}
		return 0;
	}

	/********************************************************************************************/
	/* Specification : transmit()                                                                */
	/* Purpose       : The function send a APDU to the card and retrieve the card data response */
	/* Input Param   :   pAPDU       -   The data sent to the card                             */
	/* Output Param  :   pRecvBuffer -   The receiving buffer that will contain data from the  */
	/*                                   card reader                                           */
	/* Return Code   : A poistive or 0 number upon successful,otherwise less than zero on error */
	/********************************************************************************************/
	@Override
	public int transmit(byte[] pAPDU, byte[] pRecvBuffer)
	{
		int ret = -1;
		try
		{
			ret = mIContactlessReader.transmit(pAPDU,pRecvBuffer);

		}
		catch(Exception e)
		{

		}
		return ret;
	}
	/********************************************************************************************/
	/* Specification : getCardInfo()                                                            */
	/* Purpose       : Get contact-less card information                                        */
	/* Input Param   : NULL                                                                     */
	/* Output Param    : NULL                                                                   */
	/* Return Code     : the card information, null while the reader is closing                 */
	/********************************************************************************************/
	@Override
	public CardInfo getCardInfo()
	{
		synchronized(this)
		{
			// Status 242 is set only by close. A successful open sets it back to 240.
			if( mStatus==STATUS_CLOSED )
			{
				return null;
			}
			return mCardInfo;
		}
	}
	@Override
	public int getCardType(int[] pHasMoreCards, int[] pCardType)
	{
		int ret = -1;
		try
		{
			ret = mIContactlessReader.getCardtype(pHasMoreCards, pCardType);
		}
		catch(Exception e)
		{

		}
		return ret;
	}

	@Override
	public int verifyPinMifare(int nSectorIndex, int nPinType, byte[] pAnalogPwd)
	{
		int ret = -1;
		try
		{
			ret = mIContactlessReader.verifyPinMifare(nSectorIndex, nPinType, pAnalogPwd);
		}
		catch(Exception e)
		{

		}
		return ret;
	}
	@Override
	public int readMifare(int nSectorIndex, int nBlockIndex, byte[] pOutData)
	{
		int ret = -1;
		try
		{
			ret = mIContactlessReader.readMifare(nSectorIndex, nBlockIndex, pOutData);
		}
		catch(Exception e)
		{

		}
		return ret;
	}
	@Override
	public int writeMifare(int nSectorIndex, int nBlockIndex, byte[] pInData)
	{
		int ret = -1;
		try
		{
			ret = mIContactlessReader.writeMifare(nSectorIndex, nBlockIndex, pInData);
		}
		catch(Exception e)
		{

		}
		return ret;
	}
	@Override
	public int getStatus()
	{
		synchronized(this)
		{
			return mStatus;
		}
	}

	//impl CBLL Class
	private class ContactlessCardReaderListener extends IContactlessCardReaderListener.Stub
	{
		@Override
		public int contactlessCardNotify(int nCardType, byte buff[]) throws RemoteException
		{
			synchronized(ContactlessCardReaderImpl.this)
			{
				try
				{
						// Byte 0 is SAK, bytes 1 and 2 are ATQA, and the rest is the uid, so a
						// 7-byte buffer gives a 4-byte uid. With fewer than 3 bytes the exception
						// is logged after mCardEvent is already set, and waiters are not woken.
						mCardEvent = nCardType;
						mCardInfo = new CardInfo();
						mCardInfo.SAK = buff[0];
						mCardInfo.ATQA0 = buff[1];
						mCardInfo.ATQA1 = buff[2];
						mCardInfo.uid = new byte[buff.length - 3];
						System.arraycopy(buff, 3, mCardInfo.uid, 0, mCardInfo.uid.length);
						ContactlessCardReaderImpl.this.notifyAll();
				}
				catch(Exception e)
				{
					Log.e(TAG, " "+e.getMessage());
				}
			}
			// Always reports 0 to the service, even when parsing the buffer failed.
			return 0;
		}
	}


}
