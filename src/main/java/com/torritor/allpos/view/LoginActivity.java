/*
 * Runs the login screen, which keeps a remembered list of mobiles and stored passwords in two
 * app-level lists, mApp.mLoginMobiles and mApp.mLoginPasswords, that share indexes.
 * resetCurrentUser copies one entry into the form. A valid login click calls loginPos, and the
 * reply arrives in onAllPayResponse. On success, addNewMobiles moves the mobile to the front of
 * the list and saveMobilesToPrefs writes the whole list to prefs and refreshes the dropdown.
 * Dropdown callbacks either pick an entry or delete it.
 */
package com.torritor.allpos.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torritor.allpos.R;
import com.torritor.allpos.application.AllPosApp;
import com.torritor.allpos.application.BaseActivity;
import com.torritor.allpos.view.manage.SettingsActivity;
import com.torritor.sdk.PosPCaller;
import com.torritor.sdk.RemoteCaller;
import com.torritor.sdk.util.StringUtil;
import com.torritor.tool.MyLog;
import com.torritor.tool.util.TitleBar;
import com.torritor.tool.util.dropdown.DropdownList;

public class LoginActivity extends BaseActivity implements PosPCaller.AllPayListener,DropdownList.DropdownListListener  {
	public MyLog mylog=new MyLog("LoginActivity");
	/** 登录用户名和密码 */
	private EditText editTextUsername, editTextPassword;
	
	/** 登录按钮 */
	Button btnLogin;
	ImageView imgDropDown;
	CheckBox chkPassword,chkLogin;
	/** 下拉列表*/
	DropdownList mDropDownList;
	public RemoteCaller mAllPayCaller;
	RelativeLayout layoutMobile;
	
