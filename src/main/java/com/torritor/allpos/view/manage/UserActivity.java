/*
 * Creates or edits an operator account. A "user" extra in the intent selects edit mode; without it
 * a new User is built and bModify becomes false. onCreate builds a checklist of permitted menu
 * entries, pre-ticked from the user's menu string in edit mode and all ticked on create. A running
 * count of ticked items keeps the select-all toggle in step. The title bar's right button encodes
 * the ticks as a 120-character 0/1 string, validates the inputs and calls modifyUser or addUser,
 * and onAllPayResponse finishes the screen on success.
 */
package com.torritor.allpos.view.manage;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torritor.allpos.R;
import com.torritor.allpos.application.AllPosApp;
import com.torritor.allpos.application.BaseActivity;
import com.torritor.allpos.view.AllFragment;
import com.torritor.sdk.PosPCaller;
import com.torritor.sdk.model.TransType;
import com.torritor.sdk.model.User;
import com.torritor.sdk.util.StringUtil;
import com.torritor.tool.util.DialogUtils;
import com.torritor.tool.util.IconCheckListViewAdapter;
import com.torritor.tool.util.TitleBar;

import java.util.ArrayList;

public class UserActivity extends BaseActivity implements PosPCaller.AllPayListener
{
	User user = null;
    TitleBar mTitleBar;
    AllPosApp mApp;
    
    TextView tvTerm, tvStatus, tvType;
	EditText edtName, edtPhone, edtPassword;

	/**
	 * Starts true and is set false only in onCreate when no "user" extra is present. It decides
	 * the dialog title, the ticking rule, the validation and which remote call is made.
	 */
	boolean bModify = true;
	private ListView mListView;
	private IconCheckListViewAdapter mAdaper;
	private ToggleButton mCheckBoxSelectAll;
	private ArrayList<IconCheckListViewAdapter.CheckItemData> mMenuList;
	/**
	 * Must equal the number of items whose mChecked is true, or the select-all toggle drifts out
	 * of step.
	 */
	private int mSelectedCount = 0;
	/**
	 * Static, but reloaded from resources on every onCreate. The arrays are indexed directly by
	 * user status and user type values.
	 */
	static String[] arrayStatus;
	static String[] arrayType;

	int[] layoutArray = {R.layout.activity_manage_user, R.layout.activity_manage_user_1};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mApp = AllPosApp.getInstance();

		setContentView(layoutArray[AllPosApp.mIntSkin]);
		
		mTitleBar = (TitleBar) this.findViewById(R.id.titleBar);
		
		arrayStatus = this.getResources().getStringArray(R.array.status_array);
		arrayType = this.getResources().getStringArray(R.array.user_type_array);
		
		tvType = (TextView)findViewById(R.id.tvType);
		tvStatus = (TextView)findViewById(R.id.tvStatus);
		tvTerm = (TextView)findViewById(R.id.tvTerm);
		
        edtPassword = (EditText)findViewById(R.id.edtPassword);
        edtPhone = (EditText)findViewById(R.id.edtPhone);
        edtName = (EditText)findViewById(R.id.edtName);

        mCheckBoxSelectAll = (ToggleButton)findViewById(R.id.btnCheckAll);
        
