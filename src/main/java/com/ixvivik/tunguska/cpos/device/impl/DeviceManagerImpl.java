/*
 * Gives apps access to payment-terminal devices through a device service. If the service package
 * is installed, the code binds to it. If not, it loads a core class by reflection and passes that
 * binder to the same connection callback. start() checks for the package, creates a handler thread
 * and binds. The connection callback checks version compatibility, registers a client stub and
 * posts a status code to the handler thread: 0 ok, 1 disconnected, 2 incompatible. The handler
 * reports the status to the listener and rebinds after a disconnect. getDeviceByType hands out
 * cached device objects per type after permission checks, and stop() tears down in a fixed order.
 */
package com.ixvivik.tunguska.cpos.device.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.ixvivik.tunguska.cpos.device.CPosEmvInterface;
import com.ixvivik.tunguska.cpos.device.CposSsl;
import com.ixvivik.tunguska.cpos.device.Device;
import com.ixvivik.tunguska.cpos.device.DeviceManager;
import com.ixvivik.tunguska.cpos.device.impl.aidl.IDeviceManagerService;
import com.ixvivik.tunguska.cpos.device.impl.aidl.IDeviceManagerServiceListener;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

public class DeviceManagerImpl extends DeviceManager {

	/**
	 * Message codes for ServiceHandler; MSG_DEVICE_STATUS is accepted but handled as a no-op.
	 */
	private static final int MSG_SERVICE_STATUS = 0;
	private static final int MSG_DEVICE_STATUS = 1;
	private static final int MSG_QUIT = 2;
	
	private static final  String TAG = "CPos" + DeviceManagerImpl.class.getSimpleName();
	/**
	 * getCPosSsl accepts a package holding this name or either deprecated name below; any one not
	 * reported as denied is enough.
	 */
	private static final  String PERMISSION_READONLY_HWSECURITYMANAGER = "android.permission.CLOUDPOS_READ_ HWSECURITYMANAGER";
	
	@Deprecated
	private static final  String PERMISSION_READONLY_HWSECURITYMANAGER_OLD = "android.permission.CLOUDPOS_SAFE_MODULE_READONLY";
	@Deprecated
	private static final  String PERMISSION_READONLY_HWSECURITYMANAGER_OLD2 = "android.permission.BRAROVIK_SAFE_MODULE_READONLY";
	
	
	private Context mContext = null;
	private String mpkgName = null;
	
	/**
	 * Set only by checkServerPkgExist when the service package cannot be found. It switches
	 * binding to the in-process core and makes unbinding skip stopService and unbindService;
	 * nothing in this class resets it to false.
	 */
	private boolean mbWorkLonely = false;
	
	/**
	 * Written under the instance lock by the connection callbacks and by unbinding, but read
	 * without the lock by getEmvKernelInterface and getDeviceBinderByType. Null means not
	 * connected, and start() treats non-null as already started.
	 */
	private volatile IDeviceManagerService mService = null;
	private MyCPosClient mCPosClient = null; 
	/**
	 * Devices already handed out, keyed by device type. A type's set is filled on first request
	 * and later merged with the matching set in mPluggedInDevices.
	 */
	private HashMap<Integer, HashSet<Device>> mAccessedDevices = null;
	/**
	 * Devices per type known as plugged in; this class only reads it in getDeviceByType and
	 * empties it in clearDevicesLocked.
	 */
	private HashMap<Integer, HashSet<Device>> mPluggedInDevices = null;
	/**
	 * Cache of permission names already found granted, so checkPermssions can skip the
	 * PackageManager call; it is guarded by its own monitor rather than the instance lock.
	 */
	private HashSet<String> mgrantedPermissions = null;
	private CposSsl mCposSslSingleInstance = null;
	private CPosEmvInterface mCPosEmvInterface = null;
	private int mServiceStatus = -1;

	private DeviceManager.DeviceManagerListener mListener = null;
	private ServiceHandler mServiceHandler = null;
	private HandlerThread mHandlerThread = null;
	private ServiceConnection mConnection = null;

