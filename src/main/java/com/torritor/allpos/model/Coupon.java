/*
 * Data holder for a coupon lookup result, read from JSON with User's helpers. Absent keys become
 * "" for the text fields and 0 for denomination and result.
 */
package com.torritor.allpos.model;

import org.json.JSONObject;

public class Coupon {

    public String couponCode = "";
    public String couponName = "";
    public String couponUrl = "";
    public int denomination = 0;
    public String merchantUrl = "";
    public int result = 0;
    public String useTime = "";

    public Coupon(JSONObject jobj) {
        couponCode = User.getStringValue(jobj, "couponCode");
        couponName = User.getStringValue(jobj, "couponName");
        couponUrl = User.getStringValue(jobj, "couponUrl");
        merchantUrl = User.getStringValue(jobj, "merchantUrl");
        useTime = User.getStringValue(jobj, "useTime");
        // These numeric fields go through getIntValue, so a value that cannot be read as an int
        // gives 0.
        denomination = User.getIntValue(jobj, "denomination");
        result = User.getIntValue(jobj, "result");
    }

}
