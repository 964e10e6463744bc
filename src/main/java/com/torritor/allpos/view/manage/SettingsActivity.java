/*
 * Settings hub. onCreate loads the skin's layout and hides buttons according to POS type, brand,
 * the "loginStatus" extra, the login type and the current user's type. onResume syncs the
 * auto-update switch icon with the stored flag. onClick opens sub-screens, flips auto-update,
 * changes the skin and restarts the app, or logs out or exits depending on the login type. The
 * skin index in AllPosApp.mIntSkin selects both the layout and the skin label, so it must stay 0
 * or 1.
 */
package com.torritor.allpos.view.manage;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torritor.allpos.R;
import com.torritor.allpos.application.AllPosApp;
import com.torritor.allpos.application.BaseActivity;
import com.torritor.allpos.device.AllPayDeviceManager;
import com.torritor.allpos.view.LoginActivity;
import com.torritor.allpos.view.about.AboutActivity;
import com.torritor.sdk.PosPCaller;
import com.torritor.sdk.RemoteCaller;
import com.torritor.sdk.util.StringUtil;
import com.torritor.tool.card.CardShowActivity;
import com.torritor.tool.util.DialogUtils;
import com.torritor.tool.util.ImageUtils;
import com.torritor.tool.util.TitleBar;

public class SettingsActivity extends BaseActivity
{
	Button btnUiSkin;
	Button btnAutoUpdate;
	
	/**
	 * Skin labels in skin-index order, used both for the button text and as the choice list in the
	 * skin dialog.
	 */
	String[] arraySkinType;
	
	int[] layoutArray = {R.layout.activity_manage_settings,  R.layout.activity_manage_settings_1};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(layoutArray[AllPosApp.mIntSkin]);
	
		mApp = AllPosApp.getInstance();
		mTitleBar = (TitleBar) this.findViewById(R.id.titleBar);
		mTitleBar.setTitle(true, R.string.str_settings);

		arraySkinType = new String[2];
		arraySkinType[0] = this.getString(R.string.str_ui_skin_0);
		arraySkinType[1] = this.getString(R.string.str_ui_skin_1);
		
		btnUiSkin = (Button) findViewById(R.id.btnUiSkin);
		btnUiSkin.setText(arraySkinType[AllPosApp.mIntSkin]);
		
		btnAutoUpdate=(Button)findViewById(R.id.btnAutoUpdate);
		// Auto update is hidden on POS types 3 and 4
		int posType = mApp.mDeviceManager.getPosType();
		boolean bAutoHide = posType == AllPayDeviceManager.POS_TYPE_MINSHENG_CPOS || posType == AllPayDeviceManager.POS_TYPE_WANG_POS;
		btnAutoUpdate.setVisibility(bAutoHide ? View.GONE : View.VISIBLE);

		// The About entry is kept only for the all-union brand version.
		if (mApp.mIntBrandVersion != AllPosApp.BRAND_VERSION_ALL_UNION) findViewById(R.id.btnAbout).setVisibility(View.GONE);
		
