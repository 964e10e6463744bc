/*
 * Holds two int arrays, x and y, and flattens them into an Android Parcel so they can be passed
 * between components. Each array is written as a length, then the array itself only when that
 * length is above zero. Reading mirrors this order field by field.
 */
package com.bw.help.appfun;

import android.os.Parcel;
import android.os.Parcelable;

public class Coordinate implements Parcelable {
	public int x[];
	public int y[];
	
	public int[] getCoordinateX() {
		return x;
	}

	public void setCoordinateX(int[] x) {
		this.x = x;
	}

	public int[] getCoordinateY() {
		return y;
	}

	public void setCoordinateY(int[] y) {
		this.y = y;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		if (x == null) {
			dest.writeInt(0);
		} else {
			dest.writeInt(x.length);
		}
		// A zero length means no array data follows, so both a null and an empty array come back
		// as null from createFromParcel.
		if (x != null && x.length > 0) {
			dest.writeIntArray(x);
		}

		if (y == null) {
			dest.writeInt(0);
		} else {
			dest.writeInt(y.length);
		}
		if (y != null && y.length > 0) {
			dest.writeIntArray(y);
		}
	}

	// 反序列化接口
	public static final Creator<Coordinate> CREATOR = new Creator<Coordinate>() {

		@Override
		public Coordinate[] newArray(int size) {
			return new Coordinate[size];
		}

		@Override
		public Coordinate createFromParcel(Parcel source) {
			// Must read in exactly the order writeToParcel wrote: x length, x data, y length, y
			// data; a mismatch would shift every later value.
			int xlength = source.readInt();
			int xKeyList[] = null;

			if (xlength > 0) {
				xKeyList = new int[xlength];
				source.readIntArray(xKeyList);
			}

			int ylength = source.readInt();
			int yKeyList[] = null;
			if (ylength > 0) {
				yKeyList = new int[ylength];
				source.readIntArray(yKeyList);
			}

			Coordinate coordinate = new Coordinate();
			coordinate.setCoordinateX(xKeyList);
			coordinate.setCoordinateY(yKeyList);
			return coordinate;
		}
	};
}
