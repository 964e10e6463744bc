/* Stand-in for the com.newland device SDK (not obtainable): DeviceEvent, only what the app calls. */
package com.newland.mtype.event;

public interface DeviceEvent {
}
