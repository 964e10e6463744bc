/*
 * Menu entries, each pairing a numeric id with an icon, a name string resource and a right-side
 * icon.
 */
package com.torritor.allpos.model;

import com.torritor.allpos.R;

public enum Menu {

    M_COUPON_CODE(0, R.mipmap.icon_coupon, R.string.coupon_code, R.mipmap.icon_right_scan),
    M_BILL_LIST(1, R.mipmap.icon_bill, R.string.bill_list, R.mipmap.icon_right_search);

    /**
     * Only mIntId is final. The three resource ids can be reassigned at run time, and since enum
     * constants are shared, every user of the constant sees the change.
     */
    public final int mIntId;
    public int mIntIconRight;
    public int mIntIconId;
    public int mIntNameId;

    Menu(int id, int iconId, int nameID, int iconRight) {
        mIntId = id;
        mIntIconRight = iconRight;
        mIntIconId = iconId;
        mIntNameId = nameID;
    }

    /**
     * Linear scan over values(). Any id other than 0 or 1 returns null, so callers must check the
     * result.
     */
    public static Menu getById(int id) {
        for (Menu e : values()) {
            if(e.mIntId == id) {
                return e;
            }
        }
        return null;
    }
}
