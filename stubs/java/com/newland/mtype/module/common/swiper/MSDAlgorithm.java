/* Stand-in for the com.newland device SDK (not obtainable): MSDAlgorithm, only what the app calls. */
package com.newland.mtype.module.common.swiper;

public class MSDAlgorithm {
	public final String name;
	public MSDAlgorithm(String name) { this.name = name; }
}
