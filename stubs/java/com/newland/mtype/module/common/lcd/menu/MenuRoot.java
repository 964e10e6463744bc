/* Stand-in for the com.newland device SDK (not obtainable): MenuRoot, only what the app calls. */
package com.newland.mtype.module.common.lcd.menu;

public class MenuRoot {}
