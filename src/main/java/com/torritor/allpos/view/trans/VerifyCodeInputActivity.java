/*
 * Takes the verification code for a coupon and sends the check for the current transaction type.
 * It then records the coupon result on mApp.mTransaction and opens the finish screen. doNext
 * stores the code and sends the request; the reply arrives in onAllPayResponse.
 */
package com.torritor.allpos.view.trans;

import com.torritor.sdk.PosPCaller;
import com.torritor.sdk.TlvUtil;
import com.torritor.sdk.model.Tlv;
import com.torritor.sdk.model.Transaction;

import java.util.List;

public class VerifyCodeInputActivity extends AbstractInputActivity  implements PosPCaller.AllPayListener{

	@Override
	public void doF1() {
		//avoid press F1
	}

	@Override
	public void doF3() {
		//avoid press F3
	}

	@Override
	public void setInputType() {
		inputType = INPUT_TYPE_VERIFY;
	}
	
	@Override
	public void doNext() {
		// The code is kept in mStrPassword. For ids other than 0, 1 and 2 the waiting dialog opens
		// but no request is sent.
		mApp.mStrPassword = strDest;
		mApp.showWaitingDialog(this);
		// Types 0, 1 and 2 send a check. Each passes true together with the entered code.
		if(mApp.mRemoteCaller.mTransType.mIntId == 0) {
			mApp.mRemoteCaller.couponCodeCheck(this, mApp.mStrCoupon, mApp.mStrAmount, true, strDest);
		}else if(mApp.mRemoteCaller.mTransType.mIntId == 1){
			mApp.mRemoteCaller.couponMobileCheck(this, mApp.mStrMobile, mApp.mStrCoupon, mApp.mStrAmount, true, strDest);
		}else if(mApp.mRemoteCaller.mTransType.mIntId == 2){
			mApp.mRemoteCaller.couponBankCheck(this, mApp.mStrBankCard, mApp.mStrCoupon, mApp.mStrAmount, true, strDest);
		}
	}

	@Override
	public void onAllPayResponse(int command, int err, String response) {
		mApp.closeWaitingDialog();
		if(err == 0){
			List<Tlv> tlvs = TlvUtil.getTlvList(response);
			mApp.getBaseTransaction(mApp.mRemoteCaller.mTransType, tlvs);
			// Tags 33 and 37 must hold whole numbers, because Long.parseLong reads them into the
			// coupon and final amounts.
			mApp.mTransaction.setCouponAmount(Long.parseLong(TlvUtil.getTlv(tlvs, 33).getValue()));
			mApp.mTransaction.setFinalAmount(Long.parseLong(TlvUtil.getTlv(tlvs, 37).getValue()));
			mApp.mTransaction.setCouponNo(TlvUtil.getTlv(tlvs, 14).getValue());
			mApp.mTransaction.setCouponName(mApp.mStrCouponName);
			// Id 2 sets no card type here, and only id 1 sets a card number, which is the mobile
			// number entered earlier.
			switch(mApp.mRemoteCaller.mTransType.mIntId) {
			case 0:
				mApp.mTransaction.setCardType(Transaction.CARD_TYPE_CODE);
				break;
			case 1:
				mApp.mTransaction.setCardType(Transaction.CARD_TYPE_MOBILE);
				mApp.mTransaction.setCardNo(mApp.mStrMobile);
				break;
			}
			mApp.mTransaction.setTransFlag(0);
			mApp.showFinishActivity(this, true, false,"");
		}else{
			mApp.showFinishActivity(this, false, true,response);
		}
	}
}