		String loginStatus = this.getIntent().getStringExtra("loginStatus");
		// notEmpty guards against a missing extra before equals is called. A value of "0" takes a
		// branch that never reads PosPCaller.mUser, shows the plain exit label, and hides the
		// operator and password entries.
		if (StringUtil.notEmpty(loginStatus) && loginStatus.equals("0"))
		{
			((Button)findViewById(R.id.btnExit)).setText(R.string.str_exit);
			findViewById(R.id.btnOperaor).setVisibility(View.GONE);
			findViewById(R.id.btnPassword).setVisibility(View.GONE);
		}
		else
		{
			((TextView)findViewById(R.id.tvCompany)).setText(PosPCaller.mUser.getShopNamePos());
			// For login type 0, the user's login and shop logo are shown. Other login types show
			// the POS id instead and relabel the exit button.
			if (mApp.mDeviceManager.getLoginType() == 0)
			{
				((TextView)findViewById(R.id.tvUser)).setText(PosPCaller.mUser.getLogin());
				
				// The logo is fetched on a worker thread, as network access on the main thread
				// throws, and set on the UI thread.
				new Thread(() -> {
					Drawable image = ImageUtils.loadImageFromWebOperations(PosPCaller.mUser.getShopLogoUrl());
					if (image != null) runOnUiThread(() -> ((ImageView)findViewById(R.id.imgLogo)).setImageDrawable(image));
				}).start();
			}
			else
			{
				((TextView)findViewById(R.id.tvUser)).setText(PosPCaller.mUser.getPosId());
				((Button)findViewById(R.id.btnExit)).setText(R.string.str_exit);
			}
			
			// Only user type 0 can reach the operator list, and type 9 cannot change its password.
			if (RemoteCaller.mUser.getUserType() != 0) 
			{
				findViewById(R.id.btnOperaor).setVisibility(View.GONE);
			}
			
			if (RemoteCaller.mUser.getUserType() == 9) 
			{
				findViewById(R.id.btnPassword).setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Done on every resume, not just in onCreate, so the icon reflects the flag whenever the
		// screen is shown again.
		setButtonSwitch(btnAutoUpdate, mApp.getAutoUpdate());
	}
	
	private void setButtonSwitch(Button btn, boolean value)
	{
		// getCompoundDrawables returns left, top, right and bottom. Only the right slot is
		// replaced, so any other drawables set in the layout are kept.
		Drawable[] draw = btn.getCompoundDrawables();
		Drawable draw2;
		if (value == true)
			 draw2=getResources().getDrawable(R.drawable.switch_on);
		else
			 draw2=getResources().getDrawable(R.drawable.switch_off);
		
		btn.setCompoundDrawablesWithIntrinsicBounds(draw[0], draw[1], draw2, draw[3]);
	}
	
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btnPassword:
			{
				Intent intent = new Intent(SettingsActivity.this, ResetPasswordActivity.class);
				startActivity(intent);
			}
			break;

			case R.id.btnAbout:
			{
				Intent intent = new Intent(SettingsActivity.this, AboutActivity.class);
				startActivity(intent);
			}
			break;
			
			case R.id.btnNet:
			{
				Intent intent = new Intent(SettingsActivity.this, NetSettingsActivity.class);
				startActivity(intent);
			}
			break;
			
			case R.id.btnLogin:
			{
				Intent intent = new Intent(SettingsActivity.this, LoginSettingsActivity.class);
				startActivity(intent);
			}
			break;
			
			case R.id.btnOperaor:
			{
				Intent intent = new Intent(SettingsActivity.this, UserListActivity.class);
				startActivity(intent);
			}
			break;
			
			case R.id.btnPos:
			{
				Intent intent = new Intent(SettingsActivity.this, PosSettingsActivity.class);
				startActivity(intent);
			}
			break;
			
			case R.id.btnAutoUpdate:
			{
				// The flag is flipped and then read back, so the icon shows the stored value
				// rather than an assumed one.
				mApp.setAutoUpdate(!mApp.getAutoUpdate());
				setButtonSwitch(btnAutoUpdate, mApp.getAutoUpdate());
			}
			break;
			
			case R.id.imgLogo:
			{
				Intent intent = new Intent(SettingsActivity.this, CardShowActivity.class);
				startActivity(intent);
			}
			break;

			case R.id.btnUiSkin:
				// The dialog preselects the current skin. A choice stores the new value, updates
				// the label, then restarts through mApp so every screen reloads with the other
				// layout array entry.
				DialogUtils.showSingleChoiceItemDialog(SettingsActivity.this, R.string.str_ui_skin_select, arraySkinType, 
					AllPosApp.mIntSkin, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							mApp.setSkinValue(which);
							btnUiSkin.setText(arraySkinType[which]);
							mApp.restart(SettingsActivity.this);
						}
					});
				break;
			
			case R.id.btnExit:
			{
				// Login type 0 asks for confirmation before logging out. Any other login type
				// calls mApp.exit straight away with no dialog.
				if (mApp.mDeviceManager.getLoginType() == 0)
				{			
				    DialogUtils.showAlertDialog(SettingsActivity.this, R.string.str_confirm, R.string.str_exit_tips, R.string.str_yes, new DialogInterface.OnClickListener()
				    {
				    	@Override
				    	public void onClick(DialogInterface dialog, int which)
						{
							// Only the positive button logs out, opens LoginActivity with
							// "userAutoLogin" set to "0" and finishes this screen.
							if (which == DialogInterface.BUTTON_POSITIVE)
							{
								AllPosApp.getInstance().mRemoteCaller.logout();
								
								Intent intent = new Intent();
								intent.setClass(SettingsActivity.this, LoginActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								// NEW_TASK together with CLEAR_TOP clears the activities above an
								// existing LoginActivity before it is shown.
								intent.putExtra("userAutoLogin", "0");
								SettingsActivity.this.startActivity(intent);
								
								SettingsActivity.this.finish();
							}
						}
					}, R.string.str_no, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
				}
				else
				{
					mApp.exit(SettingsActivity.this);
				}
			}
			break;
		}
	}
}
