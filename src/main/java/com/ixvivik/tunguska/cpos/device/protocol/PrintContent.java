/*
 * Describes printable content as a list of lines, each line a list of sections that carry an
 * optional PrintStyle, text and bitmap, and moves it between processes as a Parcelable. Builder
 * gathers sections into a pending line and commits that line to the content on addLine. Each level
 * is written as a count followed by its children, and the Parcel constructors read them back in
 * the same order, so the write and read sides must change together.
 */
package com.ixvivik.tunguska.cpos.device.protocol;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PrintContent implements Parcelable {

	public ArrayList<LineContent> mLines;

	public PrintContent() {
	}

	/**
	 * Reads the count written by writeToParcel, then that many lines; mLines is non-null
	 * afterwards, even for a count of 0.
	 */
	public PrintContent(Parcel in) {
		int nSize = in.readInt();
		mLines = new ArrayList<LineContent>();
		while (nSize-- > 0) {
			LineContent line = (LineContent) in
					.readParcelable(LineContent.class.getClassLoader());
			mLines.add(line);
		}
	}

	/**
	 * The list is created on first use, so content made with the no-arg constructor keeps mLines
	 * null until a line is added.
	 */
	public void addLine(LineContent line) {
		if (mLines == null) {
			mLines = new ArrayList<LineContent>();
		}

		mLines.add(line);
	}

	public static class LineContent implements Parcelable {
		public ArrayList<SectionContent> mSections;

		public LineContent() {

		}

		public LineContent(Parcel in) {
			int nSize = in.readInt();
			mSections = new ArrayList<SectionContent>();
			while (nSize-- > 0) {
				SectionContent section = (SectionContent) in
						.readParcelable(SectionContent.class.getClassLoader());
				mSections.add(section);
			}

		}

		public void addSection(SectionContent section) {
			if (mSections == null) {
				mSections = new ArrayList<SectionContent>();
			}

			mSections.add(section);
		}

		public void reset() {
			if (mSections != null) {
				mSections.clear();
			}
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Expects mSections to exist, which addSection or the Parcel constructor provide.
			dest.writeInt(mSections.size());
			for (SectionContent section : mSections) {
				dest.writeParcelable(section, flags);
			}
		}

		public static final Creator<LineContent> CREATOR = new Creator<LineContent>() {

			@Override
			public LineContent[] newArray(int size) {
				return new LineContent[size];
			}

			@Override
			public LineContent createFromParcel(Parcel in) {
				return new LineContent(in);
			}
		};

	}

	public static class SectionContent implements Parcelable {
		public PrintStyle printStyle;
		public String mText;
		public Bitmap mBitmap;
		/**
		 * Presence bits for the written fields: 0x01 for style, 0x02 for text and 0x04 for bitmap;
		 * the value is rebuilt on every write.
		 */
		private int flag = 0;

		public SectionContent() {
		}

		public SectionContent(Parcel in) {
			flag = in.readInt();
			if((flag & 0x01) != 0){
				printStyle = (PrintStyle) in.readParcelable(PrintStyle.class
						.getClassLoader());
			}
			if((flag & 0x02) != 0){
				mText = in.readString();
			}

			if((flag & 0x04) != 0){
				mBitmap = (Bitmap) in.readParcelable(Bitmap.class.getClassLoader());
			}
		}

		public SectionContent(PrintStyle style, String text) {
			this.printStyle = style;
			this.mText = text;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			flag = 0;
			if (printStyle != null) {
				flag |= 0x01;
			}

			if (mText != null) {
				flag |= 0x02;
			}

			if (mBitmap != null) {
				flag |= 0x04;
			}
			// The flag goes first so the reader knows which optional fields follow; a section with
			// style and text but no bitmap writes 0x03, then the style, then the string.
			dest.writeInt(flag);

			if (printStyle != null) {
				dest.writeParcelable(printStyle, flags);
			}

			if (mText != null) {
				dest.writeString(mText);
			}

			if (mBitmap != null) {
				dest.writeParcelable(mBitmap, flags);
			}
		}

		public static final Creator<SectionContent> CREATOR = new Creator<SectionContent>() {

			@Override
			public SectionContent[] newArray(int size) {
				return new SectionContent[size];
			}

			@Override
			public SectionContent createFromParcel(Parcel in) {
				return new SectionContent(in);
			}
		};

	}

	public static class Builder {
		public PrintContent mPrintContent;
		public LineContent mCurrentLine;
		public SectionContent mCurrentSection;

		public Builder() {
			mPrintContent = new PrintContent();
		}

		/**
		 * Opens a new pending line if none is open; the section joins that line, and nothing
		 * reaches the content until addLine is called.
		 */
		public Builder addSectionContent(SectionContent sectionContent) {
			if (mCurrentLine == null) {
				mCurrentLine = new LineContent();
			}
			mCurrentLine.addSection(sectionContent);
			return this;
		}

		/**
		 * Commits the pending line, if there is one, and closes it; with no pending line nothing
		 * is added, so empty lines are never produced.
		 */
		public Builder addLine() {
			if (mCurrentLine != null) {
				mPrintContent.addLine(mCurrentLine);
			}

			mCurrentLine = null;

			return this;
		}

		/**
		 * A line still pending is left out unless addLine was called first; the builder drops its
		 * reference, so a second call returns null.
		 */
		public PrintContent getPrintContent() {
			PrintContent result = mPrintContent;
			mPrintContent = null;
			return result;
		}

	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mLines.size());
		for (LineContent line : mLines) {
			dest.writeParcelable(line, flags);
		}

	}

	public int describeContents() {
		return 0;
	}

	public static final Creator<PrintContent> CREATOR = new Creator<PrintContent>() {

		@Override
		public PrintContent createFromParcel(Parcel source) {
			return new PrintContent(source);
		}

		@Override
		public PrintContent[] newArray(int size) {
			return new PrintContent[size];
		}

	};
}
