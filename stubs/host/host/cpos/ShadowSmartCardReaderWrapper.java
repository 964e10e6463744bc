// Stands in for the contact chip reader behind core.SmartCardReaderWrapper's natives: one slot (0), holding the
// card named by cpos.insert; power-on gives the card's atr, and commands get the card's recorded answers.
package host.cpos;

import com.ixvivik.tunguska.cpos.device.SmartCardSlotInfo;
import com.ixvivik.tunguska.cpos.device.core.SmartCardReaderWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Properties;

@Implements(SmartCardReaderWrapper.class)
public class ShadowSmartCardReaderWrapper {
	private Properties powered;

	@Implementation
	protected int smart_card_init() {
		return 0;
	}

	@Implementation
	protected int smart_card_terminate() {
		return 0;
	}

	@Implementation
	protected int smart_card_query_max_number() {
		return 1;
	}

	@Implementation
	protected int smart_card_open(int slot) {
		return slot == 0 ? 0 : -1;
	}

	@Implementation
	protected int smart_card_close(int handle) {
		powered = null;
		return 0;
	}

	@Implementation
	protected int smart_card_query_presence(int handle) {
		return CposRun.card("cpos.insert") != null ? 1 : 0;
	}

	@Implementation
	protected int smart_card_power_on(int handle, byte[] atr, SmartCardSlotInfo info) {
		Properties card = CposRun.card("cpos.insert");
		byte[] a = CposRun.hexOf(card, "atr");
		if (a == null)
			return -1;
		powered = card;
		if (info != null)
			info.nProtocol = a.length > 1 && (a[1] & 0x80) != 0 && a.length > 3 ? a[3] & 0x0F : 0;
		return CposRun.copy(a, atr);
	}

	@Implementation
	protected int smart_card_power_off(int handle) {
		powered = null;
		return 0;
	}

	@Implementation
	protected int smart_card_transmit(int handle, byte[] request, byte[] response) {
		return powered == null ? -1 : CposRun.answer(powered, request, response);
	}

	@Implementation
	protected int smart_card_set_slot_info(int handle, SmartCardSlotInfo info) {
		return 0;
	}
}
