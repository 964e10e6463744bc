/*
 * Stands in for the app center's AIDL parcelable AppVersion (the external app-center app's contract):
 * the latest version it knows for a package. Only what MinshengVersion reads: the version code as a string.
 */
package com.ixvivik.tunguska.appcenter.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class AppVersion implements Parcelable {
	private final String versionCode;

	public AppVersion(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionCode() {
		return versionCode;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(versionCode);
	}

	public static final Creator<AppVersion> CREATOR = new Creator<AppVersion>() {
		public AppVersion createFromParcel(Parcel in) {
			return new AppVersion(in.readString());
		}

		public AppVersion[] newArray(int size) {
			return new AppVersion[size];
		}
	};
}
