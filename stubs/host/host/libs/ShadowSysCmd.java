// Stands in for the security processor's system commands (com.bw.spdev.SysCmd natives): LEDs and the beeper are
// logged to target/device/bw/syscmd.txt; the processor's clock is this host's clock (BCD yy MM dd HH mm ss); its
// version is the property bw.sp.version (none: no answer, -1); timeouts are kept; an interrupt cancels PIN entry.
package host.libs;

import com.bw.spdev.SysCmd;
import com.cloudpos.apidemo.jniinterface.DeviceIo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SysCmd.class)
public class ShadowSysCmd {
	static volatile boolean interrupted;

	@Implementation protected static int LedOnFun(int led) { DeviceIo.log("bw/syscmd", "led on " + Integer.toBinaryString(led)); return 0; }
	@Implementation protected static int LenOffFun(int led) { DeviceIo.log("bw/syscmd", "led off " + Integer.toBinaryString(led)); return 0; }
	@Implementation protected static int BeepOnFun(int freq, int ms) { DeviceIo.log("bw/syscmd", "beep " + freq + " Hz " + ms + " ms"); return 0; }
	@Implementation protected static int BeepOffFun() { DeviceIo.log("bw/syscmd", "beep off"); return 0; }
	@Implementation protected static int toSetCmdSendMaxWt(int ms) { return 0; }
	@Implementation protected static int toSetRspRecvMaxWt(int ms) { return 0; }
	@Implementation protected static int toGetLastErrNo() { return 0; }
	@Implementation protected static void toInterruptCmd() { interrupted = true; }

	@Implementation
	protected static int SpTimer_GetSpTime(byte[] out) {
		byte[] t = DeviceIo.hex(new java.text.SimpleDateFormat("yyMMddHHmmss").format(new java.util.Date()));
		System.arraycopy(t, 0, out, 0, t.length);
		return 0;
	}

	@Implementation
	protected static int GetSpVersion(byte[] out) {
		String v = System.getProperty("bw.sp.version");
		if (v == null) return -1;
		byte[] b = v.getBytes();
		int n = Math.min(b.length, out.length);
		System.arraycopy(b, 0, out, 0, n);
		return n;
	}
}
