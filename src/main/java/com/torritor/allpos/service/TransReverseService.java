package com.torritor.allpos.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.torritor.allpos.application.AllPosApp;
import com.torritor.allpos.application.Constant;
import com.torritor.sdk.PosPCaller;

/**
 * 冲正服务：AllPosApp 启动时在本进程内绑定。交易异常时调用 reverse，向POSP发送冲正
 * (PosPCaller.reverseDeal)，失败则每隔 Constant.TIME_INTERVAL 重发，最多 Constant.REVERSAL_TIMES 次。
 */
public class TransReverseService extends Service implements PosPCaller.AllPayListener {
	private final IBinder mBinder = new ServiceBinder();
	private final Handler mHandler = new Handler();
	private String[] mReverseData;	// 原交易：laterPayId, amount, trace, transId
	private int mIntTimes = 0;

	public class ServiceBinder extends Binder {
		public TransReverseService getService() {
			return TransReverseService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public void reverse(String laterPayId, String lastAmount, String lastTrace, String lastTransId) {
		mReverseData = new String[] { laterPayId, lastAmount, lastTrace, lastTransId };
		mIntTimes = 0;
		mHandler.removeCallbacks(mReverseRunnable);
		mReverseRunnable.run();
	}

	private final Runnable mReverseRunnable = new Runnable() {
		@Override
		public void run() {
			if (mReverseData == null) {
				return;
			}
			mIntTimes++;
			AllPosApp.getInstance().mRemoteCaller.reverseDeal(TransReverseService.this,
					mReverseData[0], mReverseData[1], mReverseData[2], mReverseData[3]);
		}
	};

	@Override
	public void onAllPayResponse(int command, int code, String response) {
		if (command != PosPCaller.TRANS_ID_REVERSE_DEAL || mReverseData == null) {
			return;
		}
		if (code == 0 || mIntTimes >= Constant.REVERSAL_TIMES) {
			mReverseData = null;	// 冲正成功，或已达最多次数
		} else {
			mHandler.postDelayed(mReverseRunnable, Constant.TIME_INTERVAL);
		}
	}

	@Override
	public void onDestroy() {
		mHandler.removeCallbacks(mReverseRunnable);
		super.onDestroy();
	}
}
