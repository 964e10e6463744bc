/*
 * Adapts a remote EMV kernel service, reached through a binder taken from the holder, to the
 * CPosEmvInterface API. Nearly every method forwards to mIEmvKernel and swallows any exception,
 * returning -1 (null for the version string, 0 for isNeedAdvice). Kernel callbacks arrive on a
 * binder thread through EmvKernelListener. Card events are stored in mCardEvent and wake a thread
 * blocked in waitForCard. Both card and process events are posted to the Handler given to
 * initialize. initialize must therefore run before the kernel starts reporting, and close or
 * closeReader releases any waiter.
 */
package com.ixvivik.tunguska.cpos.device.impl;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.ixvivik.tunguska.cpos.device.CPosEmvInterface;
import com.ixvivik.tunguska.cpos.device.Constants;
import com.ixvivik.tunguska.cpos.device.impl.aidl.IEmvKernel;
import com.ixvivik.tunguska.cpos.device.impl.aidl.IEmvKernelListener;

public class CPosEmvInterfaceImpl extends CPosEmvInterface
{
	private static final String TAG = CPosEmvInterfaceImpl.class.getSimpleName();
	private DeviceManagerImpl mHolder;
	private EmvKernelListener mIEmvKernelListener;
	/**
	 * Binder proxy for the kernel service; all kernel work in this class goes through it.
	 */
	private IEmvKernel mIEmvKernel;

	/**
	 * Set by closeReader once no reader type is left open, and cleared only by initialize; while
	 * it is true, waitForCard returns DEVICE_FORCE_CLOSED without waiting.
	 */
	protected boolean mbForceClosed = false;
	protected int mStatus = -1;

	/**
	 * Local record of which reader types were requested open; closeReader uses it to decide when
	 * to force-close.
	 */
	private boolean mbSmartCardReaderOpened = false;
	private boolean mbContactlessCardReaderOpened = false;

	// 事件信息
	private int mCardEvent = -1;


	public CPosEmvInterfaceImpl(DeviceManagerImpl holder)
	{
		mHolder = holder;
		mIEmvKernel = IEmvKernel.Stub.asInterface(holder.getEmvKernelInterface());
		mIEmvKernelListener = new EmvKernelListener();
	}

	/*
	 * 方法实现
	 *
	 * */
	@Override
	public int openReaders(int nMode)
	{
		int result = -1;
		try
		{
			// The flags change before the remote call, so they stay set even if the call throws;
			// an unrecognised mode leaves them unchanged.
			if(READER_TYPE_ALL == nMode)
			{
				mbContactlessCardReaderOpened = true;
				mbSmartCardReaderOpened = true;
			}
			else if(READER_TYPE_CONTACT_CARD == nMode)
			{
				mbSmartCardReaderOpened = true;
				mbContactlessCardReaderOpened = false;
			}
			else if(READER_TYPE_CONTACTLESS_CARD == nMode)
			{
				mbSmartCardReaderOpened = false;
				mbContactlessCardReaderOpened = true;
			}
			result = mIEmvKernel.openReaders(nMode);

		}
		catch(Exception e)
		{

		}
		return result;
	}

	/*------------------------------------------------------------------------------------------*/
	/* Specification : waitForCard()                                                            */
	/* Purpose       : Polling the cards until having a card in the reader,or until the timeout */
	/*                  occurred at some times                                                  */
	/* Input Param   : nWaitMs - The timeout value,if the value is Constants.WAIT_INFINITE,    */
	/*                  the function will wait for infinitely until a card                    */
	/*                  appeared,otherwise the unit is millisecond;e.g.300 is 300ms           */
	/* Output Param  : NULL                                                                     */
	/* Return Code   : The card type upon successful completion,otherwise a negative error code*/
	/*                                                                                          */
	/*------------------------------------------------------------------------------------------*/
	@Override
	public int waitForCard(int nWaitMs)  //单位ms
	{
		boolean bTimeOut = false;
		int result = Constants.Error.DEVICE_FORCE_CLOSED;
		long startTime;
		long endTime;

		synchronized (this)
		{
			if(mbForceClosed)
			{
				return result;
			}
			// A card event of 0 reported before this call is answered without waiting and consumed
			// by resetting mCardEvent to 1.
			if(mCardEvent == 0)
			{
				//在动作循环的前面,消除前一次记录的卡事件。否则类似应用切换这类快速切换总是运行失败。
				mCardEvent = 1;
				return getCardType();
			}
			try
			{
				startTime = System.currentTimeMillis();
				// Ends at emvCardEventCallback's notify, at closeReader's notifyAll, or when the
				// converted timeout expires.
				wait(Constants.getWaitInMs(nWaitMs));
				endTime = System.currentTimeMillis();

				// Timeout is judged from elapsed time only: with nWaitMs 300, a wakeup after 120
				// ms gives 120 > 300 false, so the card type is read; a wakeup after 301 ms gives
				// TIMEOUT. WAIT_INFINITE never times out here.
				if(nWaitMs != Constants.WAIT_INFINITE && (endTime-startTime) > nWaitMs)
				{
					bTimeOut = true;
				}
			}
			catch(Exception e)
			{
				// Re-asserts the interrupt flag and treats the interruption as a timeout.
				if(e instanceof InterruptedException) { Thread.currentThread().interrupt(); bTimeOut = true; }
			}
			// Checked again after waking because closeReader sets this flag just before its
			// notifyAll.
			if(mbForceClosed)
			{
				result = Constants.Error.DEVICE_FORCE_CLOSED;
				return result;
			}
			//在动作循环的前面,消除前一次记录的卡事件。否则类似应用切换这类快速切换总是运行失败。
			mCardEvent = 1;
		}

		if(bTimeOut)
		{
			result =  Constants.Error.TIMEOUT;
		}
		else
		{
			// The remote card-type query runs outside the lock, so a callback is not blocked while
			// it runs.
			result = getCardType();
		}
		return result;
	}

