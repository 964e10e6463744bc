// Stands in for the camera's image sensor (android.hardware.Camera on a device): a Robolectric shadow of
// Camera that, once a camera is open, previewing and has a preview callback, hands that callback one NV21
// frame of the camera's preview size made from the image file named by the system property "camera.image".
// Nothing named -> nothing delivered. One frame per opened camera (the picture in front of it does not change).
package host;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@Implements(Camera.class)
public class CameraFeed extends ShadowCamera {
	@RealObject private Camera camera;
	private Camera.PreviewCallback callback;
	private boolean delivered;

	@Override protected void setPreviewCallback(Camera.PreviewCallback cb) { super.setPreviewCallback(cb); callback = cb; feed(); }
	@Override protected void setOneShotPreviewCallback(Camera.PreviewCallback cb) { super.setOneShotPreviewCallback(cb); callback = cb; feed(); }
	@Override protected void setPreviewCallbackWithBuffer(Camera.PreviewCallback cb) { super.setPreviewCallbackWithBuffer(cb); callback = cb; feed(); }
	@Override protected void startPreview() { super.startPreview(); feed(); }

	private void feed() {
		String name = System.getProperty("camera.image");
		if (name == null || name.isEmpty() || delivered || !isPreviewing() || callback == null) return;
		delivered = true;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (!isPreviewing() || isReleased() || callback == null) return;
			Camera.Size s = camera.getParameters().getPreviewSize();
			Camera.PreviewCallback cb = callback;
			cb.onPreviewFrame(nv21(name, s.width, s.height), camera);
		});
	}

	/** The image, scaled to fit w x h on white, as an NV21 frame (Y plane, then neutral VU). */
	public static byte[] nv21(String file, int w, int h) {
		try {
			BufferedImage src = ImageIO.read(new File(file));
			if (src == null) throw new IllegalArgumentException("not an image: " + file);
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, w, h);
			double k = Math.min((double) w / src.getWidth(), (double) h / src.getHeight());
			int dw = (int) (src.getWidth() * k), dh = (int) (src.getHeight() * k);
			g.drawImage(src, (w - dw) / 2, (h - dh) / 2, dw, dh, null);
			g.dispose();
			byte[] out = new byte[w * h * 3 / 2];
			for (int y = 0; y < h; y++)
				for (int x = 0; x < w; x++) {
					int p = img.getRGB(x, y);
					int r = (p >> 16) & 0xff, gr = (p >> 8) & 0xff, b = p & 0xff;
					out[y * w + x] = (byte) ((299 * r + 587 * gr + 114 * b) / 1000);
				}
			java.util.Arrays.fill(out, w * h, out.length, (byte) 128);
			return out;
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * What a device's window system does once a screen is shown: every SurfaceView under root gets its surface,
	 * so the callbacks waiting for it (surfaceCreated, where scanners open the camera) run.
	 */
	public static void surfacesCreated(android.view.View root) {
		if (root instanceof android.view.SurfaceView) {
			org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder h =
					((org.robolectric.shadows.ShadowSurfaceView) Shadow.extract(root)).getFakeSurfaceHolder();
			for (android.view.SurfaceHolder.Callback cb : new java.util.ArrayList<>(h.getCallbacks())) cb.surfaceCreated(h);
		} else if (root instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) surfacesCreated(g.getChildAt(i));
		}
	}

	/** The camera shadow of an open camera (for tests that want to look at it). */
	public static CameraFeed of(Camera c) { return Shadow.extract(c); }
}