		user = (User) getIntent().getSerializableExtra("user");
		if (user != null)
		{
			mTitleBar.setTitle(true, R.string.str_manage_user_modify);
			mTitleBar.showButtonRight(getResources().getDimensionPixelOffset(R.dimen.height_dp_100), R.string.str_modify, R.drawable.scan_flashlight, true);
			
			// A type 9 account shows the POS section with its POS id, and its type label cannot be
			// tapped. This also keeps the two-choice type dialog from being opened for it.
			if (user.getUserType() == 9)
			{
				findViewById(R.id.layoutUser).setVisibility(View.GONE);
				
				tvTerm.setText(user.getPosId());
				
				tvType.setClickable(false);
				tvType.setText(arrayType[2]);
			}
			else
			{
				findViewById(R.id.layoutPos).setVisibility(View.GONE);
					
				edtPhone.setText(user.getLogin());
				edtName.setText(user.getUserName());
				edtPhone.setEnabled(false);
				
				// The user type is used as an array index, so it must lie within user_type_array.
				tvType.setText(arrayType[user.getUserType()]);
			}
			
			tvStatus.setText(arrayStatus[user.getStatus()]);
		}
		else
		{
			bModify = false;
			user = new User();
			
			// Labels come from the defaults of a fresh User, which also index the arrays.
			tvStatus.setText(arrayStatus[user.getStatus()]);
			tvType.setText(arrayType[user.getUserType()]);
			
			mTitleBar.setTitle(true, R.string.str_manage_user_create);
			findViewById(R.id.layoutPos).setVisibility(View.GONE);
			
			mTitleBar.showButtonRight(getResources().getDimensionPixelOffset(R.dimen.height_dp_100), R.string.str_create, R.drawable.scan_flashlight, true);
			// In create mode every item starts ticked, because bModify is false in setMenuItem, so
			// select-all starts checked to match.
			mCheckBoxSelectAll.setChecked(true);
		}
		
		mMenuList = new ArrayList<IconCheckListViewAdapter.CheckItemData>();
		// Walks every menu group and adds only permitted transaction types. The list order follows
		// MENU_ARRAY, not the ids.
		for (int j = 0;j < AllFragment.MENU_ARRAY.length;j++)
		{
			for (int i = 0;i < AllFragment.MENU_ARRAY[j].length;i++)
			{
				TransType transType = PosPCaller.getTransTypeById(AllFragment.MENU_ARRAY[j][i]);
				if (transType != null && transType.mBoolPermitted)	
				{
					setMenuItem(transType);
				}
			}
		}