	@Override
	public void closeReader(int nMode)
	{
		try
		{
			// Clears any pending event so a later waitForCard does not consume a stale card event
			// of 0.
			mCardEvent = 1;
			mIEmvKernel.closeReader(nMode);
		}
		catch(Exception e)
		{

		}
		finally
		{
			// In finally so the flags are updated and waiters woken even when the remote close
			// throws.
			synchronized (this)
			{
				if(nMode == READER_TYPE_ALL)
				{
					mbSmartCardReaderOpened = false;
					mbContactlessCardReaderOpened = false;
				}
				else if(nMode == READER_TYPE_CONTACT_CARD)
				{
					mbSmartCardReaderOpened = false;
				}
				else if(nMode == READER_TYPE_CONTACTLESS_CARD)
				{
					mbContactlessCardReaderOpened = false;
				}

				// Example: after openReaders(READER_TYPE_ALL),
				// closeReader(READER_TYPE_CONTACT_CARD) leaves contactless open and does not
				// force-close; a following closeReader(READER_TYPE_CONTACTLESS_CARD) clears both
				// flags and sets mbForceClosed.
				if(!mbContactlessCardReaderOpened && !mbSmartCardReaderOpened)
				{
					mbForceClosed = true;
				}
				// 唤醒waitForCard
				notifyAll();
			}
		}

	}

	@Override
	public int getCardType()
	{
		int result = -1;
		try
		{
			// -1 on a binder failure; waitForCard passes this value back as its own result.
			result = mIEmvKernel.getCardType();

		}
		catch(Exception e)
		{

		}
		return result;
	}

	@Override
	public int getCardATR(byte[] data)
	{
		int result = -1;
		try
		{
			result = mIEmvKernel.getCardATR(data);

		}
		catch(Exception e)
		{

		}
		return result;
	}

	@Override
	public int transmit(byte[] send,byte[] responseBuffer)
	{
		int result = -1;
		try
		{
			result = mIEmvKernel.transmit(send,responseBuffer);

		}
		catch(Exception e)
		{

		}
		return result;
	}
	/*
	 * 内核操作
	 *
	 * */

	@Override
	public void initialize(Handler msgHandler)
	{
		try
		{
			// Re-enables waitForCard after a force-close, and stores the handler before
			// registering the listener so early callbacks have somewhere to go.
			mbForceClosed = false;
			mMyHandler = msgHandler;
			mIEmvKernel.initialize(mIEmvKernelListener);
		}
		catch(Exception e)
		{

		}

	}

	@Override
	public int isTagPresent(int nTag)
	{
		int result = -1;
		try
		{
			result = mIEmvKernel.isTagPresent(nTag);

		}
		catch(Exception e)
		{

		}
		return result;
	}

	@Override
	public int getTagData(int nTag,byte[] outDataBuffer)
	{
		int result = -1;
		try
		{
			result = mIEmvKernel.getTagData(nTag,outDataBuffer);

		}
		catch(Exception e)
		{

		}
		return result;
	}

	@Override
	public int getTagListData(int[] nTags,int nTagCount,byte[] outDataBuffer)
	{
		int result = -1;
		try
		{
			result = mIEmvKernel.getTagListData(nTags,nTagCount,outDataBuffer);

		}
		catch(Exception e)
		{

		}
		return result;
	}

