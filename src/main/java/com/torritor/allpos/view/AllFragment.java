/*
 * Builds one tab of the main menu as a grid of transaction types. newInstance picks the tab's ids
 * from MENU_ARRAY and keeps only those that PosPCaller knows and permits, preserving their order.
 * Each grid cell is tagged with its TransType. onClick reads that tag, stores the type id on the
 * remote caller, and opens the first screen for that type. A few ids only show a not-yet-available
 * toast.
 */
package com.torritor.allpos.view;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torritor.allpos.R;
import com.torritor.allpos.application.AllPosApp;
import com.torritor.allpos.view.trans.BillInputActivity;
import com.torritor.allpos.view.trans.BillListActivity;
import com.torritor.allpos.view.trans.BillSumActivity;
import com.torritor.allpos.view.trans.MoneyInputActivity;
import com.torritor.allpos.view.trans.QrCaptureActivity;
import com.torritor.allpos.view.trans.SwipCardActivity;
import com.torritor.sdk.PosPCaller;
import com.torritor.sdk.model.TransType;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面的一页：列出本页有权限的交易类型（图标+名称），点击后设置当前交易类型并打开该交易的第一个界面。
 * 点击由布局的 android:onClick="onClick" 交给 MainActivity，再转到当前页的 onClick。
 */
public class AllFragment extends Fragment {
	/**
	 * 每页的交易类型id：首页、券、银行卡、主扫、被扫（与 MainActivity 的底部按钮同序）
	 */
	public static final int[][] MENU_ARRAY = {
		{26, 27, 28, 3, 29, 0, 37, 38, 50, 31, 32, 33},
		{1, 2, 15, 23, 62, 22},
		{51, 53, 52, 54, 55, 57, 56, 58, 61, 59, 60},
		{6, 8, 11, 13, 35, 17, 20, 16, 7, 9, 12, 14, 19, 21},
		{5, 25, 10, 24, 18, 34},
	};

	/**
	 * Indexed by AllPosApp.mIntSkin, so the skin value must be 0 or 1.
	 */
	int[] layoutArray = {R.layout.fragment_all, R.layout.fragment_all_1};
	public List<TransType> menuList = new ArrayList<TransType>();
	public int fragmentIconId;
	AllPosApp mApp;

	public static AllFragment newInstance(int tab) {
		AllFragment fragment = new AllFragment();
		fragment.mApp = AllPosApp.getInstance();
		// An index outside 0 to 4 throws ArrayIndexOutOfBoundsException. Ids that PosPCaller does
		// not know, or that are not permitted, are left out, so a tab can end up with fewer cells
		// than its row has, or none.
		for (int id : MENU_ARRAY[tab]) {
			TransType transType = PosPCaller.getTransTypeById(id);
			if (transType != null && transType.mBoolPermitted) {
				fragment.menuList.add(transType);
			}
		}
		return fragment;
	}

	/**
	 * 彩色图标：有 xxx_0 的图标（首页、银行卡、券）换成 xxx_0，其它不变
	 */
	public static int getColorIconId(int iconId) {
		Resources res = AllPosApp.getInstance().getResources();
		// getIdentifier returns 0 when no drawable named entry plus "_0" exists. For example, an
		// icon named menu_pay is swapped for menu_pay_0 only if that drawable exists; otherwise
		// the original id is returned.
		int colorId = res.getIdentifier(res.getResourceEntryName(iconId) + "_0", "drawable",
				res.getResourcePackageName(iconId));
		return colorId != 0 ? colorId : iconId;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(layoutArray[AllPosApp.mIntSkin], container, false);
		GridView gridView = (GridView) view.findViewById(R.id.gridview);
		gridView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return menuList.size();
			}

			@Override
			public Object getItem(int position) {
				return menuList.get(position);
			}

			@Override
			public long getItemId(int position) {
				// The transaction type id doubles as the adapter item id.
				return menuList.get(position).mIntId;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.fragment_all_1_0, parent, false);
				}
				TransType transType = menuList.get(position);
				// The tag is the only link between a cell and its transaction type; onClick
				// depends on it.
				convertView.setTag(transType);
				((ImageView) convertView.findViewById(R.id.imgView)).setImageResource(
						AllPosApp.mIntSkin == 0 ? getColorIconId(transType.mIntIconId) : transType.mIntIconId);
				((ImageView) convertView.findViewById(R.id.imgName)).setImageResource(transType.mIntIconRight);
				((TextView) convertView.findViewById(R.id.textView1)).setText(transType.mIntNameId);
				return convertView;
			}
		});
		return view;
	}

	public void onClick(View view) {
		// Clicks from views without a TransType tag are ignored.
		if (!(view.getTag() instanceof TransType)) {
			return;
		}
		int id = ((TransType) view.getTag()).mIntId;
		// The type is set before any screen starts, and even for the toast-only ids, so the next
		// screen sees the chosen transaction.
		mApp.mRemoteCaller.setTransType(id);
		Intent intent;
		switch (id) {
		// These ids start with scanning a QR code.
		case 15:
		case 23:
		case 29:
		case 62:
			intent = new Intent(getActivity(), QrCaptureActivity.class);
			break;
		case 22:
			intent = new Intent(getActivity(), BillInputActivity.class);
			break;
		case 3:
			intent = new Intent(getActivity(), BillListActivity.class);
			intent.putExtra("transTypeId", false);
			break;
		case 33:
			intent = new Intent(getActivity(), BillSumActivity.class);
			break;
		case 53:
			intent = new Intent(getActivity(), SwipCardActivity.class);
			break;
		// These ids only show a function-waiting toast and open no screen.
		case 16: case 31: case 32: case 51: case 52:
		case 54: case 55: case 56: case 57: case 58: case 59: case 60: case 61:
			mApp.showToast(R.string.str_function_waiting);
			return;
		default:
			// Every other id starts with amount entry.
			intent = new Intent(getActivity(), MoneyInputActivity.class);
			break;
		}
		startActivity(intent);
	}
}
