package com.torritor.allpos.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torritor.allpos.R;
import com.torritor.allpos.application.AllPosApp;
import com.torritor.allpos.application.BaseActivity;
import com.torritor.tool.util.TitleBar;

/**
 * 交易结果页（失败）：AllPosApp.showFinishActivity打开，extras为bSucess、hidePrintbutton、strResult。
 */
public class FinishActivity extends BaseActivity {
	int[] layoutArray = { R.layout.activity_finish, R.layout.activity_finish_1 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutArray[AllPosApp.mIntSkin]);
		mTitleBar = (TitleBar) findViewById(R.id.titleBar);
		if (mApp.mRemoteCaller.mTransType != null && mApp.mRemoteCaller.mTransType.mIntNameId != 0) {
			mTitleBar.setTitle(true, mApp.mRemoteCaller.mTransType.mIntNameId);
		}
		boolean bSucess = getIntent().getBooleanExtra("bSucess", false);
		findViewById(R.id.tvSuccess).setVisibility(bSucess ? View.VISIBLE : View.GONE);
		findViewById(R.id.tvFail).setVisibility(bSucess ? View.GONE : View.VISIBLE);
		((ImageView) findViewById(R.id.imgView)).setImageResource(bSucess ? R.drawable.image_smile : R.drawable.image_cry);
		((TextView) findViewById(R.id.tvInfo)).setText(getIntent().getStringExtra("strResult"));
	}

	public void onClick(View view) {
		finish();
	}
}
