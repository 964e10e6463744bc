/* Stand-in for the com.newland device SDK (not obtainable): FontSettingScope, only what the app calls. */
package com.newland.mtype.module.common.printer;

public enum FontSettingScope { HEIGHT }
