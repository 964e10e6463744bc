// Stands in for the vendor scanner's result listener.
package com.brarovik.barcode.scanner;

public abstract class IScanEvent {
	public abstract void scanCompleted(ScannerResult result);
}
