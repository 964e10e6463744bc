/*
 * Runs a full-screen landscape camera preview, decodes each preview frame for a barcode and hands
 * back the text, the format and a JPEG of the scanned greyscale image. onCreate, or
 * createScannerView when isCustom is true, builds the view, beep player, camera configuration,
 * camera manager and decoder. onResume registers the surface callback, whose surfaceCreated calls
 * initCamera, and onPause resets the camera and unregisters it. Frames reach
 * InnerCameraPreviewCallback, which passes them with the preview size to decode. A miss asks for
 * another frame; a hit beeps and either finishes with RESULT_OK or gives a Bundle to getResault.
 */
package com.brarovik.barcode.scanner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.zxing.client.android.PlanarYUVLuminanceSource;
import com.brarovik.barcode.decode.BarcodeDecoder;
import com.brarovik.barcode.decode.DecodeResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;


public class ScannerActivity extends Activity {

	private static final String TAG = "ScannerActivity";


	/**
	 * Sound volume.
	 */
	private static final float BEEP_VOLUME = 0.8f;

	/**
	 * Read from the "decodeformat" extra of the launching intent and passed to BarcodeDecoder;
	 * null when the extra is absent.
	 */
	private String formatStandard;

	protected ScannerView mScannerView;
	/**
	 * The callback is added to this holder in onResume and removed in onPause, so the two calls
	 * must stay paired.
	 */
	private SurfaceHolder mSurfaceHolder;

	private AssetManager assetManager;
	/**
	 * Null when beep.ogg could not be loaded, in which case decode plays the key-click sound
	 * effect instead.
	 */
	private MediaPlayer mediaPlayer;
	private AudioManager audioManager;

	/** Point in the preview. */
	private ViewfinderResultPointCallback resultPointCallback;

	private CameraConfigurationManager manager;
	
	private CameraManager mCameraManager;

	private BarcodeDecoder mBarcodeDecoder;

	/** Launching intent. */
	private Intent intent;
	
	/**
	 * When true, onCreate skips the default setup and results are
	 * delivered through getResault instead of finishing the activity.
	 */
	public boolean isCustom = false;

	
	private InnerSurfaceHolderCallback mInnerSurfaceHolderCallback;



	/** Specified area. */
	private Point Area;
	/** Specified position. */
	private Point position;
	
	/**
	 * Stays null unless the launching intent carries a TransferArg under DEFAULT_ARG; it is put
	 * back into the result intent under the same key.
	 */
	private TransferArg transferArg = null;
	
	public final static String DEFAULT_ARG = "DEFAULT_ARG";

