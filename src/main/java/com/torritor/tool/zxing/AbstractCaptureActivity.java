package com.torritor.tool.zxing;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.torritor.allpos.R;
import com.torritor.allpos.application.BaseActivity;

import java.io.IOException;

/**
 * Camera scanning screen: the back camera's preview frames are decoded one at a time on a worker
 * thread with zxing; a code found goes to handleDecode on the UI thread. The title bar's right
 * button switches the torch. The camera is opened in onResume and gets the preview surface when it
 * is created (Camera allows it once after startPreview).
 */
public abstract class AbstractCaptureActivity extends BaseActivity implements SurfaceHolder.Callback {
	protected InactivityTimer inactivityTimer;
	private boolean portrait = true;
	private boolean hasSurface;
	private boolean torchOn;
	private SurfaceHolder surfaceHolder;
	private Camera camera;
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final MultiFormatReader reader = new MultiFormatReader();

	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(final byte[] data, Camera cam) {
			if (camera == null || data == null) return;
			final Camera.Size size = cam.getParameters().getPreviewSize();
			decodeHandler.post(new Runnable() {
				@Override
				public void run() {
					decode(data, size.width, size.height);
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_trans_qr_capture);
		surfaceHolder = ((SurfaceView) findViewById(R.id.capture_preview_view)).getHolder();
		surfaceHolder.addCallback(this);
		inactivityTimer = new InactivityTimer(this);
	}

	/** Portrait screens turn the preview by 90 degrees. */
	protected void setPort(boolean port) {
		portrait = port;
	}

	@Override
	protected void onResume() {
		super.onResume();
		inactivityTimer.onResume();
		try {
			camera = Camera.open();
			if (camera == null)
				throw new RuntimeException("no back camera");
			camera.setDisplayOrientation(portrait ? 90 : 0);
			if (hasSurface)
				camera.setPreviewDisplay(surfaceHolder);
			decodeThread = new HandlerThread("decode");
			decodeThread.start();
			decodeHandler = new Handler(decodeThread.getLooper());
			camera.startPreview();
			camera.setOneShotPreviewCallback(previewCallback);
		} catch (Exception e) {
			closeCamera();
			mApp.showToast(R.string.str_info_camera_framework_bug);
		}
	}

	@Override
	protected void onPause() {
		inactivityTimer.onPause();
		closeCamera();
		super.onPause();
	}

	private void closeCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		torchOn = false;
		if (decodeThread != null) {
			decodeThread.quit();
			decodeThread = null;
		}
	}

	/** Runs on the decode thread; the outcome goes back to the UI thread. */
	private void decode(byte[] data, int width, int height) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		Result result = null;
		try {
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// no code in this frame
		} finally {
			reader.reset();
		}
		Bitmap thumbnail = null;
		if (result != null) {
			thumbnail = Bitmap.createBitmap(source.renderThumbnail(), 0, source.getThumbnailWidth(),
					source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
		}
		final Result found = result;
		final Bitmap barcode = thumbnail;
		final float scale = (float) source.getThumbnailWidth() / width;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (camera == null)
					return;
				if (found != null)
					handleDecode(found, barcode, scale);
				// Keeps scanning while the screen stays (e.g. a result too short to use).
				if (camera != null && !isFinishing())
					camera.setOneShotPreviewCallback(previewCallback);
			}
		});
	}

	/** Torch on / off (title bar's right button). */
	public void titleBar_rightImageFunction(View view) {
		if (camera == null)
			return;
		try {
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(torchOn ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
			camera.setParameters(parameters);
			torchOn = !torchOn;
		} catch (RuntimeException e) {
			// no flash on this camera
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			try {
				camera.setPreviewDisplay(holder);
			} catch (IOException e) {
				mApp.showToast(R.string.str_info_camera_framework_bug);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	public abstract void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor);

	public abstract void btnInputOnClick(View view);
}
