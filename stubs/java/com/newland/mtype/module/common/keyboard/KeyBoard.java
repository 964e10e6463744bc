/* Stand-in for the com.newland device SDK (not obtainable): KeyBoard, only what the app calls. */
package com.newland.mtype.module.common.keyboard;

import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.lcd.DispType;
import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

public interface KeyBoard {
	void cancelLastReading();
	byte read();
	byte read(long timeout, TimeUnit unit);
	void readAmt(DispType d, String title, String content, int min, int max, long timeout, TimeUnit unit, DeviceEventListener<KeyBoardReadingEvent<BigDecimal>> l);
	void readNumber(DispType d, String title, String content, int min, int max, long timeout, TimeUnit unit, DeviceEventListener<KeyBoardReadingEvent<BigDecimal>> l);
	void readPwd(DispType d, String title, String content, int min, int max, long timeout, TimeUnit unit, DeviceEventListener<KeyBoardReadingEvent<String>> l);
	void readString(DispType d, String title, String content, int min, int max, long timeout, TimeUnit unit, DeviceEventListener<KeyBoardReadingEvent<String>> l);
}
