/*
 * Bound service whose binder returns the service instance itself, letting code in the same process
 * call it directly after binding.
 */
package com.torritor.allpos.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * 冲正服务：AllPosApp 启动时在本进程内绑定，经 ServiceBinder.getService 取得本服务。
 */
public class TransReverseService extends Service {
	private final IBinder mBinder = new ServiceBinder();

	public class ServiceBinder extends Binder {
		public TransReverseService getService() {
			return TransReverseService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
}
