/*
 * Help screen that shows resource string arrays as an expandable list. The title id, the title
 * array and the content array come from intent extras, each falling back to the default help
 * resources. Each title is a group whose single child is the content at the same index. The group
 * arrow rotates when the group is expanded.
 */
package com.torritor.allpos.view.about;

import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.torritor.allpos.R;
import com.torritor.allpos.application.AllPosApp;
import com.torritor.allpos.application.BaseActivity;
import com.torritor.tool.util.TitleBar;

/**
 * 帮助中心：标题和各条目都由 Intent 中的资源 id 给出（titleId、arrayTitleId、arrayContentId），
 * 点开条目显示其内容。
 */
public class HelpActivity extends BaseActivity {

	int layoutArray[] = { R.layout.activity_about_help, R.layout.activity_about_help_1 };

	String[] mTitles;
	String[] mContents;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutArray[AllPosApp.mIntSkin]);

		TitleBar barView = (TitleBar) findViewById(R.id.titleBar);
		barView.setTitle(true, getIntent().getIntExtra("titleId", R.string.str_help_center));

		// Both arrays are read once here; the adapter uses these fields and assumes they do not
		// change afterwards.
		mTitles = getResources().getStringArray(getIntent().getIntExtra("arrayTitleId", R.array.str_help_title));
		mContents = getResources().getStringArray(getIntent().getIntExtra("arrayContentId", R.array.str_help_content));

		ExpandableListView list = (ExpandableListView) findViewById(R.id.listHelp);
		list.setAdapter(new HelpAdapter());
	}

	class HelpAdapter extends BaseExpandableListAdapter {
		private LayoutInflater mInflater = LayoutInflater.from(HelpActivity.this);

		public int getGroupCount() {
			return mTitles.length;
		}

		public int getChildrenCount(int groupPosition) {
			// A title has a child only when a content string exists at its index. For example, 5
			// titles and 4 contents make group 4 childless instead of reading past the content
			// array.
			return groupPosition < mContents.length ? 1 : 0;
		}

		public Object getGroup(int groupPosition) {
			return mTitles[groupPosition];
		}

		public Object getChild(int groupPosition, int childPosition) {
			// There is at most one child, so childPosition is ignored and the content is chosen by
			// group.
			return mContents[groupPosition];
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Ids are positions, which stay stable because the arrays are never changed after
		 * onCreate.
		 */
		public boolean hasStableIds() {
			return true;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// The row layout is inflated from an XML resource parser, and the finally block
				// closes the parser even if inflation throws.
				XmlResourceParser parser = getResources().getXml(R.xml.layout_about_help_group);
				try {
					convertView = mInflater.inflate(parser, parent, false);
				} finally {
					parser.close();
				}
			}
			((TextView) convertView.findViewById(R.id.helpcenter_title_label)).setText(mTitles[groupPosition]);
			// 展开时箭头朝下
			convertView.findViewById(R.id.helpcenter_group_image).setRotation(isExpanded ? 90 : 0);
			return convertView;
		}

		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				// Same parser handling as for group rows, using the child row layout.
				XmlResourceParser parser = getResources().getXml(R.xml.layout_about_help_child);
				try {
					convertView = mInflater.inflate(parser, parent, false);
				} finally {
					parser.close();
				}
			}
			((TextView) convertView.findViewById(R.id.helpcenter_child_content)).setText(mContents[groupPosition]);
			return convertView;
		}
	}
}
