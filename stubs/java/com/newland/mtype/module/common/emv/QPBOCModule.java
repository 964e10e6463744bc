/* Stand-in for the com.newland device SDK (not obtainable): QPBOCModule, only what the app calls. */
package com.newland.mtype.module.common.emv;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

public interface QPBOCModule {
	void setWorkingMode(EmvWorkingMode mode);
	EmvTransInfo startQPBOC(BigDecimal amount, long timeout, TimeUnit unit);
	EmvTransInfo startQPBOC(int processingCode, int innerProcessingCode, BigDecimal amount, long timeout, TimeUnit unit);
}
