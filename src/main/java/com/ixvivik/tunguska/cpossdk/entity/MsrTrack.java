package com.ixvivik.tunguska.cpossdk.entity;

/**
 * The three track strings of one swipe, as MsrHandler sends them in message 1001. A track the
 * reader gave nothing for is null.
 */
public class MsrTrack {
	private String track1;
	private String track2;
	private String track3;

	public String getTrack1() {
		return track1;
	}

	public void setTrack1(String track1) {
		this.track1 = track1;
	}

	public String getTrack2() {
		return track2;
	}

	public void setTrack2(String track2) {
		this.track2 = track2;
	}

	public String getTrack3() {
		return track3;
	}

	public void setTrack3(String track3) {
		this.track3 = track3;
	}
}
