// Stands in for the vendor scanner's result: the decoded text and its zxing format name.
package com.brarovik.barcode.scanner;

public class ScannerResult {
	private final String text, format;

	public ScannerResult(String text, String format) { this.text = text; this.format = format; }

	public String getText() { return text; }
	public String getFormat() { return format; }
	@Override public String toString() { return format + ":" + text; }
}
