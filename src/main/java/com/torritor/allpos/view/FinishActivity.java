/*
 * Shows the end of a transaction: a smile or cry image, the matching success or failure text, and
 * the strResult message from the intent. The title is the current transaction type's name when one
 * is set. A print button is added only on request and when both a printer and a transaction exist;
 * tapping it reprints the current transaction.
 */
package com.torritor.allpos.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torritor.allpos.R;
import com.torritor.allpos.application.AllPosApp;
import com.torritor.allpos.application.BaseActivity;
import com.torritor.tool.util.TitleBar;

/**
 * 交易结果页（AllPosApp.showFinishActivity 打开）：成功/失败图标与文字、服务器返回的信息、返回首页按钮。
 */
public class FinishActivity extends BaseActivity {
	int[] layoutArray = { R.layout.activity_finish, R.layout.activity_finish_1 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutArray[AllPosApp.mIntSkin]);
		Intent intent = getIntent();
		// A missing bSucess extra shows failure. A missing hidePrintbutton extra hides the print
		// button, so callers must pass false to offer printing.
		boolean bSucess = intent.getBooleanExtra("bSucess", false);
		boolean hidePrintbutton = intent.getBooleanExtra("hidePrintbutton", true);

		mTitleBar = (TitleBar) findViewById(R.id.titleBar);
		// A type with a name id of 0 falls back to the generic result title.
		if (mApp.mRemoteCaller.mTransType != null && mApp.mRemoteCaller.mTransType.mIntNameId != 0) {
			mTitleBar.setTitle(true, mApp.mRemoteCaller.mTransType.mIntNameId);
		} else {
			mTitleBar.setTitle(true, R.string.str_result);
		}
		// titleBar_rightImageFunction uses the printer and transaction without checking them, so
		// this guard is what keeps them non-null when the button is shown.
		if (!hidePrintbutton && mApp.mDeviceManager.mPrinter != null && mApp.mTransaction != null) {
			mTitleBar.showImageButtonRight(R.drawable.top_printer, true);
		}
		((ImageView) findViewById(R.id.imgView)).setImageResource(bSucess ? R.drawable.image_smile : R.drawable.image_cry);
		findViewById(R.id.tvSuccess).setVisibility(bSucess ? View.VISIBLE : View.GONE);
		findViewById(R.id.tvFail).setVisibility(bSucess ? View.GONE : View.VISIBLE);
		((TextView) findViewById(R.id.tvInfo)).setText(intent.getStringExtra("strResult"));
	}

	public void titleBar_rightImageFunction(View view) {
		mApp.mDeviceManager.mPrinter.printRunnable(this, mApp.mTransaction, true);
	}

	/** 返回首页：之前的交易界面都已关闭，结束本页即回到主界面 */
	public void onClick(View view) {
		finish();
	}
}
