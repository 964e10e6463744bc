// Stands in for the magnetic stripe reader behind core.MagStripeCardReaderWrapper's natives: the card named by
// cpos.swipe is swiped once, shortly after the reader is opened (the reader then calls mscardReaderNotify);
// its tracks track1..track3 are what the reader gives back.
package host.cpos;

import com.ixvivik.tunguska.cpos.device.core.MagStripeCardReaderWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.Properties;

@Implements(MagStripeCardReaderWrapper.class)
public class ShadowMagStripeCardReaderWrapper {
	@RealObject
	private MagStripeCardReaderWrapper real;
	private Properties swiped;
	private Thread swipe;

	@Implementation
	protected int msr_open() {
		swiped = null;
		return 0;
	}

	@Implementation
	protected int msr_close() {
		return msr_unregister_notifier();
	}

	@Implementation
	protected int msr_register_notifier() {
		final Properties card = CposRun.card("cpos.swipe");
		if (card != null)
			swipe = CposRun.later(100, () -> {
				swiped = card;
				ReflectionHelpers.callInstanceMethod(real, "mscardReaderNotify");
			});
		return 0;
	}

	@Implementation
	protected int msr_unregister_notifier() {
		if (swipe != null)
			swipe.interrupt();
		swipe = null;
		return 0;
	}

	private byte[] track(int index) {
		String t = swiped == null ? null : swiped.getProperty("track" + (index + 1));
		return t == null ? null : t.getBytes(StandardCharsets.US_ASCII);
	}

	@Implementation
	protected int msr_get_track_data(int index, byte[] data) {
		byte[] t = track(index);
		return t == null ? -1 : CposRun.copy(t, data);
	}

	@Implementation
	protected int msr_get_tracker_data_length(int index) {
		byte[] t = track(index);
		return t == null ? 0 : t.length;
	}

	@Implementation
	protected int msr_get_tracker_error(int index) {
		return swiped == null ? -1 : 0;
	}
}
