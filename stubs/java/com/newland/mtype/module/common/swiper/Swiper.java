/* Stand-in for the com.newland device SDK (not obtainable): Swiper, only what the app calls. */
package com.newland.mtype.module.common.swiper;

import com.newland.mtype.module.common.pin.WorkingKey;

/** The magnetic swiper module: track data of the card swiped, plain or encrypted with a working key. */
public interface Swiper {
	SwipResult readPlainResult(SwiperReadModel[] models);
	SwipResult calculateTrackData(String track2Hex, String track3Hex, WorkingKey wk, MSDAlgorithm alg);
}
