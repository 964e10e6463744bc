/*
 * Smart-card contract: open the default or a numbered slot, set slot info, query the slot count
 * and presence, and power on or off. It also covers APDU exchange, checkPwd and block access
 * through readMC and writeMC, and setHandler supplies the Handler.
 */
package com.ixvivik.tunguska.cpossdk.service;

import android.os.Handler;

import com.cloudpos.apidemo.jniinterface.SmartCardSlotInfo;

public interface ISmartService {
	/**
	 * 6001 is also the value of ICameraService.MSG_HW_CAMERA_SCANNER.
	 */
	public final static int MSG_HW_SMARTCARD_INSERT = 6001;
	public final static int MSG_HW_SMARTCARD_REMOVE = 6002;
	public final static int MSG_HW_SMARTCARD_POWER_ON = 6003;

	public int open();

	public int close();

	public int open(int slotNumber);

	public boolean init();

	public int setSlotInfo(SmartCardSlotInfo info);

	public int queryMaxNumber();

	public int queryPresence(int slotNumber);

	public int powerOn();

	public int powerOff();

	public int transmit(byte[] in_apdu, int in_apdu_len, byte[] out_apdu);

	public void setHandler(Handler handler);

	public int checkPwd(byte [] PWD);

	public int writeMC(int block, byte[] data,int offset, int len);
	public int readMC(int block, byte[] out_apdu,int offset,int len);
}
