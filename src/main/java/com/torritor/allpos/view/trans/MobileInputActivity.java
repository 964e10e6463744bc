/*
 * Takes a mobile number, searches for coupons tied to it and to the amount, and opens
 * CouponSelectActivity with the result. The number stays on mApp for the later check.
 */
package com.torritor.allpos.view.trans;

import android.content.Intent;
import android.view.View;

import com.torritor.allpos.R;
import com.torritor.sdk.PosPCaller;
import com.torritor.sdk.model.AvailableCoupons;

public class MobileInputActivity extends AbstractInputActivity implements PosPCaller.AllPayListener {

    @Override
    public void setInputType() {
        inputType = INPUT_TYPE_PHONE;
        findViewById(R.id.btnF1).setVisibility(View.VISIBLE);
    }

    @Override
    public void doF3() {
    }

    @Override
    public void doF1() {
    }


    @Override
    public void doNext() {
        // CouponSelectActivity sends this number again for type 1 checks and records it as the
        // card number.
        mApp.mStrMobile = strDest;
        mApp.showWaitingDialog(this);
        mApp.mRemoteCaller.couponMobileSearch(this, strDest, mApp.mStrAmount);
    }

    @Override
    public void onAllPayResponse(int command, int success, String response) {
        mApp.closeWaitingDialog();
        if(success == 0){
            if(command == PosPCaller.TRANS_ID_COUPON_MOBILE_SEARCH) {
                mApp.mAvailableCoupons = new AvailableCoupons(response);
                Intent intent = new Intent(this, CouponSelectActivity.class);
                startActivity(intent);
                finish();
            }

        }else{
            // A failure shows the response as a toast and leaves this screen open for another try.
            mApp.showToast(response);
        }
    }
}
