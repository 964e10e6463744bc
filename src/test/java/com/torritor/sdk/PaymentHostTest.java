package com.torritor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torritor.sdk.model.AvailableCoupons;
import com.torritor.sdk.model.Tlv;
import com.torritor.sdk.util.MacUtil;

import host.PaymentHost;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The payment host's rules, through the app's client (RemoteCaller over HTTP, PosPCaller over the POSP socket). */
@RunWith(RobolectricTestRunner.class)
public class PaymentHostTest {
	RemoteCaller caller;
	int err = -1;
	String data;
	final PosPCaller.AllPayListener listener = new PosPCaller.AllPayListener() {
		public void onAllPayResponse(int transType, int errorCode, String jsonData) {
			err = errorCode;
			data = jsonData;
		}
	};

	@Before
	public void setUp() {
		PaymentHost.start();
		caller = new RemoteCaller(RuntimeEnvironment.getApplication(),
				"http://" + PaymentHost.LOOPBACK + ":" + PaymentHost.httpPort() + "/allpos/json", "allpos", "1.0",
				PaymentHost.LOOPBACK, PaymentHost.pospPort(), PaymentHost.LOOPBACK, PaymentHost.pospPort(), new int[0][]);
	}

	/** Runs one client call and waits for its answer; returns the error code. */
	int call(Runnable r) throws Exception {
		err = -1;
		r.run();
		for (int i = 0; i < 300 && err == -1; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return err;
	}

	String tag(int tag) {
		Tlv t = TlvUtil.getTlv(TlvUtil.getTlvList(data), tag);
		return t == null ? null : t.getValue();
	}

	void login(final String user, final String pw) throws Exception {
		assertEquals(data, 0, call(() -> caller.loginPos(listener, user, pw, "10001")));
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	@Test
	public void loginChecksPasswordEnableSigningAndSignsInWithMenuAndKeys() throws Exception {
		assertEquals(999, call(() -> caller.loginPos(listener, "13912345609", "000000", "10001")));
		assertEquals("用户名或密码错误", data);
		assertEquals(999, call(() -> caller.loginPos(listener, "13912345603", "111111", "10001")));
		assertEquals("该用户为停用状态！", data);
		assertEquals(997, call(() -> caller.loginPos(listener, "13912345604", "123456", "10001")));

		login("13912345602", "654321");
		String menu = new JSONObject(data).getString("userMenu");
		assertEquals(120, menu.length());
		assertEquals("1101011100000111", menu.substring(0, 16));
		assertTrue(PosPCaller.mUser.hasRight(6) && !PosPCaller.mUser.hasRight(8) && PosPCaller.mUser.hasBankCardRight());
		assertEquals(32, PosPCaller.mStrMacKey.length());
		assertEquals("12345602", PosPCaller.mStrPosId);

		assertEquals(999, call(() -> caller.payScan(listener, 8, 100021, "280000000000000009", "000000000100")));
		assertEquals("您没有对应操作权限！", data);
		String key = PosPCaller.mStrMacKey;
		PosPCaller.mStrMacKey = "00000000000000000000000000000000";
		assertEquals(999, call(() -> caller.payScan(listener, 6, 100012, "280000000000000009", "000000000100")));
		assertEquals("A0: MAC校验错误", data);
		PosPCaller.mStrMacKey = key;
	}

	@Test
	public void verifyCodeResetsPasswordAndAdminManagesOperators() throws Exception {
		assertEquals(0, call(() -> caller.sendVerifyCode(listener, "13912345609")));
		List<String> sms = Files.readAllLines(PaymentHost.smsFile().toPath());
		final String code = sms.get(sms.size() - 1).split(" ")[1];
		assertEquals(999, call(() -> caller.resetPasswordByMoblie(listener, "13912345609", "x" + code.substring(1), "777777")));
		assertEquals(0, call(() -> caller.resetPasswordByMoblie(listener, "13912345609", code, "777777")));
		login("13912345609", "777777");
		assertEquals(0, call(() -> caller.modifyPassword(listener, PosPCaller.mUser.getUserName(), "777777", "123456")));
		login("13912345609", "123456");

		final String menu = menu(0, 6, 29);
		assertEquals(0, call(() -> caller.addUser(listener, "13912345688", "周新", "1", "888888", menu, "1", "12345688")));
		assertEquals(999, call(() -> caller.addUser(listener, "13912345688", "周新", "1", "888888", menu, "1", "12345688")));
		assertEquals("该手机号已存在", data);
		assertEquals(0, call(() -> caller.findAllUser(listener)));
		JSONArray admins = new JSONObject(data).getJSONArray("shopAdmins");
		JSONObject added = admins.getJSONObject(admins.length() - 1);
		assertEquals("13912345688", added.getString("username"));
		final String id = added.getString("ID");
		assertEquals(1, new JSONObject(data).getJSONArray("poss").length());
		assertEquals(0, call(() -> caller.modifyUser(listener, id, "周新", "0", "", menu, "1")));
		assertEquals(999, call(() -> caller.loginPos(listener, "13912345688", "888888", "10001")));
		assertEquals("该用户为停用状态！", data);
	}

	@Test
	public void qrBillStaysPendingUntilTheCustomerPaysThenShowsInListSumAndRefunds() throws Exception {
		login("13912345609", "123456");
		assertEquals(0, call(() -> caller.payBill(listener, 5, 100008, "000000001500")));
		final String order = tag(35);
		String url = tag(36);
		assertEquals(0, call(() -> caller.payBillSearch(listener, 29, 100009, order, "0")));
		assertEquals("Z1", tag(25));
		assertEquals("余额不足", customerPays(url + "&payer=280000000000000008").getString("rspDesc"));
		assertEquals("000", customerPays(url + "&payer=280000000000000009").getString("rspCode"));
		assertEquals(0, call(() -> caller.payBillSearch(listener, 29, 100009, order, "0")));
		assertEquals("00", tag(25));
		assertEquals("000000001500", tag(39));

		assertEquals(0, call(() -> caller.payReturn(listener, 7, 100013, order, "000000000500")));
		assertEquals(999, call(() -> caller.payReturn(listener, 7, 100013, order, "000000001500")));
		assertEquals("61: 退款金额超限", data);
		final String me = PosPCaller.mStrPointId + ";" + PosPCaller.mStrPosId;
		assertEquals(0, call(() -> caller.getRealTimeTransAndCouponList(listener, "3", me, today(), today(), 1, 30)));
		JSONObject row = find(new JSONObject(data).getJSONArray("dayTicketList"), "transName", "被扫支付", order);
		assertEquals("15.00", row.getString("totalFee"));
		assertEquals("交易成功", row.getString("transStateDesc"));
		assertEquals("100008", PosPCaller.getCancelTrans(row.getString("transCode")));
		assertEquals(0, call(() -> caller.getRealTimeTransSum(listener, "0", PosPCaller.mStrPosId, today(), today())));
		assertTrue(find(new JSONObject(data).getJSONArray("dayTicketList"), "transName", "退款", null)
				.getInt("transCount") >= 1);
	}

	@Test
	public void scanPayChargesTheCustomerCodeAndIsVoidedOnceFromItsDetails() throws Exception {
		login("13912345609", "123456");
		assertEquals(999, call(() -> caller.payScan(listener, 6, 100012, "280000000000000008", "000000099999")));
		assertEquals("51: 余额不足", data);
		assertEquals(0, call(() -> caller.payScan(listener, 37, 100100, "280000000000000009", "000000000800")));
		String order = tag(35);
		final String me = PosPCaller.mStrPointId + ";" + PosPCaller.mStrPosId;
		assertEquals(0, call(() -> caller.getRealTimeTransAndCouponList(listener, "3", me, today(), today(), 1, 30)));
		final String rowId = find(new JSONObject(data).getJSONArray("dayTicketList"), "transName", "主扫支付", order)
				.getString("rowId");
		assertEquals(0, call(() -> caller.getTransAndCouponInfo(listener, rowId)));
		final JSONObject d = new JSONObject(data);
		assertEquals("和包", d.getString("channelName"));
		Runnable cancel = () -> {
			try {
				caller.cancelDeal(listener, "800", d.getString("traceNo"), d.getString("refNum"),
						PosPCaller.getCancelTrans(d.getString("transCode")), d.getString("orderNo"), "", "");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		};
		assertEquals(0, call(cancel));
		assertEquals(d.getString("refNum"), tag(22));
		assertEquals(999, call(cancel));
		assertEquals("12: 原交易已撤销", data);
	}

	@Test
	public void couponsAreFoundForTheAmountCheckedForPasswordAndRedeemedOnce() throws Exception {
		login("13912345609", "123456");
		assertEquals(0, call(() -> caller.couponMobileSearch(listener, "13700000009", "000000003000")));
		assertEquals(1, new AvailableCoupons(data).mListCoupons.size());
		assertEquals(0, call(() -> caller.couponMobileSearch(listener, "13700000009", "000000006000")));
		AvailableCoupons.Coupon gift = new AvailableCoupons(data).mListCoupons.get(1);
		assertEquals("880000000092", gift.getCode());
		assertTrue(gift.getNeedPassword());
		assertEquals(999, call(() -> caller.couponCodeCheck(listener, "880000000092", "000000003000", true, "000000")));
		assertEquals("55: 券密码错误", data);
		assertEquals(0, call(() -> caller.couponCodeCheck(listener, "880000000092", "000000003000", true, "123456")));
		assertEquals("000000002000", tag(33));
		assertEquals("000000001000", tag(37));
		assertEquals(999, call(() -> caller.couponCodeCheck(listener, "880000000092", "000000003000", true, "123456")));
		assertEquals("26: 该券已使用", data);

		assertEquals(0, call(() -> caller.couponBankSearch(listener, "6217000000000000099", "000000001000")));
		assertEquals("880000000093", new AvailableCoupons(data).mListCoupons.get(0).getCode());
		assertEquals(0, call(() -> caller.couponBankCheck(listener, "6217000000000000099", "880000000093", "000000001000", false, "")));
		assertEquals("000000000500", tag(33));
		assertEquals(0, call(() -> caller.couponMeituanSearch(listener, "300000000009")));
		assertEquals("300000000009", new AvailableCoupons(data).mListCoupons.get(0).getCode());
		assertEquals(0, call(() -> caller.couponDianpingSearch(listener, "400000000009")));
		assertEquals("5", tag(29));
		assertEquals(0, call(() -> caller.couponDianpingCheck(listener, "400000000009", 2)));
		assertEquals(999, call(() -> caller.couponDianpingCheck(listener, "400000000009", 4)));
		assertEquals("61: 验券数量超出可用次数", data);
	}

	@Test
	public void bankCardNeedsItsPinAndSaleIsVoidedAgainstTheOriginal() throws Exception {
		login("13912345609", "123456");
		final String card = "6217000000000000099";
		final byte[] track2 = (card + "=29121010000000000").getBytes();
		assertEquals(999, call(() -> caller.payCardSearch(listener, 53, 100201, card, track2, null, "021",
				MacUtil.encodePassword("000000", PosPCaller.mStrPinKey), "", "2912", "")));
		assertEquals("55: 密码错误", data);
		final byte[] pin = MacUtil.encodePassword("888888", PosPCaller.mStrPinKey);
		assertEquals(0, call(() -> caller.payCardSearch(listener, 53, 100201, card, track2, null, "021", pin, "", "2912", "")));
		String balance = tag(45);
		assertEquals(0, call(() -> caller.payCard(listener, 50, 100202, "000000000300", card, track2, null, "021", pin, "", "2912", "")));
		assertEquals(card, tag(10));
		final String ref = tag(9), trace = tag(4), batch = tag(5);
		assertEquals(999, call(() -> caller.payCard(listener, 50, 100202, "000000099900", card, track2, null, "021", pin, "", "2912", "")));
		assertEquals("51: 余额不足", data);
		assertEquals(0, call(() -> caller.payCardCancel(listener, 51, 100203, "000000000300", card, track2, null, "021", pin, "",
				"2912", "", batch, trace, ref)));
		assertEquals(0, call(() -> caller.payCardSearch(listener, 53, 100201, card, track2, null, "021", pin, "", "2912", "")));
		assertEquals(balance, tag(45));
	}

	@Test
	public void cardParametersListAidsAndDownloadACaKey() throws Exception {
		assertEquals(0, call(() -> caller.getCardParams(listener, "100", "382")));
		assertTrue(tag(32).startsWith("319F0608A000000333010101"));
		assertEquals(0, call(() -> caller.getCardParams(listener, "9F0605A0000003339F220101", "370")));
		assertTrue(tag(32).startsWith("319F0605A0000003339F220101DF0508"));
	}

	static JSONObject find(JSONArray rows, String key, String value, String order) throws Exception {
		for (int i = 0; i < rows.length(); i++) {
			JSONObject r = rows.getJSONObject(i);
			if (r.getString(key).equals(value) && (order == null || r.getString("orderNo").equals(order))) return r;
		}
		throw new AssertionError(value + " not in " + rows);
	}

	static String menu(int... ids) {
		char[] m = new char[120];
		java.util.Arrays.fill(m, '0');
		for (int id : ids) m[id] = '1';
		return new String(m);
	}

	static JSONObject customerPays(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		InputStream in = c.getInputStream();
		return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
	}
}
