/* Stand-in for the com.newland device SDK (not obtainable): SwipResultType, only what the app calls. */
package com.newland.mtype.module.common.swiper;

public enum SwipResultType { SUCCESS, FAILED }
