package com.torritor.allpos.view.trans;

import com.torritor.sdk.RemoteCaller;
import com.torritor.sdk.util.MacUtil;

public class PasswordInputActivity extends AbstractInputActivity {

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
		mApp.mStrPassword = strDest;
		// The plain entry and the PIN-key-encoded form are both kept on the app.
		mApp.mStrPasswordEncrypted = MacUtil.encodePassword( strDest, RemoteCaller.mStrPinKey);
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void setInputType() {
		inputType = INPUT_TYPE_PASSWORD;
	}
	
	@Override
	public void onBackPressed() {
		// A back press returns RESULT_CANCELED, so the caller handles it as a cancelled
		// entry.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
}
