/*
 * Abstract magnetic stripe reader: open it, wait for a swipe, then read each track's data, length
 * and error status by index. The constructor stores the stripe reader type in the inherited mType
 * field.
 */
package com.ixvivik.tunguska.cpos.device;

public abstract class MagneticStripeCardReader extends Device {
	public static final String PERMISSION_ACESS = "android.permission.CLOUDPOS_ACCESS_MAGNETICSTRIPCARDREADER";
	@Deprecated
	public static final String PERMISSION_ACESS_OLD = "android.permission.CLOUDPOS_MSR";

	public MagneticStripeCardReader() {
		this.mType = TYPE_MAGSTRIPECARDREADER;
	}

	public abstract int open();

	/** 0 once a card is swiped, Constants.Error.TIMEOUT or DEVICE_FORCE_CLOSED otherwise */
	public abstract int waitForCard(int waitMs);

	/** track index 0 to 2 */
	public abstract byte[] getTrackData(int trackIndex);

	public abstract int getTrackDataLength(int trackIndex);

	public abstract int getTrackError(int trackIndex);
}
