/* Stand-in for the com.newland device SDK (not obtainable): ModuleType, only what the app calls. */
package com.newland.mtype;

public enum ModuleType { COMMON_BUZZER, COMMON_EMV, COMMON_ICCARDREADER, COMMON_KEYBOARD, COMMON_LCD, COMMON_PININPUT, COMMON_PRINTER, COMMON_QPBOC, COMMON_RFCARDREADER, COMMON_SWIPER, EXTERNAL_PININPUT, COMMON_CARDREADER }