		mListView = (ListView) findViewById(R.id.listView1);
		mListView.setItemsCanFocus(false);
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		mAdaper = new IconCheckListViewAdapter(mMenuList, this);
		mListView.setAdapter(mAdaper);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id)
			{
				// The row's checkbox is flipped visually, and toggleSelected updates the adapter's
				// copy of the state.
				IconCheckListViewAdapter.ViewHolder holder = (IconCheckListViewAdapter.ViewHolder) view.getTag();
				holder.checkBox.toggle();

				mAdaper.toggleSelected(position);

				// Keep the count of checked items in step with the list
				mSelectedCount = holder.checkBox.isChecked() ? ++mSelectedCount : --mSelectedCount;

				if (mCheckBoxSelectAll.isChecked() && mSelectedCount < mMenuList.size())
				{
					mCheckBoxSelectAll.setChecked(false);
				}
				else if (!mCheckBoxSelectAll.isChecked() && mSelectedCount == mMenuList.size())
				{
					mCheckBoxSelectAll.setChecked(true);
				}
			}
		});
		
		// The ListView sits inside a ScrollView, so it is sized to all its rows and the page is
		// scrolled back to the top.
		IconCheckListViewAdapter.setListViewHeightBasedOnChildren(mListView);
		ScrollView sv = (ScrollView) findViewById(R.id.scrollView);
		sv.smoothScrollTo(0, 0);
	}
	
    @Override
	protected void onResume()
	{
		super.onResume();
		
		// Keeps the soft keyboard hidden each time the screen comes back.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
    
    private void setMenuItem(TransType transType)
    {
		String strUserMenu = user.getMenu();
		
    	if (transType.mBoolPermitted)	
		{
			Boolean bSelected = true;
			
			if (bModify)
			{
				// Position mIntId of the menu string holds the flag for that transaction. Only a
				// '0' there unticks the item, while a shorter string or any other character leaves
				// it ticked. For example, with menu "1101", id 2 is unticked and id 7 is ticked.
				if (strUserMenu.length() > transType.mIntId)
				{	
					if (strUserMenu.charAt(transType.mIntId) == '0') bSelected = false;
				}
			}
			
			IconCheckListViewAdapter.CheckItemData item = new IconCheckListViewAdapter.CheckItemData(Integer.toString(transType.mIntId), AllFragment.getColorIconId(transType.mIntIconId), this.getString(transType.mIntNameId), bSelected);
			mMenuList.add(item);
			if (bSelected) mSelectedCount++;
		}
    }
    
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.tvStatus:
			// The index chosen in the dialog is stored directly as the user's status.
			DialogUtils.showSingleChoiceItemDialog(this, R.string.str_oper_info_status, arrayStatus, user.getStatus(), new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
									tvStatus.setText(arrayStatus[which]);
                                
									user.setStatus(which);
								}
							});
			break;
			
			case R.id.tvType:
				// Only the first two types are offered, so the chosen index, 0 or 1, becomes the
				// user type.
				DialogUtils.showSingleChoiceItemDialog(this, R.string.str_oper_info_status, new String[] { arrayType[0], arrayType[1] }, user.getUserType(), new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										dialog.dismiss();
										tvType.setText(arrayType[which]);
	                                
										user.setUserType(which);
									}
								});
				break;
				
		case R.id.btnCheckAll:
		{
			// The ToggleButton has already changed state by the time the click arrives, so
			// isChecked holds the new state, which is applied to every row.
			boolean isChecked = mCheckBoxSelectAll.isChecked();
			for (int i = 0;i < mMenuList.size();i++)
			{
				mMenuList.get(i).mChecked = isChecked;
			}
			mAdaper.notifyDataSetChanged();
	            if (isChecked)
	            {
	                mSelectedCount = mMenuList.size();
	            }
	            else
	            {
	                mSelectedCount = 0;
	            }
		}
		break;
		}
	}
	
	public void titleBar_rightButtonFunction(View v)
	{
		// The logged-in user cannot edit their own account; this is detected by matching login
		// names.
		if (user == null || user.getLogin() == null || !user.getLogin().equals(PosPCaller.mUser.getLogin()))
		{
			String strMenu = "";
			// Position i is '1' when a ticked item has key i. For example, ticked keys 0 and 3
			// give "1001" followed by 116 zeros. Any item with an id of 120 or more is left out.
			for (int i = 0;i < 120;i++)
			{	
				boolean bFound = false;
				for (int j = 0;j < mMenuList.size();j++)
				{
					if (Integer.parseInt(mMenuList.get(j).mKey) == i && mMenuList.get(j).mChecked)
					{
						bFound = true;
						break;
					}
				}
				
				strMenu += bFound ? "1" : "0";
			}
			
			// At least one menu item must be ticked.
			if (!strMenu.contains("1"))
			{
	            mApp.showToast(R.string.str_oper_info_menu);
		        return;
			}
			
			String password = edtPassword.getText().toString();
			String login = edtPhone.getText().toString();
			String userName = edtName.getText().toString();
			
			// The login must be exactly 11 characters (a terminal has none). The 6-character password
			// rule applies only when creating, so an edit may send an empty password.
			if (user.getUserType() != 9 && (StringUtil.empty(login) || login.length() != 11))
			{
	            mApp.showToast(R.string.str_info_mobile_length);
		        return;
			}
			else if (!bModify && (StringUtil.empty(password) || password.length() != 6))
			{
	            mApp.showToast(R.string.str_info_password);
		        return;
			}
			
			String status = Integer.toString(user.getStatus());
			String userType = Integer.toString(user.getUserType());
			// On create, the POS id is the login from index 3, which is the last 8 of its 11
			// characters. On edit, it is sent empty.
			String posId = bModify ? "" : login.substring(3);
			
			mApp.showWaitingDialog(this);
			
			if (bModify)
			{
				// Edit mode sends the user id, so the login in the disabled phone field is not
				// sent.
				mApp.mRemoteCaller.modifyUser(this, user.getId(), userName, status, password, strMenu, userType);
			}
			else
			{
				mApp.mRemoteCaller.addUser(this, login, userName, status, password, strMenu, userType, posId);
			}
		}
		else
		{
			mApp.showToast(R.string.str_oper_info_self);
		}
	}

	@Override
	public void onAllPayResponse(int command, int result, String obj)
	{
		mApp.closeWaitingDialog();
		
		if (result == 0)
		{
			// On success the toast matches the mode and the screen closes. On failure the server's
			// message is shown and the form stays open.
			mApp.showToast(bModify ? R.string.str_info_modify_user_done : R.string.str_info_add_user_done);
			finish();
		}
		else
		{
			mApp.showToast(obj);
		}
	}
	
}
