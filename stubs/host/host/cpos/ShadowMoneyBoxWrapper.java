// Stands in for the cash drawer behind core.MoneyBoxWrapper's natives: each popup is a line in moneybox.txt.
package host.cpos;

import com.ixvivik.tunguska.cpos.device.core.MoneyBoxWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MoneyBoxWrapper.class)
public class ShadowMoneyBoxWrapper {
	private boolean opened;

	@Implementation
	protected int moneybox_open() {
		opened = true;
		return 0;
	}

	@Implementation
	protected int moneybox_close() {
		opened = false;
		return 0;
	}

	@Implementation
	protected int moneybox_popup() {
		if (!opened)
			return -1;
		CposRun.log("moneybox.txt", "popup " + new java.util.Date());
		return 0;
	}
}
