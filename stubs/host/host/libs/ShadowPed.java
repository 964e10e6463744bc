// Stands in for the security processor's PIN entry (com.bw.spdev.Ped natives). The keys typed are the property
// cpos.pin, one key per poll, then the confirm key: the answer is the PIN block in ISO 9564 format 2 (plain,
// as for an offline PIN). Nothing typed: the pad waits, and after 30 s on the app's clock (SystemClock) answers
// timeout (-4). An interrupt (SysCmd.InterruptCmd) cancels the entry under way (-5); a new entry (a caller polls
// with a buffer of its own, as each PIN dialog does) starts clean. Logged to target/device/bw/ped.txt (the PIN
// length, not the digits).
package host.libs;

import android.os.SystemClock;

import com.bw.spdev.Ped;
import com.cloudpos.apidemo.jniinterface.DeviceIo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Ped.class)
public class ShadowPed {
	private static int typed;
	private static long started;
	private static byte[] reading;

	@Implementation
	protected static synchronized int PedGetPin(byte[] buf) {
		if (buf != reading) {
			reading = buf;
			ShadowSysCmd.interrupted = false;
			typed = 0;
			started = 0;
		}
		if (ShadowSysCmd.interrupted) {
			ShadowSysCmd.interrupted = false;
			typed = 0;
			started = 0;
			return -5;
		}
		if (started == 0) started = SystemClock.uptimeMillis();
		String pin = System.getProperty("cpos.pin", "");
		if (pin.isEmpty()) {
			if (SystemClock.uptimeMillis() - started < 30000) return 0;
			started = 0;
			return -4;
		}
		if (typed < pin.length()) {
			buf[0] = (byte) ++typed;
			return 1;
		}
		byte[] block = DeviceIo.hex(("2" + Integer.toHexString(pin.length()) + pin + "FFFFFFFFFFFFFF").substring(0, 16));
		buf[0] = (byte) block.length;
		System.arraycopy(block, 0, buf, 1, block.length);
		DeviceIo.log("bw/ped", "PIN entered, " + pin.length() + " digits");
		typed = 0;
		started = 0;
		return 2;
	}

	@Implementation
	protected static int PedCancelReadKey() {
		ShadowSysCmd.interrupted = true;
		return 0;
	}
}
