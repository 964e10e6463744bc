/*
 * Stands in for the POSP socket host that com.torritor.sdk.PosPCaller/PosPSocket talk to: one frame in, one frame
 * out per connection ([2-byte length][60 00 03 00 00]["%03d" count]["%05d" length]{"ttt" 00 "llll" value}), reply
 * code = request code + 10000. Issues keys at 200004/200005 with the scheme written in
 * com.torritor.sdk.util.MacUtil, checks the X9.19 MAC of requests and MACs its replies, and does the business
 * (host.payment.Business) against the Store: coupons, scan pay, QR bills (pending "Z1" until the customer pays
 * through JsonServer's /customer/pay), refunds, voids, bank-card sale/balance/void with PIN, EMV parameters.
 */
package host.payment;

import com.torritor.sdk.util.ByteUtil;
import com.torritor.sdk.util.MacUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PospServer implements Runnable {
	static final Charset GBK = Charset.forName("GBK");
	static final int[] MAC_TAGS = { 1, 2, 3, 4, 5, 7, 8, 9, 10, 13, 14, 25, 29 };
	static final List<Integer> SCAN = Arrays.asList(100012, 100021, 100034, 100041, 100074, 100081, 100091, 100101, 100100);
	static final List<Integer> BILL = Arrays.asList(100008, 100023, 100031, 100044, 100073, 100084, 100093, 100103, 100184);
	static final List<Integer> SEARCH = Arrays.asList(100009, 100022, 100032, 100042, 100075, 100082, 100092, 100102, 100106);
	static final List<Integer> RETURN = Arrays.asList(100013, 100024, 100033, 100043, 100076, 100083, 100094, 100104, 100105);

	private final Store store;
	private final ServerSocket server;
	private final String payUrl;
	private final SecureRandom random = new SecureRandom();

	/** A failure answered with tag 25/26. */
	static class Refusal extends Exception {
		final String code;
		Refusal(String code, String desc) { super(desc); this.code = code; }
	}

	public PospServer(Store store, ServerSocket server, String payUrl) {
		this.store = store;
		this.server = server;
		this.payUrl = payUrl;
	}

	public void run() {
		while (true) {
			try {
				final Socket s = server.accept();
				Thread t = new Thread(new Runnable() {
					public void run() { serve(s); }
				}, "posp-conn");
				t.setDaemon(true);
				t.start();
			} catch (Exception e) {
				return;
			}
		}
	}

	private void serve(Socket s) {
		try {
			s.setSoTimeout(30000);
			DataInputStream in = new DataInputStream(s.getInputStream());
			int len = in.readUnsignedShort();
			byte[] body = new byte[len];
			in.readFully(body);
			Map<Integer, byte[]> req = new LinkedHashMap<Integer, byte[]>();
			for (int i = 13; i + 8 <= len;) {
				int tag = Integer.parseInt(new String(body, i, 3, GBK));
				int l = Integer.parseInt(new String(body, i + 4, 4, GBK));
				if (!req.containsKey(tag)) req.put(tag, Arrays.copyOfRange(body, i + 8, i + 8 + l));
				i += 8 + l;
			}
			OutputStream out = s.getOutputStream();
			out.write(frame(answer(req)));
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try { s.close(); } catch (Exception e) { }
		}
	}

	static String str(Map<Integer, byte[]> m, int tag) {
		byte[] b = m.get(tag);
		return b == null ? "" : new String(b, GBK);
	}

	static byte[] frame(List<Object[]> tlvs) {
		ByteArrayOutputStream area = new ByteArrayOutputStream();
		for (Object[] t : tlvs) {
			byte[] v = (byte[]) t[1];
			area.write(String.format("%03d", t[0]).getBytes(GBK), 0, 3);
			area.write(0);
			area.write(String.format("%04d", v.length).getBytes(GBK), 0, 4);
			area.write(v, 0, v.length);
		}
		byte[] a = area.toByteArray();
		ByteArrayOutputStream f = new ByteArrayOutputStream();
		int total = 13 + a.length;
		f.write(total >> 8);
		f.write(total & 0xFF);
		f.write(new byte[] { 0x60, 0, 3, 0, 0 }, 0, 5);
		f.write(String.format("%03d%05d", tlvs.size(), a.length).getBytes(GBK), 0, 8);
		f.write(a, 0, a.length);
		return f.toByteArray();
	}

	/** The X9.19 MAC over the values of MAC_TAGS (first occurrence), as PosPCaller computes it. */
	static String mac(List<Object[]> tlvs, String key) {
		StringBuilder data = new StringBuilder();
		for (int tag : MAC_TAGS) {
			for (Object[] t : tlvs) {
				if ((Integer) t[0] == tag) { data.append(new String((byte[]) t[1], GBK)); break; }
			}
		}
		return MacUtil.Mac_919(key, null, MacUtil.ASC_2_HEX(data.toString()));
	}

	static List<Object[]> list(Map<Integer, byte[]> m) {
		List<Object[]> l = new ArrayList<Object[]>();
		for (Map.Entry<Integer, byte[]> e : m.entrySet()) l.add(new Object[] { e.getKey(), e.getValue() });
		return l;
	}

	private String randomKey() {
		byte[] k = new byte[16];
		random.nextBytes(k);
		return ByteUtil.getHexStr(k);
	}

	/** 3DES(key, clear) + 4-byte check value, as MacUtil.calKeyByKek reads it. */
	static byte[] wrap(String clearHex, String keyHex) {
		return ByteUtil.getHexByte(MacUtil.DES_3_32(clearHex, keyHex, 0)
				+ MacUtil.DES_3_32("0000000000000000", clearHex, 0).substring(0, 8));
	}

	private List<Object[]> answer(Map<Integer, byte[]> req) {
		int code = Integer.parseInt(str(req, 1));
		String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		Map<Integer, byte[]> rep = new LinkedHashMap<Integer, byte[]>();
		put(rep, 1, Integer.toString(code + 10000));
		put(rep, 2, now.substring(0, 8));
		put(rep, 3, now.substring(8));
		for (int tag : new int[] { 4, 5, 7, 8 }) {
			if (req.containsKey(tag)) rep.put(tag, req.get(tag));
		}
		String macKey = null;
		synchronized (store) {
			try {
				if (code != 200004 && code != 200005 && code != 100200) {
					Store.Keys k = store.keys.get(str(req, 7));
					byte[] m = req.get(99);
					if (m != null && m.length == 8) {
						if (k == null || !ByteUtil.getHexStr(m).equals(mac(list(req), k.macKey))) {
							throw new Refusal("A0", "MAC校验错误");
						}
						macKey = k.macKey;
					} else if (code != 100108) {
						throw new Refusal("A0", "终端未签到，请重新签到");
					}
				}
				new Business(store, req, rep, payUrl).run(code, this);
				if (!rep.containsKey(25)) put(rep, 25, "00");
			} catch (Refusal r) {
				put(rep, 25, r.code);
				put(rep, 26, r.getMessage());
				macKey = null;
			} catch (RuntimeException e) {
				e.printStackTrace();
				put(rep, 25, "96");
				put(rep, 26, "系统故障：" + e);
				macKey = null;
			}
		}
		List<Object[]> out = list(rep);
		if (macKey != null) {
			out.add(new Object[] { 99, ByteUtil.getHexByte(mac(out, macKey)) });
		}
		return out;
	}

	static void put(Map<Integer, byte[]> m, int tag, String v) {
		m.put(tag, v.getBytes(GBK));
	}

	/** Key download and sign-in (200004/200005). */
	void signIn(int code, Map<Integer, byte[]> req, Map<Integer, byte[]> rep) throws Refusal {
		String terminal = str(req, 7);
		Store.Shop shop = store.shopByNumber(str(req, 8));
		Store.User u = store.userByTerminal(terminal);
		if (shop == null || u == null || !u.wangdianId.equals(shop.wangdianId)) {
			throw new Refusal("03", "终端未登记");
		}
		if (u.enable != 1) {
			throw new Refusal("03", "终端已停用");
		}
		if (code == 200004) {
			Store.Keys k = new Store.Keys();
			k.kek = randomKey();
			store.keys.put(terminal, k);
			String tk = str(req, 8) + "F" + terminal + new String(rep.get(2), GBK);
			rep.put(91, wrap(k.kek, tk));
			return;
		}
		Store.Keys k = store.keys.get(terminal);
		if (k == null || k.kek == null) {
			throw new Refusal("A0", "请先下载主密钥");
		}
		k.pinKey = randomKey();
		k.macKey = randomKey();
		put(rep, 80, "01,微信|02,支付宝|03,百度钱包|04,京东钱包|05,翼支付|06,QQ钱包|07,和包|08,都能付");
		put(rep, 81, "01,代金券|02,礼品券|03,团购券");
		rep.put(92, wrap(k.pinKey, k.kek));
		rep.put(93, wrap(k.macKey, k.kek));
		byte[] bits = new byte[15];
		for (int i = 0; i < 120 && i < u.menu.length(); i++) {
			if (u.menu.charAt(i) == '1') bits[i / 8] |= 0x80 >> (i % 8);
		}
		rep.put(96, bits);
		put(rep, 94, shop.shopName);
	}

	/** The PIN typed on the terminal, from the PIN block of tag 16 under the terminal's PIN key. */
	String pin(Map<Integer, byte[]> req) {
		Store.Keys k = store.keys.get(str(req, 7));
		byte[] b = req.get(16);
		if (k == null || b == null || b.length != 8) return null;
		String block = MacUtil.DES_3_32(ByteUtil.getHexStr(b), k.pinKey, 1);
		if (block == null) return null;
		int n = Integer.parseInt(block.substring(1, 2), 16);
		return n + 2 <= 16 ? block.substring(2, 2 + n) : null;
	}
}
