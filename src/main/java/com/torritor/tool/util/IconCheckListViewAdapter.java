/*
 * Adapter over a caller-owned list of CheckItemData, with each row drawn as icon, name and check
 * box through a recycled ViewHolder. toggleSelected flips only the model flag, so the caller must
 * notify or redraw the list before the box changes. The static helper measures every row to give a
 * ListView a fixed height inside a scrolling parent.
 */
package com.torritor.tool.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torritor.allpos.R;

import java.util.ArrayList;

/**
 * List rows of icon, name and check box; the checked state lives in CheckItemData.mChecked.
 */
public class IconCheckListViewAdapter extends BaseAdapter {
	private ArrayList<CheckItemData> mList;
	private LayoutInflater mInflater;

	public IconCheckListViewAdapter(ArrayList<CheckItemData> list, Context context) {
		// The list is kept by reference, so the caller's later changes appear on the next redraw.
		mList = list;
		mInflater = LayoutInflater.from(context);
	}

	public static class CheckItemData {
		public String mKey;
		public int mIconId;
		public String mName;
		public boolean mChecked;

		public CheckItemData(String key, int iconId, String name, boolean checked) {
			mKey = key;
			mIconId = iconId;
			mName = name;
			mChecked = checked;
		}
	}

	public static class ViewHolder {
		public ImageView imgView;
		public TextView textView;
		public CheckBox checkBox;
	}

	public void toggleSelected(int position) {
		// position must be inside the list, or get throws.
		mList.get(position).mChecked = !mList.get(position).mChecked;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its three child views are looked up once. A recycled row gets
		// its holder back from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_view_item_icon_check, parent, false);
			holder = new ViewHolder();
			holder.imgView = (ImageView) convertView.findViewById(R.id.imgView);
			holder.textView = (TextView) convertView.findViewById(R.id.textView1);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CheckItemData data = mList.get(position);
		holder.imgView.setImageResource(data.mIconId);
		holder.textView.setText(data.mName);
		// The check box is set on every bind, which overwrites the state left by the item the
		// recycled row showed before.
		holder.checkBox.setChecked(data.mChecked);
		return convertView;
	}

	/** Sizes a ListView placed inside a ScrollView so that every row shows. */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) return;
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// UNSPECIFIED in both directions measures each row's natural height without the list's
			// width.
			item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers lie only between rows, so n rows add n-1 divider heights. For example, 3 rows
		// of 48 px with a 1 px divider give 146.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
