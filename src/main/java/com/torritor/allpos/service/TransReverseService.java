package com.torritor.allpos.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * 冲正服务：AllPosApp启动时绑定，通过ServiceBinder取得本服务。
 * 程序中没有记录待冲正交易的地方，故本服务只提供绑定。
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
