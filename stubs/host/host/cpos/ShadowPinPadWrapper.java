// Stands in for the PIN pad behind core.PinPadWrapper's natives. Keys loaded are kept and logged in
// pinpad-keys.txt: a master key in clear (replacing one only when the old value given matches), user keys sent
// encrypted under their master key (3DES ECB). The PIN is what cpos.pin says was typed (no PIN: the entry times
// out); the PIN block is ISO 9564 format 0 under the selected user key. MACs: 0 = CBC, 1 = ECB (blocks XORed,
// then encrypted), 2 = X9.9 (single DES CBC). Display text goes to pinpad-display.txt.
package host.cpos;

import com.ixvivik.tunguska.cpos.device.Constants;
import com.ixvivik.tunguska.cpos.device.core.PinPadWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@Implements(PinPadWrapper.class)
public class ShadowPinPadWrapper {
	private static final Map<Integer, byte[]> masterKeys = new HashMap<>();
	private static final Map<String, byte[]> userKeys = new HashMap<>();
	private byte[] key;

	@Implementation
	protected int pinpad_open() {
		return 0;
	}

	@Implementation
	protected int pinpad_close() {
		key = null;
		return 0;
	}

	@Implementation
	protected int pinpad_update_master_key(int id, byte[] oldKey, byte[] newKey) {
		byte[] current = masterKeys.get(id);
		if (current != null && !Arrays.equals(current, oldKey))
			return -1;
		masterKeys.put(id, newKey.clone());
		CposRun.log("pinpad-keys.txt", "master " + id + " = " + CposRun.hex(newKey));
		return 0;
	}

	@Implementation
	protected int pinpad_update_user_key(int master, int user, byte[] cipherKey) throws Exception {
		byte[] mk = masterKeys.get(master);
		if (mk == null)
			return -1;
		byte[] clear = des(Cipher.DECRYPT_MODE, mk, cipherKey);
		userKeys.put(master + "/" + user, clear);
		CposRun.log("pinpad-keys.txt", "user " + master + "/" + user + " = " + CposRun.hex(clear));
		return 0;
	}

	@Implementation
	protected int pinpad_select_key(int type, int master, int user, int algorithm) {
		key = userKeys.get(master + "/" + user);
		return key == null ? -1 : 0;
	}

	@Implementation
	protected int pinpad_set_pin_length(int length, int flag) {
		return 0;
	}

	@Implementation
	protected int pinpad_calculate_pin_block(byte[] pan, byte[] block, int timeoutMs, int sound) throws Exception {
		if (key == null)
			return -1;
		String pin = System.getProperty("cpos.pin");
		if (pin == null || pin.isEmpty()) {
			Thread.sleep(Math.max(0, timeoutMs));
			return Constants.Error.TIMEOUT;
		}
		String p = String.format("0%X%s", pin.length(), pin) + "FFFFFFFFFFFFFFFF";
		String digits = new String(pan, "US-ASCII");
		String a = "0000" + (digits + "000000000000").substring(Math.max(0, digits.length() - 13), Math.max(0, digits.length() - 13) + 12);
		byte[] x = CposRun.hex(p.substring(0, 16));
		byte[] y = CposRun.hex(a);
		for (int i = 0; i < 8; i++)
			x[i] ^= y[i];
		CposRun.log("pinpad-display.txt", "PIN " + pin.replaceAll(".", "*"));
		return CposRun.copy(des(Cipher.ENCRYPT_MODE, key, x), block);
	}

	@Implementation
	protected int pinpad_calculate_mac(byte[] data, int type, byte[] mac) throws Exception {
		if (key == null)
			return -1;
		byte[] padded = Arrays.copyOf(data, (data.length + 7) / 8 * 8);
		byte[] k = type == 2 ? Arrays.copyOf(key, 8) : key;
		byte[] acc = new byte[8];
		for (int off = 0; off < padded.length; off += 8) {
			for (int i = 0; i < 8; i++)
				acc[i] ^= padded[off + i];
			if (type != 1)
				acc = des(Cipher.ENCRYPT_MODE, k, acc);
		}
		if (type == 1)
			acc = des(Cipher.ENCRYPT_MODE, k, acc);
		return CposRun.copy(acc, mac);
	}

	@Implementation
	protected int pinpad_encrypt_string(byte[] plain, byte[] out) throws Exception {
		if (key == null)
			return -1;
		return CposRun.copy(des(Cipher.ENCRYPT_MODE, key, Arrays.copyOf(plain, (plain.length + 7) / 8 * 8)), out);
	}

	@Implementation
	protected int pinpad_get_serialno(byte[] buffer) {
		String serial = System.getProperty("cpos.pinpad.serial");
		return serial == null ? -1 : CposRun.copy(serial.getBytes(), buffer);
	}

	@Implementation
	protected int pinpad_show_text(int line, byte[] text, int sound) {
		CposRun.log("pinpad-display.txt", "line " + line + ": " + new String(text, Charset.forName("GBK")));
		return 0;
	}

	/** DES for an 8-byte key, 3DES (K1 K2 K1) for a 16-byte one, ECB */
	private static byte[] des(int mode, byte[] k, byte[] data) throws Exception {
		boolean single = k.length == 8;
		byte[] kk = single ? k : Arrays.copyOf(k, 24);
		if (!single)
			System.arraycopy(k, 0, kk, 16, 8);
		Cipher c = Cipher.getInstance(single ? "DES/ECB/NoPadding" : "DESede/ECB/NoPadding");
		c.init(mode, new SecretKeySpec(kk, single ? "DES" : "DESede"));
		return c.doFinal(data);
	}
}
