/*
 * Runs a magnetic-stripe read session for a caller-supplied Handler. start stores that handler,
 * and startScan reopens the reader and spawns a thread that polls with the timeout. When a poll
 * reports data, notify_has_data posts message 3 to the internal mHandler, which reads the tracks
 * and sends MSG_HW_MSR_* messages to the caller. Timeout, failure and per-track results each end
 * with endMsr, which closes the reader on another thread. Every hardware call goes through a
 * private dispatcher that picks the shared MsrManager in server mode or HALMsrInterface otherwise,
 * and holder events 4001 to 4004 record open, close, poll end and per-track reads.
 */
package com.ixvivik.tunguska.cpossdk.service.impl;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cloudpos.apidemo.jniinterface.HALMsrInterface;
import com.ixvivik.tunguska.cpossdk.entity.MsrTrack;
import com.ixvivik.tunguska.cpossdk.service.CposService;
import com.ixvivik.tunguska.cpossdk.service.IMsrService;

public class MsrHandler implements IMsrService {

	private static String TAG = "MsrHandler";
	/**
	 * The caller's handler, set by start before scanning begins; it receives every result, timeout
	 * and failure message.
	 */
	Handler mEventHandler;
	private CposService mHolder;
	/**
	 * Static and shared by all handlers, like the customer-display manager; it is set only in
	 * server mode.
	 */
	private static MsrManager msr = null;
	/**
	 * Volatile because the poll thread reads it to learn whether a newer scan has replaced it.
	 */
	private volatile Thread pollThread;
	public MsrHandler(CposService holder) {
		mHolder = holder;
		setMsrManager();
	}
	
	private void setMsrManager() {
		if(mHolder.isPOSServer()) {
			msr = MsrManager.getIntance(mHolder.getmContext());
		}
	}
	/**
	 * msr标志的handler
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3: {
				Log.d(TAG, "java callback, receive a message!\n");
				read_track_data();
				break;
			}
			default:
				break;
			}
		}

	};

	protected void setHandler(Handler eventHandler) {
		mEventHandler = eventHandler;
	}
	
	protected int startScan(final int timeOut) {
		
		// Closes any earlier session first and disowns its poll thread, whose poll the close ends.
		// openDrive closes again before opening.
		pollThread = null;
		this.stopScan();
		int nResult = openDrive();
		Log.d(TAG, "openDrive nResult:" + nResult);
		// openDrive already registered 4001 unless it threw, so a normal start records 4001 twice.
		mHolder.registerEvent(4001);
		if (nResult >= 0) {
			// Polling blocks for up to timeOut, so it runs off the caller's thread. A negative
			// result is reported as a timeout, and any other result triggers a read. A thread
			// replaced by a newer scan reports nothing.
			pollThread = new Thread() {
				public void run() {
					int nReturn = msr_poll(timeOut);
					// Registered before the ownership check, so a superseded thread still records
					// the poll's end.
					mHolder.registerEvent(4003);
					if (pollThread != this) return;
					Log.d(TAG, "----startPos-----nReturn:" + nReturn);
					if (nReturn < 0) {
						notifyReadTimeout(nReturn);
					}
					if (nReturn >= 0)
						notify_has_data();
				}
			};
			pollThread.start();
		} else {
			Log.d(TAG, "----startPos----Open MSR Driver error!->");
		}
		return nResult;
	}
	
	private int msr_poll(int timeOut) {
		int result = -1;
		if(mHolder.isPOSServer()) {
			result = msr.poll(timeOut);
		} else {
			result = HALMsrInterface.msr_poll(timeOut);
		}
		return result;
	}

	/**
	 * Closes whether or not a session is open, and always registers 4002.
	 */
	protected void stopScan() {
		int ret = msr_close();
		Log.d(TAG, "stopScan ret:" + ret);
		mHolder.registerEvent(4002);
	}
	
	private int msr_close() {
		int result = -1;
		if(mHolder.isPOSServer()) {
			result = msr.close();
		} else {
			result = HALMsrInterface.msr_close();
		}
		return result;
	}

	private int openDrive() {
		// If close or open throws, -1 is returned, which callers treat as failure.
		int nResult = 0;
		try {
			msr_close();
			nResult = msr_open();
			mHolder.registerEvent(4001);
		} catch (Exception ex) {
			Log.e(TAG, "openDrive failed", ex);
			nResult = -1;
		}
		return nResult;
	}
	
	private int msr_open() {
		int result = -1;
		if(mHolder.isPOSServer()) {
			result = msr.open();
		} else {
			result = HALMsrInterface.msr_open();
		}
		Log.d(TAG, "the msr open is return " + result);
		return result;
	}

