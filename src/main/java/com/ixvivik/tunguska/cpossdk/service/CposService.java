/*
 * Central SDK entry point. getIntance builds one process-wide CposService and binds it to the
 * in-app RemoteService. When the device model does not mark it as a POS server, it also copies
 * native libraries from assets into the cache and loads them. Device getters lazily create one
 * handler each and pass this service to it; seven of the nine handlers live in static fields.
 * registerEvent forwards event ids over the bound ICloudPosService once the connection callback
 * has set mService, stopService shuts down the opened handlers, and release unbinds.
 */
package com.ixvivik.tunguska.cpossdk.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.ixvivik.tunguska.cpossdk.service.impl.CameraHandler;
import com.ixvivik.tunguska.cpossdk.service.impl.ContactHandler;
import com.ixvivik.tunguska.cpossdk.service.impl.CustomerDisplayHandler;
import com.ixvivik.tunguska.cpossdk.service.impl.MsrHandler;
import com.ixvivik.tunguska.cpossdk.service.impl.PinpadHandler;
import com.ixvivik.tunguska.cpossdk.service.impl.PrintHandler;
import com.ixvivik.tunguska.cpossdk.service.impl.SerialHandler;
import com.ixvivik.tunguska.cpossdk.service.impl.SmartHandler;
import com.ixvivik.tunguska.cpossdk.service.impl.SslHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CposService {

	private static final String CPOS_SDK_DEVICE_MODLE = "brarovik1";
	private static final String CPOS_SDK_VERSION = Build.VERSION.SDK;
	/**
	 * Holds the last type from getPOSType. It starts at 1 and changes only when the model's last
	 * character is 0, 1 or 2.
	 */
	private static Integer CPOS_TYPE = 1;
	/**
	 * Holds the last code from getPOSModel. It starts at 1, so an unmatched model counts as a POS
	 * server in isPOSServer.
	 */
	private static Integer CPOS_MODE = 1;
	
	private static final String TAG = "CposService";
	private static final boolean DEBUG = true;
	/**
	 * Static, so the singleton and these handlers outlive any one instance; each handler is
	 * created with whichever instance's getter runs first.
	 */
	private static CposService single = null;
	private static IMsrService msrService = null;
	private static IPrintService printService = null;
	private static IPinpadService pinpadService = null;
	private static ISmartService smarService = null;
	private static IContactService contactService = null;
	private static ISerialService serialService = null;
	private static ICameraService cameraService = null;
	private Context mContext = null;
	/**
	 * Null until onServiceConnected runs and again after onServiceDisconnected; registerEvent
	 * checks it before each call.
	 */
	private ICloudPosService mService = null;
	/**
	 * These are instance fields, unlike the static handlers above, so each CposService instance
	 * creates its own.
	 */
	private ISslService sslService = null;
	private ICustomerDisplayService customerDisplayService = null;
	private ServiceConnection mConnection = new ServiceConnection() {
		// Called when the connection with the service is established
		public void onServiceConnected(ComponentName className, IBinder service) {
			// asInterface returns the local stub itself when the service runs in this process,
			// otherwise a Proxy that marshals calls.
			mService = ICloudPosService.Stub.asInterface(service);
		}

		// Called when the connection with the service disconnects unexpectedly
		public void onServiceDisconnected(ComponentName className) {
			mService = null;
		}
	};
	/**
	 * Binding is asynchronous, so mService stays null until the callback and events registered
	 * right after construction are dropped. The intent's action is RemoteService's class name,
	 * limited to this app's package, and BIND_AUTO_CREATE starts the service if needed.
	 */
	private CposService(Context mContext) {
		this.mContext = mContext;
		// Bind to the service
		mContext.bindService(new Intent(RemoteService.class.getName()).setPackage(mContext.getPackageName()),
				mConnection, Context.BIND_AUTO_CREATE);
	}
	private CposService() {
	}

	/**
	 * Each device getter is synchronized and creates its handler on the first call only, so
	 * concurrent first calls still yield one handler.
	 */
	public synchronized ISerialService getSerialService() {
		if (CposService.serialService == null) {
			CposService.serialService = new SerialHandler(this);
		}
		return CposService.serialService;
	}

	public synchronized ICameraService getCameraService() {
		if (CposService.cameraService == null) {
			CposService.cameraService = new CameraHandler(this);
		}
		return CposService.cameraService;
	}

	public synchronized ICustomerDisplayService getCustomerDisplayService() {
		if (customerDisplayService == null) {
			customerDisplayService = new CustomerDisplayHandler(this);
		}
		return customerDisplayService;
	}

	public Context getmContext() {
		return mContext;
	}

	public synchronized IContactService getContactService() {
		if (CposService.contactService == null) {
			CposService.contactService = new ContactHandler(this);
		}
		return CposService.contactService;
	}
	
	public synchronized ISmartService getSmartService() {
		if (CposService.smarService == null) {
			CposService.smarService = new SmartHandler(this);
		}
		return CposService.smarService;
	}

	public synchronized IMsrService getMsrService() {
		if (CposService.msrService == null) {
			CposService.msrService = new MsrHandler(this);
		}
		return CposService.msrService;
	}

	public synchronized IPinpadService getPinpadService() {
		if (CposService.pinpadService == null) {
			CposService.pinpadService = new PinpadHandler(this);
		}
		return CposService.pinpadService;
	}

	public synchronized IPrintService getPRINTService() {
		if (CposService.printService == null) {
			CposService.printService = new PrintHandler(this);
		}
		return CposService.printService;
	}

	public synchronized ISslService getSslService() {
		if (sslService == null) {
			sslService = new SslHandler(this);
		}
		return sslService;
	}
	

	/**
	 * Only the first call constructs and binds; later calls return the same object and ignore
	 * their context. For example, model "BRAROVIK 1" gives mode 0 and loads the native libraries,
	 * while "ZTPOS 1" gives 1 and skips them.
	 */
	public static synchronized CposService getIntance(Context mContext) {
		if (CposService.single == null) {
			CposService.single = new CposService(mContext);
			if(!CposService.single.isPOSServer())
				CposService.init(mContext);
		}
		return CposService.single;
	}

	/**
	 * Loads six native libraries in this fixed order, each through writeSoToApp.
	 */
	private static void init(Context context) {
		writeSoToApp("armeabi/libcloudpos_printer", "libcloudpos_printer.so", context);
		writeSoToApp("armeabi/libcloudpos_msr", "libcloudpos_msr.so", context);
		writeSoToApp("armeabi/libcloudpos_smartcard", "libcloudpos_smartcard.so", context);
		writeSoToApp("armeabi/libcloudpos_contactlesscard", "libcloudpos_contactlesscard.so", context);
		writeSoToApp("armeabi/libcloudpos_pinpad", "libcloudpos_pinpad.so", context);
		writeSoToApp("armeabi/libcloudpos_serial", "libcloudpos_serial.so", context);
	}
	
	/**
	 * Copies the asset at filePath to the cache's sdkCache/soName only if that file is missing, so
	 * an existing copy is reused as it is. It then loads the file by absolute path with
	 * System.load.
	 */
	private static void writeSoToApp(String filePath,String soName , Context context){
		String path = context.getCacheDir()+"/sdkCache/";
		File file = new File(path);
		if(!file.exists()){
			file.mkdirs();
		}
		File f = new File(path,soName);
		if(!f.exists()){
			writeFileToApp(ReadFileToByte(filePath, context), soName, f,context);
		}
		System.load(path+soName);
	}
	
	/**
	 * Writes b to f. If anything fails before written becomes true, the finally block closes the
	 * stream and deletes f, so the next writeSoToApp finds no file and copies again.
	 */
	private static void writeFileToApp(byte[] b , String soName, File f , Context context){
			FileOutputStream os = null;
			boolean written = false;
			try {
				os = new FileOutputStream(f);
				os.write(b);
				os.close();
				written = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (!written) {
					if (os != null) {
						try {
							os.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					f.delete();
				}
			}
	}
	

	/**
	 * Opens the asset, sizes the buffer from available() and fills it with one read. Returns null
	 * when opening or reading throws IOException.
	 */
	private static byte[] ReadFileToByte(String file, Context context) {
		InputStream is = null;
		byte[] bytes = null;
		try {
			is = context.getAssets().open(file);
			bytes = new byte[is.available()];
			is.read(bytes);
		} catch (IOException e) {
			e.printStackTrace();
			bytes = null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bytes;
	}

	/**
	 * Sends eventId with this app's package name to the bound service. Does nothing while mService
	 * is null, and only logs a warning on RemoteException.
	 */
	public void registerEvent(int eventId) {
		if (mService != null)
			try {
				mService.onEvent(mContext.getPackageName(), eventId);
			} catch (RemoteException e) {
				Log.w(TAG, "Couldn't connect remote service");
			}
	}

	/**
	 * Unbinds the connection made in the constructor; the singleton and its handlers stay in
	 * place.
	 */
	public void release() {
		mContext.unbindService(mConnection);
	}

	/**
	 * Stops or closes only the MSR, print, pinpad, smart and contactless handlers that were
	 * created. The fields are not cleared, so later getters return the same handler objects.
	 */
	public void stopService() {
		if (CposService.msrService != null)
			CposService.msrService.stop();
		if (CposService.printService != null)
			CposService.printService.close();
		if (CposService.pinpadService != null)
			CposService.pinpadService.close();
		if (CposService.smarService != null)
			CposService.smarService.close();
		if (CposService.contactService != null)
			CposService.contactService.stopScan();
	}

	/**
	 * Returns Build.VERSION.SDK, the platform API level as a string, read once when the class
	 * loads.
	 */
	public String getSDKVersion() {
		return CposService.CPOS_SDK_VERSION;
	}

	/**
	 * Maps the last character of Build.MODEL to a type; for example, "ZTPOS 1" ends in "1" and
	 * gives 1. Any other last character leaves CPOS_TYPE unchanged.
	 */
	public int getPOSType() {
		String model = android.os.Build.MODEL;
		model = model.substring(model.length() - 1);
		if (model.equals("0")) {
			CPOS_TYPE = 0;
		} else if (model.equals("1")) {
			CPOS_TYPE = 1;
		} else if (model.equals("2")) {
			CPOS_TYPE = 2;
		}
		return CposService.CPOS_TYPE;
	}

	/**
	 * A model of "BRAROVIK 1", trimmed and in any case, gives 0. "ZTPOS 1" gives 1. Any other
	 * model keeps the previous value.
	 */
	public int getPOSModel() 
	{
		// Only the first comparison trims the model, so "ZTPOS 1" must match exactly apart from
		// case.
		String model = android.os.Build.MODEL;
		if (model.trim().equalsIgnoreCase("BRAROVIK 1")) {
			CPOS_MODE = 0;
		} else if (model.equalsIgnoreCase("ZTPOS 1")) {
			CPOS_MODE = 1;
		}
		
		return CPOS_MODE;
	}
	
	/**
	 * True only when getPOSModel returns 1, which includes unmatched models while CPOS_MODE still
	 * holds its starting 1.
	 */
	public boolean isPOSServer()
	{
		boolean flag = false;
		switch (getPOSModel()) 
		{
		case 1:
			flag = true;
			break;
		default:
			break;
		}
		return flag;
	}
	
	
}