	/**
	 * Reads an Android system property through reflection on the hidden SystemProperties class.
	 * Any failure, such as a missing class or method or an invocation error, yields defValue.
	 */
	public static String getSystemProperty(String key, String defValue) {
		String value = defValue;
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getDeclaredMethod("get", new Class<?>[] { String.class, String.class });
			value = (String) get.invoke(null, new Object[] { key, defValue });
		} catch (Exception e) {
			return defValue;
		}
		return value;
	}

	/**
	 * Only stores state; no thread, handler or binding exists until start().
	 */
	public DeviceManagerImpl(Context context) {
		this.mContext = context;
		this.mAccessedDevices = new HashMap<Integer, HashSet<Device>>();
		this.mPluggedInDevices = new HashMap<Integer, HashSet<Device>>();
		this.mCPosClient = new MyCPosClient();
		mpkgName = mContext.getPackageName(); 
		this.mgrantedPermissions = new HashSet<String>();
	}
	
	public Context getContext(){
		return mContext;
	}

	private void releaseAllDevices() {
		synchronized (this) {
			clearDevicesLocked();
		}
	}

	/**
	 * Caller must hold the instance lock. Returns true once a bind request was issued (remote
	 * mode) or the core's binder was passed to onServiceConnected (in-process mode). In remote
	 * mode the connection itself arrives later through MyServiceConnection. Any exception gives
	 * false.
	 */
	private boolean bindServiceLocked() {
		boolean result = false;
		// Version passed to the in-process core if the app's own version name cannot be read.
		String version = "4.0.0";
		try {
			if (mConnection == null) {
				mConnection = new MyServiceConnection();
			}

			if (!mbWorkLonely) {
				ComponentName cname = new ComponentName("com.ixvivik.tunguska.cpos.device.server",
						"com.ixvivik.tunguska.cpos.device.server.DeviceManagerService");

				Intent intent = new Intent();
				intent.setComponent(cname);
				// The service is started as well as bound, which is why unbindServiceLocked also
				// calls stopService.
				mContext.startService(intent);

				mContext.bindService(intent, mConnection, mContext.BIND_AUTO_CREATE);
				result = true;
			} else {
				// no server package installed: load the device core in-process
				try {
					PackageManager pm = mContext.getPackageManager();
					// The version handed to the core is this app's own versionName; on failure the
					// default above is kept.
					PackageInfo pinfo = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_CONFIGURATIONS);
					version = pinfo.versionName;
				} catch (Exception e) {
				}
				
				try {
					String strDeviceImpl = "com.ixvivik.tunguska.cpos.device.core.DeviceManagerCore";
					// The core is looked up by name, so it only has to be present at run time; it
					// must provide static getInstance(Context, String) and instance
					// onBind(Intent).
					Class<?> clsDeviceImpl = Class.forName(strDeviceImpl);
					
					Method method = clsDeviceImpl.getDeclaredMethod("getInstance", Context.class, String.class);
					Object core = method.invoke(null, mContext, version);
					
					method = clsDeviceImpl.getDeclaredMethod("onBind", Intent.class);
					Object binder = method.invoke(core, new Intent());
					// The connection callback runs synchronously on this thread with a null
					// component name. The caller already holds the instance lock and the callback
					// takes it again, which works because Java monitors are reentrant.
					mConnection.onServiceConnected(null, (IBinder) binder);
					result = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "bindServicLocked " + e.getMessage());
			e.printStackTrace();
		}

		return result;
	}

	private boolean bindSevice() { 
		synchronized (this) {
			return bindServiceLocked(); 
		}
	}

	private boolean registerMySelf() {
		synchronized (this) { 
			return registerMySelfLocked(); 
		}
	}

	/**
	 * Caller must hold the lock. If mService is null, the call throws NullPointerException; that
	 * is caught like any other failure and the result is false.
	 */
	private boolean registerMySelfLocked() {
		boolean result = false;
		try {
			mService.registerClient(mCPosClient,mContext.getPackageName()); 
			result = true;
		} catch (Exception e) {
			Log.e(TAG, "registerMySelf failed:"+e.getMessage());
			e.printStackTrace();
		}
		return result;
	}

	private void unregisterMySelf() {
		synchronized (this) {
			unregisterMySelfLocked();
		}
	}

	/**
	 * Any failure, including a null mService, is logged and swallowed, so stop() always goes on to
	 * unbind.
	 */
	private void unregisterMySelfLocked() {
		try {
			mService.unregisterClient();
		} catch (Exception e) {
			Log.e(TAG, "unregisterMySelf failed:"+e.getMessage());
			e.printStackTrace();
		}
	}

	private void unbindService() {
		synchronized (this) { 
			unbindServiceLocked();
		} 
	}

	/**
	 * A thread and handler are created only when no handler exists, so calling this again reuses
	 * the running thread.
	 */
	private void createHandlerThreadLocked() {
		if (mServiceHandler == null) {
			mHandlerThread = new HandlerThread("impl-handler");
			mHandlerThread.start();
			mServiceHandler = new ServiceHandler(mHandlerThread.getLooper());
		}
	}

	/**
	 * Binder callback object registered with the service; the server's notification is ignored.
	 * stop() replaces it with a new instance, which the next registration sends.
	 */
	private class MyCPosClient extends IDeviceManagerServiceListener.Stub {

		public MyCPosClient() {
		}

		@Override
		public void notifyFromServer() throws RemoteException {

		}
	}

	/**
	 * Runs on the handler thread, so status handling and shutdown run one message at a time.
	 */
	private class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Example traces: 0 registers the client again; if that fails, the code unbinds and
			// reports 1. For 2, the code unbinds and reports 2. For 1, the code reports 1, closes
			// all devices and binds again. In every case the listener hears the final status
			// before any rebind.
			case MSG_SERVICE_STATUS:
				int status = msg.arg1;
				boolean result = true;

				if (status == 2) //service does not comaptable with the SDK
					unbindService(); 
				
				
				if (status == 0) { //service is OK
					result = registerMySelf();
					if (!result) {
						status = 1; //service is not availiable
						unbindService();
					}
				} 
				
				mListener.serviceEventNotify(status);
				
				if (status == 1) {// Service is disconnected
					// Devices from the lost service are closed first. bindSevice reuses
					// mConnection, or creates a new one if unbinding left it null.
					releaseAllDevices();
					Log.e(TAG, "Service is disconnected, try to reconnect it...");
					bindSevice();
				}
				break;
			case MSG_DEVICE_STATUS:
				break;
			case MSG_QUIT:
				//make sure of only one context set quit
				if(mHandlerThread != null){
					// Quitting the looper ends the thread's loop, so the join in
					// quitHandlerThreadLocked can return.
					mHandlerThread.getLooper().quit();
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Caller must hold the instance lock. Closes each accessed device, then each device listed as
	 * plugged in. A close failure is logged and skipped so the rest are still closed, and both
	 * maps end up empty.
	 */
	private void clearDevicesLocked(){
		Collection<HashSet<Device>> allAccessedDevices = mAccessedDevices.values();
		for (HashSet<Device> devices : allAccessedDevices) {
			if(devices == null || devices.size() == 0)
				continue;

			for (Device device : devices) {
				try {
					device.close();
				} catch (Exception e) {
					Log.e(TAG, "clear Accessed Device :" + device + " " + e.getMessage());
					e.printStackTrace();
				}
				mPluggedInDevices.remove(device);
			} 
		}
		mAccessedDevices.clear();
		
		Collection<HashSet<Device>> allPluggedInDevices = mPluggedInDevices.values();
		for (HashSet<Device> devices : allPluggedInDevices) {
			if(devices == null || devices.size() == 0)
				continue;

			for (Device device : devices) {
				try {
					device.close();
				} catch (Exception e) {
					Log.e(TAG, "clear plugged in Device :" + device + " " + e.getMessage());
					e.printStackTrace();
				}
			}
		}
		mPluggedInDevices.clear();
	}
	
	/**
	 * Blocks the caller until the handler thread has ended. Afterwards both fields are null, so a
	 * later start() builds a new thread and handler.
	 */
	private void quitHandlerThreadLocked() {
		try {
			mServiceHandler.sendMessageAtFrontOfQueue(mServiceHandler.obtainMessage(MSG_QUIT));
			//wait until all pending msg finished
			synchronized (mHandlerThread) {
				mHandlerThread.join();
			}
		} catch (Exception e) {
			Log.e(TAG, "quitHandlerThread " + e.getMessage());
			e.printStackTrace();
		}
		mHandlerThread = null;
		mServiceHandler = null;
	}

	/**
	 * Caller must hold the lock. mConnection and mService are cleared even when stopping or
	 * unbinding throws, so later calls see a disconnected manager.
	 */
	private void unbindServiceLocked() {
		try {
			ComponentName cname = new ComponentName("com.ixvivik.tunguska.cpos.device.server",
					"com.ixvivik.tunguska.cpos.device.server.DeviceManagerService");
	
			Intent intent = new Intent();
			intent.setComponent(cname);
			// In-process mode bound nothing, so there is nothing to stop or unbind.
			if (!mbWorkLonely) {
				mContext.stopService(intent);
				mContext.unbindService(mConnection);
			}
		} catch (Exception e) {
			Log.e(TAG, "unbindServiceLocked "+e.getMessage());
			e.printStackTrace();
		}
		mConnection = null;
		mService = null;
	}

	private class MyServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Runs under the instance lock. In in-process mode it is reached from
			// bindServiceLocked on the thread that already holds the lock.
			synchronized (DeviceManagerImpl.this) {
				mService = IDeviceManagerService.Stub.asInterface(service);
				try {
					String serverversion = mService.getServerVersion();
					String SDKversion = getSDKVersion();
					boolean bCompatable = isSDKCompatable(serverversion, SDKversion);
					Log.e(TAG, "service version:" + serverversion + " sdk version:"+SDKversion +" compatable?"+bCompatable);
					// Registered here, before start() returns, so devices can be fetched at once.
					if (bCompatable)
						registerMySelfLocked();
					// The status is posted rather than handled here, so the listener is called on
					// the handler thread and not inside this callback.
					notifyServiceStatus(bCompatable ? 0 : 2);
				} catch (RemoteException e) {
					Log.e(TAG, "onServiceConnected " + e.getMessage());
					e.printStackTrace();
					// A remote failure while reading the version is reported as incompatible (2),
					// which makes the handler unbind.
					notifyServiceStatus(2);
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			synchronized (DeviceManagerImpl.this) {
				//service gone, impl gone. delay release all in handler
				mService = null;
				// Device cleanup and the reconnect attempt happen when the handler processes
				// status 1.
				notifyServiceStatus(1);
			}
		}
	}

	/**
	 * Walks the parts split from the server version and returns false at the first index whose
	 * server number is greater than the SDK number. A parse failure, a missing SDK part or a null
	 * version raises an exception, which is logged and also gives false.
	 */
	private boolean isSDKCompatable(String deviceServerVersion, String SDKVersion) {
		boolean result = false;
		try {
			String[] deviceServerVersion_Sep = deviceServerVersion.split(".");
			String[] SDKVersion_Sep = SDKVersion.split(".");
			for (int index = 0; index < deviceServerVersion_Sep.length; index++) {
				if (Integer.parseInt(deviceServerVersion_Sep[index]) > Integer.parseInt(SDKVersion_Sep[index])) {
					return result;
				}
			}
			result = true;
		} catch (Exception e) {
			Log.e(TAG,"isSDKCompatable failed:"+e.getMessage());
		} 
		return result;
	}

	/**
	 * Needs the handler created by start(); the connection callbacks call this while holding the
	 * instance lock.
	 */
	private void notifyServiceStatus(int status) {
		Message msg = mServiceHandler.obtainMessage(MSG_SERVICE_STATUS, status, 0);
		mServiceHandler.sendMessage(msg);
	}
	
	@Override
	public void stop() {
		// The handler thread is stopped first and outside the instance lock, because a status
		// message in progress on that thread takes the instance lock.
		quitHandlerThreadLocked();
		synchronized(this){
			clearDevicesLocked();
			// Order matters: devices are closed and the client unregistered while mService is
			// still set; unbinding then clears mService.
			unregisterMySelfLocked();
			unbindServiceLocked();
			mgrantedPermissions.clear();
			mgrantedPermissions = new HashSet<String>();
			// Dropping the SSL singleton makes the next getCPosSsl build a new instance; after
			// stop() a new start() begins from a null mService and binds afresh.
			this.mCposSslSingleInstance = null;
			mCPosClient = new MyCPosClient();
			mListener = null;
		}
	} 

	@Override
	public int[] getSupportedDevicesType() {
		// Parses the comma-separated property cloudpos.supported.devices, which defaults to
		// "0,1,2,3,5". For example, "0,2" gives {0, 2}. A non-numeric entry throws
		// NumberFormatException to the caller, and null is returned only when the split yields no
		// entries.
		int[] supportedIDs = null; 
		String supportedDevices = getSystemProperty("cloudpos.supported.devices", "0,1,2,3,5");
		
		String[] ids = supportedDevices.split(",");
		
		if(ids.length == 0){
			return supportedIDs;
		}else{
			supportedIDs = new int[ids.length];
			for(int index=0;index<ids.length;index++){
				supportedIDs[index] = Integer.parseInt(ids[index]);
			}
		}
		return supportedIDs;
	}

	/**
	 * Each call builds a new implementation bound to this manager. Any type not listed, including
	 * TYPE_IDCARDREADER, yields null.
	 */
	private Device createDeviceByType(int deviceType) {
		Device device = null;
		switch (deviceType) {
		case Device.TYPE_CONTACTLESSCARDREADER:
			device = new ContactlessCardReaderImpl(this);
			break;
		case Device.TYPE_MAGSTRIPECARDREADER:
			device = new MagStripeCardReaderImpl(this);
			break;
		case Device.TYPE_PRINTER:
			device = new PrinterImpl(this);
			break;
		case Device.TYPE_SMARTCARDREADER:
			device = new SmartCardReaderImpl(this);
			break;
		case Device.TYPE_SERIALPORTDEVICE:
			device = new SerialPortDeviceImpl(this);
			break;
		case Device.TYPE_PINPAD:
			device = new PinPadImpl(this);
			break;
		case Device.TYPE_MONEYBOX:
			device = new MoneyBoxImpl(this);
			break;
		case Device.TYPE_CAMERA:
			device = new ScannerImpl(this);
			break;
		default:
			device = null;
			break;
		}
		return device;
	}

	private boolean isPermssionGranted(String perm) {
		synchronized (mgrantedPermissions) {
			return mgrantedPermissions.contains(perm);
		}
	}
	
	private void addGrantedPermissionToCache(String perm) {
		synchronized (mgrantedPermissions) {
			mgrantedPermissions.add(perm);
		}
	}

	/**
	 * With reqAll false, returns true at the first permission that is cached or reported GRANTED,
	 * caching it. With reqAll true, every uncached permission must not be DENIED, and on success
	 * all of them are cached. Example: reqAll false with (A, B), where only B is granted, checks
	 * A, then B, caches B and returns true; a second call finds B in the cache. A PackageManager
	 * exception returns false.
	 */
	public boolean checkPermssions(boolean reqAll,String ...permissions) {
		boolean result = false;
		if (permissions == null || permissions.length == 0) {//every one can manipulate the device
			return true;
		}
		
		for(String perm : permissions){
			if(isPermssionGranted(perm)){//cache it for speeding up 
				if(!reqAll){
					return true;
				}
				continue;
			}
			
			try {
				PackageManager pm = mContext.getPackageManager();
				if(reqAll){
					result = (pm.checkPermission(perm, mpkgName) != PackageManager.PERMISSION_DENIED);
					if(!result){
						return result;
					}
				}else{
					result = (pm.checkPermission(perm, mpkgName) == PackageManager.PERMISSION_GRANTED);
					if(result){
						addGrantedPermissionToCache(perm);
						return result;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		} 
		
		if(reqAll){
			//cache the result for speeding up
			for(String perm : permissions){
				addGrantedPermissionToCache(perm);
			}
			return true;
		}
		
		return false;
	}
 
	/**
	 * Chooses the permission pair for each type, and holding either name of a pair is enough. Pin
	 * pad, camera and ID card reader need no permission, and unknown types are refused. Any
	 * exception is logged and also refuses access.
	 */
	private boolean checkPermissions(int deviceType) {
		
		boolean result = true; 
		String pkgName = mContext.getPackageName();
		try {
			mContext.getPackageManager();
			switch (deviceType) {
			case Device.TYPE_CONTACTLESSCARDREADER:
				result = checkPermssions(false ,"android.permission.CLOUDPOS_CONTACTLESS_CARD","android.permission.CLOUDPOS_ACCESS_CONTACTLESSCARDREADER");
				break;
			case Device.TYPE_MAGSTRIPECARDREADER:
				result = checkPermssions(false ,"android.permission.CLOUDPOS_MSR","android.permission.CLOUDPOS_ACCESS_MAGNETICSTRIPCARDREADER");
				break;
			case Device.TYPE_PRINTER:
				result = checkPermssions(false ,"android.permission.CLOUDPOS_PRINTER","android.permission.CLOUDPOS_ACCESS_PRINTER");
				break;
			case Device.TYPE_SMARTCARDREADER:
				result = checkPermssions(false ,"android.permission.CLOUDPOS_SMARTCARD","android.permission.CLOUDPOS_ACCESS_SMARTCARDREADER");
				break;
			case Device.TYPE_SERIALPORTDEVICE:
				result = checkPermssions(false ,"android.permission.CLOUDPOS_SERIAL","android.permission.CLOUDPOS_ACCESS_SERIALPORTDEVICE");
				break;
			case Device.TYPE_PINPAD:
			case Device.TYPE_CAMERA:
			case Device.TYPE_IDCARDREADER:
				break;
			case Device.TYPE_MONEYBOX:
				result = checkPermssions(false ,"android.permission.CLOUDPOS_MONEYBOX","android.permission.CLOUDPOS_ACCESS_MONEYBOX");
				break;
			default:
				result = false;
				break;
			}
		} catch (Exception e) {
			result = false;
			Log.e(TAG, "checkPermissions failed: " + pkgName + ":"+Device.DEVICE_NAME[deviceType] + " "+e.getMessage());
		}
		return result;
	}

	/* check the caller's permission, then return the devices of the given type
	 */
	@Override
	public Device[] getDeviceByType(int deviceType) {
		 
		// A type outside 0 to TYPE__MAXIMUM returns null without any check. A failed permission
		// check throws SecurityException before the lock is taken, and a missing service returns
		// null. The same objects come back on every call until stop() or a disconnect clears the
		// maps.
		Device[] devices = null;
		if (deviceType > -1 && deviceType < Device.TYPE__MAXIMUM) {
			boolean reqPermssion = checkPermissions(deviceType);
			if(!reqPermssion){  
				String info = String.format("Calling pkg:%s has no permission to access device:%s", this.mContext.getPackageName(), Device.DEVICE_NAME[deviceType]);
				Log.e(TAG, info);
				throw new SecurityException(info);
			}
			
			synchronized (this) {
				// Make sure we have the service.
				if (mService == null) {
					Log.e(TAG, "Service is not connected");
					return devices;
				}

				Integer type = new Integer(deviceType);
				HashSet<Device> accessedDevicesSet = mAccessedDevices.get(type);
				// An empty set is kept once created. For a type that createDeviceByType cannot
				// build, each call therefore tries creation again and returns null.
				if (accessedDevicesSet == null) {
					accessedDevicesSet = new HashSet<Device>();
					mAccessedDevices.put(type, accessedDevicesSet);
				}

				int nNumDevices = 0;
				if (accessedDevicesSet.isEmpty()) {
					Log.w(TAG, "Not any " + Device.DEVICE_NAME[deviceType]+ "device is accessed before");
					Device deviceobj = createDeviceByType(deviceType);
					if (deviceobj != null) {
						accessedDevicesSet.add(deviceobj);
					}
				} else {
					// Add newly plugged-in devices to the accessed set
					HashSet<Device> pluggedInDevicesSet = mPluggedInDevices.get(type);
					if (pluggedInDevicesSet != null) {
						for (Device devImpl : pluggedInDevicesSet) {
							if (!accessedDevicesSet.contains(devImpl)) {
								Log.w(TAG, "add a newly pluggedin device:" + Device.DEVICE_NAME[deviceType]);
								accessedDevicesSet.add(devImpl);
							}
						}
					}
				}

				// After the first device is created, only devices from mPluggedInDevices can grow
				// the set; duplicates are skipped by the contains check.
				if (accessedDevicesSet.size() == 0) {
					Log.w(TAG, "not any " + Device.DEVICE_NAME[deviceType] + " exists");
					return devices;
				} else {
					// Array order follows HashSet iteration, so it is not stable across calls that
					// add devices.
					devices = new Device[accessedDevicesSet.size()];
					for (Device devImpl : accessedDevicesSet) {
						devices[nNumDevices] = devImpl;
						nNumDevices++;
					}
				}
			}
		} else {
			Log.e(TAG, "Device type not supported:" + deviceType);
		}

		return devices;
	}

	@Override
	public CposSsl getCPosSsl() {
		
		// Any of the three permission names not reported as denied is enough. A missing permission
		// or a PackageManager error comes out as SecurityException, since the inner one is caught
		// and thrown again. The instance is created once under the lock and reused until stop().
		String pkgName = mContext.getPackageName();
		try {
			PackageManager pm = mContext.getPackageManager();
			//keep compatible with the old ones
			boolean reqPermssion = (pm.checkPermission(PERMISSION_READONLY_HWSECURITYMANAGER_OLD, pkgName) != PackageManager.PERMISSION_DENIED)||
					(pm.checkPermission(PERMISSION_READONLY_HWSECURITYMANAGER_OLD2, pkgName) != PackageManager.PERMISSION_DENIED)|| 
					(pm.checkPermission(PERMISSION_READONLY_HWSECURITYMANAGER, pkgName) != PackageManager.PERMISSION_DENIED);
			if(!reqPermssion){
				throw new SecurityException("No permission to use CPosSsl");
			}
		} catch (Exception e) {
			Log.e(TAG, "getCPosSsl failed: " + pkgName+":"+e.getMessage());
			throw new SecurityException("No permission to use CPosSsl");
		}
		
		synchronized (this) {
			if(this.mCposSslSingleInstance == null){
				this.mCposSslSingleInstance = new CPosSslImpl(this); 
			}
			return this.mCposSslSingleInstance;
		}
	}

	private void downloadServerApk(String pkgName){
	
	}
	
	/**
	 * Only a NameNotFoundException sets mbWorkLonely; any other runtime exception propagates to
	 * start().
	 */
	private void checkServerPkgExist(){
		String DeviceServerPkgName = "com.ixvivik.tunguska.cpos.device.server";
		try { 
			mContext.getPackageManager().getPackageInfo(DeviceServerPkgName, PackageManager.GET_SERVICES);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Unnable to find DeviceServerApk, work lonely!!");
			mbWorkLonely = true;
		}
	}
	
	@Override
	public int start(DeviceManagerListener listener) {

		// Returns 0 if already connected or if binding succeeded, and -1 for a null listener or a
		// failed bind. In remote mode 0 means only that the bind was requested; the listener later
		// receives the real status from the handler thread.
		int retvalue = -1;
		if (listener == null) {
			Log.e(TAG, "listener cannot be null");
			return retvalue;
		}

		boolean result = true;
		synchronized (this) { 
			
			if(mService != null){
				return retvalue = 0;
			}
			
			checkServerPkgExist();
			
			// The listener is set before binding, because in-process mode runs the connection
			// callback, and posts its status, inside bindServiceLocked.
			mListener = listener;

			// The handler must exist before binding, since the connection callback posts its
			// status through it.
			createHandlerThreadLocked();
			result = bindServiceLocked();
			if (result)
				retvalue = 0;
		} 
		return retvalue;
	}

	public IBinder getEmvKernelInterface() {
		IBinder ibinder = null;
		try {
			// Reads mService without the instance lock; a RemoteException is logged and gives
			// null.
			ibinder = mService.getEmvKernelInterface();
		} catch (RemoteException e) {
			Log.e(TAG, "getEmvKernelInterface error for device");
			e.printStackTrace();
		}
		return ibinder;
	}

	/**
	 * get the binder of the device specified by {@code deviceType}
	 * 
	 * @param deviceType the device type
	 * @return the device binder, or null on a remote error
	 */
	public IBinder getDeviceBinderByType(int deviceType) {
		IBinder ibinder = null;
		try {
			// Like the EMV call, this asks the connected service directly and returns null on a
			// RemoteException.
			ibinder = mService.getDeviceBinderByType(deviceType);
		} catch (RemoteException e) {
			Log.e(TAG, "getCposImpl error for device: " + Device.DEVICE_NAME[deviceType]+" "+e.getMessage());
			e.printStackTrace();
		}
		return ibinder;
	}

	@Override
	public CPosEmvInterface getCPosEmvInterface() {
		String pkgName = mContext.getPackageName();
		// EMV access needs both the smart card and the contactless reader permissions, and each
		// check accepts either name of its pair.
		if (!checkPermissions(Device.TYPE_SMARTCARDREADER) || !checkPermissions(Device.TYPE_CONTACTLESSCARDREADER)) {
			String info = String.format("Calling pkg:%s has no permission to use CPosEmvInterface", pkgName);
			Log.e(TAG, info);
			throw new SecurityException(info);
		}

		synchronized (this) {
			// Created once under the lock and then returned on every later call.
			if(this.mCPosEmvInterface == null){
				this.mCPosEmvInterface  = new CPosEmvInterfaceImpl(this); 
			}
			return this.mCPosEmvInterface;
		}
	}
}