	/**
	 * Build the MediaPlayer with the beep sound from the assets.
	 */
	private MediaPlayer buildMediaPlayer(Context context) {
		MediaPlayer mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// Seeking back to 0 after each playback lets the next start replay the beep from the
		// beginning.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				mediaPlayer.seekTo(0);
			}
		});

		// On an IOException the half-built player is released and null is returned, so callers
		// must check for null.
		try {
			AssetFileDescriptor file = assetManager.openFd("beep.ogg");
			mediaPlayer.setDataSource(file.getFileDescriptor(),
					file.getStartOffset(), file.getLength());
			file.close();
			mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
			mediaPlayer.prepare();
		} catch (IOException e) {
			Log.w("ScannerActivity", e);
			mediaPlayer.release();
			mediaPlayer = null;
		}
		return mediaPlayer;
	}

	
	/**
	 * Treats data as a planar YUV preview frame and crops it to the whole frame, so a 640x480
	 * preview gives the rectangle (0,0)-(640,480) and every pixel is searched.
	 */
	private void decode(byte[] data, int width, int height) {

		DecodeResult item = null;

		Rect cropRect = new Rect(0, 0, width, height);

		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
				width, height, cropRect.left, cropRect.top, cropRect.width(),
				cropRect.height(), false);

		if (source != null) {
			item = mBarcodeDecoder.decode(source);
		}
		
		if (item != null) {
			// Built from the same luminance source that was decoded, so the returned image matches
			// what the decoder saw.
			Bitmap bitmap = source.renderCroppedGreyscaleBitmap();
			if (mediaPlayer != null) {
				mediaPlayer.start();
			} else {
				audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK, BEEP_VOLUME);
			}
			
			if (isCustom) {

				// Holds the same three keys as the non-custom branch, but the activity stays open
				// and the bundle goes to getResault.
				Bundle bundle = new Bundle();
				bundle.putString("com.brarovik.barcode.decode.DecodeResult.SCAN_RESULT", item.getText());
				bundle.putString("com.brarovik.barcode.decode.DecodeResult.SCAN_RESULT_FORMAT",
						item.getBarcodeFormat());
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// JPEG at quality 50, stored as bytes under the BARCODE_BITMAP key.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
				byte[] bitmapByte = baos.toByteArray();
				Log.d(TAG, "bitmapByte.length = " + bitmapByte.length);
				bundle.putByteArray("com.brarovik.barcode.decode.DecodeResult.BARCODE_BITMAP", bitmapByte);
				this.getResault(bundle);
			} else {

				Log.d(TAG, "find a barcode");
				
				// The result intent copies only the caller's action; the scan data and TransferArg
				// are added as extras below.
				Intent intent = new Intent(getIntent().getAction());
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				Bundle bundle = new Bundle();
				bundle.putString("com.brarovik.barcode.decode.DecodeResult.SCAN_RESULT", item.getText());
				bundle.putString("com.brarovik.barcode.decode.DecodeResult.SCAN_RESULT_FORMAT",
						item.getBarcodeFormat());
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
				byte[] bitmapByte = baos.toByteArray();
				Log.d(TAG, "bitmapByte.length = " + bitmapByte.length);
				bundle.putByteArray("com.brarovik.barcode.decode.DecodeResult.BARCODE_BITMAP", bitmapByte);
				
				intent.putExtra(DEFAULT_ARG, transferArg);
				
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		} else {
			// No barcode in this frame: redraw the view and ask for the next frame, which repeats
			// the loop until a hit or a pause.
			mScannerView.invalidate();
			mCameraManager.requestPreviewFrame();
		}
	}

	/**
	 * Returns the default display size in pixels, for example 1280x720 on a landscape screen.
	 */
	private Point getAllScreenArea() {
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		return new Point(screenWidth, screenHeight);

	}

	
	/**
	 * Builds the scanner view, camera and decoder objects for custom mode.
	 */
	protected void createScannerView (){
		// Unlike onCreate, this does not call setContentView, so the caller must attach
		// mScannerView itself.
		mScannerView = new ScannerView(this);
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Must be set before buildMediaPlayer runs, because that method reads the assetManager
		// field.
		assetManager = getAssets();
		mediaPlayer = buildMediaPlayer(this);
		resultPointCallback = new ViewfinderResultPointCallback(
				mScannerView.getTransparentView());
		intent = getIntent();
		formatStandard = intent.getStringExtra("decodeformat");
		TransferArg arg = (TransferArg)intent.getSerializableExtra(DEFAULT_ARG);
		if (arg != null) {
			transferArg = arg; 
		}
		mSurfaceHolder = mScannerView.getSurfaceHolder();
		manager = new CameraConfigurationManager(this);
		mInnerSurfaceHolderCallback = new InnerSurfaceHolderCallback();
		mCameraManager = new CameraManager(this, 
				new InnerCameraPreviewCallback(manager),
				manager);
		mBarcodeDecoder = new BarcodeDecoder(
				formatStandard, 
				resultPointCallback);
		this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}
	

	
	/**
	 * Hook for custom mode; the default only prints a line, so subclasses override it to receive
	 * the scan bundle.
	 */
	protected void getResault(Bundle resaultBundle){
		System.out.println("getResault");
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		// isCustom must already be true when onCreate runs, for example set by a subclass, or the
		// default setup runs.
		if (!isCustom) {
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		
		// Window features have to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			WindowManager.LayoutParams.FLAG_FULLSCREEN);

		assetManager = getAssets();
		mediaPlayer = buildMediaPlayer(this);
		mScannerView = new ScannerView(ScannerActivity.this);
		setContentView(mScannerView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		resultPointCallback = new ViewfinderResultPointCallback(
				mScannerView.getTransparentView());
		intent = getIntent();
		formatStandard = intent.getStringExtra("decodeformat");
		TransferArg arg = (TransferArg)intent.getSerializableExtra(DEFAULT_ARG);
		if (arg != null) {
			transferArg = arg; 
		}
		mSurfaceHolder = mScannerView.getSurfaceHolder();
		manager = new CameraConfigurationManager(ScannerActivity.this);
		mInnerSurfaceHolderCallback = new InnerSurfaceHolderCallback();
		mCameraManager = new CameraManager(ScannerActivity.this, 
				new InnerCameraPreviewCallback(manager),
				manager);
		mBarcodeDecoder = new BarcodeDecoder(
				formatStandard, 
				resultPointCallback);


		this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		}
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true with no items added.
		return true;
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back cancels the scan, while focus and camera keys are consumed so the system does not
		// act on them.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.setResult(RESULT_CANCELED);
			this.finish();
			return true;
		}else if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onPause(){
		
		// Called before the callback is removed; onResume later calls surfaceCreated again to
		// reopen the camera.
		mCameraManager.resetCamera();
		
		if (mSurfaceHolder != null) {
			mSurfaceHolder.removeCallback(mInnerSurfaceHolderCallback);
		}

		
		super.onPause();
		
	}


	
	
	protected void onResume(){
		super.onResume();

	 	// Dereferences mSurfaceHolder, so in custom mode createScannerView must have run before
	 	// onResume.
	 	mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	 	// Paired with removeCallback in onPause. The camera opens again in surfaceCreated,
	 	// which is called here directly when the surface still exists.
	 	mSurfaceHolder.addCallback(mInnerSurfaceHolderCallback);
	 	if (mSurfaceHolder.getSurface() != null && mSurfaceHolder.getSurface().isValid()) {
	 		mInnerSurfaceHolderCallback.surfaceCreated(mSurfaceHolder);
	 	}
	 	
	}

	@Override
	protected void onDestroy() {
		// Frees the beep player; null is kept so a second release is skipped.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Area and position are only stored and returned here; nothing else in this class reads them.
	 */
	public void setArea(Point Area) {
		this.Area = Area;
	}

	public Point getArea() {
		return Area;
	}

	public void setPosition(Point position) {
		this.position = position;
	}

	public Point getPosition() {
		return position;
	}
	
	protected void setFullScreen(){
		// Hide the title bar and show the activity full screen.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	

	private class InnerCameraPreviewCallback implements Camera.PreviewCallback {

		private CameraConfigurationManager manager;

		public InnerCameraPreviewCallback(
				CameraConfigurationManager manager) {
			this.manager = manager;
		}

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			if (camera != null) {
				// Reads the preview size on every frame so decode always receives the dimensions
				// that match the byte array.
				Camera.Size size = camera.getParameters().getPreviewSize();
				decode (data, size.width, size.height);

			}
		}

	}

	private class InnerSurfaceHolderCallback implements SurfaceHolder.Callback2 {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// A null result from initCamera counts as failure, and the activity closes with
			// RESULT_CANCELED.
			if ( mCameraManager.initCamera(holder) == null) {
				// camera could not be opened, dismiss this activity
				setResult(RESULT_CANCELED);
				finish();
				
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
		}

		@Override
		public void surfaceRedrawNeeded(SurfaceHolder holder) {
			
		}
	}
	
	long start = 0;

	
}
