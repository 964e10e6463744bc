// Stands in for the serial link's natives in the device library (com.bw.spdev.SpDev: SpDevOpen/SpDevClose): the
// port opens at once; each open and close is logged to target/device/bw/spdev.txt.
package host.libs;

import com.bw.spdev.SpDev;
import com.cloudpos.apidemo.jniinterface.DeviceIo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SpDev.class)
public class ShadowSpDev {
	@Implementation
	protected static int SpDevOpen(String com, int baud) {
		DeviceIo.log("bw/spdev", "open " + com + " at " + baud);
		return 0;
	}

	@Implementation
	protected static int SpDevClose() {
		DeviceIo.log("bw/spdev", "close");
		return 0;
	}
}
