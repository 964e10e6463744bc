/*
 * Stands in for the payment platform's database behind both servers (HTTP JSON server and POSP host):
 * shops, operators, POS terminals, coupons, customer pay codes and bank cards, verify codes, terminal keys
 * and every transaction. Seeded from the text files in stubs/data (directory settable with -Dhost.data);
 * everything after that lives in memory for the run.
 */
package host.payment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Store {

	public static class Shop {
		public String shopId, wangdianId, shopName, photoUrl, branchId, shopNumber;
		public int signing;
	}

	/** An operator (userType 0 admin, 1 operator) or, with login null, a POS terminal (userType 9). */
	public static class User {
		public String id, login, name, password, menu, terminalNum, wangdianId;
		public int enable, userType;
	}

	public static class Coupon {
		public String kind, code, name, password, owner;
		public int channel, type, uses;
		public long price, minAmount;
	}

	/** A customer's pay code (kind wallet) or a bank card (kind card). */
	public static class Account {
		public String kind, number, pin, name;
		public long balance;
	}

	/** Keys issued to a terminal at sign-in, as 32 hex chars each. */
	public static class Keys {
		public String kek, pinKey, macKey;
	}

	public static class Trans {
		public int rowId, posCode;
		public String terminal, merchant, wangdianId, trace, batch, refNum, orderNo = "", date, time;
		public long amount, couponAmt, payAmt, refundFee;
		public String couponCode = "", couponName = "", bankNo = "", payer = "", channelName, transName;
		public String state;
		public Trans orig;
	}

	public static final String OK = "交易成功", PENDING = "未支付", VOIDED = "已撤销", REFUNDED = "已退款";

	public final List<Shop> shops = new ArrayList<Shop>();
	public final List<User> users = new ArrayList<User>();
	public final List<Coupon> coupons = new ArrayList<Coupon>();
	public final List<Account> accounts = new ArrayList<Account>();
	public final List<String[]> emv = new ArrayList<String[]>();
	public final List<Trans> trans = new ArrayList<Trans>();
	public final Map<String, Keys> keys = new HashMap<String, Keys>();
	public final Map<String, String[]> verifyCodes = new HashMap<String, String[]>();
	private int seq;

	public Store(File dir) {
		for (String[] f : rows(dir, "shops.txt")) {
			Shop s = new Shop();
			s.shopId = f[0]; s.wangdianId = f[1]; s.shopName = f[2]; s.photoUrl = f[3]; s.branchId = f[4];
			s.shopNumber = f[5]; s.signing = Integer.parseInt(f[6]);
			shops.add(s);
		}
		for (String[] f : rows(dir, "users.txt")) {
			User u = new User();
			u.id = f[0]; u.login = f[1].length() == 0 ? null : f[1]; u.name = f[2]; u.password = f[3];
			u.enable = Integer.parseInt(f[4]); u.userType = Integer.parseInt(f[5]); u.menu = menu(f[6]);
			u.terminalNum = f[7]; u.wangdianId = f[8];
			users.add(u);
		}
		for (String[] f : rows(dir, "coupons.txt")) {
			Coupon c = new Coupon();
			c.kind = f[0]; c.code = f[1]; c.channel = Integer.parseInt(f[2]); c.type = Integer.parseInt(f[3]);
			c.name = f[4]; c.price = Long.parseLong(f[5]); c.minAmount = Long.parseLong(f[6]); c.password = f[7];
			c.uses = Integer.parseInt(f[8]); c.owner = f[9];
			coupons.add(c);
		}
		for (String[] f : rows(dir, "accounts.txt")) {
			Account a = new Account();
			a.kind = f[0]; a.number = f[1]; a.balance = Long.parseLong(f[2]); a.pin = f[3]; a.name = f[4];
			accounts.add(a);
		}
		emv.addAll(rows(dir, "emv.txt"));
	}

	/** One record a line, fields split by '|'; lines starting with '#' are comments. */
	private static List<String[]> rows(File dir, String name) {
		List<String[]> out = new ArrayList<String[]>();
		try {
			for (String line : Files.readAllLines(new File(dir, name).toPath(), StandardCharsets.UTF_8)) {
				if (line.trim().length() > 0 && !line.startsWith("#")) {
					out.add(line.trim().split("\\|", -1));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("payment host seed " + name + ": " + e, e);
		}
		return out;
	}

	/** "all" or a comma list of TransType ids -> 120 chars of '0'/'1' (position = TransType id). */
	static String menu(String spec) {
		char[] m = new char[120];
		java.util.Arrays.fill(m, spec.equals("all") ? '1' : '0');
		if (!spec.equals("all") && spec.length() > 0) {
			for (String id : spec.split(",")) {
				m[Integer.parseInt(id.trim())] = '1';
			}
		}
		return new String(m);
	}

	public Shop shopByWangdian(String id) {
		for (Shop s : shops) if (s.wangdianId.equals(id)) return s;
		return null;
	}

	public Shop shopByNumber(String number) {
		for (Shop s : shops) if (s.shopNumber.equals(number)) return s;
		return null;
	}

	public User userByLogin(String login) {
		for (User u : users) if (login != null && login.equals(u.login)) return u;
		return null;
	}

	public User userById(String id) {
		for (User u : users) if (u.id.equals(id)) return u;
		return null;
	}

	public User userByTerminal(String terminal) {
		for (User u : users) if (u.terminalNum.equals(terminal)) return u;
		return null;
	}

	public Account account(String kind, String number) {
		for (Account a : accounts) if (a.kind.equals(kind) && a.number.equals(number)) return a;
		return null;
	}

	public Trans byRowId(String rowId) {
		for (Trans t : trans) if (Integer.toString(t.rowId).equals(rowId)) return t;
		return null;
	}

	public Trans byOrder(String merchant, String orderNo) {
		for (Trans t : trans) if (t.merchant.equals(merchant) && t.orderNo.equals(orderNo) && t.orig == null) return t;
		return null;
	}

	public Trans byRef(String merchant, String ref) {
		for (Trans t : trans) if (t.merchant.equals(merchant) && t.refNum.equals(ref)) return t;
		return null;
	}

	/** Records a transaction with fresh reference (12 digits) and, when asked, order numbers. */
	public Trans add(int posCode, String terminal, String merchant, String trace, String batch, boolean order) {
		Trans t = new Trans();
		String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		seq++;
		t.rowId = seq;
		t.posCode = posCode;
		t.terminal = terminal;
		t.merchant = merchant;
		Shop s = shopByNumber(merchant);
		t.wangdianId = s == null ? "" : s.wangdianId;
		t.trace = trace;
		t.batch = batch;
		t.date = now.substring(0, 8);
		t.time = now.substring(8);
		t.refNum = now.substring(2, 8) + String.format("%06d", seq);
		if (order) {
			t.orderNo = now + String.format("%04d", seq);
		}
		t.state = OK;
		trans.add(t);
		return t;
	}
}
