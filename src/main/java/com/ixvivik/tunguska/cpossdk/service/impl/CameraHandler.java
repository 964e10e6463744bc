/*
 * Wraps a barcode scanner view for the ICameraService interface. initCamera creates the scanner
 * and adds it to the caller's layout, and openCamera configures and starts a scan. Each completed
 * scan is posted to the Handler from setHandler as a MSG_HW_CAMERA_SCANNER message. initCamera
 * must run before openCamera, stopCamera, onPause and onResume, because they all use the scanner
 * field it sets.
 */
package com.ixvivik.tunguska.cpossdk.service.impl;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixvivik.tunguska.cpossdk.service.CposService;
import com.ixvivik.tunguska.cpossdk.service.ICameraService;
import com.brarovik.barcode.scanner.IScanEvent;
import com.brarovik.barcode.scanner.ScannerRelativeLayout;
import com.brarovik.barcode.scanner.ScannerResult;

public class CameraHandler implements ICameraService {

    private String TAG = "ContactHandler";
    private CposService mHolder;
    private Handler mHandler;
    private ScannerRelativeLayout scanner;
    private IScanEvent iScanSuccessListener;

    public CameraHandler(CposService holder) {
        this.mHolder = holder;
    }

    @Override
    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }


    @Override
    public void initCamera(RelativeLayout layout) {
        // The scanner is built from the holder's context and added with MATCH_PARENT in both
        // directions, so it fills the given layout.
        scanner = new ScannerRelativeLayout(mHolder.getmContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        layout.addView(scanner, params);
    }


    @Override
    public void openCamera() {
        Log.i(TAG,"openCamera");
        // A new listener is made on each open, and the front camera and CODE_128 format are set
        // before startScan begins.
        iScanSuccessListener = new ScanSuccesListener();
        scanner.setFrontFacingCamera(true);
        scanner.setEncodeFormat("CODE_128");
        scanner.setScanSuccessListener(iScanSuccessListener);
        scanner.startScan();
    }

    @Override
    public void stopCamera() {
        // The front-facing setting is cleared before the scan stops, and the next openCamera sets
        // it again.
        scanner.setFrontFacingCamera(false);
        scanner.stopScan();
    }


    private class ScanSuccesListener extends IScanEvent {

        @Override
        public void scanCompleted(ScannerResult scannerResult) {
            Log.v("", "扫描成功");
            // The handler is read only when a scan completes, so setHandler may come after
            // openCamera; with no handler set, the result is dropped.
            if(mHandler != null) {
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_HW_CAMERA_SCANNER;
                msg.obj = scannerResult;
                mHandler.sendMessage(msg);
            }
        }
    }


    @Override
    public void onPause() {
        scanner.onPause();

    }

    @Override
    public void onResume() {
        scanner.onResume();
    }
}
