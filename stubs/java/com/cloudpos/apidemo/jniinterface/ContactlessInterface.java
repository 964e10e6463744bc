// Stands in for the vendor's contactless reader JNI (libcloudpos_contactlesscard). A card in the field is the
// card named by cpos.tap, with uid (hex) and sak (hex, e.g. 08 = MIFARE 1K); its APDU answers are its
// apdu.<HEX>= entries, its memory blocks m1.<sector>.<block>= entries. What the reader is sent goes to
// target/device/cpossdk/contactless.txt. Value-block operations are not offered (-1).
package com.cloudpos.apidemo.jniinterface;

public class ContactlessInterface {
	public static final int RC500_COMMON_CMD_RF_CONTROL = 0x80;
	public static final int CONTACTLESS_CARD_MODE_AUTO = 0;
	private static boolean open, searching;

	public static synchronized int Open() { if (open) return -1; open = true; return 0; }
	public static synchronized int Close() { if (!open) return -1; open = searching = false; return 0; }

	public static int SendControlCommand(int id, byte[] data, int len) {
		if (!open) return -1;
		DeviceIo.log("cpossdk/contactless", "control " + id + " " + DeviceIo.hex(data, 0, len));
		return 0;
	}

	public static int SearchTargetBegin(int mode, int all, int timeoutMs) { if (!open) return -1; searching = true; return 0; }
	public static int SearchTargetEnd() { searching = false; return open ? 0 : -1; }

	public static int PollEvent(int timeoutMs, ContactlessEvent ev) {
		if (!open || !searching) { DeviceIo.sleep(Math.max(0, Math.min(timeoutMs, 200))); return -1; }
		String uid = DeviceIo.waitCard("cpos.tap", "uid", timeoutMs);
		if (uid == null || !searching) return -1;
		String sak = DeviceIo.card("cpos.tap", "sak");
		byte[] d = DeviceIo.hex((sak == null ? "20" : sak) + uid);
		ev.nEventID = 0;
		ev.nEventDataLength = d.length;
		ev.arryEventData = java.util.Arrays.copyOf(d, Math.max(d.length, 64));
		DeviceIo.log("cpossdk/contactless", "card in field, uid " + uid);
		return 0;
	}

	public static int AttachTarget(byte[] atr) {
		String uid = DeviceIo.card("cpos.tap", "uid");
		if (!open || uid == null) return -1;
		byte[] a = DeviceIo.hex(DeviceIo.card("cpos.tap", "ats") == null ? uid : DeviceIo.card("cpos.tap", "ats"));
		System.arraycopy(a, 0, atr, 0, Math.min(a.length, atr.length));
		return a.length;
	}

	public static int DetachTarget() { return open ? 0 : -1; }

	public static int Transmit(byte[] apdu, int len, byte[] resp) {
		if (!open || DeviceIo.card("cpos.tap", "uid") == null) return -1;
		byte[] r = DeviceIo.answer("cpos.tap", apdu, len);
		DeviceIo.log("cpossdk/contactless", "APDU " + DeviceIo.hex(apdu, 0, len) + " -> " + DeviceIo.hex(r, 0, r.length));
		System.arraycopy(r, 0, resp, 0, Math.min(r.length, resp.length));
		return r.length;
	}

	public static int VerifyPinMemory(int sector, int keyType, byte[] key, int len) {
		String k = DeviceIo.card("cpos.tap", "m1key." + sector);
		return open && k != null && k.equalsIgnoreCase(DeviceIo.hex(key, 0, len)) ? 0 : -1;
	}

	public static int ReadMemory(int sector, int block, byte[] buf, int len) {
		String b = DeviceIo.card("cpos.tap", "m1." + sector + "." + block);
		if (!open || b == null) return -1;
		byte[] d = DeviceIo.hex(b);
		System.arraycopy(d, 0, buf, 0, Math.min(d.length, Math.min(len, buf.length)));
		return d.length;
	}

	public static int WriteMemory(int sector, int block, byte[] data, int len) {
		if (!open || DeviceIo.card("cpos.tap", "uid") == null) return -1;
		DeviceIo.log("cpossdk/contactless", "write " + sector + "." + block + " " + DeviceIo.hex(data, 0, len));
		return 0;
	}

	public static int queryInfo(int[] more, int[] type) { return -1; }
	public static int readMemoryValue(int sector, int block, byte[] value, int len, byte[] addr) { return -1; }
	public static int writeMemoryValue(int sector, int block, int value, int len, byte addr) { return -1; }
	public static int increment(int sector, int block, int value, int len) { return -1; }
	public static int decrement(int sector, int block, int value, int len) { return -1; }
	public static int transfer(int sector, int block) { return -1; }
	public static int restore(int sector, int block) { return -1; }
}
