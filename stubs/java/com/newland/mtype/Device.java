/* Stand-in for the com.newland device SDK (not obtainable): Device, only what the app calls. */
package com.newland.mtype;

public interface Device {
	Object getStandardModule(ModuleType type);
	Object getExModule(String name);
}
