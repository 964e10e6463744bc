// Stands in for the vendor's embeddable scanner view (CameraHandler's): a ScannerView whose camera frames are
// decoded until a barcode of the set format is found, which goes to the listener on the main thread.
package com.brarovik.barcode.scanner;

import android.content.Context;
import android.hardware.Camera;
import android.widget.RelativeLayout;

import com.brarovik.barcode.decode.BarcodeDecoder;
import com.brarovik.barcode.decode.DecodeResult;
import com.google.zxing.client.android.PlanarYUVLuminanceSource;

public class ScannerRelativeLayout extends RelativeLayout {
	private final ScannerView view;
	private final CameraManager camera;
	private String format;
	private IScanEvent listener;
	private boolean scanning;

	public ScannerRelativeLayout(Context context) {
		super(context);
		view = new ScannerView(context);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		camera = new CameraManager(context, new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(byte[] data, Camera c) {
				if (scanning) decode(data, c.getParameters().getPreviewSize());
			}
		}, new CameraConfigurationManager(context));
	}

	public void setFrontFacingCamera(boolean front) { camera.setFrontFacing(front); }
	public void setEncodeFormat(String format) { this.format = format; }
	public void setScanSuccessListener(IScanEvent listener) { this.listener = listener; }

	public void startScan() {
		scanning = true;
		camera.initCamera(view.getSurfaceHolder());
	}

	public void stopScan() {
		scanning = false;
		camera.resetCamera();
	}

	public void onPause() { camera.resetCamera(); }
	public void onResume() { if (scanning) camera.initCamera(view.getSurfaceHolder()); }

	private void decode(byte[] data, Camera.Size size) {
		DecodeResult r = new BarcodeDecoder(format, null).decode(
				new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false));
		if (r == null) {
			camera.requestPreviewFrame();
		} else if (listener != null) {
			listener.scanCompleted(new ScannerResult(r.getText(), r.getBarcodeFormat()));
		}
	}
}
