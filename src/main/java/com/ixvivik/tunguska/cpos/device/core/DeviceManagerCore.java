/*
 * Keeps the one registry of client processes and of which client holds each device, and provides
 * the binder that clients bind to. A client registers by pid through the service stub, which links
 * a death recipient. Device wrappers then call addOpenedDevice/removeOpenedDevice, and
 * addEmvKernel/removeEmvKernel, to claim and release exclusive ownership keyed by device type.
 * When a client unregisters or its process dies, handleClientDied drops its registration and
 * closes every device it still holds. Both maps are guarded by this object's monitor, and the
 * instance is a lazily created singleton.
 */
package com.ixvivik.tunguska.cpos.device.core;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.ixvivik.tunguska.cpos.device.Device;
import com.ixvivik.tunguska.cpos.device.impl.aidl.IDeviceManagerService;
import com.ixvivik.tunguska.cpos.device.impl.aidl.IDeviceManagerServiceListener;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class DeviceManagerCore {
	private static final String TAG = "CPos"
			+ DeviceManagerCore.class.getSimpleName();
	/**
	 * Created on the first onBind; its constructor builds all device wrappers.
	 */
	private IDeviceManagerService.Stub mDeviceManagerServiceImpl = null;
	private SmartCardReaderWrapper m_smartCardReader;
	private ContactlessCardReaderWrapper m_contaclessCardReader;
	private MagStripeCardReaderWrapper m_magStripeCardReader;
	private PinPadWrapper m_pinPadWrapper;
	private PrinterWrapper m_printerWrapper;
	private EmvKernelWrapper m_EmvKernelWrapper;
	private SerialPortDeviceWrapper m_serialDeviceWrapper;
	private MoneyBoxWrapper m_moneyBoxWrapper;
	private Context mContext;
	private String mVersion = "2.0.0";
	/**
	 * Registered clients keyed by calling pid, at most one entry per pid.
	 */
	private HashMap<Integer, ClientObject> mRegisteredClient = null;

	/**
	 * Key for the EMV kernel in mOpenedDevices; being negative, it lies outside the
	 * 0..TYPE__MAXIMUM range that getDeviceBinderByType accepts for device types.
	 */
	private final int EMV_TYPE = -134217729;

	/**
	 * Maps a device type, or EMV_TYPE, to the client that holds it; a missing key means the device
	 * is free.
	 */
	private HashMap<Integer, ClientObject> mOpenedDevices = null;
	static {
		// Catching Error means a failed library load is only logged and the class still
		// initialises; native_initLibraries is then skipped.
		try {
			System.loadLibrary("cposdeviceserver");
			native_initLibraries();
		} catch (Error e) {
			Log.e("CPosDeviceServer", "fail to load native so:"+ e.getMessage());
		}
	}

	/**
	 * Serves both binder death and explicit unregister. The registration is removed before the
	 * devices are closed, and closeAllOpendedDevices frees the ownership entries directly rather
	 * than going through removeOpenedDevice. Being synchronized, it cannot interleave with claims
	 * made on other binder threads.
	 */
	private synchronized void handleClientDied(int pid) {
		ClientObject clientObject = mRegisteredClient.get(pid);
		if (clientObject != null) {
			removeClient(pid);
			clientObject.closeAllOpendedDevices();

		}
	}

	/**
	 * A second registration from the same pid is rejected. linkToDeath runs before the put, so if
	 * linking throws, for example because the client has already died, nothing is stored and false
	 * is returned.
	 */
	private synchronized boolean addClient(IDeviceManagerServiceListener client,
			int pid, String pkgName) {
		boolean bIsRegisterSuccess = false;
		ClientObject clientObject = mRegisteredClient.get(pid);
		if (clientObject != null) {
			Log.e(TAG, "Calling pid " + pid + " already registers as a client");
		} else {
			try {
				ClientObject newClient = new ClientObject(pid, client, pkgName);
				client.asBinder().linkToDeath(newClient, 0);

				mRegisteredClient.put(pid, newClient);
				bIsRegisterSuccess = true;
			} catch (Exception ex) {
				Log.e(TAG,
						"add client for  pid " + pid + " failed:"
								+ ex.getMessage());
				ex.printStackTrace();
			}
		}

		return bIsRegisterSuccess;
	}

	private synchronized void removeClient(int pid) {

		ClientObject clientObject = mRegisteredClient.get(pid);
		if (clientObject == null) {
			Log.e(TAG, "Warning:no client registered...");

		} else {
			if (pid != clientObject.pid) {
				Log.e(TAG,
						String.format(
								"calling pid[%d] is not the same with registered pid[%d]",
								pid, clientObject.pid));
			}

			mRegisteredClient.remove(pid);
			try {
				// Unlinking keeps binderDied from firing later for a client that is already gone.
				clientObject.client.asBinder().unlinkToDeath(clientObject, 0);
			} catch (Exception e) {
				Log.e(TAG,
						"Unlink Client Death notifier failed:" + e.getMessage());
			}
			Log.e(TAG,
					String.format("Client[%d] unregister itself", clientObject.pid));

		}

	}

	/**
	 * Per-client record that also acts as that client's death recipient.
	 */
	private final class ClientObject implements IBinder.DeathRecipient {
		int pid;
		IDeviceManagerServiceListener client;
		/**
		 * Devices this client currently holds; closeAllOpendedDevices sets it to null, so the
		 * object must not be used again afterwards.
		 */
		HashSet<Device> mClientOpenedDevices = null;
		String mClientPackageName;
		EmvKernelWrapper mAccessedEmvKernel;

		public ClientObject(int pid, IDeviceManagerServiceListener client,
				String pkgName) {
			this.pid = pid;
			this.client = client;
			mClientOpenedDevices = new HashSet<Device>();
			mClientPackageName = pkgName;
			mAccessedEmvKernel = null;
		}

		@Override
		public void binderDied() {

			Log.e(TAG, "client pid: " + pid + " died");
			handleClientDied(pid);
		}

		/**
		 * For each held device, its type is freed in mOpenedDevices before the device is closed,
		 * and exceptions are ignored per device so one failure does not stop the rest. The EMV
		 * slot is freed only if this client holds the kernel. When reached through
		 * handleClientDied, it runs under the DeviceManagerCore lock.
		 */
		public void closeAllOpendedDevices() {

			Iterator<Device> iterator = mClientOpenedDevices.iterator();
			while (iterator.hasNext()) {
				Device toClosedDevice = iterator.next();

				try {
					Integer key = toClosedDevice.getDeviceType();
					mOpenedDevices.remove(key);
					toClosedDevice.close();
				} catch (Exception e) {

				}
			}
			mClientOpenedDevices.clear();
			mClientOpenedDevices = null;
			if (mAccessedEmvKernel != null) {
				mOpenedDevices.remove(EMV_TYPE);
				mAccessedEmvKernel = null;
			}

		}

		public void addOpenedDevice(Device openedDevice) {
			if (!this.mClientOpenedDevices.contains(openedDevice)) {
				this.mClientOpenedDevices.add(openedDevice);

			}
		}

		/**
		 * Only the first kernel recorded is kept; later calls leave it as is.
		 */
		public void addEmvInterface(EmvKernelWrapper emvKernelWrapper) {
			if (this.mAccessedEmvKernel == null) {
				this.mAccessedEmvKernel = emvKernelWrapper;
			}
		}

		public void removeEmvKernel() {
			this.mAccessedEmvKernel = null;
		}

		public void removeClosedDevice(Device closedDevice) {
			this.mClientOpenedDevices.remove(closedDevice);
		}

	}

	/**
	 * Binder stub that clients bind to; each entry point identifies the caller by
	 * Binder.getCallingPid.
	 */
	private final class DeviceManagerServiceImpl extends
			IDeviceManagerService.Stub {

		public DeviceManagerServiceImpl() {

			createDevices();
		}

		@Override
		public boolean registerClient(IDeviceManagerServiceListener client,
				String packageName) throws RemoteException {

			if (client == null) {
				Log.e(TAG, "client is null!");
				return false;
			}

			// The pid comes from the binder call, so a process can only register itself.
			return addClient(client, getCallingPid(), packageName);

		}

		@Override
		public void unregisterClient() throws RemoteException {

			// Unregistering is handled exactly like a death, so every device the caller still
			// holds is closed.
			handleClientDied(getCallingPid());

		}

		@Override
		public IBinder getEmvKernelInterface() throws RemoteException {

			// This only checks that the caller is registered. The lock is released before the
			// binder is fetched, and ownership of the kernel is recorded separately by
			// addEmvKernel.
			synchronized (DeviceManagerCore.this) {
				ClientObject client = mRegisteredClient.get(getCallingPid());
				if (null == client) {
					Log.e(TAG,
							"No registered client, cannot getEmvKernelInterface");
					return null;
				}
			}
			return m_EmvKernelWrapper.getEmvInterfaceBinder();

		}

		@Override
		public IBinder getDeviceBinderByType(int nDeviceType)
				throws RemoteException {

			// Out-of-range types are rejected before the switch; an in-range type with no case
			// below yields null.
			if (nDeviceType < 0 || nDeviceType >= Device.TYPE__MAXIMUM) {
				Log.e(TAG, "No device type " + nDeviceType + " exist");
				return null;
			}

			synchronized (DeviceManagerCore.this) {
				ClientObject client = mRegisteredClient.get(getCallingPid());
				if (null == client) {
					Log.e(TAG,
							"No registered client, cannot getCPosDeviceServerBinder");
					return null;
				}
			}

			IBinder binder = null;
			switch (nDeviceType) {
			case Device.TYPE_CONTACTLESSCARDREADER:
				binder = m_contaclessCardReader.getDeviceBinder();
				break;
			case Device.TYPE_MAGSTRIPECARDREADER:
				binder = m_magStripeCardReader.getDeviceBinder();
				break;
			case Device.TYPE_PINPAD:
				binder = m_pinPadWrapper.getDeviceBinder();
				break;
			case Device.TYPE_PRINTER:
				binder = m_printerWrapper.getDeviceBinder();
				break;
			case Device.TYPE_SMARTCARDREADER:
				binder = m_smartCardReader.getDeviceBinder();
				break;
			case Device.TYPE_MONEYBOX:
				binder = m_moneyBoxWrapper.getDeviceBinder();
				break;
			case Device.TYPE_SERIALPORTDEVICE:
				binder = m_serialDeviceWrapper.getDeviceBinder();
			}

			return binder;

		}

		@Override
		public String getServerVersion() throws RemoteException {

			return mVersion;
		}
	}

	/**
	 * Private so that instances come only from getInstance.
	 */
	private DeviceManagerCore(Context context, String version) {
		mContext = context;
		mRegisteredClient = new HashMap<Integer, ClientObject>();
		mOpenedDevices = new HashMap<Integer, ClientObject>();
		mVersion = version;
	}

	/**
	 * Each wrapper is built only once; the null checks make repeated calls do nothing.
	 */
	private void createDevices() {
		if (m_smartCardReader == null) {
			m_smartCardReader = new SmartCardReaderWrapper(mContext, this);
		}
		if (m_contaclessCardReader == null) {
			m_contaclessCardReader = new ContactlessCardReaderWrapper(mContext,
					this);
		}
		if (m_magStripeCardReader == null) {
			m_magStripeCardReader = new MagStripeCardReaderWrapper(mContext,
					this);
		}
		if (m_pinPadWrapper == null) {
			m_pinPadWrapper = new PinPadWrapper(mContext, this);
		}
		if (m_printerWrapper == null) {
			m_printerWrapper = new PrinterWrapper(mContext, this);
		}
		if (m_EmvKernelWrapper == null) {
			m_EmvKernelWrapper = new EmvKernelWrapper(mContext, this);
		}
		if (m_moneyBoxWrapper == null) {
			m_moneyBoxWrapper = new MoneyBoxWrapper(mContext, this);
		}
		if (null == m_serialDeviceWrapper) {
			m_serialDeviceWrapper = new SerialPortDeviceWrapper(mContext, this);

		}
	}

	/**
	 * Calls android.os.SystemProperties.get through reflection. Any failure, such as a missing
	 * class or an invocation error, leaves defaultValue as the result.
	 */
	public static String getSystemProperty(String key, String defaultValue) {
		String value = defaultValue;
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getDeclaredMethod("get",
					new Class<?>[] { String.class, String.class });
			value = (String) (get.invoke(c, new Object[] { key, defaultValue }));
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * Returns 0 when the type is free, which claims it for the caller, or when the caller already
	 * holds it, which re-adds it to the caller's set. Returns -1 for an unknown type, an
	 * unregistered caller, or a type held by another client. Example: after pid 100 opens the
	 * printer, a printer open from pid 200 logs pid 100's package and returns -1.
	 */
	public int addOpenedDevice(int nCallingPid, Device opendedDevice) {

		synchronized (this) {
			int nDeviceType = opendedDevice.getDeviceType();
			if (nDeviceType == Device.TYPE_UNKNOWN) {
				Log.e(TAG, "device type is unknow? " + opendedDevice.toString());
				return -1;
			}
			ClientObject clientObject = mRegisteredClient.get(nCallingPid);
			if (clientObject == null) {
				Log.e(TAG,
						"no registered client,cannot add device:"
								+ nDeviceType);
				return -1;
			} else {
				Integer key = nDeviceType;
				ClientObject anOpenedClientObject = mOpenedDevices.get(key);
				if (anOpenedClientObject != clientObject) {

					if (anOpenedClientObject == null) {
						clientObject.addOpenedDevice(opendedDevice);
						anOpenedClientObject = clientObject;
						mOpenedDevices.put(key, anOpenedClientObject);

					} else {

						Log.e(TAG,
								"Pkg:" + anOpenedClientObject.mClientPackageName
										+ " hold device "
										+ Device.DEVICE_NAME[nDeviceType]);
						return -1;
					}
				} else {
					clientObject.addOpenedDevice(opendedDevice);

				}

			}
		}
		return 0;

	}

	/**
	 * Same claim scheme as addOpenedDevice, using the single EMV_TYPE slot.
	 */
	public int addEmvKernel(int nCallingPid) {

		synchronized (this) {

			ClientObject clientObject = mRegisteredClient.get(nCallingPid);
			if (clientObject == null) {
				Log.e(TAG, "No registered client,cannot add emvkernel");
				return -1;
			}
			ClientObject anOpenedClientObject = mOpenedDevices
					.get(EMV_TYPE);
			if (anOpenedClientObject != clientObject) {

				if (anOpenedClientObject == null) {
					clientObject.addEmvInterface(m_EmvKernelWrapper);
					anOpenedClientObject = clientObject;
					mOpenedDevices.put(EMV_TYPE, anOpenedClientObject);

				} else {
					Log.e(TAG, "Pkg:" + anOpenedClientObject.mClientPackageName
							+ " hold emvkernel ");
					return -1;
				}
			} else {
				clientObject.addEmvInterface(m_EmvKernelWrapper);

			}

		}
		return 0;

	}

	/**
	 * Always returns 0; the slot is freed only when the caller is the client that holds it.
	 */
	public int removeEmvKernel(int nCallingPid) {

		synchronized (this) {

			ClientObject clientObject = mRegisteredClient.get(nCallingPid);
			if (clientObject == null) {
				Log.e(TAG, "No registered client,cannot remove emvkernel");
				return 0;
			}
			Integer key = EMV_TYPE;
			ClientObject anOpenedClientObject = mOpenedDevices.get(key);
			if (anOpenedClientObject == clientObject) {
				clientObject.removeEmvKernel();
				mOpenedDevices.remove(key);
				Log.e(TAG, "Pkg:" + anOpenedClientObject.mClientPackageName
						+ " release emvKernel ");
			}

		}
		return 0;

	}

	/**
	 * Returns -1 only for an unknown type or when another client holds the device. An unregistered
	 * caller or an unclaimed type gives 0, so a wrapper's close still goes ahead in those cases.
	 */
	public int removeOpenedDevice(int nCallingPid, Device opendedDevice) {

		synchronized (this) {
			int nDeviceType = opendedDevice.getDeviceType();
			if (nDeviceType == Device.TYPE_UNKNOWN) {
				Log.e(TAG, "something wrong..." + opendedDevice.toString());
				return -1;
			}
			ClientObject clientObject = mRegisteredClient.get(nCallingPid);
			if (clientObject == null) {
				Log.e(TAG,
						"No registered client,cannot close device:"
								+ nDeviceType);
				return 0;
			}

			Integer key = nDeviceType;
			ClientObject anOpenedClientObject = mOpenedDevices.get(key);
			if (anOpenedClientObject != null && anOpenedClientObject != clientObject) {
				Log.e(TAG, "Pkg:" + anOpenedClientObject.mClientPackageName
						+ " hold device "
						+ Device.DEVICE_NAME[nDeviceType]);
				return -1;
			}
			if (anOpenedClientObject != null) {
				clientObject.removeClosedDevice(opendedDevice);
				Log.e(TAG, "Pkg:" + anOpenedClientObject.mClientPackageName
						+ " release device "
						+ Device.DEVICE_NAME[nDeviceType]);
				mOpenedDevices.remove(key);
			}

		}
		return 0;
	}

	/**
	 * The first bind creates the stub, and with it every device wrapper.
	 */
	public IBinder onBind(Intent intent) {
		if (mDeviceManagerServiceImpl == null) {
			mDeviceManagerServiceImpl = new DeviceManagerServiceImpl();
		}

		return mDeviceManagerServiceImpl;
	}

	private static DeviceManagerCore gDeviceManagerCore = null;

	/**
	 * Only the first call's arguments are used; later calls return the existing instance
	 * unchanged.
	 */
	public static DeviceManagerCore getInstance(Context context, String version) {
		if (gDeviceManagerCore == null) {
			gDeviceManagerCore = new DeviceManagerCore(context, version);
		}
		return gDeviceManagerCore;
	}

	/**
	 * After shutDown the reference is cleared, so the next getInstance builds a fresh instance.
	 */
	public static void destroyInstance() {
		if (gDeviceManagerCore != null) {
			gDeviceManagerCore.shutDown();
		}
		gDeviceManagerCore = null;
	}

	/**
	 * handleClientDied is also synchronized, but the monitor is reentrant, so calling it while
	 * holding the lock does not block.
	 */
	private void shutDown() {
		synchronized (this) {
			// copy, since handleClientDied removes entries from the map
			Set<Integer> registeredClients = new HashSet<Integer>(
					mRegisteredClient.keySet());
			for (Integer pid : registeredClients) {
				handleClientDied(pid.intValue());
			}
		}
	}

	private static native int native_initLibraries();

}
