// Stands in for the vendor service's parcelable smart card slot parameters (no field is read in the tree).
package com.cpos.sdk.jni;

import android.os.Parcel;
import android.os.Parcelable;

public class SmartCardSlotInfo implements Parcelable {
	public SmartCardSlotInfo() {}

	public void readFromParcel(Parcel p) {}
	@Override public void writeToParcel(Parcel p, int flags) {}
	@Override public int describeContents() { return 0; }

	public static final Creator<SmartCardSlotInfo> CREATOR = new Creator<SmartCardSlotInfo>() {
		public SmartCardSlotInfo createFromParcel(Parcel p) { return new SmartCardSlotInfo(); }
		public SmartCardSlotInfo[] newArray(int n) { return new SmartCardSlotInfo[n]; }
	};
}
