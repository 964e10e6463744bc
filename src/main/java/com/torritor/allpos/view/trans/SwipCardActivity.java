/*
 * Reads a bank card through the device swiper, collects the PIN, then sends a card payment,
 * cancellation or query and shows the outcome. onCreate loads the work keys and starts the read
 * with this activity as listener. The PIN arrives either from PasswordInputActivity or through
 * onDevicePinEntered, and both paths end in onActivityResult, which sends the request chosen by
 * the transaction type id using the track data held in swipper. The reply comes back through
 * onAllPayResponse, which stores the card and amount on mApp before opening the finish screen.
 */
package com.torritor.allpos.view.trans;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torritor.allpos.R;
import com.torritor.allpos.application.AllPosApp;
import com.torritor.allpos.application.BaseActivity;
import com.torritor.allpos.device.SwipperAbstract;
import com.torritor.sdk.PosPCaller;
import com.torritor.sdk.TlvUtil;
import com.torritor.sdk.model.Tlv;
import com.torritor.tool.util.TitleBar;

import java.util.List;

public class SwipCardActivity extends BaseActivity implements PosPCaller.AllPayListener {
	public static boolean actionFlag =false;
	private TextView tvTips;
	private Button btnCancel;
	SwipperAbstract swipper;
	int[] layoutArray = { R.layout.activity_trans_swip_card, R.layout.activity_trans_swip_card_1 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// AllPosApp.mIntSkin indexes layoutArray, so it must be 0 or 1.
		setContentView(layoutArray[AllPosApp.mIntSkin]);
		TitleBar mTitleBar   = (TitleBar)findViewById(R.id.titleBar);
		mTitleBar.setTitle(mApp.mRemoteCaller.mTransType.mStrName);
		swipper = mApp.mDeviceManager.mSwipper;
		// Without a swiper the layout shows, but no hint view, cancel handler or card read is set
		// up.
		if (swipper != null) {
			tvTips = (TextView) findViewById(R.id.txtHint);
			ImageView imgCard = (ImageView) findViewById(R.id.imgCard);
			Animation cardSwipAnimation = AnimationUtils.loadAnimation(this, R.anim.card_anim);
			imgCard.startAnimation(cardSwipAnimation);
			btnCancel = (Button) findViewById(R.id.btnCancel);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					swipper.close();
					finish();
				}
			});
			// The PIN and MAC working keys of this sign-in go to the device before the card is read.
			swipper.loadWorkKeys();
			swipper.swipCard(this);
		}
	}

	public void showTips(final String str) {
		// The update is posted to the UI thread, so it can be called from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				tvTips.setText(str);
			}
		});
	}
	
	public void showPasswordActivity() {
		Intent intent = new Intent(this, PasswordInputActivity.class);
		// Request code 2 matches the one onDevicePinEntered passes, though onActivityResult checks
		// only the result code.
		startActivityForResult(intent, 2);
	}
	
	/**
	 * The PIN was taken on the device's own pad (mStrPasswordEncrypted is set): sent as after the
	 * password screen.
	 */
	public void onDevicePinEntered() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Posting to the UI thread makes the request start there, just as it does after
				// the password screen returns.
				onActivityResult(2, RESULT_OK, null);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK sends a request. A back press on the password screen returns RESULT_CANCELED
		// and sends nothing.
		switch (resultCode) {
		case RESULT_OK: {
			// 输入密码
			switch(mApp.mRemoteCaller.mTransType.mIntId){
			case 50:{
				mApp.mRemoteCaller.payCard(this,
						50,
						PosPCaller.TRANS_ID_PAY_CARD,
						mApp.mStrAmount, mApp.mStrBankCard,
						swipper.secondTrack, swipper.thirdTrack, swipper.input, mApp.mStrPasswordEncrypted, swipper.ic,swipper.exp, swipper.serial);
			}
				break;
			//消费撤销
			case 51:{
				mApp.mRemoteCaller.payCardCancel(this,
						51,
						PosPCaller.TRANS_ID_PAY_CARD_CANCEL,
						mApp.mStrAmount, mApp.mStrBankCard,
						swipper.secondTrack, swipper.thirdTrack, swipper.input, mApp.mStrPasswordEncrypted, swipper.ic,swipper.exp, swipper.serial, 
						mApp.mTransaction.getOrigBatchNo(), mApp.mTransaction.getOrigTraceNumber(), mApp.mTransaction.getOrigRefNo());
			}
				break;
			//查询
			case 53:{
				mApp.mRemoteCaller.payCardSearch(this,
						53,
						PosPCaller.TRANS_ID_PAY_CARD_SEARCH,
						mApp.mStrBankCard, swipper.secondTrack, swipper.thirdTrack, swipper.input, mApp.mStrPasswordEncrypted, swipper.ic,swipper.exp, swipper.serial);
			}
			break;
			}
		}
		default:
			break;
		}
	}
	
	@Override
	public void onAllPayResponse(int command, int err, String response) {
		mApp.closeWaitingDialog();
		if (err == 0) {
			List<Tlv> tlvs = TlvUtil.getTlvList(response);
			mApp.getBaseTransaction(mApp.mRemoteCaller.mTransType, tlvs);
			// The value of tag 10 replaces mStrBankCard for the finish screen.
			mApp.mStrBankCard = TlvUtil.getTlv(tlvs, 10).getValue();
			if( mApp.mRemoteCaller.mTransType.mIntId == 53){
				// 查询
				mApp.mStrAmount	= TlvUtil.getTlv(tlvs, 45).getValue();
				// the result screen shows the transaction's amount: the balance
				mApp.mTransaction.setTransAmount(Long.parseLong(mApp.mStrAmount));
			}else{
				mApp.mStrAmount	= TlvUtil.getTlv(tlvs, 29).getValue();
			}
			mApp.showFinishActivity(this, true, false, "");
		}else{
			// On failure the reply text becomes the message on the finish screen.
			mApp.showFinishActivity(this, false, true, response);
		}
	}
}
