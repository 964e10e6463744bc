package com.ixvivik.tunguska.cpos.device;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parameters of a smart card slot, set by the reader when it powers a card on.
 */
public class SmartCardSlotInfo implements Parcelable {
	/** card protocol: 0 = T=0, 1 = T=1 */
	public int nProtocol;
	/** supply voltage in mV */
	public int nVoltage;

	public SmartCardSlotInfo() {
	}

	public void readFromParcel(Parcel in) {
		nProtocol = in.readInt();
		nVoltage = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(nProtocol);
		dest.writeInt(nVoltage);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<SmartCardSlotInfo> CREATOR = new Creator<SmartCardSlotInfo>() {
		public SmartCardSlotInfo createFromParcel(Parcel in) {
			SmartCardSlotInfo info = new SmartCardSlotInfo();
			info.readFromParcel(in);
			return info;
		}

		public SmartCardSlotInfo[] newArray(int size) {
			return new SmartCardSlotInfo[size];
		}
	};
}
