// Stands in for the serial port behind core.SerialPortDeviceWrapper's natives: the bytes of the file named by
// cpos.serial.in arrive at the port when it opens; what is written goes to serial-out.bin (and serial.txt in hex).
package host.cpos;

import com.ixvivik.tunguska.cpos.device.Constants;
import com.ixvivik.tunguska.cpos.device.core.SerialPortDeviceWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SerialPortDeviceWrapper.class)
public class ShadowSerialPortDeviceWrapper {
	private byte[] input;
	private int pos;

	@Implementation
	protected int serial_open(String deviceName) {
		input = CposRun.readFile("cpos.serial.in");
		pos = 0;
		CposRun.log("serial.txt", "open " + deviceName);
		return 0;
	}

	@Implementation
	protected int serial_close() {
		input = null;
		return 0;
	}

	@Implementation
	protected int serial_read(byte[] buffer, int timeoutMs) throws InterruptedException {
		if (input == null)
			return -1;
		int n = Math.min(buffer.length, input.length - pos);
		if (n <= 0) {
			Thread.sleep(Math.max(0, timeoutMs));
			return Constants.Error.TIMEOUT;
		}
		System.arraycopy(input, pos, buffer, 0, n);
		pos += n;
		return n;
	}

	@Implementation
	protected int serial_write(byte[] data) {
		if (input == null)
			return -1;
		CposRun.append("serial-out.bin", data);
		CposRun.log("serial.txt", "write " + CposRun.hex(data));
		return data.length;
	}

	@Implementation
	protected int serial_setbaud(int baud) {
		CposRun.log("serial.txt", "baud " + baud);
		return 0;
	}

	@Implementation
	protected int serial_flush() {
		return 0;
	}
}
