/*
 * Keypad screen for a bank card number that looks up coupons for that card. doNext saves the
 * number in app state and sends it with the stored amount. A successful reply is parsed into the
 * available coupons and opens the coupon selection screen.
 */
package com.torritor.allpos.view.trans;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.torritor.allpos.R;
import com.torritor.sdk.PosPCaller;
import com.torritor.sdk.model.AvailableCoupons;

public class BankCardInputActivity extends AbstractInputActivity implements PosPCaller.AllPayListener
{

	@Override
	public void doF1()
	{

	}

	@Override
	public void doF3()
	{

	}

	@Override
	public void doNext()
	{
		mApp.mStrBankCard = strDest;
		mApp.showWaitingDialog(this);
		mApp.mRemoteCaller.couponBankSearch(this, mApp.mStrBankCard, mApp.mStrAmount);
	}

	@Override
	public void setInputType()
	{
		inputType = INPUT_TYPE_BANK_CARD;
		// Runs from the base onCreate after the swipe area was hidden, so this shows it again only
		// when a card device is connected.
		if (mApp.mDeviceManager.isDeviceConnected())
		{
			findViewById(R.id.layoutSwipper).setVisibility(View.VISIBLE);
			findViewById(R.id.imgBg).setVisibility(View.GONE);
			Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.card_anim);
			((ImageView) findViewById(R.id.imgCard)).startAnimation(rotateAnimation);
			doSwipCard();
		}
	}

	private void doSwipCard()
	{
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onAllPayResponse(int requestCode, int errorCode, String response)
	{
		mApp.closeWaitingDialog();
		if (errorCode == 0)
		{
			// 100006: coupon lookup by bank card
			if (requestCode == PosPCaller.TRANS_ID_COUPON_BANK_SEARCH)
			{
				mApp.mAvailableCoupons = new AvailableCoupons(response);
				Intent it = new Intent(this, CouponSelectActivity.class);
				startActivity(it);
				finish();
			}
		}
		else
		{
			// On error the screen stays open so the number can be edited and sent again.
			mApp.showToast(response);
		}
	}
}
