/*
 * Stand-in for the com.newland terminal device (the ME31 over Bluetooth and the N900's own device),
 * reached through BluetoothService.getDevice(). It works from what the run gives it:
 *  - the card presented: -Dnewland.card=FILE, a properties file with kind=swipe|chip|tap, pan,
 *    track2, track3, exp (YYMM), seq, aid, and the chip's own answers as tag.XXXX=HEX (e.g. tag.82);
 *    with no card the reader waits and times out;
 *  - the PIN typed on its pad: -Dnewland.pin=DIGITS (none: the pad waits and times out);
 *  - keys, AIDs and CA keys loaded into it are kept for the whole run (listed in
 *    target/device/newland-params.txt); the chip flow refuses a card whose AID is not loaded, and a
 *    PIN needs the PIN working key loaded (encrypted with it as MacUtil.encodePassword does);
 *  - printed text and bitmaps go to target/device/newland.txt and newland-N.png, its screen to
 *    newland-lcd.txt; -Ddevice.paper=none takes the paper out.
 */
package com.newland.me;

import android.content.Context;
import android.graphics.Bitmap;

import com.newland.mtype.Device;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.cardreader.CommonCardType;
import com.newland.mtype.module.common.cardreader.OpenCardReaderEvent;
import com.newland.mtype.module.common.cardreader.OpenCardReaderResult;
import com.newland.mtype.module.common.emv.*;
import com.newland.mtype.module.common.lcd.LCD;
import com.newland.mtype.module.common.pin.*;
import com.newland.mtype.module.common.printer.*;
import com.newland.mtype.module.common.swiper.MSDAlgorithm;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.module.common.swiper.Swiper;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtype.util.ISOUtils;
import com.torritor.sdk.util.MacUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import posdevice.Paper;

public class NlDevice implements Device {
	/** Kept across connections, as a terminal keeps what was loaded into it. */
	static final Map<Integer, byte[]> mainKeys = new HashMap<Integer, byte[]>();
	static final Map<Integer, byte[]> workKeys = new HashMap<Integer, byte[]>();
	static final List<AIDConfig> aids = new ArrayList<AIDConfig>();
	static final List<CAPublicKey> caKeys = new ArrayList<CAPublicKey>();
	static final List<byte[]> caRids = new ArrayList<byte[]>();
	static int ksn;

	final Paper paper = new Paper("newland");
	final Paper lcd = new Paper("newland-lcd");
	private final Object printer = new NlPrinter(), screen = new NlLcd(), emv = new NlEmv(), pin = new NlPin(), swiper = new NlSwiper(), reader = new NlReader();

	/** Opens the device: "N900" for the terminal itself, or the Bluetooth address of an ME31. */
	public static Device open(String where) {
		NlDevice d = new NlDevice();
		d.lcd.text("[连接 " + where + "]");
		return d;
	}

	@Override
	public Object getStandardModule(ModuleType type) {
		switch (type) {
			case COMMON_PRINTER: return printer;
			case COMMON_LCD: return screen;
			case COMMON_EMV: case COMMON_QPBOC: return emv;
			case COMMON_PININPUT: return pin;
			case COMMON_SWIPER: return swiper;
			case COMMON_CARDREADER: return reader;
			default: return null; // buzzer, keyboard, raw IC/RF access, external pad: not on this device
		}
	}

	@Override
	public Object getExModule(String name) {
		return "EMV_INNERLEVEL2".equals(name) ? emv : null;
	}

