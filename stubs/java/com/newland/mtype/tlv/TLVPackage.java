/* Stand-in for the com.newland device SDK (not obtainable): TLVPackage, only what the app calls. */
package com.newland.mtype.tlv;

import java.io.ByteArrayOutputStream;

public class TLVPackage {
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/** Appends one BER-TLV: the tag's bytes as written (1 to 3), then the length and the value. */
	public void append(int tag, byte[] value) {
		if (tag > 0xFFFF) out.write(tag >> 16);
		if (tag > 0xFF) out.write(tag >> 8);
		out.write(tag);
		if (value.length > 127) out.write(0x81);
		out.write(value.length);
		out.write(value, 0, value.length);
	}
	public byte[] pack() { return out.toByteArray(); }
}
