/*
 * Stands in for the app center's AIDL interface IAppService (the external app-center app's contract), written
 * as aidl would generate it for the two calls MinshengVersion makes:
 *   AppVersion getLatestVersion(String packageName); int startAppDetailActivity(String packageName); // 0 = ok
 * The descriptor is also the action MinshengVersion binds with.
 */
package com.ixvivik.tunguska.appcenter.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAppService extends IInterface {
	AppVersion getLatestVersion(String packageName) throws RemoteException;

	int startAppDetailActivity(String packageName) throws RemoteException;

	abstract class Stub extends Binder implements IAppService {
		static final String DESCRIPTOR = "com.ixvivik.tunguska.appcenter.aidl.IAppService";
		static final int TRANSACTION_getLatestVersion = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_startAppDetailActivity = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IAppService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			return local instanceof IAppService ? (IAppService) local : new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code != TRANSACTION_getLatestVersion && code != TRANSACTION_startAppDetailActivity) {
				return super.onTransact(code, data, reply, flags);
			}
			data.enforceInterface(DESCRIPTOR);
			String packageName = data.readString();
			// The no-exception header is written before the method below runs. aidl-generated code
			// calls the method first and writes the header after it.
			reply.writeNoException();
			if (code == TRANSACTION_getLatestVersion) {
				AppVersion v = getLatestVersion(packageName);
				reply.writeInt(v == null ? 0 : 1);
				if (v != null) {
					// Flags are 0 here. aidl-generated code passes PARCELABLE_WRITE_RETURN_VALUE
					// when writing a returned parcelable.
					v.writeToParcel(reply, 0);
				}
			} else {
				reply.writeInt(startAppDetailActivity(packageName));
			}
			return true;
		}

		private static class Proxy implements IAppService {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			private Parcel call(int code, String packageName, Parcel reply) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(packageName);
					mRemote.transact(code, data, reply, 0);
					reply.readException();
					return reply;
				} finally {
					data.recycle();
				}
			}

			public AppVersion getLatestVersion(String packageName) throws RemoteException {
				Parcel reply = call(TRANSACTION_getLatestVersion, packageName, Parcel.obtain());
				try {
					return reply.readInt() != 0 ? AppVersion.CREATOR.createFromParcel(reply) : null;
				} finally {
					reply.recycle();
				}
			}

			public int startAppDetailActivity(String packageName) throws RemoteException {
				Parcel reply = call(TRANSACTION_startAppDetailActivity, packageName, Parcel.obtain());
				try {
					return reply.readInt();
				} finally {
					reply.recycle();
				}
			}
		}
	}
}
