/*
 * Stands in for the payment platform's business rules behind the POSP host (see PospServer): one request's
 * work against the Store, filling the reply tags that PosPCaller keeps from each reply.
 */
package host.payment;

import com.torritor.sdk.util.ByteUtil;
import host.payment.PospServer.Refusal;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Business {
	private final Store store;
	private final Map<Integer, byte[]> req, rep;
	private final String payUrl, terminal, merchant;

	Business(Store store, Map<Integer, byte[]> req, Map<Integer, byte[]> rep, String payUrl) {
		this.store = store;
		this.req = req;
		this.rep = rep;
		this.payUrl = payUrl;
		this.terminal = s(7);
		this.merchant = s(8);
	}

	private String s(int tag) { return PospServer.str(req, tag); }

	private void put(int tag, String v) { PospServer.put(rep, tag, v); }

	private long amount() throws Refusal {
		try {
			return Long.parseLong(s(29).trim());
		} catch (NumberFormatException e) {
			throw new Refusal("13", "金额无效");
		}
	}

	static String channel(int code) {
		if (code >= 100002 && code <= 100007) return "卡券";
		if (code <= 100013) return "微信";
		if (code <= 100024) return "百度钱包";
		if (code <= 100034) return "京东钱包";
		if (code <= 100044) return "支付宝";
		if (code <= 100052) return "美团";
		if (code <= 100072) return "大众点评";
		if (code <= 100077) return "点评闪惠";
		if (code <= 100084) return "翼支付";
		if (code <= 100094) return "都能付";
		if (code == 100100 || code == 100105 || code == 100106 || code == 100184) return "和包";
		if (code <= 100104) return "QQ钱包";
		if (code == 100108) return "彩生活";
		return "银行卡";
	}

	private Store.Trans record(int code, long amount, boolean order, String transName) {
		Store.Trans t = store.add(code, terminal, merchant, s(4), s(5), order);
		t.amount = amount;
		t.payAmt = amount;
		t.channelName = channel(code);
		t.transName = transName;
		put(9, t.refNum);
		if (order) put(35, t.orderNo);
		return t;
	}

	void run(int code, PospServer posp) throws Refusal {
		if (code == 200004 || code == 200005) {
			posp.signIn(code, req, rep);
		} else if (code == 100200) {
			cardParams();
		} else if (code == 100002 || code == 100003 || code == 100006 || code == 100051) {
			couponSearch(code);
		} else if (code == 100004 || code == 100005 || code == 100007 || code == 100052 || code == 100072 || code == 100108) {
			couponCheck(code, posp);
		} else if (code == 100071) {
			Store.Coupon c = coupon("dianping", s(14));
			put(9, "");
			put(14, c.code);
			put(29, Integer.toString(c.uses));
			put(95, c.name);
		} else if (PospServer.SCAN.contains(code)) {
			Store.Account a = store.account("wallet", s(36));
			if (a == null) throw new Refusal("14", "无效的付款码");
			long amt = amount();
			if (a.balance < amt) throw new Refusal("51", "余额不足");
			a.balance -= amt;
			Store.Trans t = record(code, amt, true, "主扫支付");
			t.payer = a.number;
			put(29, String.format("%012d", amt));
			put(38, t.channelName);
		} else if (PospServer.BILL.contains(code)) {
			Store.Trans t = record(code, amount(), true, "被扫支付");
			t.payAmt = 0;
			t.state = Store.PENDING;
			put(29, String.format("%012d", t.amount));
			put(36, payUrl + "?order=" + t.orderNo);
			put(38, t.channelName);
		} else if (PospServer.SEARCH.contains(code) || code == 100077) {
			Store.Trans t = store.byOrder(merchant, s(35));
			if (t == null) throw new Refusal("25", "订单不存在");
			if (code == 100077 && !t.state.equals(Store.OK)) throw new Refusal("12", "订单未支付");
			put(9, t.refNum);
			put(25, t.state.equals(Store.PENDING) ? "Z1" : "00");
			put(29, String.format("%012d", t.amount));
			put(35, t.orderNo);
			put(38, t.channelName);
			put(39, String.format("%012d", t.payAmt));
		} else if (PospServer.RETURN.contains(code)) {
			Store.Trans o = store.byOrder(merchant, s(35));
			if (o == null) throw new Refusal("25", "原订单不存在");
			refund(code, o);
		} else if (code == 100011) {
			Store.Trans o = store.byRef(merchant, s(22));
			if (o == null || !o.date.equals(s(23))) throw new Refusal("25", "原交易不存在");
			refund(code, o);
		} else if (code == 100010) {
			Store.Trans o = null;
			for (Store.Trans t : store.trans) {
				boolean same = t.refNum.equals(s(22)) || (s(22).length() == 0 && t.orderNo.equals(s(35)));
				if (t.merchant.equals(merchant) && t.orig == null && same) o = t;
			}
			voidTrans(code, o);
			for (int tag : new int[] { 20, 22, 24 }) if (req.containsKey(tag)) rep.put(tag, req.get(tag));
		} else if (code == 100201 || code == 100202 || code == 100203) {
			bankCard(code, posp);
		} else {
			throw new Refusal("12", "不支持的交易：" + code);
		}
	}

	private Store.Coupon coupon(String kind, String code) throws Refusal {
		for (Store.Coupon c : store.coupons) {
			if (c.kind.equals(kind) && c.code.equals(code)) {
				if (c.uses <= 0) throw new Refusal("26", "该券已使用");
				return c;
			}
		}
		throw new Refusal("25", "券不存在");
	}

	private void couponSearch(int code) throws Refusal {
		long amt = code == 100051 ? Long.MAX_VALUE : amount();
		List<Store.Coupon> found = new ArrayList<Store.Coupon>();
		for (Store.Coupon c : store.coupons) {
			boolean match = code == 100051 ? c.kind.equals("meituan") && c.code.equals(s(14))
					: c.kind.equals("code") && (code == 100002 ? c.code.equals(s(14)) : c.owner.equals(s(code == 100003 ? 13 : 10)));
			if (match && c.uses > 0 && amt >= c.minAmount) found.add(c);
		}
		if (found.isEmpty()) throw new Refusal("25", "没有可用的券");
		// tag 32: 2 digits total, 1 digit records in this reply (at most 9), 4 spare bytes, then 48-byte records
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int n = Math.min(9, found.size());
		b.write(String.format("%02d%d0000", Math.min(99, found.size()), n).getBytes(PospServer.GBK), 0, 7);
		for (int i = 0; i < n; i++) {
			Store.Coupon c = found.get(i);
			byte[] r = new byte[48];
			r[0] = (byte) c.channel;
			r[1] = (byte) c.type;
			byte[] cd = c.code.getBytes(PospServer.GBK);
			System.arraycopy(cd, 0, r, 2, Math.min(20, cd.length));
			String bcd = String.format("%010d", c.price);
			for (int j = 0; j < 5; j++) r[22 + j] = (byte) Integer.parseInt(bcd.substring(j * 2, j * 2 + 2), 16);
			r[27] = (byte) (c.password.length() > 0 ? 1 : 0);
			StringBuilder name = new StringBuilder();
			for (char ch : c.name.toCharArray()) {
				if ((name.toString() + ch).getBytes(PospServer.GBK).length > 20) break;
				name.append(ch);
			}
			while (name.toString().getBytes(PospServer.GBK).length < 20) name.append(' ');
			System.arraycopy(name.toString().getBytes(PospServer.GBK), 0, r, 28, 20);
			b.write(r, 0, 48);
		}
		rep.put(32, b.toByteArray());
	}

	private void couponCheck(int code, PospServer posp) throws Refusal {
		String kind = code == 100052 ? "meituan" : code == 100072 ? "dianping" : code == 100108 ? "wehome" : "code";
		Store.Coupon c = coupon(kind, s(14));
		if ((code == 100004 && !c.owner.equals(s(13))) || (code == 100007 && !c.owner.equals(s(10)))) {
			throw new Refusal("25", "该券不属于此持有人");
		}
		if (c.password.length() > 0 && !c.password.equals(posp.pin(req))) {
			throw new Refusal("55", "券密码错误");
		}
		int count = 1;
		long amt = c.price;
		if (code == 100072) {
			count = (int) amount();
			if (count < 1 || count > c.uses) throw new Refusal("61", "验券数量超出可用次数");
			amt = c.price * count;
		} else if (code != 100052 && code != 100108) {
			amt = amount();
			if (amt < c.minAmount) throw new Refusal("61", "未达到用券金额");
		}
		long discount = Math.min(c.price * count, amt);
		c.uses -= count;
		Store.Trans t = record(code, amt, code == 100108, code == 100108 ? "添加交易" : "券承兑");
		t.couponAmt = discount;
		t.payAmt = amt - discount;
		t.couponCode = c.code;
		t.couponName = c.name;
		t.bankNo = code == 100004 ? s(13) : code == 100007 ? s(10) : "";
		put(14, c.code);
		if (code == 100004) put(13, s(13));
		if (code == 100007) put(10, s(10));
		put(29, String.format("%012d", amt));
		put(33, String.format("%012d", discount));
		put(37, String.format("%012d", amt - discount));
		put(95, c.name);
	}

	private Store.Account payer(Store.Trans o) {
		Store.Account a = store.account("wallet", o.payer);
		return a != null ? a : store.account("card", o.payer);
	}

	private void refund(int code, Store.Trans o) throws Refusal {
		if (o.orig != null || !o.state.equals(Store.OK) || o.payer.length() == 0) {
			throw new Refusal("12", "原交易状态不允许退款");
		}
		long amt = amount();
		if (amt <= 0 || amt > o.payAmt - o.refundFee) throw new Refusal("61", "退款金额超限");
		payer(o).balance += amt;
		o.refundFee += amt;
		if (o.refundFee == o.payAmt) o.state = Store.REFUNDED;
		Store.Trans t = record(code, amt, false, "退款");
		t.channelName = o.channelName;
		t.orderNo = o.orderNo;
		t.refundFee = amt;
		t.orig = o;
		put(14, o.couponCode);
		put(22, o.refNum);
		put(29, String.format("%012d", amt));
		put(35, o.orderNo);
		put(38, o.channelName);
	}

	private void voidTrans(int code, Store.Trans o) throws Refusal {
		if (o == null) throw new Refusal("25", "原交易不存在");
		if (o.state.equals(Store.VOIDED)) throw new Refusal("12", "原交易已撤销");
		if (!o.state.equals(Store.OK) || o.refundFee > 0) throw new Refusal("12", "原交易状态不允许撤销");
		if (code == 100010 && amount() != o.amount) throw new Refusal("13", "撤销金额与原交易不符");
		for (Store.Coupon c : store.coupons) {
			if (c.code.equals(o.couponCode)) c.uses += o.posCode == 100072 ? (int) (o.couponAmt / Math.max(1, c.price)) : 1;
		}
		if (o.payer.length() > 0) payer(o).balance += o.payAmt;
		o.state = Store.VOIDED;
		Store.Trans t = record(code, o.amount, false, "撤销");
		t.channelName = o.channelName;
		t.couponAmt = o.couponAmt;
		t.couponCode = o.couponCode;
		t.couponName = o.couponName;
		t.bankNo = o.bankNo;
		t.orderNo = o.orderNo;
		t.orig = o;
		put(14, o.couponCode);
		put(29, String.format("%012d", o.amount));
		put(33, String.format("%012d", o.couponAmt));
	}

	private void bankCard(int code, PospServer posp) throws Refusal {
		Store.Account a = store.account("card", s(10));
		if (a == null) throw new Refusal("14", "无效卡号");
		if (!a.pin.equals(posp.pin(req))) throw new Refusal("55", "密码错误");
		put(10, a.number);
		put(40, "156");
		put(43, a.name);
		if (code == 100201) {
			put(9, "");
			put(45, String.format("%012d", a.balance));
		} else if (code == 100202) {
			long amt = amount();
			if (a.balance < amt) throw new Refusal("51", "余额不足");
			a.balance -= amt;
			Store.Trans t = record(code, amt, false, "消费");
			t.bankNo = a.number;
			t.payer = a.number;
			put(29, String.format("%012d", amt));
		} else {
			Store.Trans o = store.byRef(merchant, s(22));
			if (o == null || o.posCode != 100202 || !o.bankNo.equals(a.number)
					|| (s(20).length() > 0 && !o.trace.equals(s(20)))) {
				throw new Refusal("25", "原交易不存在");
			}
			voidTrans(code, o);
		}
	}

	/** 100200: EMV AIDs (step 382/380) and CA keys (372/370) from stubs/data/emv.txt; 371/381 end a step. */
	private void cardParams() throws Refusal {
		String step = s(80).trim();
		if (step.equals("371") || step.equals("381")) return;
		boolean aid = step.startsWith("38");
		List<String[]> rows = new ArrayList<String[]>();
		for (String[] r : store.emv) if (r[0].equals(aid ? "AID" : "CAPK")) rows.add(r);
		StringBuilder out = new StringBuilder();
		if (step.equals("382") || step.equals("372")) {
			String key = s(32);
			int from = key.length() == 3 ? Integer.parseInt(key.substring(1), 16) : 0;
			int to = Math.min(rows.size(), from + 8);
			out.append(from >= to ? "30" : to < rows.size() ? "32" : "31");
			for (int i = from; i < to; i++) out.append(rows.get(i)[1]);
		} else if (step.equals("380") || step.equals("370")) {
			String key = ByteUtil.getHexStr(req.get(32));
			out.append("30");
			for (String[] r : rows) {
				if (key.length() > 0 && r[1].startsWith(key)) {
					out.setLength(0);
					out.append("31").append(r[1]).append(r[2]);
				}
			}
		} else {
			throw new Refusal("12", "参数下载步骤无效");
		}
		rep.put(32, ByteUtil.getHexByte(out.toString()));
	}
}
