/* Stand-in for the com.newland device SDK (not obtainable): PinConfirmType, only what the app calls. */
package com.newland.mtype.module.common.pin;

public enum PinConfirmType { ENABLE_ENTER_COMMANG }
