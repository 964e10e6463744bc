/*
 * Holds at most one connection to the configured POS device and exposes the service itself through
 * a local binder. connectDevice reads the POS type and Bluetooth address from the device manager
 * and drops any earlier connection. It then opens either the local N900 device or an RFCOMM
 * socket, and for ME31 it also opens a device handle over that socket. Success sets mConnected,
 * while failure tears everything down and posts BLUETOOTH_CONNECT_FAIL. write sends bytes over the
 * socket; on an IOException it disconnects and posts POS_DISCONNECTED.
 */
package com.torritor.allpos.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.torritor.allpos.application.AllPosApp;
import com.torritor.allpos.device.AllPayDeviceManager;
import com.newland.me.NlDevice;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceOutofLineException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 设备连接服务: 按设置中的POS类型和蓝牙地址连接设备。ME30(2)为蓝牙串口打印, ME31(1)经蓝牙连接终端,
 * N900(6)为本机终端。连接失败和断开时通知 AllPayDeviceManager.handler。
 */
public class BluetoothService extends Service {
	/** 串口服务(SPP) */
	public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private final IBinder mBinder = new BluetoothServiceBinder();
	private BluetoothSocket mSocket;
	private OutputStream mOut;
	private Device mDevice;
	/**
	 * Volatile because isDeviceConnected and waitForDeviceConnected read it without the lock that
	 * connectDevice and disconnectDevice hold.
	 */
	private volatile boolean mConnected = false;

	public class BluetoothServiceBinder extends Binder {
		public BluetoothService getService() {
			return BluetoothService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * 连接设置中的设备, 在调用者的线程中完成; 结果由 waitForDeviceConnected 取得。
	 */
	public synchronized void connectDevice() {
		AllPayDeviceManager dm = AllPosApp.getInstance().mDeviceManager;
		int type = dm.getPosType();
		String address = dm.getPosBTAddress();
		// Closing the earlier socket first means a reconnect never leaves an old socket open
		// alongside the new one.
		disconnect();
		try {
			if (type == AllPayDeviceManager.POS_TYPE_NEWLAND_N900) {
				mDevice = NlDevice.open("N900");
			} else {
				BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
				// Android recommends cancelling discovery before an RFCOMM connect, because an
				// active scan slows the connection.
				adapter.cancelDiscovery();
				mSocket = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SPP_UUID);
				mSocket.connect();
				mOut = mSocket.getOutputStream();
				if (type == AllPayDeviceManager.POS_TYPE_NEWLAND_ME31)
					mDevice = NlDevice.open(address);
			}
			// Reached only when every open step succeeded. For types other than N900 and ME31,
			// only the socket and stream are set and mDevice stays null.
			mConnected = true;
		} catch (Exception e) {
			e.printStackTrace();
			// Clears any partly opened socket before reporting, so a failed attempt leaves the
			// same state as never connecting.
			disconnect();
			dm.handler.sendEmptyMessage(AllPayDeviceManager.BLUETOOTH_CONNECT_FAIL);
		}
	}

	public void waitForDeviceConnected() throws InterruptedException {
		if (!mConnected)
			throw new DeviceOutofLineException("设备连接失败!");
	}

	public boolean isDeviceConnected() {
		return mConnected;
	}

	public synchronized void disconnectDevice() {
		// Remembers whether a connection existed, so POS_DISCONNECTED is posted only when a live
		// connection is dropped, not on repeated calls.
		boolean was = mConnected;
		disconnect();
		if (was)
			AllPosApp.getInstance().mDeviceManager.handler.sendEmptyMessage(AllPayDeviceManager.POS_DISCONNECTED);
	}

	private void disconnect() {
		mConnected = false;
		mDevice = null;
		mOut = null;
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mSocket = null;
		}
	}

	/** 蓝牙串口写数据, 失败时断开连接并返回false */
	public boolean write(byte[] data) {
		// Copies the stream to a local so that a concurrent disconnect nulling mOut cannot slip in
		// between the null check and the write.
		OutputStream out = mOut;
		if (out == null)
			return false;
		try {
			out.write(data);
			out.flush();
			return true;
		} catch (IOException e) {
			// Goes through disconnectDevice so the socket is closed and the device manager is told
			// that the device dropped.
			disconnectDevice();
			return false;
		}
	}

	public Device getDevice() {
		return mDevice;
	}
}
