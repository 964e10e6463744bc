/*
 * Shows the shop's users in a list and opens the editor for a chosen or new user. Each onResume
 * shows a waiting dialog and asks the remote caller for all users. The reply arrives in
 * onAllPayResponse, which rebuilds listUser from two JSON arrays and binds it through MyAdapter.
 * The static status and type name arrays are loaded in onCreate and read by the static ViewHolder,
 * so they must be set before any row is drawn. The skin index picks both the screen layout and the
 * row layout.
 */
package com.torritor.allpos.view.manage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torritor.allpos.R;
import com.torritor.allpos.application.AllPosApp;
import com.torritor.allpos.application.BaseActivity;
import com.torritor.sdk.PosPCaller;
import com.torritor.sdk.RemoteCaller;
import com.torritor.sdk.model.User;
import com.torritor.tool.util.TitleBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserListActivity extends BaseActivity implements PosPCaller.AllPayListener
{
	/**
	 * Rebuilt on every successful find-all reply; the adapter stores this same list reference, not
	 * a copy.
	 */
	List<User> listUser = new ArrayList<User>();
	private MyAdapter adapter;
	/**
	 * Indexed by AllPosApp.mIntSkin, so the skin index must be 0 or 1 here and in itemArray.
	 */
	int[] layoutArray = new int[]
	{ R.layout.activity_manage_user_list, R.layout.activity_manage_user_list_1 };
	static int[] itemArray = new int[]
	{ R.layout.item_activity_manage_user_list, R.layout.item_activity_manage_user_list_1 };

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mApp = AllPosApp.getInstance();
		setContentView(layoutArray[AllPosApp.mIntSkin]);

		TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
		titleBar.setTitle(true, R.string.str_manage_user);
		titleBar.showImageButtonRight(R.drawable.icon_add, true);
		
		arrayStatus = getResources().getStringArray(R.array.status_array);
		arrayType = getResources().getStringArray(R.array.user_type_array);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on every return to this screen, so the list reloads after a user is added or edited
		// in UserActivity.
		mApp.showWaitingDialog(this);
		mApp.mRemoteCaller.findAllUser(this);
	}

	/**
	 * Opening the editor for a new user also finishes this list screen, unlike a row click, which
	 * keeps it open.
	 */
	public void titleBar_rightImageFunction(View v)
	{
		Intent it = new Intent(this, UserActivity.class);
		startActivity(it);
		finish();
	}

	@Override
	public void onAllPayResponse(int requestCode, int errorCode, String response)
	{
		// The dialog is closed for every reply, before its result is checked.
		mApp.closeWaitingDialog();
		if (errorCode == 0)
		{
			// 1006: find-all-users query
			if (requestCode == RemoteCaller.TRANS_ID_FIND_ALL_USER)
			{
				ListView listView = (ListView) findViewById(R.id.listView1);
				try
				{
					JSONObject jo = new JSONObject(response);
					// Cleared before parsing, so a failed parse leaves the list empty or partly
					// filled.
					listUser.clear();
					JSONArray joarr = null;
					joarr = jo.getJSONArray("shopAdmins");
					for (int j = 0; j < joarr.length(); j++)
					{
						JSONObject ob = joarr.getJSONObject(j);
						listUser.add(new User(ob.getString("ID"), ob.getString("username"), ob
								.getString("terminalNum"), ob.getInt("userType"), ob
								.getString("menuSwitch"), ob.getInt("enable"), ob.getString("name")));
					}

					// Entries from "poss" get a null username and name and userType 9, which
					// setData labels with arrayType[2].
					joarr = jo.getJSONArray("poss");
					for (int j = 0; j < joarr.length(); j++)
					{
						JSONObject ob = joarr.getJSONObject(j);
						listUser.add(new User(ob.getString("ID"), null, ob.getString("terminalNum"),
								9, ob.getString("menuSwitch"), ob.getInt("enable"), null));
					}
					// A new adapter is made and set on each reply rather than notifying the old
					// one.
					adapter = new MyAdapter(this, listUser);
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{
						public void onItemClick(AdapterView<?> parent, View view, int position,
								long id)
						{
							Intent it = new Intent(UserListActivity.this, UserActivity.class);
							// The click position indexes listUser directly because getItem returns
							// the list entries in order and getItemId is the position.
							it.putExtra("user", listUser.get(position));
							startActivity(it);
						}
					});
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
		else
		{
			// On any error the reply text is shown as a toast and the screen closes.
			mApp.showToast(response);
			finish();
		}
	}

	static String arrayStatus[];
	static String arrayType[];

	public static class ViewHolder implements Serializable
	{
		private static final long serialVersionUID = 1L;
		TextView tvPhone;
		TextView tvType;
		TextView tvStatus;
		TextView tvTerm;

		public ViewHolder(View holder)
		{
			tvPhone = (TextView) holder.findViewById(R.id.tvPhone);
			tvType = (TextView) holder.findViewById(R.id.tvType);
			tvTerm = (TextView) holder.findViewById(R.id.tvTerm);
			tvStatus = (TextView) holder.findViewById(R.id.tvStatus);
		}

		public void setData(User user)
		{
			// Any other type indexes arrayType directly, and the status indexes arrayStatus, so
			// both values must lie within those arrays' lengths.
			if (user.getUserType() == 9)
				tvType.setText(arrayType[2]);
			else
				tvType.setText(arrayType[user.getUserType()]);
			tvStatus.setText(arrayStatus[user.getStatus()]);
			tvPhone.setText(user.getLogin());
			tvTerm.setText(user.getPosId());
		}
	}

	public static class MyAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		List<User> listRecord;

		public MyAdapter(Context context, List<User> list)
		{
			mInflater = LayoutInflater.from(context);
			listRecord = list;
		}

		public int getCount()
		{
			return listRecord.size();
		}

		public Object getItem(int position)
		{
			return listRecord.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Recycled rows reuse the holder kept in the view tag, so findViewById runs only when
			// a row is first inflated.
			ViewHolder holder = null;
			User data = listRecord.get(position);
			if (convertView == null)
			{
				convertView = mInflater.inflate(itemArray[AllPosApp.mIntSkin], null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.setData(data);
			return convertView;
		}
	}
}
