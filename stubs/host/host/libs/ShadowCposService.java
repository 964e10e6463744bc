// Stands in for the vendor's JNI libraries that CposService.init copies out of the assets and loads with System.load
// (libcloudpos_printer, _msr, _smartcard, _contactlesscard, _pinpad, _serial): on this host their natives are the
// Java stand-ins in stubs/java/com/cloudpos/apidemo/jniinterface, so there is nothing to load.
package host.libs;

import android.content.Context;

import com.ixvivik.tunguska.cpossdk.service.CposService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CposService.class)
public class ShadowCposService {
	@Implementation
	protected static void init(Context context) {
	}
}
