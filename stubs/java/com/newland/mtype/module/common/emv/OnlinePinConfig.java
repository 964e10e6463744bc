/* Stand-in for the com.newland device SDK (not obtainable): OnlinePinConfig, only what the app calls. */
package com.newland.mtype.module.common.emv;

public class OnlinePinConfig {}
