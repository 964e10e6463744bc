/* Stand-in for the com.newland device SDK (not obtainable): DeviceEventListener, only what the app calls. */
package com.newland.mtype.event;

import android.os.Handler;

public interface DeviceEventListener<T extends DeviceEvent> {
	void onEvent(T event, Handler handler);
	Handler getUIHandler();
}
