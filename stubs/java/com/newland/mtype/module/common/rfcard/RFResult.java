/* Stand-in for the com.newland device SDK (not obtainable): RFResult, only what the app calls. */
package com.newland.mtype.module.common.rfcard;

public class RFResult {}
