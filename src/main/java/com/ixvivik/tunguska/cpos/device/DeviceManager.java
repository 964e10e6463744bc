package com.ixvivik.tunguska.cpos.device;

import android.content.Context;

import com.ixvivik.tunguska.cpos.device.impl.DeviceManagerImpl;

/**
 * Entry point of the device SDK: start() connects to the device service (or the in-process core),
 * the listener hears the service status, and the devices are then handed out by type.
 */
public abstract class DeviceManager {
	private static final String SDK_VERSION = "2.0.0";

	public interface DeviceManagerListener {
		/** 0 service ready, 1 service lost and being re-bound, 2 service incompatible with the SDK */
		int serviceEventNotify(int status);

		int deviceEventNotify(Device device, int event);
	}

	/**
	 * A new manager each time; a stopped manager may be started again.
	 */
	public static DeviceManager createInstance(Context context) {
		return new DeviceManagerImpl(context);
	}

	public String getSDKVersion() {
		return SDK_VERSION;
	}

	public abstract int start(DeviceManagerListener listener);

	public abstract void stop();

	public abstract int[] getSupportedDevicesType();

	public abstract Device[] getDeviceByType(int deviceType);

	public abstract CposSsl getCPosSsl();

	public abstract CPosEmvInterface getCPosEmvInterface();
}