	/**
	 * 读取数据
	 */
	private void read_track_data() {
		// One 255-byte buffer is reused for every read; the length passed is its capacity.
		byte[] byteArry = new byte[255];
		int length = 255;
		String[] strText = new String[3];
		boolean isFailed = true;
		// A positive result here is forwarded as raw bytes in one message; otherwise tracks 0 to 2
		// are read one by one.
		int ret = msr_get_track_data(4, byteArry, length);
		if (ret <= 0) {
			// one by one
			for (int i = 0; i < 3; i++) {
				ret = msr_get_track_data(i, byteArry, length);
				mHolder.registerEvent(4004);
				if (ret > 0) {
					isFailed = false;
					// Each read is copied into a String at once, so the next read into the shared
					// buffer cannot change it.
					strText[i] = new String(byteArry, 0, ret);
				}
			}
			// ret holds only the last track's result. For example, results 0, -3 and -5 lead to
			// notifyReadFail(-5).
			Log.d(TAG, "get data result:" + ret);
			// Failure means all three reads returned zero or less. If any one succeeds, the result
			// is sent with null for the tracks that failed.
			if (isFailed) {
				notifyReadFail(ret);
				return;
			}
			notifyTrackData(strText);
		} else {
			if (mEventHandler != null) {
				Message msg = mEventHandler.obtainMessage();
				msg.what = MSG_HW_MSR_READCARD_ALL_TRACK;
				// Trims the buffer to the bytes returned; a result of 120 yields a 120-byte array.
				byte[] track = new byte[ret];
				System.arraycopy(byteArry, 0, track, 0, ret);
				msg.obj = track;
				mEventHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * 获取数据
	 */
	private int msr_get_track_data(int nTrackIndex, byte[] byteArry, int nLength) {
		int result = -1;
		if(mHolder.isPOSServer()) {
			result = msr.getTrackData(nTrackIndex, byteArry, nLength);
		} else {
			result = HALMsrInterface.msr_get_track_data(nTrackIndex, byteArry, nLength);
		}
		return result;
	}

	/**
	 * 取数据失败
	 */
	private void notifyReadFail(int errorCode) {
		// mEventHandler is not null here because start refuses a null handler before any scan
		// begins.
		Message msg = mEventHandler.obtainMessage();
		msg.what = MSG_HW_MSR_READCARD_DATAERROR;
		msg.arg1 = errorCode;
		mEventHandler.sendMessage(msg);
		endMsr();
	}

	/**
	 * 读取数据超时
	 */
	private void notifyReadTimeout(int errorCode) {
		Message msg = mEventHandler.obtainMessage();
		msg.what = MSG_HW_MSR_READCARD_TIMEOUT;
		msg.arg1 = errorCode;
		mEventHandler.sendMessage(msg);
		endMsr();
	}

	/**
	 * 返回数据
	 */
	private void notifyTrackData(String[] strText) {
		Message msg = mEventHandler.obtainMessage();
		msg.what = MSG_HW_MSR_READCARD_RESULT;
		MsrTrack track = new MsrTrack();
		track.setTrack1(strText[0]);
		track.setTrack2(strText[1]);
		track.setTrack3(strText[2]);
		msg.obj = track;
		Log.i(TAG, "notifyTrackData:");
		mEventHandler.sendMessage(msg);
		endMsr();
	}

	/**
	 * 结束磁卡读取
	 */
	private void endMsr() {
		// Closing runs on a fresh thread so the looper thread that delivered the result is not
		// held by the close call.
		new Thread() {
			public void run() {
				stopScan();
			}
		}.start();
	}

	/**
	 * 消息处理器：提供完成消息事件
	 */
	private void notify_has_data() {
		// what = 3 matches the only case mHandler acts on.
		Message msg = new Message();
		msg.what = 3;
		mHandler.sendMessage(msg);
	}

	@Override
	public int start(Handler eventHandler, int timeOut) {
		System.out.println("swip start(Handle, int) is going .......");
		int result = -1;
		if (eventHandler == null) {
			result = -1;
		} else {
			try {
				setHandler(eventHandler);
				result = startScan(timeOut);
			} catch (Exception ex) {

			}
		}
		return result;
	}

	@Override
	public int start(Handler eventHandler) {
		System.out.println("swip start() is going .......");
		return start(eventHandler, MSR_INFINITE_POLLING);
	}

	/**
	 * Unlike startScan, this leaves pollThread set, so a poll still running reports its outcome to
	 * the caller's handler.
	 */
	@Override
	public void stop() {
		stopScan();
	}

	@Override
	public int getStatus() {
		// Probes by opening and then closing. An exception inside openDrive reports -1.
		int ret = openDrive();
		msr_close();
		return ret >= 0 ? 0 : -1;
	}

}
