// Stands in for the vendor's contact smart card reader JNI (libcloudpos_smartcard), one slot (0). A card in the
// slot is the card named by cpos.insert, with atr (hex); it answers APDUs from its apdu.<HEX>= entries
// (else 6D00). Poll reports a change of presence (event 1 = inserted, 2 = removed). What the reader is sent
// goes to target/device/cpossdk/smartcard.txt. Memory cards are not offered (-1).
package com.cloudpos.apidemo.jniinterface;

public class SmartCardInterface {
	private static boolean init, open, present, powered;

	public static synchronized int smartcardInit() { init = true; present = false; return 0; }
	public static synchronized int smartcardTerminate() { init = open = powered = false; return 0; }
	public static int smartcardQueryMaxNumber() { return 1; }
	public static int smartcardQueryPresence(int slot) { return slot == 0 ? (DeviceIo.card("cpos.insert", "atr") != null ? 1 : 0) : -1; }
	public static synchronized int smartcardOpen(int slot) { if (!init || slot != 0 || open) return -1; open = true; return 1; }
	public static synchronized int smartcardClose(int h) { if (h != 1 || !open) return -1; open = powered = false; return 0; }

	public static int smartcardPollEvent(int timeoutMs, SmartCardEvent ev) {
		long end = System.currentTimeMillis() + timeoutMs;
		do {
			boolean now = DeviceIo.card("cpos.insert", "atr") != null;
			if (now != present) {
				present = now;
				ev.nEventID = now ? 1 : 2;
				ev.nSlotIndex = 0;
				DeviceIo.log("cpossdk/smartcard", now ? "card inserted" : "card removed");
				return 0;
			}
			DeviceIo.sleep(50);
		} while (init && (timeoutMs < 0 || System.currentTimeMillis() < end));
		return -1;
	}

	public static int smartcardPowerOn(int h, byte[] atr, SmartCardSlotInfo info) {
		String a = DeviceIo.card("cpos.insert", "atr");
		if (h != 1 || !open || a == null) return -1;
		byte[] b = DeviceIo.hex(a);
		System.arraycopy(b, 0, atr, 0, Math.min(b.length, atr.length));
		powered = true;
		DeviceIo.log("cpossdk/smartcard", "power on, ATR " + a);
		return b.length;
	}

	public static int smartcardPowerOff(int h) { if (!powered) return -1; powered = false; return 0; }
	public static int smartcardSetSlotInfo(int h, SmartCardSlotInfo info) { return h == 1 && open ? 0 : -1; }

	public static int smartcardTransmit(int h, byte[] apdu, int len, byte[] resp) {
		if (h != 1 || !powered || DeviceIo.card("cpos.insert", "atr") == null) return -1;
		byte[] r = DeviceIo.answer("cpos.insert", apdu, len);
		DeviceIo.log("cpossdk/smartcard", "APDU " + DeviceIo.hex(apdu, 0, len) + " -> " + DeviceIo.hex(r, 0, r.length));
		System.arraycopy(r, 0, resp, 0, Math.min(r.length, resp.length));
		return r.length;
	}

	public static int smartcardMCRead(int h, int area, byte[] data, int len, int start) { return -1; }
	public static int smartcardMCWrite(int h, int area, byte[] data, int len, int start) { return -1; }
	public static int smartcardMCVerify(int h, byte[] pwd, int len) { return -1; }
}
