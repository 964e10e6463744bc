/* Stand-in for the com.newland device SDK (not obtainable): EncryptType, only what the app calls. */
package com.newland.mtype.module.common.pin;

public enum EncryptType {  }
