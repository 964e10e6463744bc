/*
 * Lets the operator choose how many units of a coupon to redeem, between 1 and the count stored on
 * mApp, then sends the check with that count. NumberEditor owns the value and the minus and plus
 * buttons. onClick routes Submit to the request and every other click to the editor. The response
 * fills mApp.mTransaction and opens the finish screen.
 */
package com.torritor.allpos.view.trans;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torritor.allpos.R;
import com.torritor.allpos.application.AllPosApp;
import com.torritor.allpos.application.BaseActivity;
import com.torritor.sdk.PosPCaller;
import com.torritor.sdk.TlvUtil;
import com.torritor.sdk.model.Tlv;
import com.torritor.tool.util.TitleBar;

import java.util.List;

public class CouponWithCountActivity extends BaseActivity implements PosPCaller.AllPayListener {

    NumberEditor numberEditor;
    int[] layoutArray = {R.layout.activity_trans_coupon_with_count, R.layout.activity_trans_coupon_with_count_1};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutArray[AllPosApp.mIntSkin]);
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setTitle(mApp.mRemoteCaller.mTransType.mStrName);
        // The range is 1 to mApp.mIntCouponCount, which CouponInputActivity sets from tag 29 of
        // the search answer.
        numberEditor = new NumberEditor((EditText) findViewById(R.id.edt), (Button) findViewById(R.id.btnLeft), (Button)findViewById(R.id.btnRight), 1, mApp.mIntCouponCount);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.btnSubmit) {
            mApp.showWaitingDialog(this);
            // Only type 23 sends a request, passing the stored coupon code and the chosen count.
            if (mApp.mRemoteCaller.mTransType.mIntId == 23) {
                mApp.mRemoteCaller.couponDianpingCheck(this, mApp.mStrCoupon, numberEditor.value);
            }
        }else{
            numberEditor.onClick(v);
        }
    }

    @Override
    public void onAllPayResponse(int command, int success, String response) {
        mApp.closeWaitingDialog();
        if (success == 0) {
            List<Tlv> tlvs = TlvUtil.getTlvList(response);
            mApp.getBaseTransaction(mApp.mRemoteCaller.mTransType, tlvs);
            mApp.mTransaction.setTransFlag(0);
            mApp.showFinishActivity(this, true, false, "");
        } else {
            mApp.showFinishActivity(this, false, true, response);
        }
    }

    /**
     * Minus and plus are recognised by view id, so the editor can take clicks passed on from the
     * activity's onClick.
     */
    private class NumberEditor{
        private int intMin = 0;
        private int intMax = 100;

        public int value = 0;
        public int btnLeftId;
        public int btnRightId;
        public EditText edt;

        public NumberEditor(EditText editText, Button btnLeft, Button btnRight, int min, int max) {
            this.edt = editText;
            btnLeftId = btnLeft.getId();
            btnRightId = btnRight.getId();
            intMin = min;
            intMax = max;
            value = min;
            edt.setText(String.format("%d", value));
            // The value starts at the minimum, so minus starts disabled. Plus keeps its layout
            // state until the first click.
            btnLeft.setEnabled(false);
        }

        public void onClick(View v) {
            int id = v.getId();
            // Worked example with range 1 to 3: plus gives 2 with both buttons on, plus again
            // gives 3 and disables plus, and minus gives 2 and enables plus again. The clamp keeps
            // the value in range even if a button is pressed at a limit.
            if(btnLeftId == id || btnRightId == id) {
                if(btnRightId == id) {
                    value++;
                    if(value > intMax){
                        value = intMax;
                    }
                }else{
                    value--;
                    if(value < intMin){
                        value = intMin;
                    }
                }
                findViewById(btnRightId).setEnabled(value < intMax);
                findViewById(btnLeftId).setEnabled(value > intMin);
                edt.setText(String.format("%d", value));
            }
        }
    }
}
