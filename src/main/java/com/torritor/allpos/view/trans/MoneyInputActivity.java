/*
 * Takes the amount for a transaction, stores it zero-padded in mApp.mStrAmount, asks for
 * confirmation, then opens the next entry screen chosen by the transaction type id. doNext checks
 * the amount and shows the dialog, and only the dialog's OK button reaches showNextActivity, which
 * starts the chosen screen and closes this one. setInputType picks the keypad mode from the same
 * type id, so mApp.mRemoteCaller.mTransType must be set before this screen opens.
 */
package com.torritor.allpos.view.trans;

import android.content.DialogInterface;
import android.content.Intent;

import com.torritor.allpos.R;
import com.torritor.sdk.PosPCaller;
import com.torritor.tool.util.DialogUtils;

public class MoneyInputActivity extends AbstractInputActivity {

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
		// A zero amount never reaches the dialog; it only shows a toast and leaves the screen
		// open.
		if(Long.parseLong(strDest) != 0){
			// Parsing and reformatting drop leading zeros before padding to 12 digits: "0050"
			// becomes "50", then "000000000050".
			String strTemp = String.format("%d", Long.parseLong(strDest));
			while(strTemp.length() < 12){
				strTemp = "0" + strTemp;
			}
			mApp.mStrAmount = strTemp;
			
			// The dialog shows strShow, not the padded string stored above.
			String strInfo = getResources().getString(R.string.str_shop_name) + PosPCaller.mUser.getShopNamePos() 
					+ "\n\n" + getResources().getString(R.string.str_trans_type) + mApp.mRemoteCaller.mTransType.mStrName
					+ "\n\n" + getResources().getString(R.string.str_trans_amount) + strShow;
			DialogUtils.showAlertDialogWithInfo(this, R.string.str_confirm,strInfo,
				R.string.str_ok,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int arg1) {
						dialog.dismiss();
						showNextActivity();
					}
				}, R.string.str_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
					}
				});
		}else{
			int nResId = R.string.str_info_amount_zero;
			// These five ids get the return-specific zero-amount message; every other id gets the
			// plain one.
			if(mApp.mRemoteCaller.mTransType.mIntId == 9
					||mApp.mRemoteCaller.mTransType.mIntId == 28
					||mApp.mRemoteCaller.mTransType.mIntId == 14
					||mApp.mRemoteCaller.mTransType.mIntId == 19
					||mApp.mRemoteCaller.mTransType.mIntId == 7){
				nResId = R.string.str_info_amount_zero_return;
			}
			mApp.showToast(nResId);
		}
	}

	@Override
	public void setInputType() {
		// This id list differs from the one in doNext: ids 12 and 21 also take the return input
		// type here.
		switch(mApp.mRemoteCaller.mTransType.mIntId){
			case 9:
			case 12:
			case 14:
			case 19:
			case 21:
			case 28:
			case 7:{
				inputType = INPUT_TYPE_MONEY_RETURN;
			}
			break;
			default:{
				inputType = INPUT_TYPE_MONEY;
			}
			break;
		}
	}

	public void showNextActivity(){
		switch(mApp.mRemoteCaller.mTransType.mIntId){
			case 0:{
				Intent intent = new Intent(this, CouponInputActivity.class);
				startActivity(intent);
			}
			break;
			case 1:{
				//手机支付 输入手机号码
				Intent intent = new Intent(this, MobileInputActivity.class);
				startActivity(intent);
			}
			break;
			case 2:{
				Intent intent = new Intent(this, BankCardInputActivity.class);
				startActivity(intent);
			}
			break;
			case 5:
			case 10:
			case 18:
			case 24:
			case 25:
			case 27:
			case 34:
			case 38:{
				Intent intent = new Intent(this, BillForScanActivity.class);
				startActivity(intent);
			}
			break;
			case 6:
			case 7:
			case 8:
			case 11:
			case 12:
			case 13:
			case 14:
			case 17:
			case 20:
			case 26:
			case 28:
			case 35:
			case 37:{
				//扫描二维码
				Intent intent = new Intent(this, QrCaptureActivity.class);
				startActivity(intent);
			}
			break;
			case 9:
			case 19:
			case 21:{
				Intent intent = new Intent(this, BillInputActivity.class);
				startActivity(intent);
			}
			break;
			case 50:{
				Intent intent = new Intent(this, SwipCardActivity.class);
				startActivity(intent);
			}
			break;
		}
		// finish runs after every branch, so an id with no case starts nothing yet still closes
		// this screen. Going back from the next screen does not return here.
		finish();
	}
}
