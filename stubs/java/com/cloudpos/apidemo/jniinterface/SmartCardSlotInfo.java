// Stands in for the vendor's smart card slot parameters; nothing in the tree reads a field, the native would.
package com.cloudpos.apidemo.jniinterface;

public class SmartCardSlotInfo {
}
