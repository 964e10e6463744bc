// Stands in for the vendor scanner's view: the camera preview surface with a transparent viewfinder over it.
package com.brarovik.barcode.scanner;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

public class ScannerView extends RelativeLayout {
	private final SurfaceView surface;
	private final View viewfinder;

	public ScannerView(Context context) {
		super(context);
		surface = new SurfaceView(context);
		viewfinder = new View(context);
		addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(viewfinder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public SurfaceHolder getSurfaceHolder() { return surface.getHolder(); }
	public View getTransparentView() { return viewfinder; }
}
