// Stands in for the vendor scanner library's decode result: the text and the zxing format name.
package com.brarovik.barcode.decode;

public class DecodeResult {
	private final String text, format;

	public DecodeResult(String text, String format) { this.text = text; this.format = format; }

	public String getText() { return text; }
	public String getBarcodeFormat() { return format; }
}
