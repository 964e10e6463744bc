package com.torritor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torritor.allpos.application.AllPosApp;
import com.torritor.sdk.model.Tlv;
import com.torritor.sdk.util.ByteUtil;
import com.torritor.sdk.util.MacUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SdkUtilTest {

	/** The saved-password cipher of AllPosApp, a six-digit password under the mobile's last eight digits. */
	@Test
	public void savedPasswordRoundTripsUnderTheMobileKey() {
		assertEquals("3FA40E8A984D4815", MacUtil.DES_1("4E6F772069732074", "0123456789ABCDEF", 0));
		String enc = AllPosApp.encryptPassword("13912345601", "654321");
		assertEquals(16, enc.length());
		assertNotEquals(enc, AllPosApp.encryptPassword("13912345602", "654321"));
		assertEquals("654321", AllPosApp.decryptPassword("13912345601", enc));
		assertEquals("abc", AllPosApp.encryptPassword("13912345601", "abc"));
	}

	/** The frame TlvUtil packs, byte for byte: two length bytes, the TPDU, tag count and tags length in ASCII, then the tags. */
	@Test
	public void requestFrameHasLengthHeaderCountAndTlvs() {
		List<Tlv> t = new ArrayList<Tlv>();
		t.add(new Tlv(1, 6, "200004"));
		t.add(new Tlv(2, 8, "20240101"));
		t.add(new Tlv(7, 8, "10087616"));
		String z = "\u0000";
		assertEquals("003B" + "6000030000" + ByteUtil.getHexStr(("00300046" + "001" + z + "0006200004" + "002" + z
				+ "000820240101" + "007" + z + "000810087616").getBytes()),
				TlvUtil.packRequest(t));
	}

	/** A reply is read back only when it echoes the request and its X9.19 MAC, required when the request had one, matches PosPCaller's MAC key. */
	@Test
	public void replyIsCheckedForEchoResultCodeAndMac() throws Exception {
		assertTrue(MacUtil.Mac_919("0123456789ABCDEF", null, MacUtil.ASC_2_HEX("7654321 Now is the time for "))
				.startsWith("F1D30F68"));
		PosPCaller.mStrPosId = "12345601";
		PosPCaller.mStrPointId = "100100058120001";
		PosPCaller.mStrMacKey = "0123456789ABCDEFFEDCBA9876543210";
		List<Tlv> req = TlvUtil.createRequestBaseTlvList(100012);

		List<Tlv> rep = reply(req, "00", "000000001234");
		rep.add(new Tlv(99, 8, "", TlvUtil.getMac(rep, PosPCaller.mStrMacKey)));
		List<Tlv> read = TlvUtil.buildResponseTlvList(100012, req, TlvUtil.packRequest(rep));
		assertEquals("000000001234", TlvUtil.getTlv(read, 29).getValue());

		rep.set(rep.size() - 2, new Tlv(29, 12, "000000009999"));
		assertRefused(req, rep, "Mac校验错误！");
		assertRefused(req, reply(req, "51", "余额不足"), "51: 余额不足");
		List<Tlv> macked = TlvUtil.createRequestBaseTlvList(100012);
		macked.add(new Tlv(99, 8, "", TlvUtil.getMac(macked, PosPCaller.mStrMacKey)));
		assertRefused(macked, reply(macked, "00", "1"), "Mac校验错误！"); // a reply without the MAC
		List<Tlv> echoed = reply(req, "00", "1");
		req.set(3, new Tlv(4, 6, "999999"));
		assertRefused(req, echoed, "返回流水号不符");
	}

	private static List<Tlv> reply(List<Tlv> req, String code, String value) {
		List<Tlv> rep = new ArrayList<Tlv>();
		rep.add(new Tlv(1, 6, "110012"));
		rep.add(TlvUtil.getTlv(req, 4));
		rep.add(new Tlv(25, 2, code));
		rep.add(new Tlv(code.equals("00") ? 29 : 26, 12, value));
		return rep;
	}

	private static void assertRefused(List<Tlv> req, List<Tlv> rep, String message) {
		try {
			TlvUtil.buildResponseTlvList(100012, req, TlvUtil.packRequest(rep));
			fail("accepted");
		} catch (Exception e) {
			assertEquals(message, e.getMessage());
		}
	}
}