	@Override
	public int setTagData(int nTag,byte[] inData)
	{
		int result = -1;
		try
		{
			result = mIEmvKernel.setTagData(nTag,inData);

		}
		catch(Exception e)
		{

		}
		return result;
	}

	@Override
	public int preprocessQPBOC()
	{
		int result = -1;
		try
		{
			result = mIEmvKernel.preprocessQPBOC();
		}
		catch(Exception e)
		{

		}
		return result;
	}

	@Override
	public void transInitialize()
	{
		try
		{
			mIEmvKernel.transInitialize();
		}
		catch(Exception e)
		{

		}

	}

	@Override
	public String getVersionString()
	{
		String version = null;
		try
		{
			version = mIEmvKernel.getVersionString();
		}
		catch(Exception e)
		{

		}
		return version;
	}


	@Override
	public int setTransAmount(byte[] cAmount)
	{
		int result = -1;
		try
		{
			result = mIEmvKernel.setTransAmount(cAmount);
		}
		catch(Exception e)
		{

		}
		return result;
	}

	@Override
	public int setOtherAmount(byte[] cAmount)
	{
		int result = -1;
		try
		{
			result = mIEmvKernel.setOtherAmount(cAmount);
		}
		catch(Exception e)
		{

		}
		return result;
	}

	@Override
	public int setTransType(byte bType)
	{
		int result = -1;
		try
		{
			result = mIEmvKernel.setTransType(bType);
		}
		catch(Exception e)
		{

		}
		return result;
	}
	//usage qPboc switch
	private byte mKernelType;
	@Override
	public int setKernelType(byte KernelType)
	{
		try
		{
			// The type is cached only when the kernel returns 0, so getKernelType reflects the
			// last accepted value.
			int nret = mIEmvKernel.setKernelType(KernelType);
			if (nret==0){
				mKernelType=KernelType;
			}
			return nret;
		}
		catch(Exception e)
		{

		}
		return -1;
	}


	@Override
	public byte getKernelType()
	{
		// Cached value, not a kernel query: 0 before any accepted setKernelType and -1 after
		// close.
		return mKernelType;
	}

	@Override
	public int processNext()
	{
		int result = -1;
		try
		{
			result = mIEmvKernel.processNext();

		}
		catch(Exception e)
		{

		}
		return result;
	}

	@Override
	public int isNeedAdvice()
	{
		// Defaults to 0 on failure, unlike the -1 most other calls return.
		int result = 0;
		try
		{
			result = mIEmvKernel.isNeedAdvice();
		}
		catch(Exception e)
		{

		}
		return result;
	}

	@Override
	public int isNeedSignature()
	{
		int result = -1;
		try
		{
			result = mIEmvKernel.isNeedSignature();
		}
		catch(Exception e)
		{

		}
		return result;
	}

	@Override
	public int setForceOnline(int ol)
	{
		int result = -1;
		try
		{
			result = mIEmvKernel.setForceOnline(ol);
		}
		catch(Exception e)
		{

		}
		return result;
	}

	@Override
	public int getCardRecord(byte[] cardData)
	{
		int result = -1;
		try
		{
			result = mIEmvKernel.getCardRecord(cardData);
		}
		catch(Exception e)
		{

		}
		return result;
	}

	@Override
	public int getCardCandidateList(byte[] candiData)
	{
		int result = -1;
		try
		{
			result = mIEmvKernel.getCardCandidateList(candiData);
		}
		catch(Exception e)
		{

		}
		return result;
	}

	@Override
	public int setCardCandidateListResult(int selIndex)
	{
		int result = -1;
		try
		{
			result = mIEmvKernel.setCardCandidateListResult(selIndex);
		}
		catch(Exception e)
		{

		}
		return result;
	}

	@Override
	public int setIdCheckResult(int nResult)
	{
		int ret = -1;
		try
		{
			ret = mIEmvKernel.setIdCheckResult(nResult);
		}
		catch(Exception e)
		{

		}
		return ret;
	}

	@Override
	public int setOnlinePinEntered(int nResult)
	{
		int ret = -1;
		try
		{
			ret = mIEmvKernel.setOnlinePinEntered(nResult);
		}
		catch(Exception e)
		{

		}
		return ret;
	}

	@Override
	public int setPinByPassConfirmed(int confirm)
	{
		int ret = -1;
		try
		{
			ret = mIEmvKernel.setPinByPassConfirmed(confirm);
		}
		catch(Exception e)
		{

		}
		return ret;
	}

