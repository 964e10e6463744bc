/* Stand-in for the com.newland device SDK (not obtainable): SupportMSDAlgorithm, only what the app calls. */
package com.newland.me;

import com.newland.mtype.module.common.swiper.MSDAlgorithm;

public class SupportMSDAlgorithm {
	public static MSDAlgorithm getMSDAlgorithm(String name) { return new MSDAlgorithm(name); }
}
