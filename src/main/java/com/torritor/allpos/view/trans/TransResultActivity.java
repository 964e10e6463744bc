/*
 * Shows the details of the finished transaction held in mApp.mTransaction and prints it when a
 * printer is present. onCreate sets the layout and title, prints once, and calls showInfo, which
 * fills the fixed fields and shows optional sections only when their value is present. The
 * title-bar printer button appears only when a printer exists; it asks for confirmation and prints
 * again.
 */
package com.torritor.allpos.view.trans;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torritor.allpos.R;
import com.torritor.allpos.application.AllPosApp;
import com.torritor.allpos.application.BaseActivity;
import com.torritor.sdk.model.Transaction;
import com.torritor.sdk.util.StringUtil;
import com.torritor.tool.util.DialogUtils;
import com.torritor.tool.util.TitleBar;

public class TransResultActivity extends BaseActivity {
	int[] layoutArray = { R.layout.activity_trans_result,   R.layout.activity_trans_result_1};
	Transaction t;
    ImageView 	imgType;
    TextView 	tvType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mIntSkin picks one of the two layouts, so it must be 0 or 1.
		setContentView(layoutArray[AllPosApp.mIntSkin]);
		mTitleBar   = (TitleBar)findViewById(R.id.titleBar);
		mTitleBar.setTitle(true, mApp.mRemoteCaller.mTransType.mIntNameId);
		tvType		= (TextView)findViewById(R.id.tvType);
		imgType 	= (ImageView)findViewById(R.id.imgType);
		t			= mApp.mTransaction;
		// Printing starts before the screen is filled. The automatic print passes false, and the
		// reprint from the title bar passes true.
		if(mApp.mDeviceManager.mPrinter != null){
			mTitleBar.showImageButtonRight(R.drawable.top_printer, true);
			mApp.mDeviceManager.mPrinter.printRunnable(this, t, false);
		}
		showInfo();
	}

	void showInfo(){
		tvType.setText(getString(mApp.mRemoteCaller.mTransType.mIntNameId) + t.getTransReal());
    	imgType.setImageResource(mApp.mRemoteCaller.mTransType.mIntIconId);
    	// Each optional section below is made visible only when its value is non-empty or above
    	// zero; otherwise it keeps the visibility the layout declares.
    	if(StringUtil.notEmpty(t.getOrigRefNo())){
    		findViewById(R.id.layoutOrig).setVisibility(View.VISIBLE);
    		((TextView)findViewById(R.id.tvReferNoOrig)).setText(t.getOrigRefNo());
    		((TextView)findViewById(R.id.tvWaterNoOrig)).setText(t.getOrigTraceNumber());
    		((TextView)findViewById(R.id.tvTimeOrig)).setText	(t.getOrigDate());
    	}
    	((TextView)findViewById(R.id.tvReferNo	)).setText	(t.getReferNo());
		((TextView)findViewById(R.id.tvBatchNo	)).setText	(t.getBatchNo());
    	String strState = t.getTransStateDesc();
    	// A reply without a state description shows as successful.
    	if(StringUtil.empty(strState)){
    		strState = getString(R.string.str_result_success);
    	}
		((TextView)findViewById(R.id.tvResult	)).setText	(strState);
		((TextView)findViewById(R.id.tvWaterNo	)).setText	(t.getTraceNo());
		((TextView)findViewById(R.id.tvTime		)).setText	(t.getDateTimeLong(t.getTransDate(), t.getTransTime()));
		if(t.getRefundAmount() > 0){
			findViewById(R.id.layoutRefund).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.tvRefundAmount)).setText(t.getTransMoneyString(t.getRefundAmount()));
		}
		if(StringUtil.notEmpty(t.getPayBill())){
			findViewById(R.id.layoutBill).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.tvBill)).setText(t.getPayBill());
		}
		if(StringUtil.notEmpty(t.getCouponNo())){
			findViewById(R.id.layoutCode).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.tvCode)).setText(t.getCouponNo());
		}
		if(StringUtil.notEmpty(t.getCouponName())){
			findViewById(R.id.layoutCouponName).setVisibility(View.VISIBLE);
			TextView tv = (TextView)findViewById(R.id.tvCouponName);
			tv.setText(t.getCouponName());
		}
		if(StringUtil.notEmpty(t.getCardNo())){
			findViewById(R.id.layoutCard).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.tvCard)).setText(t.getCardNo());
		}
		((TextView)findViewById(R.id.tvAmount	)).setText	(t.getTransMoneyString(t.getTransAmount()));
		// The coupon and discount blocks write to the same two rows. The discount block runs last,
		// so when both are above zero it overwrites them: a coupon of 500 and a discount of 200
		// show 200 and the real amount, not the final amount.
		if(t.getCouponAmount() > 0){
			findViewById(R.id.layoutCouponAmount).setVisibility(View.VISIBLE);
			findViewById(R.id.layoutFinalAmount).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.tvCouponAmount	)).setText(t.getTransMoneyString(t.getCouponAmount()));
			((TextView)findViewById(R.id.tvFinalAmount	)).setText(t.getTransMoneyString(t.getFinalAmount()));
		}
		if(t.getDiscountAmount() > 0){
			findViewById(R.id.layoutCouponAmount).setVisibility(View.VISIBLE);
			findViewById(R.id.layoutFinalAmount).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.tvCouponAmount	)).setText(t.getTransMoneyString(t.getDiscountAmount()));
			((TextView)findViewById(R.id.tvFinalAmount	)).setText(t.getTransMoneyString(t.getRealAmount()));
		}
		if(StringUtil.notEmpty(t.getTransRemark())){
			findViewById(R.id.layoutRemark).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.tvRemark)).setText(t.getTransRemark());
		}
	}
	
	/**
	 * onCreate turns on the title-bar button only when mPrinter exists, and this handler calls
	 * mPrinter without a check.
	 */
	public void titleBar_rightImageFunction(View view) {
		DialogUtils.showAlertDialog(this, R.string.str_confirm, R.string.str_trans_print,
			R.string.str_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int arg1) {
					mApp.mDeviceManager.mPrinter.printRunnable(TransResultActivity.this, t, true);
				}
			}, R.string.str_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int arg1) {
					dialog.cancel();
				}
			});
	}
}
