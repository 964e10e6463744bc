// Stands in for the vendor scanner library's decoder: zxing core's MultiFormatReader decodes, limited to the
// formats named (comma-separated zxing BarcodeFormat names, e.g. "QR_CODE,CODE_128"; none named: all).
package com.brarovik.barcode.decode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

public class BarcodeDecoder {
	private final MultiFormatReader reader = new MultiFormatReader();

	public BarcodeDecoder(String decodeFormat, ResultPointCallback callback) {
		Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
		if (decodeFormat != null && !decodeFormat.trim().isEmpty()) {
			EnumSet<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
			for (String f : decodeFormat.split(",")) formats.add(BarcodeFormat.valueOf(f.trim()));
			hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		}
		if (callback != null) hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, callback);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		reader.setHints(hints);
	}

	/** The barcode in the picture, or null when none is found. */
	public DecodeResult decode(LuminanceSource source) {
		try {
			Result r = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			return new DecodeResult(r.getText(), r.getBarcodeFormat().name());
		} catch (ReaderException e) {
			return null;
		} finally {
			reader.reset();
		}
	}
}
