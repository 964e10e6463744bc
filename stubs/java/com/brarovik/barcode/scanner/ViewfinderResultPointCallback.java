// Stands in for the vendor scanner's viewfinder hook: each point the decoder finds redraws the viewfinder.
package com.brarovik.barcode.scanner;

import android.view.View;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public class ViewfinderResultPointCallback implements ResultPointCallback {
	private final View viewfinder;

	public ViewfinderResultPointCallback(View viewfinder) { this.viewfinder = viewfinder; }

	@Override
	public void foundPossibleResultPoint(ResultPoint point) {
		if (viewfinder != null) viewfinder.postInvalidate();
	}
}
