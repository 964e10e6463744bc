/*
 * Takes a coupon code, scanned or typed, and looks it up through the request that fits the current
 * transaction type. The result is routed to a list of coupons to pick from, to a count screen, or
 * straight to the finish screen. Scans arriving in onResume go through the same doNext check as
 * typed codes.
 */
package com.torritor.allpos.view.trans;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.torritor.allpos.R;
import com.torritor.sdk.PosPCaller;
import com.torritor.sdk.TlvUtil;
import com.torritor.sdk.model.AvailableCoupons;
import com.torritor.sdk.model.Tlv;
import com.torritor.sdk.util.StringUtil;

import java.util.List;

public class CouponInputActivity extends AbstractInputActivity implements PosPCaller.AllPayListener {

    @Override
    public void setInputType() {
        inputType = INPUT_TYPE_COUPON_CODE;
        btnF1.setVisibility(View.VISIBLE);
    }
    @Override
    public void doF3() {
    }

    @Override
    public void doF1() {
        // The scanner replaces this screen, and a scanned code comes back through the scanResult
        // extra read in onResume.
        Intent intent = new Intent(this, QrCaptureActivity.class);
        startActivity(intent);
        finish();
    }


    @Override
    public void doNext() {
        mApp.mStrCoupon = strDest;
        // Codes of 8 characters or fewer get a toast and no request; a 9-character code passes.
        if(StringUtil.notEmpty(strDest) && strDest.length() > 8) {
            mApp.showWaitingDialog(this);
            // Types 23, 62 and 15 each have their own request. Every other type uses the generic
            // code search with the amount.
            if (mApp.mRemoteCaller.mTransType.mIntId == 23) {
                mApp.mRemoteCaller.couponDianpingSearch(this, strDest);
            } else if (mApp.mRemoteCaller.mTransType.mIntId == 62) {
                try {
                    // The code is read as a URI, and its SN and C query parameters are sent; a
                    // missing parameter comes back as null. getQueryParameter throws for a
                    // non-hierarchical URI, and the catch closes the dialog and shows a toast
                    // asking for a correct QR code.
                    String sn = Uri.parse(strDest).getQueryParameter("SN");
                    String c = Uri.parse(strDest).getQueryParameter("C");
                    mApp.mRemoteCaller.couponWehomeCheck(this, sn, c);
                }catch(Exception e){
                    mApp.closeWaitingDialog();
                    mApp.showToast("请扫描正确的二维码！");
                }
            } else if (mApp.mRemoteCaller.mTransType.mIntId == 15) {
                mApp.mRemoteCaller.couponMeituanSearch(this, strDest);
            } else{
                mApp.mRemoteCaller.couponCodeSearch(this, strDest, mApp.mStrAmount);
            }
        }else{
            mApp.showToast(R.string.str_info_input_code_length);
        }
    }

    @Override
    public void onAllPayResponse(int command, int success, String response) {
        mApp.closeWaitingDialog();
        if (success == 0) {
            // Coupon lists from the Meituan search and from the generic search both go to
            // CouponSelectActivity through mAvailableCoupons.
            if (command == PosPCaller.TRANS_ID_COUPON_MEITUAN_SEARCH) {
                mApp.mAvailableCoupons = new AvailableCoupons(response);


                Intent intent = new Intent(this, CouponSelectActivity.class);
                startActivity(intent);
                finish();
            } else if (command == PosPCaller.TRANS_ID_COUPON_WEHOME) {
                // This answer finishes the transaction here. Tags 14, 35 and 88 set the coupon
                // number, bill reference and channel remark, each only when present.
                List<Tlv> tlvs = TlvUtil.getTlvList(response);
                mApp.getBaseTransaction(mApp.mRemoteCaller.mTransType, tlvs);
                Tlv t = TlvUtil.getTlv(tlvs, 14);
                if(t != null){
                    mApp.mTransaction.setCouponNo(t.getValue());
                }
                t = TlvUtil.getTlv(tlvs, 35);
                if(t != null){
                    mApp.mTransaction.setPayBill(t.getValue());
                }
                t = TlvUtil.getTlv(tlvs, 88);
                if(t != null){
                    mApp.mTransaction.setChannelRemark(t.getValue());
                }
                mApp.showFinishActivity(this, true, false, "");
            } else if (command == PosPCaller.TRANS_ID_COUPON_DIANPING_SEARCH) {
                List<Tlv> tlvs = TlvUtil.getTlvList(response);
                mApp.getBaseTransaction(mApp.mRemoteCaller.mTransType, tlvs);
                // Tag 14 is the coupon number and tag 29 the available count, which
                // CouponWithCountActivity uses as its upper limit.
                mApp.mTransaction.setCouponNo(TlvUtil.getTlv(tlvs, 14).getValue());
                mApp.mIntCouponCount = Integer.parseInt(TlvUtil.getTlv(tlvs, 29).getValue());
                Intent intent = new Intent(this, CouponWithCountActivity.class);
                startActivity(intent);
                finish();
            } else {
                mApp.mAvailableCoupons = new AvailableCoupons(response);
                Intent intent = new Intent(this, CouponSelectActivity.class);
                startActivity(intent);
                finish();
            }
        } else {
            mApp.showFinishActivity(this, false, true, response);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        Intent in = getIntent();
        if (in != null) {
            String str = in.getStringExtra("scanResult");
            // Only a non-empty scan is taken, and the extra is then removed so that resuming again
            // does not resubmit. A scan longer than 8 characters is submitted at once; a shorter
            // one is shown, and doNext would refuse it.
            if (StringUtil.notEmpty(str)) {
                in.removeExtra("scanResult");
                strDest = str;
                showString();
                if(strDest.length() > 8){
                    doNext();
                }
            }
        }
    }
}
