/*
 * Customer-display operations, each returning an int: open, close, LED power, buzzer, picture
 * drawing at a position and size, background and default screen.
 */
package com.ixvivik.tunguska.cpossdk.service;

public interface ICustomerDisplayService {
	public int open();
	public int close();
	public int ledPower(int Display);
	public int buzzerBeep();
	public int writePic(int StartX,int StartY,int PW,int PH,byte[] Data);
	public int setBackground(int Index);
	public int displayDefaultScreen();
	
}
