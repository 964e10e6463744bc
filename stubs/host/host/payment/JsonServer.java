/*
 * Stands in for the platform's HTTP JSON server that com.torritor.sdk.RemoteCaller/RemoteHttp post to: one URL,
 * a GBK form with fields marked (the command), code, version and jsonStr; replies are JSON with rspCode "000"
 * on success and rspDesc. Also serves GET /update/<file> from stubs/data/update/ (the app's update check) and
 * POST/GET /customer/pay?order=<order no.>&payer=<customer pay code>, the customer's side paying a QR bill
 * (without order: the newest unpaid bill).
 * Verify codes, which a real platform would send by SMS, are appended as "mobile code" lines to the SMS file.
 */
package host.payment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonServer implements HttpHandler {
	private final Store store;
	private final File dataDir, smsFile;
	private final SecureRandom random = new SecureRandom();

	/** A refusal answered with its rspCode and rspDesc. */
	static class Refusal extends Exception {
		final String code;
		Refusal(String code, String desc) { super(desc); this.code = code; }
	}

	public JsonServer(Store store, File dataDir, File smsFile) {
		this.store = store;
		this.dataDir = dataDir;
		this.smsFile = smsFile;
	}

	public void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/update/") && !path.contains("..")) {
				File f = new File(new File(dataDir, "update"), path.substring(8));
				if (!f.isFile()) {
					send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
				} else {
					send(ex, 200, path.endsWith(".json") ? "application/json; charset=UTF-8"
							: "application/vnd.android.package-archive", Files.readAllBytes(f.toPath()));
				}
				return;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = ex.getRequestBody();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) body.write(buf, 0, n);
			String form = body.toString("ISO-8859-1");
			if (ex.getRequestURI().getRawQuery() != null) form = ex.getRequestURI().getRawQuery() + "&" + form;
			Map<String, String> f = new HashMap<String, String>();
			for (String kv : form.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) f.put(URLDecoder.decode(kv.substring(0, i), "GBK"), URLDecoder.decode(kv.substring(i + 1), "GBK"));
			}
			JSONObject reply = new JSONObject();
			try {
				synchronized (store) {
					if (path.equals("/customer/pay")) {
						customerPay(f.get("order"), f.get("payer"));
						reply.put("rspDesc", "支付成功");
					} else {
						String marked = f.get("marked");
						JSONObject json = new JSONObject(f.containsKey("jsonStr") ? f.get("jsonStr") : "{}");
						command(marked == null ? "" : marked, json, reply);
					}
				}
				reply.put("rspCode", "000");
				if (!reply.has("rspDesc")) reply.put("rspDesc", "成功");
			} catch (Refusal r) {
				reply = new JSONObject().put("rspCode", r.code).put("rspDesc", r.getMessage());
			}
			send(ex, 200, "application/json; charset=UTF-8", reply.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain", e.toString().getBytes("UTF-8"));
			} catch (Exception e2) { }
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] b) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b.length);
		OutputStream o = ex.getResponseBody();
		o.write(b);
		o.close();
	}

	static String yuan(long fen) {
		return BigDecimal.valueOf(fen, 2).toPlainString();
	}

	private static String need(JSONObject in, String key) throws Refusal {
		String v = in.optString(key, "");
		if (v.length() == 0) throw new Refusal("002", "缺少参数：" + key);
		return v;
	}

	private void customerPay(String order, String payer) throws Refusal {
		Store.Trans t = null;
		for (Store.Trans x : store.trans) {
			if (x.orig == null && (order == null ? x.state.equals(Store.PENDING) : x.orderNo.equals(order))) t = x;
		}
		if (t == null) throw new Refusal("101", "订单不存在");
		if (!t.state.equals(Store.PENDING)) throw new Refusal("102", "订单已支付或已关闭");
		Store.Account a = store.account("wallet", payer);
		if (a == null) throw new Refusal("103", "付款账户不存在");
		if (a.balance < t.amount) throw new Refusal("104", "余额不足");
		a.balance -= t.amount;
		t.payer = a.number;
		t.payAmt = t.amount;
		t.state = Store.OK;
	}

	private void command(String marked, JSONObject in, JSONObject out) throws Exception {
		if (marked.equals("loginUser")) {
			Store.User u = store.userByLogin(in.optString("userName"));
			if (u == null || !u.password.equals(in.optString("passWord"))) throw new Refusal("001", "用户名或密码错误");
			Store.Shop s = store.shopByWangdian(u.wangdianId);
			out.put("enable", Integer.toString(u.enable)).put("signing", s.signing).put("userid", u.id)
					.put("userType", u.userType).put("shopId", s.shopId).put("wangdianId", s.wangdianId)
					.put("shopName", s.shopName).put("photo_url", s.photoUrl).put("branchID", s.branchId)
					.put("shopNumber", s.shopNumber).put("terminalNum", u.terminalNum);
		} else if (marked.equals("sendVerCode")) {
			String mobile = need(in, "username");
			if (store.userByLogin(mobile) == null) throw new Refusal("003", "该手机号未注册");
			String code = String.format("%06d", random.nextInt(1000000));
			store.verifyCodes.put(mobile, new String[] { code, Long.toString(System.currentTimeMillis() + 600000) });
			smsFile.getAbsoluteFile().getParentFile().mkdirs();
			FileWriter w = new FileWriter(smsFile, true);
			w.write(mobile + " " + code + "\n");
			w.close();
			out.put("rspDesc", "验证码已发送");
		} else if (marked.equals("retrievePassword")) {
			String mobile = need(in, "username");
			String[] code = store.verifyCodes.get(mobile);
			if (code == null || !code[0].equals(in.optString("verificationcode"))
					|| Long.parseLong(code[1]) < System.currentTimeMillis()) {
				throw new Refusal("004", "验证码错误或已过期");
			}
			password(store.userByLogin(mobile), in.optString("password"));
			store.verifyCodes.remove(mobile);
		} else if (marked.equals("modifyPWD")) {
			Store.User u = store.userByLogin(in.optString("userName"));
			if (u == null || !u.password.equals(in.optString("passWord"))) throw new Refusal("001", "原密码错误");
			password(u, in.optString("newPassWord"));
		} else if (marked.equals("findAll")) {
			String shop = need(in, "shopid");
			JSONArray admins = new JSONArray(), poss = new JSONArray();
			for (Store.User u : store.users) {
				if (!u.wangdianId.equals(shop)) continue;
				JSONObject o = new JSONObject().put("ID", u.id).put("terminalNum", u.terminalNum)
						.put("menuSwitch", u.menu).put("enable", u.enable);
				if (u.login == null) {
					poss.put(o);
				} else {
					admins.put(o.put("username", u.login).put("userType", u.userType).put("name", u.name));
				}
			}
			out.put("shopAdmins", admins).put("poss", poss);
		} else if (marked.equals("modifyOperator")) {
			Store.User u = store.userById(need(in, "ID"));
			if (u == null) throw new Refusal("005", "操作员不存在");
			operator(u, in);
			if (in.optString("password").length() > 0) password(u, in.optString("password"));
		} else if (marked.equals("addOperator")) {
			String login = need(in, "username");
			if (!login.matches("\\d{11}")) throw new Refusal("006", "手机号格式错误");
			if (store.userByLogin(login) != null) throw new Refusal("007", "该手机号已存在");
			String term = need(in, "terminalNum");
			if (store.userByTerminal(term) != null) throw new Refusal("008", "终端号已被占用");
			if (store.shopByWangdian(in.optString("shopId")) == null) throw new Refusal("009", "门店不存在");
			Store.User u = new Store.User();
			u.id = "U" + (store.users.size() + 1);
			u.login = login;
			u.terminalNum = term;
			u.wangdianId = in.optString("shopId");
			operator(u, in);
			password(u, in.optString("password"));
			store.users.add(u);
		} else if (marked.equals("getRealTimeTransAndCouponList")) {
			List<Store.Trans> l = select(in, "3");
			int page = Math.max(1, in.optInt("page", 1)), rows = Math.max(1, in.optInt("rows", 30));
			JSONArray a = new JSONArray();
			for (int i = (page - 1) * rows; i < l.size() && i < page * rows; i++) {
				Store.Trans t = l.get(i);
				a.put(new JSONObject().put("refNum", t.refNum).put("orderNo", t.orderNo).put("transdate", date(t))
						.put("totalFee", yuan(t.amount)).put("channelName", t.channelName).put("transName", t.transName)
						.put("transStateDesc", t.state).put("rowId", Integer.toString(t.rowId)).put("transCode", transCode(t)));
			}
			out.put("dayTicketList", a).put("total", l.size()).put("page", page);
		} else if (marked.equals("getTransAndCouponInfo")) {
			Store.Trans t = store.byRowId(in.optString("rowId"));
			if (t == null) throw new Refusal("010", "交易不存在");
			Store.Shop s = store.shopByNumber(t.merchant);
			Store.Trans o = t.orig;
			String[][] f = { { "rowId", Integer.toString(t.rowId) }, { "orderNo", t.orderNo },
					{ "validFlag", t.state.equals(Store.OK) ? "有效" : "无效" }, { "merchName", s == null ? "" : s.shopName },
					{ "shopName", s == null ? "" : s.shopName }, { "transCode", transCode(t) }, { "transStateDesc", t.state },
					{ "channelName", t.channelName }, { "transName", t.transName }, { "outRefundNo", o != null && t.refundFee > 0 ? t.refNum : "" },
					{ "cashbackTime", "" }, { "refNum", t.refNum }, { "traceNo", t.trace }, { "batchNo", t.batch },
					{ "bankNo", t.bankNo }, { "couponCode", t.couponCode }, { "actName", t.couponName },
					{ "totalFee", yuan(t.amount) }, { "payAmt", yuan(t.payAmt) }, { "refundFee", yuan(t.refundFee) },
					{ "couponAmt", yuan(t.couponAmt) }, { "transDate", date(t) }, { "termCode", t.terminal },
					{ "actType", t.couponCode.length() > 0 ? "券" : "" }, { "origTermCode", o == null ? "" : o.terminal },
					{ "origBatchNo", o == null ? "" : o.batch }, { "origTransName", o == null ? "" : o.transName },
					{ "origTraceNo", o == null ? "" : o.trace }, { "origTransDate", o == null ? "" : date(o) },
					{ "origRefNum", o == null ? "" : o.refNum } };
			for (String[] kv : f) out.put(kv[0], kv[1]);
		} else if (marked.equals("getRealTimeTransSum")) {
			Map<String, long[]> sums = new LinkedHashMap<String, long[]>();
			Map<String, String[]> names = new HashMap<String, String[]>();
			for (Store.Trans t : select(in, "0")) {
				String key = t.channelName + "|" + t.transName;
				if (!sums.containsKey(key)) {
					sums.put(key, new long[4]);
					names.put(key, new String[] { t.channelName, t.transName });
				}
				long[] v = sums.get(key);
				v[0]++; v[1] += t.amount; v[2] += t.couponAmt; v[3] += t.payAmt;
			}
			JSONArray a = new JSONArray();
			for (Map.Entry<String, long[]> e : sums.entrySet()) {
				long[] v = e.getValue();
				a.put(new JSONObject().put("channelName", names.get(e.getKey())[0]).put("transName", names.get(e.getKey())[1])
						.put("transCount", Long.toString(v[0])).put("amount_all", yuan(v[1]))
						.put("couponAmt_all", yuan(v[2])).put("payAmt_all", yuan(v[3])));
			}
			out.put("dayTicketList", a);
		} else {
			throw new Refusal("999", "未知命令：" + marked);
		}
	}

	private static void password(Store.User u, String pw) throws Refusal {
		if (pw.length() < 6) throw new Refusal("011", "密码不能少于6位");
		u.password = pw;
	}

	private static void operator(Store.User u, JSONObject in) throws Refusal {
		String menu = in.optString("menuSwitch");
		if (!menu.matches("[01]{1,120}")) throw new Refusal("012", "权限菜单格式错误");
		u.menu = menu;
		u.enable = "0".equals(in.optString("enable")) ? 0 : 1;
		if (u.login != null) {
			u.name = in.optString("name");
			u.userType = "0".equals(in.optString("userType")) ? 0 : 1;
		}
	}

	static String date(Store.Trans t) {
		return t.date.substring(0, 4) + "-" + t.date.substring(4, 6) + "-" + t.date.substring(6) + " "
				+ t.time.substring(0, 2) + ":" + t.time.substring(2, 4) + ":" + t.time.substring(4);
	}

	/**
	 * The platform's own code of a record (the client mirrors it in PosPCaller.TRANS_ARRAY_FOR_CANCEL to find
	 * the POSP code of the void): POSP code -> platform code for what can be cancelled; other records
	 * (refunds, voids, card sales) get a code no cancel row names.
	 */
	static final String CODES = "100004:100004 100005:100005 100007:100007 100008:100051 100012:100012 100023:100051 "
			+ "100021:100021 100031:100023 100034:100033 100041:100027 100044:100052 100052:100032 100072:100034 "
			+ "100073:100036 100074:100037 100081:100042 100084:100053 100103:100056 100101:100057 100184:100063 "
			+ "100100:100064 100091:100091 100093:100093 100108:100073";

	static String transCode(Store.Trans t) {
		int i = CODES.indexOf(t.posCode + ":");
		return t.orig == null && i >= 0 ? CODES.substring(i + 7, i + 13) : "9" + t.posCode;
	}

	/** Records in the date range, newest first: searchType "1" = the shop (wangdianId), the list's "3" or the sum's "0" = a terminal. */
	private List<Store.Trans> select(JSONObject in, String terminalType) {
		String type = in.optString("searchType"), id = in.optString("searchId");
		String from = in.optString("startDate").replace("-", ""), to = in.optString("endDate").replace("-", "");
		List<Store.Trans> l = new ArrayList<Store.Trans>();
		for (Store.Trans t : store.trans) {
			boolean who = type.equals("1") ? t.wangdianId.equals(id)
					: type.equals(terminalType) && (terminalType.equals("3") ? (t.merchant + ";" + t.terminal).equals(id) : t.terminal.equals(id));
			if (who && t.date.compareTo(from) >= 0 && (to.length() == 0 || t.date.compareTo(to) <= 0)) l.add(t);
		}
		Collections.reverse(l);
		return l;
	}
}
