// Stands in for the vendor scanner's caller argument: opaque, handed back unchanged with the result.
package com.brarovik.barcode.scanner;

public class TransferArg implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
}