	@Override
	public int setOnlineResult(int response,byte[] authcode,byte[] issuerScript)
	{
		int ret = -1;
		try
		{
			ret = mIEmvKernel.setOnlineResult(response,authcode,issuerScript);
		}
		catch(Exception e)
		{

		}
		return ret;
	}


	//usage Kernel param
	@Override
	public int clearAidParam()
	{
		int result = -1;
		try
		{
			result = mIEmvKernel.clearAidParam();
		}
		catch(Exception e)
		{

		}
		return result;
	}

	@Override
	public int addAidParam(byte[] aidParam)
	{
		int result = -1;
		try
		{
			result = mIEmvKernel.addAidParam(aidParam);
		}
		catch(Exception e)
		{

		}
		return result;
	}


	@Override
	public int clearCAPKParam()
	{
		int result = -1;
		try
		{
			result = mIEmvKernel.clearCAPKParam();
		}
		catch(Exception e)
		{

		}
		return result;
	}

	@Override
	public int addCAPKParam(byte[] capkParam)
	{
		int result = -1;
		try
		{
			result = mIEmvKernel.addCAPKParam(capkParam);
		}
		catch(Exception e)
		{

		}
		return result;
	}


	@Override
	public int setTerminalParam(byte[] terminalParam)
	{
		int result = -1;
		try
		{
			result = mIEmvKernel.setTerminalParam(terminalParam);
		}
		catch(Exception e)
		{

		}
		return result;
	}

	@Override
	public int clearExceptionFile()
	{
		try
		{
			return mIEmvKernel.clearExceptionFile();
		}
		catch(Exception e)
		{

		}
		return -1;
	}

	@Override
	public int addExceptionFile(byte[] inExFile)
	{
		int result = -1;
		try
		{
			result = mIEmvKernel.addExceptionFile(inExFile);
		}
		catch(Exception e)
		{

		}
		return result;
	}

	@Override
	public int clearRevokedCert()
	{
		int result = -1;
		try
		{
			result = mIEmvKernel.clearRevokedCert();
		}
		catch(Exception e)
		{

		}
		return result;
	}

	@Override
	public int addRevokedCert(byte[] Rocontext)
	{
		int result = -1;
		try
		{
			result = mIEmvKernel.addRevokedCert(Rocontext);
		}
		catch(Exception e)
		{

		}
		return result;
	}

	@Override
	public int close()
	{
		int result = -1;
		try
		{
			// Closing all readers first force-closes and wakes any waitForCard thread; clearing
			// the handler afterwards makes later callbacks log and drop their events.
			closeReader(READER_TYPE_ALL);
			mMyHandler = null;
			mCardEvent = 1;
			// 类型也要复位。
			mKernelType =-1;
			result = mIEmvKernel.close();
		}
		catch(Exception e)
		{

		}
		return result;
	}
	/////////////////////////Notice////////////////////////////////
	private Handler mMyHandler;

	/**
	 * Posts an EMV_PROCESS_MSG with arg1 as the message type and arg2 as the code, or logs and
	 * drops it when no handler is set.
	 */
	private void postEmvProcessEvent(int nMsgType,int nRet)
	{
		if(mMyHandler == null)
		{
			Log.e(TAG,"Missed one emv message-status="+nMsgType+" code="+nRet);
			return;
		}
		Message msg = Message.obtain(mMyHandler, EMV_PROCESS_MSG, nMsgType, nRet);
		mMyHandler.sendMessage(msg);

	}

	private void postCardEvent(int event)
	{

		if(mMyHandler == null)
		{
			Log.e(TAG,"Missed one emv card event ="+event);
			return;
		}
		Message msg = Message.obtain(mMyHandler, EMV_CARD_MSG, event, 0);
		mMyHandler.sendMessage(msg);

	}

	private class EmvKernelListener extends IEmvKernelListener.Stub
	{
		@Override
		public void emvCallback(byte[] buffer) throws RemoteException
		{
			// The first two bytes are sign-extended to int, so 0xFF arrives as -1; the buffer must
			// hold at least two bytes.
			postEmvProcessEvent(buffer[0], buffer[1]);
		}

		// 卡事件通知
		@Override
		public void emvCardEventCallback(int event) throws RemoteException
		{
			// Locks the outer instance, the same monitor waitForCard waits on; notify wakes one
			// waiting thread.
			synchronized (CPosEmvInterfaceImpl.this)
			{
				try
				{
					mCardEvent = event;
					CPosEmvInterfaceImpl.this.notify();
					// Each card event is both recorded for waitForCard and posted to the handler.
					postCardEvent(event);
				}
				catch(Exception e)
				{
					;
				}
			}
		}

	}

}
