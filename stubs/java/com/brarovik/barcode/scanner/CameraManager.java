// Stands in for the vendor scanner's camera driver: opens the camera on a surface, previews, and hands one
// preview frame per request to the callback.
package com.brarovik.barcode.scanner;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

public class CameraManager {
	private final Camera.PreviewCallback callback;
	private final CameraConfigurationManager config;
	private boolean front;
	private Camera camera;

	public CameraManager(Context context, Camera.PreviewCallback callback, CameraConfigurationManager config) {
		this.callback = callback;
		this.config = config;
	}

	void setFrontFacing(boolean front) { this.front = front; }

	/** The opened camera, or null when none could be opened. */
	public Camera initCamera(SurfaceHolder holder) {
		if (camera != null) return camera;
		try {
			int id = 0;
			Camera.CameraInfo info = new Camera.CameraInfo();
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				Camera.getCameraInfo(i, info);
				if ((info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) == front) { id = i; break; }
			}
			camera = Camera.open(id);
			camera.setPreviewDisplay(holder);
			config.setDesiredCameraParameters(camera);
			camera.startPreview();
			requestPreviewFrame();
		} catch (Exception e) {
			Log.w("CameraManager", "camera not opened", e);
			resetCamera();
		}
		return camera;
	}

	public void requestPreviewFrame() {
		if (camera != null) camera.setOneShotPreviewCallback(callback);
	}

	public void resetCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
