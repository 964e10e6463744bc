/*
 * Turns raw magnetic-stripe track bytes into fields. Each parseTrackN returns null for null, empty
 * or overlong input; otherwise it keeps the raw bytes, cuts fields at fixed offsets and
 * separators, and sets mbParsed only if every cut succeeds. Any exception while cutting, such as a
 * missing separator that gives a negative length, is caught and leaves the track unparsed with
 * only rawData set. The constructor parses all three tracks at once, and each getter then uses the
 * first parsed track in its own order of preference.
 */
package com.ixvivik.tunguska.cpos.device.protocol;

import android.util.Log;

public class MagStripeCardTrack {
	private static final String TAG = "CPos-StripecardTrack";

	public Track1 track1;
	public Track2 track2;
	public Track3 track3;

	public boolean bEffective;
	public int trackIndex;

	final private static int MASK = 0x1F;

	public static class Track1 {
		public static final int FieldSeparator = 0x5E; // '^'
		public final static int TRACK_MAXIUM_LENGTH = 76;

		public String formatCode;
		public String PAN;
		public String holderName;
		public String ExpireDate;
		public String ServiceCode;
		public String extendedData; // discretionary data

		public boolean mbParsed; // parse successfully
		public byte[] rawData; // raw data of track1

		/**
		 * Falls back from the parsed fields to a hex dump of rawData, then to a fixed message; the
		 * holder name is never included.
		 */
		public String toString() {
			String result = "Track Data Error";

			try {
				if (mbParsed) {
					result = "PAN:" + PAN + " Expire:" + ExpireDate + " Service:" + ServiceCode + " extended:"
							+ extendedData;
				} else if (rawData != null) {
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < rawData.length; i++) {
						sb.append(String.format("%02x", rawData[i]));
					}
					result = "rawData:" + sb.toString();
				} else {
					result = "No track data include";
				}
			} catch (Exception e) {

			}
			return result;

		}
	}

	public static class Track2 {
		public static final int STX = 0x3B;
		public static final int FieldSeparator = 0x3D; // '='
		public final static int TRACK_MAXIUM_LENGTH = 37;

		public String PAN;
		public String ExpireDate;
		public String ServiceCode;
		public String extendedData; // discretionary data

		public boolean mbParsed; // parse successfully
		public byte[] rawData; // raw data of track2

		/**
		 * mbParsed is checked first, which keeps ServiceCode from being null here.
		 */
		public boolean isICCard() {
			return mbParsed && (ServiceCode.startsWith("6") || ServiceCode.startsWith("2"));
		}

		public String toString() {
			String result = "Track Data Error";

			try {
				if (mbParsed) {
					result = "PAN:" + PAN + " Expire:" + ExpireDate + " Service:" + ServiceCode + " extended:"
							+ extendedData;
				} else if (rawData != null) {
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < rawData.length; i++) {
						sb.append(String.format("%02x", rawData[i]));
					}
					result = "rawData:" + sb.toString();
				} else {
					result = "No track data include";
				}
			} catch (Exception e) {

			}
			return result;

		}
	}

	/**
	 * parseTrack3 fills only formatCode, PAN, mbParsed and rawData; the other fields stay null.
	 */
	public static class Track3 {
		public static final int FieldSeparator = 0x3D; // '='
		public final static int TRACK_MAXIUM_LENGTH = 104;

		String formatCode;
		String PAN;
		String TAandSR;
		String TransferFlag;
		String secretNumber;
		String controlParam;
		String encryptionVerificationNUmber;
		String expireDate;
		String balance;
		String serielNumber;
		String PINParam;
		String countryCode;
		String passwordRetryCount;
		String currencyCode;
		String SAN_1_TAandSR;
		String SAN_1;
		String SAN_2_TAandSR;
		String SAN_2;
		String index;
		String peroidAuthMount;
		String periodLength;
		String beginDate;
		String extendData;
		public boolean mbParsed;
		public byte[] rawData;
	}

	public MagStripeCardTrack(byte[] track1Data, byte[] track2Data, byte[] track3Data) {
		// Tracks that were not supplied or were too long end up null, and every getter checks for
		// that.
		this.track1 = parseTrack1(track1Data);
		this.track2 = parseTrack2(track2Data);
		this.track3 = parseTrack3(track3Data);
		// only the parse state is logged, never the card data itself
		Log.e(TAG, "track1 data " + (this.track1 != null && this.track1.mbParsed ? "parsed" : "not parsed"));
		Log.e(TAG, "track2 data " + (this.track2 != null && this.track2.mbParsed ? "parsed" : "not parsed"));
		Log.e(TAG, "track3 data " + (this.track3 != null && this.track3.mbParsed ? "parsed" : "not parsed"));
	}

	/**
	 * Prefers track 2, then track 3, then track 1; when none has parsed it returns a fixed
	 * placeholder instead of null.
	 */
	public String getPAN() {
		if (this.track2 != null && this.track2.mbParsed)
			return this.track2.PAN;
		else if (this.track3 != null && this.track3.mbParsed)
			return this.track3.PAN;
		else if (this.track1 != null && this.track1.mbParsed)
			return this.track1.PAN;
		else
			return "0000000000000";
	}

	/**
	 * Track 3 is not consulted here; when neither track 1 nor track 2 has parsed, the result is an
	 * empty string.
	 */
	public String getExpireDate() {
		if (this.track2 != null && this.track2.mbParsed)
			return this.track2.ExpireDate;
		else if (this.track1 != null && this.track1.mbParsed)
			return this.track1.ExpireDate;
		else
			return "";
	}

	public boolean isICCard() {
		if (this.track2 != null && this.track2 != null) {
			return this.track2.isICCard();
		}

		return false;
	}

	public Track3 parseTrack3(byte[] rawData) {
		// check data valid
		if (rawData == null || rawData.length == 0 || rawData.length > Track3.TRACK_MAXIUM_LENGTH)
			return null;
		Track3 track3 = new Track3();
		track3.rawData = rawData;
		// Stays 0 if no '=' is found, which makes the PAN length -2, so the String constructor
		// throws and the track is left unparsed.
		int separatorIndex = 0;
		try {

			// find out the separator
			for (int i = 0; i < rawData.length; i++) {
				if (rawData[i] == Track3.FieldSeparator) {
					separatorIndex = i;
					break;
				}
			}

			// The format code is the first two bytes and the PAN runs up to the first '='; for
			// "01123=..." this gives "01" and "123".
			track3.formatCode = new String(rawData, 0, 2);
			track3.PAN = new String(rawData, 2, separatorIndex - 2);
			track3.mbParsed = true;

		} catch (Exception e) {
			e.printStackTrace();
			track3.mbParsed = false;
		}

		return track3;
	}

	public Track2 parseTrack2(byte[] rawData) {
		// check data valid
		if (rawData == null || rawData.length == 0 || rawData.length > Track2.TRACK_MAXIUM_LENGTH)
			return null;

		Track2 track2 = new Track2();
		track2.rawData = rawData;
		// Stays -1 when there is no '=', which makes the PAN length negative and sends parsing
		// into the catch block.
		int separatorIndex = -1;

		try {
			// find out the separator
			for (int i = 0; i < rawData.length; i++) {
				if (rawData[i] == Track2.FieldSeparator) {
					separatorIndex = i;
					break;
				}
			}
			// get following:retrieve the info
			int currentIndex = separatorIndex + 1;
			track2.PAN = new String(rawData, 0, separatorIndex);
			track2.ExpireDate = new String(rawData, currentIndex, 4);
			currentIndex += 4;
			track2.ServiceCode = new String(rawData, currentIndex, 3);
			currentIndex += 3;
			track2.extendedData = new String(rawData, currentIndex, (rawData.length - currentIndex));
			track2.mbParsed = true;
		} catch (Exception e) {
			e.printStackTrace();
			track2.mbParsed = false;
		}

		return track2;
	}

	public Track1 parseTrack1(byte[] rawData) {

		// check data valid
		if (rawData == null || rawData.length == 0 || rawData.length > Track1.TRACK_MAXIUM_LENGTH)
			return null;

		int dataLen = rawData.length;
		Track1 track1 = new Track1();
		track1.rawData = rawData;
		try {

			// Byte 0 is the format code, so the '^' search starts at index 1. For
			// "B1234^NAME^5678901XYZ", the separators at 5 and 10 give format B, PAN 1234, holder
			// NAME, expiry 5678, service 901 and extended XYZ.
			int fieldStart = 1;
			int separatorIndex = 1;

			track1.formatCode = new String(rawData, 0, fieldStart);

			// find out the first separator
			for (int i = fieldStart; i < dataLen; i++) {
				if (rawData[i] == Track1.FieldSeparator) {
					separatorIndex = i;
					break;
				}

			}
			// If no '^' was found, separatorIndex is still 1 and the PAN is empty.
			track1.PAN = new String(rawData, 1, separatorIndex - fieldStart);
			fieldStart = separatorIndex + 1;

			// find out the second separator
			for (int i = fieldStart; i < dataLen; i++) {
				// If there is no second '^', separatorIndex keeps the first one's position, which
				// makes the holder-name length -1 and fails the parse.
				if (rawData[i] == Track1.FieldSeparator) {
					separatorIndex = i;
					break;
				}

			}

			// get following:retrieve the info
			track1.holderName = new String(rawData, fieldStart, separatorIndex - fieldStart);
			fieldStart = separatorIndex + 1;
			track1.ExpireDate = new String(rawData, fieldStart, 4);
			fieldStart += 4;
			track1.ServiceCode = new String(rawData, fieldStart, 3);
			fieldStart += 3;
			track1.extendedData = new String(rawData, fieldStart, (rawData.length - fieldStart));
			track1.mbParsed = true;
		} catch (Exception e) {
			e.printStackTrace();
			track1.mbParsed = false;
		}

		return track1;
	}

}
