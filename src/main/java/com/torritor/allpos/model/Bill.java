/*
 * Plain data holder for one bill record, filled from a JSON object key by key through User's
 * lenient readers. A key that is absent or cannot be read leaves "" for text and 0 for numbers, so
 * the constructor does not throw for missing keys. The display label statusName is derived from
 * the type field.
 */
package com.torritor.allpos.model;

import org.json.JSONObject;

public class Bill {

    public String couponCode = "";
    public String couponId = "";
    public String couponName = "";
    public String createdTime = "";
    public String merchantId = "";
    public String merchantName = "";
    public String operatorId = "";
    public String orderno = "";
    public String ordernoOffline = "";
    public int revision = 0;
    public int status = 0;
    public String storeId = "";
    public String storeShopname = "";
    public String storeShopshortname = "";
    public String terminalNum = "";
    public String type = "";
    public String updatedTime = "";
    public String url = "";

    /**
     * This is the default label, and it is kept unless type reads as "4".
     */
    public String statusName = "核销";
    
    public Bill(JSONObject jobj) {
        couponCode = User.getStringValue(jobj, "couponCode");
        couponId = User.getStringValue(jobj, "couponId");
        couponName = User.getStringValue(jobj, "couponName");
        createdTime = User.getStringValue(jobj, "createdTime");
        merchantId = User.getStringValue(jobj, "merchantId");
        merchantName = User.getStringValue(jobj, "merchantName");
        operatorId = User.getStringValue(jobj, "operatorId");
        orderno = User.getStringValue(jobj, "orderno");
        ordernoOffline = User.getStringValue(jobj, "ordernoOffline");
        revision = User.getIntValue(jobj, "revision");
        status = User.getIntValue(jobj, "status");
        storeId = User.getStringValue(jobj, "storeId");
        storeShopname = User.getStringValue(jobj, "storeShopname");
        storeShopshortname = User.getStringValue(jobj, "storeShopshortname");
        terminalNum = User.getStringValue(jobj, "terminalNum");
        type = User.getStringValue(jobj, "type");
        // type is read as text, so only the exact string "4" swaps the label. An absent type reads
        // as "" and keeps the default.
        if(type.equals("4")) {
            statusName = "撤销";
        }
        updatedTime = User.getStringValue(jobj, "updatedTime");
        url = User.getStringValue(jobj, "url");
    }

    /**
     * The no-argument form leaves every field at its initial value.
     */
    public Bill() {

    }
}