	/**
	 * Indexed by AllPosApp.mIntSkin, so that value must be 0 or 1 because the array has two
	 * entries.
	 */
	int [] layoutArray={R.layout.activity_login,R.layout.activity_login_1};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutArray[AllPosApp.mIntSkin]);
		mAllPayCaller=mApp.mRemoteCaller;
		//标题栏
		mTitleBar = (TitleBar) findViewById(R.id.titleBar);
		mTitleBar.setTitle(false, AllPosApp.BRAND_VERSION_ARRAY[mApp.mIntBrandVersion][AllPosApp.ID_APP_NAME]);
		mTitleBar.showImageButtonRight(R.drawable.top_settings, true);
		
		editTextUsername = (EditText) findViewById(R.id.edtLogin);
		editTextPassword = (EditText) findViewById(R.id.edtPassword);
		imgDropDown=(ImageView) findViewById(R.id.imgDropdown);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		chkPassword = (CheckBox) findViewById(R.id.chkPassword);
		chkLogin = (CheckBox) findViewById(R.id.chkLogin);
		layoutMobile=(RelativeLayout) findViewById(R.id.userlogin_username);
		TextView txtCopyRight = (TextView) findViewById(R.id.txtViewCopyRight);
		txtCopyRight.setText(getResources().getString(AllPosApp.BRAND_VERSION_ARRAY[mApp.mIntBrandVersion][AllPosApp.ID_COPY_RIGHT]));
		
		// Prefills the form with the first, most recently used entry; skipped for an empty list,
		// where get(0) would throw.
		if (mApp.mLoginMobiles.size()>0) {
			resetCurrentUser(0);
		}
		
		//初始化一个自定义的下拉菜单组件列表
		mDropDownList = new DropdownList(this,this, imgDropDown,mApp.mLoginMobiles);
		
		//刚刚退出时，不再自动登录
		String autoLogin=getIntent().getStringExtra("userAutoLogin");
		// chkLogin can only be checked here by resetCurrentUser, so auto-login needs a remembered
		// entry with a stored password and an intent without a "userAutoLogin" extra.
		if (chkLogin.isChecked() && StringUtil.empty(autoLogin)) {
			onClick(btnLogin);
		}
		//只有品牌版本2才显示热线
		if (mApp.mIntBrandVersion!=AllPosApp.BRAND_VERSION_WEHOME) {
            LinearLayout serviceLayout = (LinearLayout) findViewById(R.id.layoutServicePhone);
            serviceLayout.setVisibility(View.GONE);
        }
    }

	/**
	 * The password is decrypted with its mobile as input. "Remember password" is ticked only when
	 * the stored password is non-empty, and auto-login only when the app flag is also set. The
	 * dropdown arrow hides with one entry or none.
	 */
	void resetCurrentUser(int pos){
        editTextUsername.setText(mApp.mLoginMobiles.get(pos));
		editTextPassword.setText(AllPosApp.decryptPassword(mApp.mLoginMobiles.get(pos),mApp.mLoginPasswords.get(pos)));
		chkPassword.setChecked(StringUtil.notEmpty(mApp.mLoginPasswords.get(pos)));
        chkLogin.setChecked(mApp.getAutoLogin() && chkPassword.isChecked());
		imgDropDown.setVisibility(mApp.mLoginMobiles.size()<=1?View.GONE:View.VISIBLE);
		
    }
	@Override
    protected void onResume() {
        super.onResume();
        Intent intent=getIntent();
        if (intent!=null) {
        	// A "userName" extra from the password recovery screen moves that mobile to the top
        	// with an empty password. The extra is then removed so later resumes do not repeat
        	// this.
        	if (StringUtil.notEmpty(intent.getStringExtra("userName"))) {//从找回密码界面跳转过来
        		addNewMobiles(intent.getStringExtra("userName"),"");
        		// Overrides the password that saveMobilesToPrefs wrote into the field through
        		// resetCurrentUser.
        		editTextPassword.setText("");
        		intent.removeExtra("userName");
			}
		}
        
    }
	/**
	 * <p>标题栏 功能 按钮</P>
	 * @param view
	 */
	public void titleBar_rightImageFunction(View view) {
		Intent intent=new Intent(this,SettingsActivity.class);
		intent.putExtra("loginStatus", "0");
		startActivity(intent);
	}
	
	/**
	 * 保存登录手机号和密码
	 */
	void saveMobilesToPrefs(){
		// Entries are saved as "mobile:storedPassword" joined by "|", e.g. "A:x|B:" for two
		// entries. Entry 0 is always written, later empty mobiles are skipped, and an empty list
		// saves "".
		String loginInfo="";
		if (mApp.mLoginMobiles.size()>0) {
			loginInfo=mApp.mLoginMobiles.get(0)+":"+mApp.mLoginPasswords.get(0);
			for (int i = 1; i < mApp.mLoginMobiles.size(); i++) {
				if (StringUtil.notEmpty(mApp.mLoginMobiles.get(i))) {
					loginInfo+="|"+mApp.mLoginMobiles.get(i)+":"+mApp.mLoginPasswords.get(i);
				}
			}
		}
		//保存用户名和密码到storage
		mApp.mPrefsService.putString("userName", loginInfo);
		// Refreshes the dropdown and the form so both show the list just saved.
		mDropDownList.resetItems(mApp.mLoginMobiles);
		resetCurrentUser(0);
	}
	/**
	 * With an empty mobile nothing changes. Otherwise the first matching entry and its password
	 * are removed, so duplicates never build up, and the mobile is inserted at index 0; e.g.
	 * [A,B,C] plus B gives [B,A,C]. The password is stored encrypted only when "remember password"
	 * is ticked, otherwise as "".
	 */
	void addNewMobiles(String newMobile,String newPassword){
		if (StringUtil.notEmpty(newMobile)) {
			//新的手机号不可重复
			for (int i = 0; i < mApp.mLoginMobiles.size(); i++) {
				if (mApp.mLoginMobiles.get(i).equals(newMobile)) {
					mApp.mLoginMobiles.remove(i);
					mApp.mLoginPasswords.remove(i);
					break;
				}
			}
			//新手机号添加到第一位
			mApp.mLoginMobiles.add(0, newMobile);
			String password="";
			if (chkPassword.isChecked()) {
				password=AllPosApp.encryptPassword(newMobile, newPassword);
			}
			mApp.mLoginPasswords.add(0, password);
			saveMobilesToPrefs();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLogin:
			// Checks run in order: mobile not empty, mobile exactly 11 characters, password not
			// empty, password at least 6 characters. The first failure shows a toast; only when
			// all pass does the waiting dialog show and loginPos run, with the reply going to
			// onAllPayResponse.
			String Mobile = editTextUsername.getText().toString();
			String password = editTextPassword.getText().toString();
			if (Mobile == null || "".equals(Mobile)) {
				mApp.showToast(R.string.str_info_mobile_empty);
			}else if (Mobile.length()!=11) {
				mApp.showToast(R.string.str_info_mobile_length);
			}else if (password == null || "".equals(password)) {
				mApp.showToast(R.string.str_info_password);
			} else if (password.length() < 6 )  {
				mApp.showToast(R.string.str_info_password);
			} else {
				
					mApp.showWaitingDialog(this);
					mApp.mRemoteCaller.loginPos(this, Mobile, password,AllPosApp.WEB_USER_SOURCE);
			}
			break;
		case R.id.chkLogin:
            // Ticking auto-login forces "remember password", and unticking "remember password"
            // clears auto-login, so auto-login is never left on without a saved password. Only
            // this branch writes the app's auto-login flag.
            if (chkLogin.isChecked()) {
                chkPassword.setChecked(true);
            }
			mApp.setAutoLogin(chkLogin.isChecked());
			break;
        case R.id.chkPassword:
            if (!chkPassword.isChecked()) {
                chkLogin.setChecked(false);
            }
            break;
		case R.id.btnSeek:
			Intent intent=new Intent(this,LoginPasswordActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back on key down exits the app through mApp.exit; the event is still passed to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			mApp.exit(this);
		}
		return super.dispatchKeyEvent(event);
	}
	@Override
	public void onAllPayResponse(int command, int retCode, String message) {
		// Closes the dialog opened before loginPos.
		mApp.closeWaitingDialog();
		if(retCode == 0) {// 成功
			// Saves the form's credentials before finish(). FLAG_ACTIVITY_CLEAR_TOP clears any
			// activities above MainActivity.
			addNewMobiles(editTextUsername.getText().toString(), editTextPassword.getText().toString());
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else if (message.contains(getString(R.string.str_water_existed))) {
			addNewMobiles(editTextUsername.getText().toString(), editTextPassword.getText().toString());
			onClick(btnLogin);
		} else {
			mApp.showToast(message);
		}
	}
	
	//下拉列表回调
	@Override
	public void onPopupWindowChanged(int height, int pos,boolean isRemoved) {
		// height is the change in dropdown size, added to the mobile row so the popup fits. A
		// negative pos only resizes. Otherwise isRemoved deletes that entry from both lists and
		// saves them, and if not removed the entry is loaded into the form.
		LinearLayout.LayoutParams myParams = (LinearLayout.LayoutParams)layoutMobile.getLayoutParams();

		myParams.height = layoutMobile.getHeight()+height;
		layoutMobile.setLayoutParams(myParams);
		if (pos>=0) {
			if (isRemoved) {
				mApp.mLoginMobiles.remove(pos);
				mApp.mLoginPasswords.remove(pos);
				saveMobilesToPrefs();
			}else{
				resetCurrentUser(pos);
			}
		}
	}

}
