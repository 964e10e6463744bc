/* Stand-in for the com.newland device SDK (not obtainable): KeyBoardReadingEvent, only what the app calls. */
package com.newland.mtype.module.common.keyboard;

import com.newland.mtype.event.DeviceEvent;

public class KeyBoardReadingEvent<T> implements DeviceEvent {
}
