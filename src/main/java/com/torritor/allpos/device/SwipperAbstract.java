/*
 * Holds the data from a card read in public fields that subclasses fill and clearData resets:
 * track bytes, input mode, IC data, expiry and serial. It offers TLV lookups over parameter lists.
 * It declares device operations for subclasses: connection check, parameter and key loading, card
 * reading and closing.
 */
package com.torritor.allpos.device;

import android.content.Intent;
import android.os.Handler;

import com.torritor.allpos.application.AllPosApp;
import com.torritor.allpos.view.trans.SwipCardActivity;
import com.torritor.sdk.model.Tlv;

import java.util.ArrayList;

public abstract class SwipperAbstract {
	public static final String ACTION_SWIPPER_OPENED = "ACTION_SWIPPER_OPENED";
	public static String INPUT_HAND_CARD = "012";
	public static String INPUT_HAND_CARD_PIN = "011";
	public static String INPUT_MAG_CARD = "022";
	public static String INPUT_MAG_CARD_PIN = "021";
	public static String INPUT_IC_CARD_PIN = "051";
	public static String INPUT_IC_CARD = "052";
	public static String INPUT_QUICKPASS_CARD_PIN = "071";
	public static String INPUT_QUICKPASS_CARD = "072";

    public byte[] secondTrack = null;

    public byte[] thirdTrack = null;

    /**
     * 输卡模式
     */
    public String input = "";
    public String ic = "";
    public String exp = "";

    /**
     * 流水号
     */
    public String serial = "";
	public int mDeviceType = 0;
	protected ArrayList<ArrayList<Tlv>> mListParam;
    protected ArrayList<ArrayList<Tlv>> mListPublicKey;
	protected AllPosApp mApp = AllPosApp.getInstance();

	/**
	 * Linear scan returning the first entry with a matching tag, or null when none matches; list
	 * must be non-null.
	 */
	protected Tlv getTlvByTag(ArrayList<Tlv> list, int tag) {
		for (int i = 0; i < list.size(); i++) {
			Tlv t = list.get(i);
			if (t.getTag() == tag) {
				return t;
			}
		}
		return null;
	}
    /**
     * Restores the declared initial values so a new read never carries the previous card's data.
     * mDeviceType and the parameter lists are left untouched.
     */
    protected void clearData(){
        secondTrack = null;
        thirdTrack = null;
        input = "";
        ic = "";
        exp = "";
        serial = "";
    }
    /**
     * Same scan as getTlvByTag, but returns the matched entry's value bytes.
     */
    protected byte[] getByteByTag(ArrayList<Tlv> list, int tag) {
        for (int i = 0; i < list.size(); i++) {
            Tlv t = list.get(i);
            if (t.getTag() == tag) {
                return t.getValueByte();
            }
        }
        return null;
    }
	/**
	 * The key serves as both the intent action and the extra name, so a receiver reads the int
	 * under that same string.
	 */
	public void sendBroadcast(String key, int v) {
		Intent intent = new Intent(key);
		intent.putExtra(key, v);
		mApp.sendBroadcast(intent);
	}

	public abstract boolean isSwiperConnected();
	public abstract void loadParams(ArrayList<ArrayList<Tlv>> param,ArrayList<ArrayList<Tlv>> publicKey,Handler handler);
	public abstract void loadWorkKeys();
	public abstract void swipCard(SwipCardActivity act);
	public abstract void close();
}
