/* Stand-in for the com.newland device SDK (not obtainable): CardReader, only what the app calls. */
package com.newland.mtype.module.common.cardreader;

import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEventListener;
import java.util.concurrent.TimeUnit;

/** The card reader module: opens the readers named and reports the first card presented. */
public interface CardReader {
	void openCardReader(String msg, ModuleType[] types, String extra, boolean a, boolean b, long timeout, TimeUnit unit, DeviceEventListener<OpenCardReaderEvent> listener);
	void cancelCardRead();
	void closeCardReader();
}
