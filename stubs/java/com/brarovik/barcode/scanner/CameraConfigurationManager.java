// Stands in for the vendor scanner's camera settings: NV21 preview at the largest preview size the camera offers.
package com.brarovik.barcode.scanner;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;

public class CameraConfigurationManager {
	public CameraConfigurationManager(Context context) {}

	void setDesiredCameraParameters(Camera camera) {
		Camera.Parameters p = camera.getParameters();
		Camera.Size best = null;
		if (p.getSupportedPreviewSizes() != null)
			for (Camera.Size s : p.getSupportedPreviewSizes())
				if (best == null || s.width * s.height > best.width * best.height) best = s;
		if (best != null) p.setPreviewSize(best.width, best.height);
		p.setPreviewFormat(ImageFormat.NV21);
		camera.setParameters(p);
	}
}
