/* Stand-in for the com.newland device SDK (not obtainable): LCD, only what the app calls. */
package com.newland.mtype.module.common.lcd;

import com.newland.mtype.module.common.lcd.menu.MenuRoot;
import java.util.concurrent.TimeUnit;

public interface LCD {
	void clearScreen();
	void drawWithinTime(String words, int seconds);
	/**
	 * Here the setters, lights and flush do nothing, and draw, getters and menus throw
	 * UnsupportedOperationException, unlike the device SDK.
	 */
	default void disableBackgroundLight() { }
	default void enableBackgroundLight() { }
	default void draw(Picture p) { throw new UnsupportedOperationException(); }
	default void flush() { }
	default Point getCursorPosition() { throw new UnsupportedOperationException(); }
	default FontSize getFontSize() { throw new UnsupportedOperationException(); }
	default LCDClass getLCDClass() { throw new UnsupportedOperationException(); }
	default String launchMenu(long timeout, TimeUnit unit) { throw new UnsupportedOperationException(); }
	default LoadMenuResult loadMenu(MenuRoot m, int macIndex, byte[] random, byte[] mac, long timeout, TimeUnit unit) { throw new UnsupportedOperationException(); }
	default LoadMenuResult loadMenu(MenuRoot m, long timeout, TimeUnit unit) { throw new UnsupportedOperationException(); }
	default void setCursorPosition(Point p) { }
	default void setDisplayType(DispType t) { }
	default void setFlushType(FlushType t) { }
	default void setReversalBackgroundColor(Color c) { }
	default void setReversalWordsColor(Color c) { }
}
