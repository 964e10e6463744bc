package com.torritor.allpos.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
 * 主界面的一页：列出本页有权限的交易类型，点击后设置当前交易类型并打开该交易的第一个界面。
 */
public class AllFragment extends Fragment {
	/** 每页的交易类型：首页、券、银行卡、主扫、被扫 */
	public static final int[][] MENU_ARRAY = {
		{26, 27, 28, 3, 29, 0, 37, 38, 50, 31, 32, 33},
		{0, 1, 2, 15, 23, 62, 22},
		{50, 51, 53, 52, 54, 55, 57, 56, 58, 61, 59, 60},
		{26, 6, 8, 11, 13, 35, 37, 17, 20, 16, 7, 9, 12, 14, 19, 21, 28},
		{27, 5, 25, 10, 24, 18, 34, 38}};
	int[] layoutArray = { R.layout.fragment_all, R.layout.fragment_all_1 };

	public List<TransType> menuList = new ArrayList<TransType>();
	public int fragmentIconId;

	public static AllFragment newInstance(int tab) {
		AllFragment fragment = new AllFragment();
		for (int id : MENU_ARRAY[tab]) {
			TransType transType = PosPCaller.getTransTypeById(id);
			if (transType != null && transType.mBoolPermitted && transType.mIntNameId != 0) {
				fragment.menuList.add(transType);
			}
		}
		return fragment;
	}

	/** 图标的彩色版本（名称加 _0），没有时用原图标 */
	public static int getColorIconId(int iconId) {
		AllPosApp app = AllPosApp.getInstance();
		int colorId = app.getResources().getIdentifier(app.getResources().getResourceEntryName(iconId) + "_0", "drawable", app.getPackageName());
		return colorId != 0 ? colorId : iconId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GridView gridView = (GridView) inflater.inflate(layoutArray[AllPosApp.mIntSkin], container, false);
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
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_all_1_0, parent, false);
				}
				TransType transType = menuList.get(position);
				((ImageView) convertView.findViewById(R.id.imgView)).setImageResource(getColorIconId(transType.mIntIconId));
				((ImageView) convertView.findViewById(R.id.imgName)).setImageResource(transType.mIntIconRight);
				((TextView) convertView.findViewById(R.id.textView1)).setText(transType.mIntNameId);
				convertView.setTag(transType);
				return convertView;
			}
		});
		return gridView;
	}

	/** MainActivity把本页的点击交给这里；条目的tag是它的交易类型 */
	public void onClick(View view) {
		if (!(view.getTag() instanceof TransType)) {
			return;
		}
		int id = ((TransType) view.getTag()).mIntId;
		AllPosApp app = AllPosApp.getInstance();
		app.mRemoteCaller.setTransType(id);
		Intent intent;
		switch (id) {
		case 3:
			intent = new Intent(getActivity(), BillListActivity.class);
			intent.putExtra("transTypeId", false);
			break;
		case 33:
			intent = new Intent(getActivity(), BillSumActivity.class);
			break;
		case 15: case 23: case 29: case 62:
			intent = new Intent(getActivity(), QrCaptureActivity.class);
			break;
		case 22:
			intent = new Intent(getActivity(), BillInputActivity.class);
			break;
		case 51: case 53:
			intent = new Intent(getActivity(), SwipCardActivity.class);
			break;
		case 0: case 1: case 2: case 5: case 6: case 7: case 8: case 9: case 10: case 11: case 12: case 13: case 14:
		case 17: case 18: case 19: case 20: case 21: case 24: case 25: case 26: case 27: case 28: case 34: case 35:
		case 37: case 38: case 50:
			intent = new Intent(getActivity(), MoneyInputActivity.class);
			break;
		default:
			Toast.makeText(getActivity(), R.string.str_function_waiting, Toast.LENGTH_SHORT).show();
			return;
		}
		startActivity(intent);
	}
}
