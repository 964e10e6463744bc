/*
 * Stands in for a contactless card (part of the NFC stand-in, see NfcCard): its content comes from a card file
 * the run names, one item a line ('#' starts a comment):
 *   uid HEX                 the card's UID
 *   app NAME                an application (DF); NAME is hex if it is even-length hex, else ASCII
 *                           ("1PAY.SYS.DDF01"); the lines after it belong to it
 *   binary SFI HEX          a transparent file (READ BINARY by short file id, SFI in hex)
 *   record SFI HEX          the next record of a record file (READ RECORD, numbered from 1 in file order)
 *   balance CENTS           the e-purse balance (GET BALANCE), decimal
 *   data TAG HEX            a data object (GET DATA), TAG in hex (e.g. 9F79)
 *   ndef MIME               the card is an NDEF tag; the rest of the file is the record's payload
 * It answers the APDUs sent to it from that content: SELECT by name, READ BINARY, READ RECORD, GET BALANCE,
 * GET DATA; anything it does not hold gets the ISO 7816 "not found" status, so it invents nothing.
 */
package host.nfc;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardFile {
	static class App {
		byte[] name;
		Map<Integer, byte[]> binaries = new HashMap<>();
		Map<Integer, List<byte[]>> records = new HashMap<>();
		Map<Integer, byte[]> data = new HashMap<>();
		Long balance;
	}

	byte[] uid = { 0x04, 0x00, 0x00, 0x01 };
	final List<App> apps = new ArrayList<>();
	String ndefType;
	byte[] ndefPayload;
	private App selected;
	/** Every APDU sent and its answer, in hex, for the run to read. */
	public final List<String> log = new ArrayList<>();

	public static CardFile load(String path) throws IOException {
		CardFile c = new CardFile();
		App app = new App(); // before any "app" line: the card's master file
		c.apps.add(app);
		List<String> lines = Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8);
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i).replaceAll("#.*", "").trim();
			if (line.isEmpty()) continue;
			String[] w = line.split("\\s+", 3);
			switch (w[0]) {
			case "uid": c.uid = hex(w[1]); break;
			case "app":
				app = new App();
				app.name = w[1].matches("([0-9A-Fa-f]{2})+") ? hex(w[1]) : w[1].getBytes(StandardCharsets.US_ASCII);
				c.apps.add(app);
				break;
			case "binary": app.binaries.put(Integer.parseInt(w[1], 16), hex(w[2])); break;
			case "record": app.records.computeIfAbsent(Integer.parseInt(w[1], 16), k -> new ArrayList<>()).add(hex(w[2])); break;
			case "balance": app.balance = Long.parseLong(w[1]); break;
			case "data": app.data.put(Integer.parseInt(w[1], 16), hex(w[2])); break;
			case "ndef":
				c.ndefType = w[1];
				c.ndefPayload = String.join("\n", lines.subList(i + 1, lines.size())).trim().getBytes(StandardCharsets.UTF_8);
				return c;
			default: throw new IOException("card file " + path + ": unknown line " + line);
			}
		}
		c.selected = c.apps.get(0);
		return c;
	}

	public boolean isNdef() {
		return ndefType != null;
	}

	/** The card's answer to one APDU (data followed by SW1 SW2). */
	public synchronized byte[] answer(byte[] apdu) {
		byte[] r = compute(apdu);
		log.add(hexString(apdu) + " -> " + hexString(r));
		return r;
	}

	private byte[] compute(byte[] apdu) {
		if (apdu.length < 4) return sw(0x6700);
		int cla = apdu[0] & 0xFF, ins = apdu[1] & 0xFF, p1 = apdu[2] & 0xFF, p2 = apdu[3] & 0xFF;
		if (cla == 0x00 && ins == 0xA4 && p1 == 0x04) { // SELECT by name
			int lc = apdu.length > 4 ? apdu[4] & 0xFF : 0;
			byte[] name = Arrays.copyOfRange(apdu, 5, Math.min(apdu.length, 5 + lc));
			for (App a : apps) {
				if (a.name != null && Arrays.equals(a.name, name)) {
					selected = a;
					byte[] fci = new byte[name.length + 4]; // 6F L 84 L name
					fci[0] = 0x6F; fci[1] = (byte) (name.length + 2); fci[2] = (byte) 0x84; fci[3] = (byte) name.length;
					System.arraycopy(name, 0, fci, 4, name.length);
					return ok(fci);
				}
			}
			return sw(0x6A82);
		}
		if (cla == 0x00 && ins == 0xB0 && (p1 & 0x80) != 0) { // READ BINARY with SFI
			byte[] f = selected.binaries.get(p1 & 0x1F);
			return f == null ? sw(0x6A82) : ok(f);
		}
		if (cla == 0x00 && ins == 0xB2 && (p2 & 0x07) == 0x04) { // READ RECORD p1 of SFI p2>>3
			List<byte[]> recs = selected.records.get(p2 >> 3);
			if (recs == null) return sw(0x6A82);
			return p1 >= 1 && p1 <= recs.size() ? ok(recs.get(p1 - 1)) : sw(0x6A83);
		}
		if (cla == 0x80 && ins == 0x5C) { // GET BALANCE
			if (selected.balance == null) return sw(0x6A88);
			long b = selected.balance;
			return ok(new byte[] { (byte) (b >> 24), (byte) (b >> 16), (byte) (b >> 8), (byte) b });
		}
		if (cla == 0x80 && ins == 0xCA) { // GET DATA
			byte[] v = selected.data.get((p1 << 8) | p2);
			if (v == null) return sw(0x6A88);
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			o.write(p1); o.write(p2); o.write(v.length); o.writeBytes(v);
			return ok(o.toByteArray());
		}
		return sw(0x6D00);
	}

	private static byte[] ok(byte[] d) {
		byte[] r = Arrays.copyOf(d, d.length + 2);
		r[d.length] = (byte) 0x90;
		return r;
	}

	private static byte[] sw(int sw) {
		return new byte[] { (byte) (sw >> 8), (byte) sw };
	}

	static byte[] hex(String s) {
		s = s.replaceAll("\\s", "");
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
		return b;
	}

	static String hexString(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02X", x));
		return sb.toString();
	}
}
