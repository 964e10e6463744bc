// Stands in for the vendor service's parcelable contactless poll event; fields named as in the JNI one
// (ContactHandler copies them across by name).
package com.cpos.sdk.jni;

import android.os.Parcel;
import android.os.Parcelable;

public class ContactlessEvent implements Parcelable {
	public int nEventID;
	public int nEventDataLength;
	public byte[] arryEventData = new byte[64];

	public ContactlessEvent() {}

	public void readFromParcel(Parcel p) { nEventID = p.readInt(); nEventDataLength = p.readInt(); arryEventData = p.createByteArray(); }
	@Override public void writeToParcel(Parcel p, int flags) { p.writeInt(nEventID); p.writeInt(nEventDataLength); p.writeByteArray(arryEventData); }
	@Override public int describeContents() { return 0; }

	public static final Creator<ContactlessEvent> CREATOR = new Creator<ContactlessEvent>() {
		public ContactlessEvent createFromParcel(Parcel p) { ContactlessEvent e = new ContactlessEvent(); e.readFromParcel(p); return e; }
		public ContactlessEvent[] newArray(int n) { return new ContactlessEvent[n]; }
	};
}