	/** The card the run presents, or null. */
	static Properties card() {
		String f = System.getProperty("newland.card");
		if (f == null || !new File(f).isFile()) return null;
		Properties p = new Properties();
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(f), "UTF-8")) {
			p.load(in);
		} catch (Exception e) {
			throw new DeviceRTException(1003, "卡数据读取失败:" + e);
		}
		return p;
	}

	static void waitFor(long timeout, TimeUnit unit, java.util.concurrent.Callable<Boolean> done) {
		long end = System.currentTimeMillis() + unit.toMillis(timeout);
		try {
			while (!done.call() && System.currentTimeMillis() < end) Thread.sleep(100);
		} catch (Exception e) {
			Thread.currentThread().interrupt();
		}
	}

	static byte[] des3(byte[] key, byte[] data) {
		try {
			byte[] k = new byte[24];
			for (int i = 0; i < 24; i++) k[i] = key[i % key.length];
			byte[] d = Arrays.copyOf(data, (data.length + 7) / 8 * 8);
			Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"));
			return c.doFinal(d);
		} catch (Exception e) {
			throw new DeviceRTException(1002, "加密失败:" + e);
		}
	}

	static String hash(String pan) {
		try {
			return ISOUtils.hexString(Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest(pan.getBytes()), 8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static synchronized void saveParams() {
		StringBuilder s = new StringBuilder();
		for (Map.Entry<Integer, byte[]> e : mainKeys.entrySet()) s.append("主密钥 ").append(e.getKey()).append(" KCV ").append(kcv(e.getValue())).append('\n');
		for (Map.Entry<Integer, byte[]> e : workKeys.entrySet()) s.append("工作密钥 ").append(e.getKey()).append(" KCV ").append(kcv(e.getValue())).append('\n');
		for (AIDConfig a : aids) s.append("AID ").append(ISOUtils.hexString(a.getAid())).append('\n');
		for (int i = 0; i < caKeys.size(); i++) s.append("CA公钥 ").append(ISOUtils.hexString(caRids.get(i))).append(' ').append(String.format("%02X", caKeys.get(i).index)).append(" 有效期").append(caKeys.get(i).expiry).append('\n');
		try (FileOutputStream out = new FileOutputStream(new File(Paper.dir(), "newland-params.txt"))) {
			out.write(s.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String kcv(byte[] key) {
		return ISOUtils.hexString(Arrays.copyOf(des3(key, new byte[8]), 4));
	}

	/** The track 2 text of a card ("PAN=YYMM...") as the chip's 57 tag (separator D, padded with F). */
	static byte[] track2Eqv(String t2) {
		String s = t2.replace('=', 'D');
		return ISOUtils.hex2byte(s.length() % 2 == 0 ? s : s + "F");
	}

	/** A track 2 (text or its hex form) encrypted with working key slot wk; null data if that slot is empty. */
	static SwipResult trackResult(String track2, WorkingKey wk) {
		String t2 = track2.replace('D', '=').replace("F", "");
		String pan = t2.split("=")[0];
		String exp = t2.contains("=") ? t2.split("=")[1].substring(0, 4) : "";
		byte[] key = workKeys.get(wk.getIndex());
		return new SwipResult(key == null ? SwipResultType.FAILED : SwipResultType.SUCCESS, new SwipResult.Account(pan, hash(pan)),
				key == null ? null : des3(key, t2.getBytes()), null, exp);
	}

	class NlPrinter implements Printer {
		private String font = "";

		private void check() {
			if (!paper.hasPaper()) throw new DeviceRTException(2001, "打印机缺纸");
		}

		@Override public void init() { font = ""; }
		@Override public void setLineSpace(int space) { }
		@Override public PrinterStatus getStatus() { return paper.hasPaper() ? PrinterStatus.NORMAL : PrinterStatus.OUTOF_PAPER; }
		@Override public void setWordStock(WordStockType type) { }
		@Override public void setFontType(LiteralType literal, FontSettingScope scope, FontType f) { font = f == FontType.DOUBLE ? "[倍高]" : ""; }

		@Override public void print(int offsetLeft, Bitmap bitmap, long timeout, TimeUnit unit) {
			check();
			paper.image(bitmap, offsetLeft);
		}

		@Override public void print(String text, long timeout, TimeUnit unit) {
			check();
			paper.text(font + text);
		}
	}

	class NlLcd implements LCD {
		@Override public void clearScreen() { lcd.text("[清屏]"); }
		@Override public void drawWithinTime(String words, int seconds) { lcd.text(words); }
	}

	class NlReader implements CardReader {
		private volatile boolean canceled;

		@Override
		public void openCardReader(final String msg, final ModuleType[] types, String extra, boolean a, boolean b, final long timeout, final TimeUnit unit, final DeviceEventListener<OpenCardReaderEvent> listener) {
			canceled = false;
			lcd.text(msg);
			new Thread(new Runnable() {
				@Override
				public void run() {
					final Properties[] c = new Properties[1];
					waitFor(timeout, unit, new java.util.concurrent.Callable<Boolean>() {
						public Boolean call() { return canceled || (c[0] = card()) != null; }
					});
					if (canceled) {
						listener.onEvent(new OpenCardReaderEvent(null, true, null), null);
					} else if (c[0] == null) {
						listener.onEvent(new OpenCardReaderEvent(null, false, new DeviceRTException(1004, "读卡超时")), null);
					} else {
						String kind = c[0].getProperty("kind", "swipe");
						CommonCardType t = "chip".equals(kind) ? CommonCardType.ICCARD : "tap".equals(kind) ? CommonCardType.RFCARD : CommonCardType.MSCARD;
						ModuleType m = t == CommonCardType.ICCARD ? ModuleType.COMMON_ICCARDREADER : t == CommonCardType.RFCARD ? ModuleType.COMMON_RFCARDREADER : ModuleType.COMMON_SWIPER;
						if (!Arrays.asList(types).contains(m))
							listener.onEvent(new OpenCardReaderEvent(null, false, new DeviceRTException(1003, "不支持的读卡方式:" + kind)), null);
						else
							listener.onEvent(new OpenCardReaderEvent(new OpenCardReaderResult(new CommonCardType[]{t}, c[0].getProperty("track2") != null), false, null), null);
					}
				}
			}).start();
		}

		@Override public void cancelCardRead() { canceled = true; }
		@Override public void closeCardReader() { canceled = true; }
	}

	class NlSwiper implements Swiper {
		@Override
		public SwipResult readPlainResult(SwiperReadModel[] models) {
			Properties c = card();
			if (c == null || c.getProperty("track2") == null) return new SwipResult(SwipResultType.FAILED, null, null, null, null);
			String t2 = c.getProperty("track2"), t3 = c.getProperty("track3");
			String pan = c.getProperty("pan", t2.split("=")[0]);
			List<SwiperReadModel> m = Arrays.asList(models);
			return new SwipResult(SwipResultType.SUCCESS, new SwipResult.Account(pan, hash(pan)),
					m.contains(SwiperReadModel.READ_SECOND_TRACK) ? t2.getBytes() : null,
					m.contains(SwiperReadModel.READ_THIRD_TRACK) && t3 != null && !t3.isEmpty() ? t3.getBytes() : null,
					c.getProperty("exp", ""));
		}

		@Override
		public SwipResult calculateTrackData(String track2Hex, String track3Hex, WorkingKey wk, MSDAlgorithm alg) {
			return track2Hex == null ? null : trackResult(track2Hex, wk);
		}
	}

	class NlPin implements PinInput {
		@Override
		public byte[] loadMainKey(KekUsingType kek, int mkIndex, byte[] key, byte[] checkValue, int kekIndex) {
			if (key == null || key.length % 8 != 0) return null;
			mainKeys.put(mkIndex, key);
			saveParams();
			return ISOUtils.hex2byte(kcv(key));
		}

		@Override
		public byte[] loadWorkingKey(WorkingKeyType type, int mkIndex, int wkIndex, byte[] key, byte[] checkValue) {
			if (!mainKeys.containsKey(mkIndex) || key == null || key.length % 8 != 0) return null;
			workKeys.put(wkIndex, key);
			saveParams();
			return ISOUtils.hex2byte(kcv(key));
		}

		@Override
		public PinInputEvent startStandardPinInput(WorkingKey wk, KeyManageType kmt, AccountInputType ait, String acct, int maxLen, byte[] padding, boolean enter, String prompt, long timeout, TimeUnit unit) {
			lcd.text(prompt);
			waitFor(timeout, unit, new java.util.concurrent.Callable<Boolean>() {
				public Boolean call() { return System.getProperty("newland.pin") != null; }
			});
			String typed = System.getProperty("newland.pin");
			if (typed == null) return new PinInputEvent(null, null, null, true, null);
			try {
				Thread.sleep(50L * typed.length()); // keyed in one digit at a time
			} catch (InterruptedException e) {
				return new PinInputEvent(null, null, null, true, null);
			}
			lcd.text(typed.replaceAll(".", "*"));
			PinInputResult r = encryptPIN(wk, kmt, ait, acct, typed.getBytes());
			return r == null ? new PinInputEvent(null, null, null, false, new DeviceRTException(1005, "PIN工作密钥未装载"))
					: new PinInputEvent(r.getEncrypPin(), r.getKSN(), null, false, null);
		}

		@Override
		public PinInputResult encryptPIN(WorkingKey wk, KeyManageType kmt, AccountInputType ait, String acct, byte[] pin) {
			byte[] key = workKeys.get(wk.getIndex());
			if (key == null) return null;
			byte[] k = new byte[10];
			k[9] = (byte) ++ksn;
			return new PinInputResult(MacUtil.encodePassword(new String(pin), ISOUtils.hexString(key)), k);
		}
	}

	class NlEmv implements EmvModule, QPBOCModule {
		@Override public boolean addAID(AIDConfig c) { synchronized (NlDevice.class) { aids.add(c); saveParams(); } return true; }
		@Override public boolean addCAPublicKey(byte[] rid, CAPublicKey key) { synchronized (NlDevice.class) { caRids.add(rid); caKeys.add(key); saveParams(); } return true; }
		@Override public boolean clearAllAID() { synchronized (NlDevice.class) { aids.clear(); saveParams(); } return true; }
		@Override public boolean clearAllCAPublicKey() { synchronized (NlDevice.class) { caKeys.clear(); caRids.clear(); saveParams(); } return true; }
		@Override public List<AIDConfig> fetchAllAID() { synchronized (NlDevice.class) { return new ArrayList<AIDConfig>(aids); } }
		@Override public List<CAPublicKey> fetchAllCAPublicKey() { synchronized (NlDevice.class) { return new ArrayList<CAPublicKey>(caKeys); } }
		@Override public void initEmvModule(Context context) { }
		@Override public void initEmvModule(Context context, java.io.InputStream in) { }
		@Override public void setWorkingMode(EmvWorkingMode mode) { }
		@Override public EmvTransController getEmvTransController(EmvControllerListener l) { return new Controller(l); }

		@Override
		public SwipResult readEncryptResult(SwiperReadModel[] models, WorkingKey wk, MSDAlgorithm alg) {
			Properties c = card();
			return c == null || c.getProperty("track2") == null ? null : trackResult(c.getProperty("track2"), wk);
		}

		@Override
		public EmvTransInfo startQPBOC(BigDecimal amount, long timeout, TimeUnit unit) {
			EmvTransInfo info = new EmvTransInfo();
			Properties c = card();
			info.executeRslt = -1;
			if (c != null && "tap".equals(c.getProperty("kind")))
				info = read(c, amount, 0x00, true);
			return info;
		}

		@Override
		public EmvTransInfo startQPBOC(int processingCode, int innerProcessingCode, BigDecimal amount, long timeout, TimeUnit unit) {
			return startQPBOC(amount, timeout, unit);
		}

		/** What the kernel reads from the card and adds as terminal data; executeRslt -1 when the AID is not loaded. */
		EmvTransInfo read(Properties c, BigDecimal amount, int type, boolean online) {
			EmvTransInfo info = new EmvTransInfo();
			String aid = c.getProperty("aid", "");
			AIDConfig match = null;
			// The last loaded AID whose hex is a prefix of the card's aid property is the one
			// used. The candidate list, priority and selection-indicator values that EMV
			// application selection works from play no part here, although AIDConfig stores an
			// AppSelectIndicator.
			for (AIDConfig a : fetchAllAID())
				if (aid.startsWith(ISOUtils.hexString(a.getAid()))) match = a;
			if (match == null) {
				info.executeRslt = -1;
				return info;
			}
			String t2 = c.getProperty("track2", c.getProperty("pan") + "=" + c.getProperty("exp"));
			info.cardNo = c.getProperty("pan", t2.split("=")[0]);
			info.cardSequenceNumber = c.getProperty("seq", "000");
			info.cardExpirationDate = c.getProperty("exp", "");
			boolean caKey = false;
			synchronized (NlDevice.class) {
				for (byte[] rid : caRids) caKey |= aid.startsWith(ISOUtils.hexString(rid));
			}
			for (String k : c.stringPropertyNames())
				if (k.startsWith("tag.")) info.tags.put(Integer.parseInt(k.substring(4), 16), ISOUtils.hex2byte(c.getProperty(k)));
			byte[] un = new byte[4];
			new Random().nextBytes(un);
			String amt = String.format("%012d", amount == null ? 0 : amount.movePointRight(2).longValue());
			info.tags.put(0x57, track2Eqv(t2));
			info.tags.put(0x5A, ISOUtils.hex2byte(info.cardNo.length() % 2 == 0 ? info.cardNo : info.cardNo + "F"));
			info.tags.put(0x84, ISOUtils.hex2byte(aid));
			info.tags.put(0x9F02, ISOUtils.hex2byte(amt));
			info.tags.put(0x9F03, new byte[6]);
			info.tags.put(0x9A, ISOUtils.hex2byte(new SimpleDateFormat("yyMMdd").format(new Date())));
			info.tags.put(0x9C, new byte[]{(byte) type});
			info.tags.put(0x5F2A, new byte[]{0x01, 0x56});
			info.tags.put(0x9F1A, new byte[]{0x01, 0x56});
			info.tags.put(0x9F37, un);
			// Only the top bit of the first TVR byte can ever be set, and it depends only on
			// whether some loaded RID prefixes the AID. The CA key index and expiry are not
			// compared. An EMV kernel sets TVR bits from the offline authentication it actually
			// runs and from its risk-management and cardholder-verification checks.
			info.tags.put(0x95, new byte[]{(byte) (caKey ? 0x00 : 0x80), 0, 0, 0, 0}); // no CA key: offline authentication not performed
			info.tags.put(0x9F33, new byte[]{(byte) 0xE0, (byte) 0xF9, (byte) 0xC8});
			info.tags.put(0x9F34, new byte[]{0x42, 0x03, 0x00});
			info.tags.put(0x9F35, new byte[]{0x22});
			// Every device opened reports the same IFD serial number. Under EMV, 9F1E holds the
			// terminal's own serial.
			info.tags.put(0x9F1E, "00000001".getBytes());
			info.tags.put(0x9F09, (byte[]) match.values.get("AppVersionNumberTerminal"));
			// The CID is fixed whatever the amount or the TAC and floor-limit values stored in the
			// matched AIDConfig. Under EMV, the card returns the CID with the cryptogram type it
			// decided on.
			info.tags.put(0x9F27, new byte[]{(byte) 0x80});
			// the application cryptogram over the amount, unpredictable number and card data
			byte[] key = ISOUtils.hex2byte((info.cardNo + "00000000000000000000000000000000").substring(0, 32));
			info.tags.put(0x9F26, Arrays.copyOf(des3(key, ISOUtils.hex2byte(amt + ISOUtils.hexString(un))), 8));
			info.executeRslt = online ? 1 : 0;
			return info;
		}

		class Controller implements EmvTransController {
			private final EmvControllerListener l;
			private volatile BigDecimal amount;
			private volatile boolean canceled;
			private volatile String answer;

			Controller(EmvControllerListener l) {
				this.l = l;
			}

			@Override
			public void startEmv(int processingCode, final int transType, BigDecimal amt, BigDecimal other, boolean flag) {
				amount = amt;
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Properties c = card();
							String kind = c == null ? "" : c.getProperty("kind");
							if (!"chip".equals(kind) && !"tap".equals(kind))
								throw new DeviceRTException(1003, "未检测到IC卡");
							if (amount == null) l.onRequestAmountEntry(Controller.this, new EmvTransInfo());
							EmvTransInfo info = read(c, amount, 0x00, true);
							if (info.executeRslt < 0) throw new DeviceRTException(1006, "终端未装载该卡应用(AID)参数");
							if (canceled) return;
							l.onRequestPinEntry(Controller.this, info);
							if (canceled) return;
							l.onRequestOnline(Controller.this, info);
							if (canceled) return;
							info.tags.put(0x8A, answer == null ? new byte[0] : answer.getBytes());
							// Success here depends only on whether the host's answer is "00". An
							// EMV kernel passes the issuer response to the card in a second
							// GENERATE AC, and the card's second cryptogram decides the outcome.
							l.onEmvFinished("00".equals(answer), info);
						} catch (Exception e) {
							l.onError(Controller.this, e);
						}
					}
				}).start();
			}

			@Override public void secondIssuance(SecondIssuanceRequest req) { answer = req.getAuthorisationResponseCode(); }
			@Override public void cancelEmv() { canceled = true; }
			@Override public void transferConfirm(boolean ok) { canceled |= !ok; }
			@Override public void sendPinInputResult(byte[] pinBlock) { }
			@Override public void sendAmtInputResult(BigDecimal amt) { amount = amt; }
		}

		@Override public boolean addAIDWithDataSource(byte[] src) { throw new UnsupportedOperationException(); }
		@Override public boolean addCAPublicKeyWithDataSource(byte[] src) { throw new UnsupportedOperationException(); }
		@Override public boolean clearCAPublicKeyByRid(byte[] rid) { throw new UnsupportedOperationException(); }
		@Override public boolean deleteAID(byte[] aid) { throw new UnsupportedOperationException(); }
		@Override public boolean deleteCAPublicKey(byte[] rid, int index) { throw new UnsupportedOperationException(); }
		@Override public byte[] fetchLastTradeInfo(EmvDataType type) { throw new UnsupportedOperationException(); }
		@Override public List<PbocTransLog> fetchPbocLog() { throw new UnsupportedOperationException(); }
		@Override public AIDConfig fetchSpecifiedAID(byte[] aid) { throw new UnsupportedOperationException(); }
		@Override public CAPublicKey fetchSpecifiedCAPublicKey(byte[] rid, int index) { throw new UnsupportedOperationException(); }
		@Override public EmvCardInfo getAccountInfo(Set<Integer> tags) { throw new UnsupportedOperationException(); }
		@Override public byte[] getEmvData(int tag) { throw new UnsupportedOperationException(); }
		@Override public EmvTagRef getSystemSupportTagRef(int tag) { throw new UnsupportedOperationException(); }
		@Override public boolean setEmvData(int tag, byte[] value) { throw new UnsupportedOperationException(); }
		@Override public void setOnlinePinConfig(OnlinePinConfig c) { throw new UnsupportedOperationException(); }
		@Override public boolean setTrmnlParams(TerminalConfig c) { throw new UnsupportedOperationException(); }
	}
}
