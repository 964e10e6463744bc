/*
 * Camera contract with open, preview setup in a layout, stop, lifecycle hooks and a Handler.
 * MSG_HW_CAMERA_SCANNER shares the value 6001 with ISmartService.MSG_HW_SMARTCARD_INSERT.
 */
package com.ixvivik.tunguska.cpossdk.service;

import android.os.Handler;
import android.widget.RelativeLayout;

public interface ICameraService {
	public final static int MSG_HW_CAMERA_SCANNER = 6001;
	public void openCamera();

	public void initCamera(RelativeLayout cameraPreView);

	public void stopCamera();

	public void onResume();

	public void onPause();

	public void setHandler(Handler handler);
}
