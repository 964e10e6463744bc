/*
 * Input screen for a bill or order number that either looks up a bill or starts a return,
 * depending on the launching intent. setInputType picks the mode from the "transTypeId" extra.
 * doNext sends the entered strDest to mApp.mRemoteCaller with this activity as listener, and
 * onAllPayResponse builds mApp.mTransaction from the reply and opens the finish screen. F1 hands
 * off to the QR scanner, and onResume picks a "scanResult" extra back up and may submit it at
 * once.
 */
package com.torritor.allpos.view.trans;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.torritor.allpos.R;
import com.torritor.sdk.PosPCaller;
import com.torritor.sdk.TlvUtil;
import com.torritor.sdk.model.Tlv;
import com.torritor.sdk.util.StringUtil;

import java.util.List;

public class BillInputActivity extends AbstractInputActivity implements PosPCaller.AllPayListener {

	/**
	 * Search type id taken from the launching intent; -1 means return mode, and doNext then falls
	 * back to the current transaction type id.
	 */
	int iSearchType = -1;
	String strSearchType = "";

	@Override
	public void doF1() {
		// Passes the current mode on to the scanner screen; this activity finishes so it is not
		// left underneath.
		Intent i = new Intent(this, QrCaptureActivity.class);
		i.putExtra("typeName", strSearchType);
		i.putExtra("transTypeId", iSearchType);
		startActivity(i);
		finish();
	}

	@Override
	public void doF3() {
	}

	@Override
	public void doNext() {
		mApp.mStrPayBill = strDest;
		mApp.showWaitingDialog(this);
		int i = iSearchType;
		if (iSearchType < 0)
			i = mApp.mRemoteCaller.mTransType.mIntId;
		switch (i) {
			// Types 7, 9, 12, 14, 19, 21 and 28 send a return for strDest with the stored amount,
			// and 22 sends a confirm with no amount. Any other id becomes a bill search using the
			// type's search id.
			case 7:
				mApp.mRemoteCaller.payReturn(this, 7,
						PosPCaller.TRANS_ID_PAY_WEIXIN_RETURN, strDest, mApp.mStrAmount);
				break;
			case 9:
				mApp.mRemoteCaller.payReturn(this, 9,
						PosPCaller.TRANS_ID_PAY_BAIDU_RETURN, strDest, mApp.mStrAmount);
				break;
			case 12:
				mApp.mRemoteCaller.payReturn(this, 12,
						PosPCaller.TRANS_ID_PAY_JINGDONG_RETURN, strDest, mApp.mStrAmount);
				break;
			case 14:
				mApp.mRemoteCaller.payReturn(this, 14,
						PosPCaller.TRANS_ID_PAY_ALI_RETURN, strDest, mApp.mStrAmount);
				break;
			case 19:
				mApp.mRemoteCaller.payReturn(this, 19,
						PosPCaller.TRANS_ID_PAY_DIANPING_RETURN, strDest, mApp.mStrAmount);
				break;
			case 21:
				mApp.mRemoteCaller.payReturn(this, 21,
						PosPCaller.TRANS_ID_PAY_TELECOM_RETURN, strDest, mApp.mStrAmount);
				break;
			case 22:
				mApp.mRemoteCaller.payDianpingConfirm(this, strDest);
				break;
			case 28:
				mApp.mRemoteCaller.payReturn(this, 28,
						PosPCaller.TRANS_ID_PAY_ALL_RETURN, strDest, mApp.mStrAmount);
				break;
			default:
				mApp.mRemoteCaller.payBillSearch(this, i, mApp.mRemoteCaller.mTransType.mIntTransSearch, strDest, "0");
				break;
		}
		((Button) findViewById(R.id.btnNext)).setEnabled(false);
	}

	@Override
	public void setInputType() {
		Intent intent = getIntent();
		iSearchType = intent.getIntExtra("transTypeId", -1);
		// Only a positive id counts as search mode; 0 or a missing extra gives return mode.
		if (iSearchType > 0) {
			inputType = INPUT_TYPE_SEARCH_BILL;
			strSearchType = intent.getStringExtra("typeName");
			mTitleBar.setTitle(strSearchType);
			findViewById(R.id.btnF1).setVisibility(View.VISIBLE);
		} else {
			inputType = INPUT_TYPE_RETURN_BILL;
			// Only these return types show F1; 14 and 21 still send a return in doNext but offer
			// no scan button.
			switch (mApp.mRemoteCaller.mTransType.mIntId) {
				case 7:
				case 9:
				case 12:
				case 19:
				case 28:
					findViewById(R.id.btnF1).setVisibility(View.VISIBLE);
					break;
				default:
					break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (iSearchType > 0)
			mTitleBar.setTitle(strSearchType);
		Intent intent = getIntent();

		if (intent != null) {
			String scanResult = intent.getStringExtra("scanResult");

			if (StringUtil.notEmpty(scanResult)) {
				// Removing the extra stops the same scan from being submitted again on the next
				// resume.
				intent.removeExtra("scanResult");
				strDest = scanResult;
				showString();
				// Only values longer than 8 characters submit themselves; shorter ones are just
				// shown.
				if (strDest.length() > 8)
					doNext();
			}
		}
	}

	@Override
	public void onAllPayResponse(int command, int success, String response) {
		mApp.closeWaitingDialog();
		if (success == 0) {
			// Tag 35 of the TLV reply holds the bill number that is stored on the transaction in
			// both modes.
			List<Tlv> tlvs = TlvUtil.getTlvList(response);
			if (iSearchType > 0) {
				mApp.getBaseTransaction(mApp.mRemoteCaller.mTransType, tlvs);
				mApp.mTransaction.setPayBill(TlvUtil.getTlv(tlvs, 35).getValue());
				mApp.mTransaction.setTransName(mApp.mRemoteCaller.mTransType.mStrName);
			} else {
				// Return mode also keeps the bill number in mApp.mStrPayBill and sets the
				// transaction flag to 0.
				mApp.getBaseTransaction(mApp.mRemoteCaller.mTransType, tlvs);
				mApp.mStrPayBill = TlvUtil.getTlv(tlvs, 35).getValue();
				mApp.mTransaction.setPayBill(mApp.mStrPayBill);
				mApp.mTransaction.setTransFlag(0);
			}
			mApp.showFinishActivity(this, true, false, "");
		} else {
			// On failure the raw response text is passed to the finish screen as the message.
			mApp.showFinishActivity(this, false, true, response);
		}
	}

}
