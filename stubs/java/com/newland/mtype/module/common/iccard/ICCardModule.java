/* Stand-in for the com.newland device SDK (not obtainable): ICCardModule, only what the app calls. */
package com.newland.mtype.module.common.iccard;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public interface ICCardModule {
	byte[] call(ICCardSlot slot, ICCardType type, byte[] apdu, long timeout, TimeUnit unit);
	Map<ICCardSlot, ICCardSlotState> checkSlotsState();
	void powerOff(ICCardSlot slot, ICCardType type);
	byte[] powerOn(ICCardSlot slot, ICCardType type);
	void setICCardType(ICCardSlot slot, ICCardType type);
}
