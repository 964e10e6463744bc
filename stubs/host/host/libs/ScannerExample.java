// The short example of the scanner activity com.brarovik.barcode.scanner.ScannerActivity (not a stand-in): it
// starts the activity as a caller would (decode format CODE_128 and a TransferArg), lets the camera see the image
// the run names, and prints the result the activity hands back; then starts it with nothing before the camera
// and cancels with the back key. Run:
//   mvn -q -B test -Dtest=ScannerExample [-Dcamera.image=FILE]
// Unnamed, the camera sees stubs/data/libs/barcode.png (host.CameraFeed hands it to the preview callback).
package host.libs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.brarovik.barcode.scanner.ScannerActivity;
import com.brarovik.barcode.scanner.TransferArg;

import host.CameraFeed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScannerExample {
	static final String KEY = "com.brarovik.barcode.decode.DecodeResult.";

	@Test
	public void main() {
		if (System.getProperty("camera.image") == null) System.setProperty("camera.image", "stubs/data/libs/barcode.png");
		ScannerActivity scan = scan();
		Intent r = shadowOf(scan).getResultIntent();
		System.out.println("scan " + System.getProperty("camera.image") + ": result " + code(shadowOf(scan).getResultCode())
				+ (r == null ? "" : ", " + r.getStringExtra(KEY + "SCAN_RESULT_FORMAT") + " " + r.getStringExtra(KEY + "SCAN_RESULT")
						+ ", picture " + r.getByteArrayExtra(KEY + "BARCODE_BITMAP").length + " bytes JPEG, argument back: "
						+ (r.getSerializableExtra(ScannerActivity.DEFAULT_ARG) != null)));

		System.clearProperty("camera.image");
		ScannerActivity cancelled = scan();
		System.out.println("nothing before the camera: finished " + cancelled.isFinishing());
		cancelled.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		System.out.println("back: result " + code(shadowOf(cancelled).getResultCode()) + ", finished " + cancelled.isFinishing());
	}

	/** starts the scanner as a caller would; the screen shows, the camera opens, the main looper runs */
	static ScannerActivity scan() {
		Intent i = new Intent("com.brarovik.barcode.SCAN").putExtra("decodeformat", "CODE_128")
				.putExtra(ScannerActivity.DEFAULT_ARG, new TransferArg());
		ScannerActivity a = Robolectric.buildActivity(ScannerActivity.class, i).setup().get();
		CameraFeed.surfacesCreated(a.getWindow().getDecorView());
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	static String code(int c) {
		return c == Activity.RESULT_OK ? "RESULT_OK" : c == Activity.RESULT_CANCELED ? "RESULT_CANCELED" : String.valueOf(c);
	}
}
