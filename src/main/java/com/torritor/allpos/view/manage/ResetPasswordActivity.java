/*
 * Lets the logged-in user change their own password. The three fields keep the Next button
 * disabled until each holds at least six characters. onClick checks the entries and then sends
 * modifyPassword with a waiting dialog shown. onAllPayResponse closes that dialog and, on success,
 * goes back to LoginActivity.
 */
package com.torritor.allpos.view.manage;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torritor.allpos.R;
import com.torritor.allpos.application.AllPosApp;
import com.torritor.allpos.application.BaseActivity;
import com.torritor.allpos.view.LoginActivity;
import com.torritor.sdk.PosPCaller;
import com.torritor.sdk.RemoteCaller;
import com.torritor.tool.MyLog;
import com.torritor.tool.util.TitleBar;

public class ResetPasswordActivity extends BaseActivity implements PosPCaller.AllPayListener
{
	EditText pw;
	EditText npw;
	EditText npwt;
	Button btnNext;
	
	MyLog mylog = new MyLog("MoreSetLoginPasswordActivity");
	/**
	 * Indexed by AllPosApp.mIntSkin, so the skin value must be 0 or 1 or setContentView throws an
	 * index error.
	 */
	int[] layoutArray = {R.layout.activity_manage_reset_password, R.layout.activity_manage_reset_password_1};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mApp = AllPosApp.getInstance();
		setContentView(layoutArray[AllPosApp.mIntSkin]);

		mTitleBar = (TitleBar) this.findViewById(R.id.titleBar);
		mTitleBar.setTitle(true, R.string.str_manage_password);

		this.pw = (EditText) this.findViewById(R.id.edtPassword);
		this.npw = (EditText) this.findViewById(R.id.edtPasswordNew);
		this.npwt = (EditText) this.findViewById(R.id.edtPasswordNew2);
		this.btnNext = (Button) this.findViewById(R.id.btnNext);

		// Each field gets its own watcher, but each watcher reads all three fields, so an edit to
		// any one of them re-evaluates the button.
		this.pw.addTextChangedListener(new judge());
		this.npw.addTextChangedListener(new judge());
		this.npwt.addTextChangedListener(new judge());
	}

	public void onClick(View v)
	{
		// The match check runs first, so the same-as-old check only applies once both new entries
		// agree. With old "123456" and both new entries "123456", the second branch shows the
		// toast and clears the two new fields.
		if (!String.valueOf(npw.getText()).equals(String.valueOf(npwt.getText())))
		{
			mApp.showToast(R.string.str_info_password_different);
			
			npw.setText("");
			npwt.setText("");
		}
		else if (String.valueOf(pw.getText()).equals(String.valueOf(npw.getText())))
		{
			mApp.showToast(R.string.str_info_password_same);
			
			npw.setText("");
			npwt.setText("");
		}
		else
		{
			mApp.showWaitingDialog(this);
			// This activity is passed as the listener, so the result arrives in onAllPayResponse.
			mApp.mRemoteCaller.modifyPassword(this, RemoteCaller.mUser.getUserName(), pw.getText().toString(), npw.getText().toString());
		}
	}

	@Override
	public void onAllPayResponse(int command, int result, String obj)
	{
		// Closed before the result is checked so the dialog goes away on failure as well as on
		// success.
		mApp.closeWaitingDialog();

		if (result == 0)
		{
			switch (command)
			{
			case RemoteCaller.TRANS_ID_MODIFY_PASSWORD:
						
				mApp.showToast(R.string.str_info_password_done);
				Intent intent = new Intent(this, LoginActivity.class);
				// CLEAR_TOP removes the activities above an existing LoginActivity in the task, so
				// Back cannot return to this screen after the change.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;
			}
		}
		else
		{
			mApp.showToast(obj);
		}
	}

	class judge implements TextWatcher
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// All three lengths must be at least 6. For example, lengths 6, 6 and 5 leave the
			// button disabled.
			btnNext.setEnabled(pw.getText().length() >= 6 && npw.getText().length() >= 6 && npwt.getText().length() >= 6);
		}

		@Override
		public void afterTextChanged(Editable s)
		{
		}
	}
}
