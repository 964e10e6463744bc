// Stands in for the contactless reader behind core.ContactlessCardReaderWrapper's natives: a search finds the
// card named by cpos.tap (event 0 with sak, atqa and uid) a moment after it begins, or reports a timeout (event 1)
// when nothing is in the field. A card whose sak has bit 0x20 is a CPU card (type 0x000) that answers with its
// ats and recorded APDU answers; others are memory cards (type 0x001).
package host.cpos;

import com.ixvivik.tunguska.cpos.device.core.ContactlessCardReaderWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.util.Properties;

@Implements(ContactlessCardReaderWrapper.class)
public class ShadowContactlessCardReaderWrapper {
	@RealObject
	private ContactlessCardReaderWrapper real;
	private Properties found;
	private Thread search;

	private void notifyReader(int event, byte[] data) {
		ReflectionHelpers.callInstanceMethod(real, "contactlessCardReaderNotify",
				ClassParameter.from(int.class, event), ClassParameter.from(byte[].class, data));
	}

	@Implementation
	protected int contactless_card_open() {
		return 1;
	}

	@Implementation
	protected int contactless_card_close(int handle) {
		contactless_card_search_target_end(handle);
		found = null;
		return 0;
	}

	@Implementation
	protected int contactless_card_search_target_begin(int handle, int mode, int all, int timeoutMs) {
		final Properties card = CposRun.card("cpos.tap");
		found = null;
		if (card == null) {
			search = timeoutMs < 0 ? null : CposRun.later(timeoutMs, () -> notifyReader(1, null));
			return 0;
		}
		ByteArrayOutputStream info = new ByteArrayOutputStream();
		info.write(CposRun.hexOf(card, "sak")[0]);
		info.writeBytes(CposRun.hexOf(card, "atqa"));
		info.writeBytes(CposRun.hexOf(card, "uid"));
		search = CposRun.later(100, () -> {
			found = card;
			notifyReader(0, info.toByteArray());
		});
		return 0;
	}

	@Implementation
	protected int contactless_card_search_target_end(int handle) {
		if (search != null)
			search.interrupt();
		search = null;
		return 0;
	}

	private boolean cpu() {
		return found != null && (CposRun.hexOf(found, "sak")[0] & 0x20) != 0;
	}

	@Implementation
	protected int contactless_card_attach_target(int handle, byte[] response) {
		return cpu() ? CposRun.copy(CposRun.hexOf(found, "ats"), response) : -1;
	}

	@Implementation
	protected int contactless_card_detach_target(int handle) {
		return 0;
	}

	@Implementation
	protected int contactless_card_transmit(int handle, byte[] command, byte[] response) {
		return cpu() ? CposRun.answer(found, command, response) : -1;
	}

	@Implementation
	protected int contactless_card_get_cardtype(int handle, int[] hasMore, int[] type) {
		if (found == null)
			return -1;
		hasMore[0] = 0;
		type[0] = cpu() ? 0x000 : 0x001;
		return 0;
	}
}
