// Stands in for the native side of com.ixvivik.tunguska.cpos.device.core.DeviceManagerCore
// (native_initLibraries of libcposdeviceserver): the device stand-ins in this package need no set-up.
package host.cpos;

import com.ixvivik.tunguska.cpos.device.core.DeviceManagerCore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(DeviceManagerCore.class)
public class ShadowDeviceManagerCore {
	@Implementation
	protected static int native_initLibraries() {
		return 0;
	}
}
