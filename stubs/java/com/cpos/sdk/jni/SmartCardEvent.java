// Stands in for the vendor service's parcelable smart card poll event; fields named as in the JNI one.
package com.cpos.sdk.jni;

import android.os.Parcel;
import android.os.Parcelable;

public class SmartCardEvent implements Parcelable {
	public int nEventID;
	public int nSlotIndex;

	public SmartCardEvent() {}

	public void readFromParcel(Parcel p) { nEventID = p.readInt(); nSlotIndex = p.readInt(); }
	@Override public void writeToParcel(Parcel p, int flags) { p.writeInt(nEventID); p.writeInt(nSlotIndex); }
	@Override public int describeContents() { return 0; }

	public static final Creator<SmartCardEvent> CREATOR = new Creator<SmartCardEvent>() {
		public SmartCardEvent createFromParcel(Parcel p) { SmartCardEvent e = new SmartCardEvent(); e.readFromParcel(p); return e; }
		public SmartCardEvent[] newArray(int n) { return new SmartCardEvent[n]; }
	};
}
