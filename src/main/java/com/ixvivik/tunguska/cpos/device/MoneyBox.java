/*
 * Abstract cash drawer device that is opened and then popped; the constructor stores its device
 * type in the inherited mType field.
 */
package com.ixvivik.tunguska.cpos.device;

public abstract class MoneyBox extends Device {
	public static final String PERMISSION_ACESS = "android.permission.CLOUDPOS_ACCESS_MONEYBOX";
	@Deprecated
	public static final String PERMISSION_ACESS_OLD = "android.permission.CLOUDPOS_MONEYBOX";

	public MoneyBox() {
		this.mType = TYPE_MONEYBOX;
	}

	public abstract int open();

	/** opens the cash drawer */
	public abstract int popup();
}
