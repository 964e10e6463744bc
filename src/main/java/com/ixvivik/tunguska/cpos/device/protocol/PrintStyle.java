/*
 * Holds the alignment, font and spacing settings for a printed section and carries them through a
 * Parcel; Font and Align list the accepted codes.
 */
package com.ixvivik.tunguska.cpos.device.protocol;

import android.os.Parcel;
import android.os.Parcelable;

public class PrintStyle implements Parcelable{
	
	public static class Font{
		/**
		 * Values 0 to 7 follow the bit pattern visible in their names: 1 adds bold, 2 adds double
		 * width and 4 adds double height; UNDERLINE is 8.
		 */
		public final static int NORMAL = 0;
		public final static int BOLD_NORMAL = 1;
	
		public final static int DOUBLE_WIDTH = 2;
		public final static int BOLD_DOUBLE_WIDTH = 3;
		public final static int DOUBLE_HEIGHT = 4;
		public final static int BOLD_DOUBLE_HEIGHT = 5;
		public final static int DOUBLE_WIDHT_HEIGHT = 6;
		public final static int BOLD_DOUBLE_WIDTH_HEIGHT = 7;
		
		public final static int UNDERLINE = 8;
	}

	public static class Align{
		public final static int LEFT = 0;
		public final static int CENTER = 1;
		public final static int RIGHT = 2;
	}

	/**
	 * -1 marks a setting that was not given; only the two-argument constructor sets align and
	 * font.
	 */
	public int mAlign = -1;
	public int mFont = -1;
	public int mLineSpacing = -1;
	public int mWordSpacing = -1;
	public int mBitmapMarginLeft = 0;
	public int mBitmapMarginTop = 0;
	
	public PrintStyle(){
		
	}
	
	public PrintStyle(int align, int font){
		this.mAlign = align;
		this.mFont = font;
	}
	
	/**
	 * Reads four ints in the exact order writeToParcel writes them: align, font, line spacing,
	 * then word spacing.
	 */
	public PrintStyle(Parcel in){
		mAlign = in.readInt();
		mFont = in.readInt();
		mLineSpacing = in.readInt();
		mWordSpacing = in.readInt();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mAlign);
		dest.writeInt(mFont);
		dest.writeInt(mLineSpacing);
		dest.writeInt(mWordSpacing);
	}
	
	public static final Creator<PrintStyle> CREATOR = new Creator<PrintStyle>() {

		@Override
		public PrintStyle[] newArray(int size) {
			return new PrintStyle[size];
		}

		@Override
		public PrintStyle createFromParcel(Parcel source) {
			return new PrintStyle(source);
		}
	};
	
}
