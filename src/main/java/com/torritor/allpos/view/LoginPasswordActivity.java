/*
 * Runs password recovery: the user requests an SMS verification code, then submits the mobile, the
 * code and the new password twice. The judge watcher enables Next only once every field is long
 * enough. Replies arrive in onAllPayResponse and are told apart by command. A sent code starts a
 * 90-second lockout on the code button, and a successful reset shows a dialog that returns to
 * LoginActivity with a "userName" extra. A java.util.Timer shows the soft keyboard 150 ms after
 * creation.
 */
package com.torritor.allpos.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.torritor.allpos.R;
import com.torritor.allpos.application.AllPosApp;
import com.torritor.allpos.application.BaseActivity;
import com.torritor.sdk.PosPCaller;
import com.torritor.sdk.RemoteCaller;
import com.torritor.tool.MyLog;
import com.torritor.tool.util.TitleBar;

import java.util.Timer;
import java.util.TimerTask;

public class LoginPasswordActivity extends BaseActivity implements PosPCaller.AllPayListener {
	
	private Button buttonMessage,buttonNext;
	public MyLog mylog=new MyLog("LoginPasswordActivity");
	private EditText editLogin,editVerifyCode;
	EditText npw,npwt; 
	protected String myresult; 
	public String name;
	private TimeCount timeCount;
	int [] layoutArray={R.layout.activity_login_password,R.layout.activity_login_password_1};
   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutArray[AllPosApp.mIntSkin]);  //设置界面布局
        // Runs 90000 ms in ticks of 100 ms; each tick shows the whole seconds left.
        timeCount=new TimeCount(90000, 100);  //记时
        editLogin = (EditText) findViewById(R.id.edtLogin);
        editVerifyCode = (EditText) findViewById(R.id.edtVerifyCode);
		buttonMessage = (Button) findViewById(R.id.btnVerifyCode);
		buttonNext = (Button) findViewById(R.id.btnNext);
		npw = (EditText) findViewById(R.id.edtPasswordNew);	    
		npwt = (EditText) findViewById(R.id.edtPasswordNew2); 
		// One watcher class on all four fields, so any edit rechecks every length.
		editLogin.addTextChangedListener(new judge());		 
		editVerifyCode.addTextChangedListener(new judge());
		npw.addTextChangedListener(new judge());
		npwt.addTextChangedListener(new judge());
		//标题栏
		mTitleBar = (TitleBar) findViewById(R.id.titleBar);
		mTitleBar.setTitle(true, R.string.str_password_seek);
		
		// The field initializer has already built a Timer, so cancelling it and creating a new one
		// before scheduling is safe against null.
		timer.cancel();
		timer = new Timer();
		timer.schedule(new TimerTask() {//延时弹出软键盘
			public void run() {
				// Runs on the timer's background thread and cancels the timer after its single
				// use.
				InputMethodManager inputManager =
						(InputMethodManager)editLogin.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(editLogin, 0);
				timer.cancel();
			}
		}, 150);
	}

	@Override
	protected void onDestroy() {
		// Stops both timers so neither fires after the activity is destroyed.
		timer.cancel();
		timeCount.cancel();
		super.onDestroy();
	}

	public void onClick(View v) {     
		switch (v.getId()) {
		case R.id.btnNext:                   //点击“下一步”事件              
			// Checks run in order: mobile not empty, mobile exactly 11 characters, code not empty,
			// code exactly 6 characters, both passwords equal. A mismatch clears both password
			// fields. The judge watcher already holds Next disabled until each password has at
			// least 6 characters.
			String Mobile = editLogin.getText().toString();
			String vaildateCode = editVerifyCode.getText().toString();
			String pwd = npw.getText().toString();
			String pwdt = npwt.getText().toString();
			if (Mobile == null || "".equals(Mobile)) {
				mApp.showToast(R.string.str_info_mobile_empty);
			}else if (Mobile.length()!=11) {
				mApp.showToast(R.string.str_info_mobile_length);
			}else if (vaildateCode == null || "".equals(vaildateCode)) {
					mApp.showToast(R.string.str_info_verify_code_empty);
				}
				else if (vaildateCode.length() !=6) {
					mApp.showToast(R.string.str_info_verify_code_length);
				} else if (!pwd.equals(pwdt)) {
					mApp.showToast(R.string.str_info_password_different);
					npw.setText("");npwt.setText("");   
				}
			else {					
					mApp.showWaitingDialog(this);
					mApp.mRemoteCaller.resetPasswordByMoblie(this,Mobile, vaildateCode,pwd); 
			}
			break;
		case R.id.btnVerifyCode:              //点击“获取验证码”事件					
			String Mobile2 = editLogin.getText().toString();
			// A code request checks only that the mobile is not empty.
			if (Mobile2 == null || "".equals(Mobile2)) {
				 mApp.showToast(R.string.str_info_mobile_empty);
			}
			else {
				mApp.showWaitingDialog(this);
				mApp.mRemoteCaller.sendVerifyCode(this,Mobile2); 
			}	
			break;
		}
	}
	
	@Override
	public void onAllPayResponse(int command, int retCode, String message) {
		mApp.closeWaitingDialog();  
		if(retCode == 0) {// 成功
			// command tells which request this reply belongs to, since both requests use this
			// listener.
			if (command==RemoteCaller.TRANS_ID_RESET_PASSWORD_BY_MOBILE) {
				AlertDialog.Builder alert = new AlertDialog.Builder(this,AllPosApp.getAlertTheme());
			     alert.setTitle(R.string.str_password_seek).setMessage(R.string.str_password_sent).setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {					 
			      @Override
			      public void onClick(DialogInterface dialog, int which) {
			    	  	Intent intent=new Intent();
			    	  	intent.setClass(LoginPasswordActivity.this,LoginActivity.class);
			    	  	// Clears the activities above LoginActivity. The "userName" extra is read
			    	  	// in LoginActivity.onResume, which moves that mobile to the top of the
			    	  	// remembered list.
			    	  	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
			    	  	intent.putExtra("userName", editLogin.getText().toString());
			    	  	intent.putExtra("userPassword", npw.getText().toString());
			    	  	startActivity(intent);			       
			      }
			     }).show();
			}else if(command==RemoteCaller.TRANS_ID_SEND_VERIFY_CODE) {
				// The lockout starts only after the server confirms the code was sent.
				timeCount.start();  //记时开始
			}
		} else {
			mApp.showToast(message);
		}
	}	
	/*
	 * 令获取验证码按钮一段时间停用
	 */
	@SuppressLint("NewApi") class TimeCount extends CountDownTimer {       
		Resources resources = getBaseContext().getResources();
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval); 
        }
        @Override
        public void onFinish() {        
        	buttonMessage.setText(R.string.str_verify_code_get_again);
        	buttonMessage.setEnabled(true); 
        }
        @SuppressLint("NewApi")
		@Override
        public void onTick(long millisUntilFinished) {       
        	buttonMessage.setEnabled(false);
        	// Integer division drops the fraction; e.g. 45300 ms left shows 45.
        	buttonMessage.setText("等待"+millisUntilFinished / 1000+"秒");     	
        }
	}
	
     class judge implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			
		}

		 
		public void onTextChanged(CharSequence s, int start, int before,int count) {          
			// Next is enabled only when the mobile has 11+ characters and the code, new password
			// and repeat each have 6+; e.g. a 5-character code keeps it disabled. The
			// non-short-circuit & on booleans gives the same result as &&.
			boolean mobileLongEnough =  ((editLogin.getText().length() >=11 ) );
			boolean passwordAndCodeLongEnough = ((npw.getText().length() >=6 ) && (editVerifyCode.getText().length() >=6 ));
			boolean passwordAgainLongEnough =  (npwt.getText().length() >=6 );
			if(mobileLongEnough&passwordAndCodeLongEnough&passwordAgainLongEnough)
				buttonNext.setEnabled(true);
			else 			
				buttonNext.setEnabled(false); 				
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}  	 
     }
     /**
 	 * 延时弹出软键盘的定时器
 	 */
 	 Timer timer = new Timer();
}
