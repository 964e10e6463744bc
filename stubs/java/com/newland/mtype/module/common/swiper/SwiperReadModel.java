/* Stand-in for the com.newland device SDK (not obtainable): SwiperReadModel, only what the app calls. */
package com.newland.mtype.module.common.swiper;

public enum SwiperReadModel { READ_SECOND_TRACK, READ_THIRD_TRACK }
