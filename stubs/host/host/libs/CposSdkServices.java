// Stands in for the vendor's device services that the service SDK binds by component name on a POS-server model
// (com.cpos.sdk/com.cpos.sdk.{Printer,Msr,Pinpad,Contactless,SmartCard,CustomerDisplay}Service): each is registered
// with Robolectric for its component and works the same device stand-ins as the JNI path
// (stubs/java/com/cloudpos/apidemo/jniinterface, com.brarovik.cd.jni), so what they are given lands in
// target/device/cpossdk too. The serial service has no component in the tree (SerialManager is never built).
package host.libs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.IBinder;

import com.brarovik.cd.jni.CustomerDisplayJniInterface;
import com.cloudpos.apidemo.jniinterface.ContactlessInterface;
import com.cloudpos.apidemo.jniinterface.HALMsrInterface;
import com.cloudpos.apidemo.jniinterface.PinpadInterface;
import com.cloudpos.apidemo.jniinterface.PrinterInterface;
import com.cloudpos.apidemo.jniinterface.SmartCardInterface;
import com.cpos.sdk.aidl.IContactlessService;
import com.cpos.sdk.aidl.ICustomerDisplayService;
import com.cpos.sdk.aidl.IMsrService;
import com.cpos.sdk.aidl.IPinpadService;
import com.cpos.sdk.aidl.IPrinterService;
import com.cpos.sdk.aidl.ISmartCardService;
import com.cpos.sdk.jni.ContactlessEvent;
import com.cpos.sdk.jni.SmartCardEvent;
import com.cpos.sdk.jni.SmartCardSlotInfo;

public final class CposSdkServices {
	private CposSdkServices() {
	}

