/*
 * Takes a card number, typed or read over NFC, and asks the server which coupons it can use for
 * mApp.mStrAmount. doNext sends the search, and onAllPayResponse opens the coupon selection with
 * the parsed list. When NFC is enabled, setInputType registers foreground dispatch, onNewIntent
 * keeps the tag intent, and onResume reads it.
 */
package com.torritor.allpos.view.trans;

import android.content.Intent;
import android.view.View;

import com.torritor.allpos.R;
import com.torritor.sdk.PosPCaller;
import com.torritor.sdk.model.AvailableCoupons;
import com.torritor.sdk.util.StringUtil;
import com.torritor.tool.card.NfcCardReader;
import com.torritor.tool.card.NfcConfigure;

public class TietieInputActivity extends AbstractInputActivity implements PosPCaller.AllPayListener{

	@Override
	public void doF1() {
		//avoid press F1
	}

	@Override
	public void doF3() {
		//avoid press F3
	}
	
	@Override
	public void doNext() {
		mApp.mStrBankCard = strDest;
		mApp.showWaitingDialog(this);
		mApp.mRemoteCaller.couponBankSearch(this, strDest, mApp.mStrAmount);
	}

	@Override
	public void setInputType() {
		inputType = INPUT_TYPE_TIETIE;
		
		mNfcConfigure = mApp.getNfcConfigure();
		if(mNfcConfigure.isEnabled()){
			findViewById(R.id.tvNfc).setVisibility(View.VISIBLE);
			findViewById(R.id.imgBg).setVisibility(View.GONE);
			
			mNfcCardReader = new NfcCardReader(this, mNfcConfigure);
			mNfcConfigure.setForegroundDispatcher(this);
		}
	}
	
	NfcConfigure mNfcConfigure;
	NfcCardReader mNfcCardReader;
	
	@Override
	protected void onPause() {
		super.onPause();
		// Both this method and onResume use mNfcConfigure without a null check, so setInputType
		// must have set it first.
		mNfcConfigure.disableForegroundDispatch(this);
	}
	

	@Override
	public void onNewIntent(Intent intent) {
		setIntent(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		mNfcConfigure.enableForegroundDispatch(this);
		
		// mNfcCardReader is null when NFC is disabled, which skips the read.
		if(mNfcCardReader != null && getIntent() != null && mNfcCardReader.getCardData(getIntent())) {
			String strCardId = mNfcCardReader.getCard().getCardId();
			// Read once: a later resume does not submit the same card again.
			setIntent(new Intent());
			if(StringUtil.notEmpty(strCardId)){
				strDest = strCardId;
				showString();
				// Ids of eight characters or fewer are only shown, not sent.
				if(strDest.length() > 8){
					doNext();
				}
			}
		}
	}

	@Override
	public void onAllPayResponse(int command, int err, String response) {
		mApp.closeWaitingDialog();
		if(err == 0){
			// Success for any other command is ignored.
			if(command == PosPCaller.TRANS_ID_COUPON_BANK_SEARCH){
				mApp.mAvailableCoupons = new AvailableCoupons(response);

				Intent intent = new Intent(this, CouponSelectActivity.class);
				startActivity(intent);
				finish();
				
			}
		}else{
			mApp.showToast(response);
		}
	}
}
