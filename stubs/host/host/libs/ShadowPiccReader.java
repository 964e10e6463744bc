// Stands in for the contactless reader behind the serial link (com.bw.spdev.PiccReader natives). A card in the
// field is the card named by cpos.tap (uid, apdu.<HEX>= answers, else 6D00); what the reader is sent is logged
// to target/device/bw/picc.txt.
package host.libs;

import com.bw.spdev.PiccReader;
import com.cloudpos.apidemo.jniinterface.DeviceIo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PiccReader.class)
public class ShadowPiccReader {
	private static boolean open;

	@Implementation protected static int OpenPicc() { open = true; return 0; }
	@Implementation protected static int ClosePicc() { open = false; return 0; }

	@Implementation
	protected static int DetectPicc(byte type) {
		return open && DeviceIo.card("cpos.tap", "uid") != null ? 0 : -1;
	}

	@Implementation
	protected static int GetCardSN(byte[] sn) {
		String uid = DeviceIo.card("cpos.tap", "uid");
		if (!open || uid == null) return -1;
		byte[] b = DeviceIo.hex(uid);
		System.arraycopy(b, 0, sn, 0, b.length);
		return b.length;
	}

	@Implementation
	protected static int ApduTransmitPicc(byte[] cmd, int len, byte[] rsp, byte[] sw) {
		if (!open || DeviceIo.card("cpos.tap", "uid") == null) return -1;
		byte[] r = DeviceIo.answer("cpos.tap", cmd, len);
		DeviceIo.log("bw/picc", "APDU " + DeviceIo.hex(cmd, 0, len) + " -> " + DeviceIo.hex(r, 0, r.length));
		System.arraycopy(r, 0, rsp, 0, r.length - 2);
		System.arraycopy(r, r.length - 2, sw, 0, 2);
		return r.length - 2;
	}
}
