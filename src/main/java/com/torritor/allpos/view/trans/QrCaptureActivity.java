/*
 * Scans a code with the camera and either hands the decoded text back to the calling activity or
 * forwards it to the entry screen that suits the transaction. onCreate reads the launch extras to
 * pick the mode and the title. handleDecode accepts a result and calls showInputActivity, which
 * the manual-entry button also calls with an empty value. bSendResult and iSearchType are set once
 * in onCreate and decide every later branch.
 */
package com.torritor.allpos.view.trans;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;

import com.torritor.allpos.R;
import com.torritor.sdk.util.StringUtil;
import com.torritor.tool.util.TitleBar;
import com.torritor.tool.zxing.AbstractCaptureActivity;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;

public class QrCaptureActivity extends AbstractCaptureActivity implements SurfaceHolder.Callback{
	
	/**
	 * A caller that puts this value under RESULT_SCAN_RESULT gets the text back as a result; any
	 * other value, or none (read as -1), keeps the forwarding mode.
	 */
	public static final int RESULT_CODE_SCAN = 998;
	/**
	 * The same key carries an int mode flag into onCreate and the decoded string out, both in the
	 * returned result and in the intent for the next screen.
	 */
	public static final String RESULT_SCAN_RESULT = "scanResult";
	public static final String BILL_SEARCH_ONLY = "transTypeId";
	public static final String BILL_SEARCH_TYPE = "typeName";
	Boolean bSendResult = false;
	int iSearchType = -1;
	String strSearchType = "";
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTitleBar = (TitleBar)findViewById(R.id.titleBar);
		mTitleBar.showImageButtonRight(R.drawable.scan_flashlight, true);
		
		Intent intent = getIntent();
		int iResultCode = intent.getIntExtra(RESULT_SCAN_RESULT, -1);
		bSendResult 	= iResultCode == RESULT_CODE_SCAN;
		iSearchType 	= intent.getIntExtra(BILL_SEARCH_ONLY, -1);
		// A positive search id takes precedence over return mode and the transaction type, both
		// for the title here and for the target in showInputActivity.
		if(iSearchType > 0){
			strSearchType = intent.getStringExtra(BILL_SEARCH_TYPE);
			mTitleBar.setTitle(strSearchType);
		}else if(bSendResult || mApp.mRemoteCaller.mTransType == null){
			mTitleBar.setTitle(getResources().getString(R.string.str_coupon_single_product_t));
		}else{
			mTitleBar.setTitle(mApp.mRemoteCaller.mTransType.mStrName);
		}
		// Type id 62 hides the manual-entry button, so only a scan can move on.
		if(mApp.mRemoteCaller.mTransType != null && mApp.mRemoteCaller.mTransType.mIntId == 62){
			Button btnInput = (Button)findViewById(R.id.btnInput);
			btnInput.setVisibility(View.GONE);
		}
		super.setPort(mApp.mIntScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	public void showInputActivity(String strValue){
		Intent intent = null;
		if(iSearchType > 0){
			//查询二维码 指定了id
			intent = new Intent(this, BillInputActivity.class);
				intent.putExtra(BILL_SEARCH_TYPE, strSearchType);
				intent.putExtra(BILL_SEARCH_ONLY, iSearchType);
		}else if(mApp.mRemoteCaller.mTransType != null){
			switch (mApp.mRemoteCaller.mTransType.mIntId) {
			case 0:
			case 15:
			case 23:
			case 62:{
				intent = new Intent(this, CouponInputActivity.class);
			}
			break;
			case 6:
			case 8:
			case 11:
			case 13:
			case 17:
			case 20:
			case 26:
			case 35:
			case 37:{
				intent = new Intent(this, CardInputActivity.class);
			}
			break;
			case 7:
			case 9:
			case 12:
			case 14:
			case 19:
			case 21:
			case 28:{
				intent = new Intent(this, BillInputActivity.class);
			}
			break;
			case 29:{
				intent = new Intent(this, BillInputActivity.class);
			}
			break;
			}
		}
		// No transaction type, or an id with no case, leaves intent null, so nothing happens and this screen stays open.
		if(intent != null){
			if(StringUtil.notEmpty(strValue)){
				intent.putExtra(RESULT_SCAN_RESULT	, strValue);
			}
			// This screen finishes before the next one starts, so going back from the next screen
			// does not return to the camera.
			finish();
			startActivity(intent);
		}
	}
	
	@Override
	public void btnInputOnClick(View view) {
		// In return mode the button closes without setting a result, so the caller sees Android's
		// default cancelled result.
		if(bSendResult){
			finish();
		}else{
			showInputActivity("");
		}
	}

	/**
	 * Handles a scan result.
	 */
	@Override
	public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
		String result = ResultParser.parseResult(rawResult).toString();
		// Results of two characters or fewer are ignored: no sound, no timer reset, and the screen
		// stays.
		if(StringUtil.notEmpty(result) && result.length() > 2){
			inactivityTimer.onActivity();
			mApp.playSound(1, 0);
			//扫发给其它程序
			if(bSendResult){
				//返回二维码结果
				Intent intent = new Intent();
				intent.putExtra(RESULT_SCAN_RESULT, result);
		        setResult(RESULT_OK, intent);
		        finish();
			}else{
				//去输入页面
				showInputActivity(result);
			}
		}
	}
}