	public static void register(Application app) {
		bind(app, "PrinterService", new IPrinterService.Stub() {
			public int open() { return PrinterInterface.PrinterOpen(); }
			public int begin() { return PrinterInterface.PrinterBegin(); }
			public int end() { return PrinterInterface.PrinterEnd(); }
			public int close() { return PrinterInterface.PrinterClose(); }
			public int printerQuery() { return PrinterInterface.PrinterQuery(); }
			public int print(byte[] data, int length) { return PrinterInterface.PrinterWrite(data, length); }

			/** the picture as a GS v 0 raster, 384 dots wide, dark pixels printed */
			public boolean printBitmap(Bitmap bmp, int left, int top) {
				int w = Math.min(384, bmp.getWidth() + left), row = (w + 7) / 8, h = bmp.getHeight() + top;
				byte[] r = new byte[8 + row * h];
				byte[] head = { 0x1D, 0x76, 0x30, 0, (byte) row, (byte) (row >> 8), (byte) h, (byte) (h >> 8) };
				System.arraycopy(head, 0, r, 0, 8);
				for (int y = 0; y < bmp.getHeight(); y++)
					for (int x = 0; x + left < w; x++) {
						int c = bmp.getPixel(x, y);
						if (Color.alpha(c) > 127 && Color.red(c) + Color.green(c) + Color.blue(c) < 384)
							r[8 + (y + top) * row + (x + left) / 8] |= 0x80 >> ((x + left) % 8);
					}
				return PrinterInterface.PrinterWrite(r, r.length) >= 0;
			}
		});
		bind(app, "MsrService", new IMsrService.Stub() {
			public int open() { return HALMsrInterface.msr_open(); }
			public int close() { return HALMsrInterface.msr_close(); }
			public int poll(int timeoutMs) { return HALMsrInterface.msr_poll(timeoutMs); }
			public int get_track_error(int track) { return 0; }
			public int get_track_data_length(int track) { return HALMsrInterface.msr_get_track_data(track, new byte[256], 256); }
			public int get_track_data(int track, byte[] data, int length) { return HALMsrInterface.msr_get_track_data(track, data, length); }
		});
		bind(app, "PinpadService", new IPinpadService.Stub() {
			public int open() { return PinpadInterface.PinpadOpen(); }
			public int close() { return PinpadInterface.PinpadClose(); }
			public int pinpadShowText(int line, byte[] text, int len, int sound) { return PinpadInterface.PinpadShowText(line, text, len, sound); }
			public int pinpadSelectKey(int type, int m, int u, int alg) { return PinpadInterface.PinpadSelectKey(type, m, u, alg); }
			public int pinpadEncryptString(byte[] in, int len, byte[] out) { return PinpadInterface.PinpadEncryptString(in, len, out); }
			public int pinpadCalculatePinBlock(byte[] pan, int panLen, byte[] out, int timeoutMs, int sound) {
				return PinpadInterface.PinpadCalculatePinBlock(pan, panLen, out, timeoutMs, sound);
			}
			public int pinpadCalculateMac(byte[] d, int len, int flag, byte[] mac) { return PinpadInterface.PinpadCalculateMac(d, len, flag, mac); }
			public int pinpadUpdateUserKey(int m, int u, byte[] key, int len) { return PinpadInterface.PinpadUpdateUserKey(m, u, key, len); }
			public int pinpadSetPinLength(int len, int flag) { return PinpadInterface.PinpadSetPinLength(len, flag); }
			public int pinpadUpdateMasterKey(int id, byte[] o, int ol, byte[] n, int nl) { return PinpadInterface.PinpadUpdateMasterKey(id, o, ol, n, nl); }
			public int getSerialNo(byte[] buf) { return PinpadInterface.getSerialNo(buf); }
		});
		bind(app, "ContactlessService", new IContactlessService.Stub() {
			public int open() { return ContactlessInterface.Open(); }
			public int close() { return ContactlessInterface.Close(); }
			public int searchTargetBegin(int mode, int all, int timeoutMs) { return ContactlessInterface.SearchTargetBegin(mode, all, timeoutMs); }
			public int searchTargetEnd() { return ContactlessInterface.SearchTargetEnd(); }
			public int attachTarget(byte[] atr) { return ContactlessInterface.AttachTarget(atr); }
			public int detachTarget() { return ContactlessInterface.DetachTarget(); }
			public int transmit(byte[] apdu, int len, byte[] resp) { return ContactlessInterface.Transmit(apdu, len, resp); }
			public int sendControlCommand(int id, byte[] data, int len) { return ContactlessInterface.SendControlCommand(id, data, len); }

			public int pollEvent(int timeoutMs, ContactlessEvent ev) {
				com.cloudpos.apidemo.jniinterface.ContactlessEvent e = new com.cloudpos.apidemo.jniinterface.ContactlessEvent();
				int r = ContactlessInterface.PollEvent(timeoutMs, e);
				ev.nEventID = e.nEventID;
				ev.nEventDataLength = e.nEventDataLength;
				ev.arryEventData = e.arryEventData;
				return r;
			}

			public int verifyPinMemory(int s, int t, byte[] key, int len) { return ContactlessInterface.VerifyPinMemory(s, t, key, len); }
			public int readMemory(int s, int b, byte[] buf, int len) { return ContactlessInterface.ReadMemory(s, b, buf, len); }
			public int writeMemory(int s, int b, byte[] data, int len) { return ContactlessInterface.WriteMemory(s, b, data, len); }
			public int read15693Memory(int block, int count, byte[] buf, int len) { return -1; }
			public int write15693Memory(int block, byte[] data, int len) { return -1; }
		});
		bind(app, "SmartCardService", new ISmartCardService.Stub() {
			public int smartcardInit() { return SmartCardInterface.smartcardInit(); }
			public int smartcardTerminate() { return SmartCardInterface.smartcardTerminate(); }

			public int smartcardPollEvent(int timeoutMs, SmartCardEvent ev) {
				com.cloudpos.apidemo.jniinterface.SmartCardEvent e = new com.cloudpos.apidemo.jniinterface.SmartCardEvent();
				int r = SmartCardInterface.smartcardPollEvent(timeoutMs, e);
				ev.nEventID = e.nEventID;
				ev.nSlotIndex = e.nSlotIndex;
				return r;
			}

			public int smartcardQueryMaxNumber() { return SmartCardInterface.smartcardQueryMaxNumber(); }
			public int smartcardQueryPresence(int slot) { return SmartCardInterface.smartcardQueryPresence(slot); }
			public int smartcardOpen(int slot) { return SmartCardInterface.smartcardOpen(slot); }
			public int smartcardClose(int h) { return SmartCardInterface.smartcardClose(h); }
			public int smartcardPowerOn(int h, byte[] atr, SmartCardSlotInfo info) {
				return SmartCardInterface.smartcardPowerOn(h, atr, new com.cloudpos.apidemo.jniinterface.SmartCardSlotInfo());
			}
			public int smartcardPowerOff(int h) { return SmartCardInterface.smartcardPowerOff(h); }
			public int smartcardSetSlotInfo(int h, SmartCardSlotInfo info) {
				return SmartCardInterface.smartcardSetSlotInfo(h, new com.cloudpos.apidemo.jniinterface.SmartCardSlotInfo());
			}
			public int smartcardTransmit(int h, byte[] apdu, int len, byte[] resp) { return SmartCardInterface.smartcardTransmit(h, apdu, len, resp); }
			public int smartcardMCRead(int h, int area, byte[] d, int len, int start) { return SmartCardInterface.smartcardMCRead(h, area, d, len, start); }
			public int smartcardMCWrite(int h, int area, byte[] d, int len, int start) { return SmartCardInterface.smartcardMCWrite(h, area, d, len, start); }
			public int smartcardMCVerify(int h, byte[] pwd, int len) { return SmartCardInterface.smartcardMCVerify(h, pwd, len); }
		});
		bind(app, "CustomerDisplayService", new ICustomerDisplayService.Stub() {
			public int open() { return CustomerDisplayJniInterface.open(); }
			public int close() { return CustomerDisplayJniInterface.close(); }
			public int display_default_screen() { return CustomerDisplayJniInterface.display_default_screen(); }
			public int buzzer_beep() { return CustomerDisplayJniInterface.buzzer_beep(); }
			public int led_power(int on) { return CustomerDisplayJniInterface.led_power(on); }
			public int set_background(int color) { return CustomerDisplayJniInterface.set_background(color); }
			public int write_pic(int x, int y, int w, int h, byte[] d, int len) { return CustomerDisplayJniInterface.write_pic(x, y, w, h, d, len); }
		});
	}

	private static void bind(Application app, String service, IBinder binder) {
		ComponentName cn = new ComponentName("com.cpos.sdk", "com.cpos.sdk." + service);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(cn), cn, binder);
	}
}
