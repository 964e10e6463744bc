/* Stand-in for the com.newland device SDK (not obtainable): AccountInputType, only what the app calls. */
package com.newland.mtype.module.common.pin;

public enum AccountInputType { USE_ACCT_HASH, USE_ACCOUNT }
