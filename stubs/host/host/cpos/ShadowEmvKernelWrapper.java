// Stands in for the card side of the EMV kernel behind core.EmvKernelWrapper's natives: opening the readers
// finds the card inserted (cpos.insert, type 1) or tapped (cpos.tap, type 2) and reports it through
// emvCardEventCallback(0); the card's atr/ats and APDU answers come from its file; tags set are kept.
// There is no EMV kernel here: processNext answers -1 and no process events are sent.
package host.cpos;

import com.ixvivik.tunguska.cpos.device.core.EmvKernelWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

@Implements(EmvKernelWrapper.class)
public class ShadowEmvKernelWrapper {
	@RealObject
	private EmvKernelWrapper real;
	private final Map<Integer, byte[]> tags = new HashMap<>();
	private Properties card;
	private int cardType = -1;
	private Thread detect;

	@Implementation
	protected void emv_kernel_initialize() {
	}

	@Implementation
	protected int emv_kernel_open_readers(int mode) {
		Properties contact = mode == 2 ? null : CposRun.card("cpos.insert");
		Properties tapped = mode == 1 ? null : CposRun.card("cpos.tap");
		if (contact != null || tapped != null) {
			card = contact != null ? contact : tapped;
			cardType = contact != null ? 1 : 2;
			detect = CposRun.later(100, () -> ReflectionHelpers.callInstanceMethod(real, "emvCardEventCallback",
					ClassParameter.from(int.class, 0)));
		}
		return 0;
	}

	@Implementation
	protected void emv_kernel_close_reader(int mode) {
		if (detect != null)
			detect.interrupt();
		card = null;
		cardType = -1;
	}

	@Implementation
	protected int emv_kernel_get_card_type() {
		return cardType;
	}

	@Implementation
	protected int emv_kernel_get_card_atr(byte[] atr) {
		return CposRun.copy(CposRun.hexOf(card, cardType == 1 ? "atr" : "ats"), atr);
	}

	@Implementation
	protected int emv_kernel_card_transmit(byte[] send, byte[] recv) {
		return card == null ? -1 : CposRun.answer(card, send, recv);
	}

	@Implementation
	protected void emv_trans_initialize() {
		tags.clear();
	}

	@Implementation
	protected String emv_get_version_string() {
		return "stand-in card reader, no EMV kernel";
	}

	@Implementation
	protected int emv_set_tag_data(int tag, byte[] data) {
		tags.put(tag, data.clone());
		return 0;
	}

	@Implementation
	protected int emv_is_tag_present(int tag) {
		return tags.containsKey(tag) ? 1 : 0;
	}

	@Implementation
	protected int emv_get_tag_data(int tag, byte[] buffer) {
		return CposRun.copy(tags.get(tag), buffer);
	}

	@Implementation
	protected int emv_set_trans_amount(byte[] amount) {
		return emv_set_tag_data(0x9F02, amount);
	}

	@Implementation
	protected int emv_set_other_amount(byte[] amount) {
		return emv_set_tag_data(0x9F03, amount);
	}

	@Implementation
	protected int emv_set_trans_type(byte type) {
		return emv_set_tag_data(0x9C, new byte[] { type });
	}

	@Implementation
	protected int emv_process_next() {
		return -1;
	}
}
