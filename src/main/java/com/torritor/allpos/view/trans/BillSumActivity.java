/*
 * Shows per-channel transaction totals for a date range chosen with a two-date picker. resetDate
 * stores the range, clears the list and calls callRemote. onAllPayResponse copies each row of the
 * JSON "dayTicketList" into a SumData, and MyAdapter, which shares the same list, renders them.
 * There is no paging here: each request loads the whole range at once.
 */
package com.torritor.allpos.view.trans;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torritor.allpos.R;
import com.torritor.allpos.application.AllPosApp;
import com.torritor.allpos.application.BaseActivity;
import com.torritor.sdk.PosPCaller;
import com.torritor.tool.util.DialogUtils;
import com.torritor.tool.util.DoubleDatePickerDialog;
import com.torritor.tool.util.TitleBar;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillSumActivity extends BaseActivity implements PosPCaller.AllPayListener {
	/**
	 * Row layouts indexed by AllPosApp.mIntSkin.
	 */
	static int[] itemArray = { R.layout.item_bill_sum, R.layout.item_bill_sum_1 };

	public Button buttonDate;
	LinearLayout layoutEmpty, layoutData;
	TextView tvSelect;
	private MyAdapter adapter;
	List<SumData> listTransRecord;
	SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Placeholders replaced by resetDate from onCreate before any request is sent.
	 */
	private String startDate = "2015-11-07";
	private String endDate = "2015-11-07";
	public Calendar calendarStart, calendarEnd;

	private void callRemote() {
		mApp.showWaitingDialog(BillSumActivity.this);
		// User types 1 and 9 query with type "0" by POS id; all other users query with type "1" by
		// getWangdianUuid.
		if (PosPCaller.mUser.getUserType() == 1 || 
				PosPCaller.mUser.getUserType() == 9) {
			mApp.mRemoteCaller.getRealTimeTransSum(
					BillSumActivity.this, "0",
					PosPCaller.mUser.getPosId(),
					startDate, endDate);
		} else {
			mApp.mRemoteCaller.getRealTimeTransSum(
					BillSumActivity.this, "1", PosPCaller.mUser.getWangdianUuid(),
					startDate, endDate);
		}
	}

	public void onClick(View v) {
		// Opens with the current range; a confirmed choice reloads through resetDate.
		DoubleDatePickerDialog dp = new DoubleDatePickerDialog(this,
				AllPosApp.getAlertTheme(), new DoubleDatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(Calendar start, Calendar end) {
				resetDate(start, end);
			}
		}, calendarStart, calendarEnd, true);

		dp.show();
	}

	/**
	 * Reuses the list screen layouts, which must provide the btnDate, listView1, layoutEmpty and
	 * layoutData ids that onCreate looks up.
	 */
	int[] layoutArray = { R.layout.activity_bill_list, R.layout.activity_bill_list_1 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutArray[AllPosApp.mIntSkin]);
		mTitleBar = (TitleBar) findViewById(R.id.titleBar);
		buttonDate = (Button) findViewById(R.id.btnDate);

		// The date button is always visible, since the range is the only query input on this
		// screen.
		buttonDate.setVisibility(View.VISIBLE);
		mTitleBar.setTitle(mApp.mRemoteCaller.mTransType.mStrName);

		ListView listView = (ListView) findViewById(R.id.listView1);

		layoutEmpty = (LinearLayout) findViewById(R.id.layoutEmpty);
		layoutData = (LinearLayout) findViewById(R.id.layoutData);
		listTransRecord = new ArrayList<SumData>();

		// Must be set up before resetDate below, which clears the list and notifies the adapter.
		adapter = new MyAdapter(this,listTransRecord);
        listView.setAdapter(adapter);

		resetDate(Calendar.getInstance(), Calendar.getInstance());
	}

	void resetDate(Calendar start, Calendar end) {
		calendarStart = start;
		calendarEnd = end;
		startDate = sFormat.format(calendarStart.getTime());
		endDate = sFormat.format(calendarEnd.getTime());

		// Clearing first keeps rows from the previous range out of the new result.
		listTransRecord.clear();
		adapter.notifyDataSetChanged();
		buttonDate.setText(startDate
				+ getString(R.string.str_to)
				+ endDate);

		callRemote();
	}

	@Override
	public void onAllPayResponse(int command, int success, String response) {
		mApp.closeWaitingDialog();
		if (success == 0) {
			try {
				JSONObject data = new JSONObject(response);
				// A missing "dayTicketList" or a missing key in any row throws JSONException,
				// which is only printed; rows added before it stay in the list.
				JSONArray myArray = data.getJSONArray("dayTicketList");
				if (myArray != null
						&& myArray.length() != 0) {
					for (int i = 0; i < myArray.length(); i++) {
						SumData sum = new SumData();
						// Values are kept as the server's strings and shown as they are; no amount
						// is parsed.
						sum.channelName = myArray.getJSONObject(i).getString("channelName");
						sum.transName = myArray.getJSONObject(i).getString("transName");
						sum.transCount	= myArray.getJSONObject(i).getString("transCount");
						sum.amount_all = myArray.getJSONObject(i).getString("amount_all");
						sum.couponAmt_all = myArray.getJSONObject(i).getString("couponAmt_all");
						sum.payAmt_all = myArray.getJSONObject(i).getString("payAmt_all");

						listTransRecord.add(sum);
					}
				}
				// An empty result shows a dialog and leaves layout visibility unchanged; otherwise
				// the data layout is shown.
				boolean isEmpty = listTransRecord == null
						|| listTransRecord.size() == 0;
				if (isEmpty) {
					DialogUtils.showAlertDialog(this,
							R.string.str_confirm,
							R.string.str_info_no_trans,
							R.string.str_ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}, 0, null);
				} else {
					layoutEmpty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
					layoutData.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
				}
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// On failure the response text is shown as a toast, and the list stays cleared from
			// resetDate.
			mApp.showToast(response);
		}
	}

	/**
	 * One row of the summary reply; every field defaults to an empty string, so any field left
	 * unset shows blank.
	 */
	class SumData {
		String channelName = "";
		String transName = "";
		String transCount	= "";
		String amount_all = "";
		String couponAmt_all = "";
		String payAmt_all = "";
		String transCode = "";

		public SumData() {
		}
	}

	/**
	 * 交易记录的适配器
	 */
	public static class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;// 得到一个LayoutInfalter对象用来导入布局

		List<SumData> listRecord;

		public MyAdapter(Context context,
				List<SumData> listTransRecord) {
			this.mInflater = LayoutInflater.from(context);
			// Shares the activity's list reference, so notifyDataSetChanged is enough after the
			// activity changes it.
			listRecord = listTransRecord;
		}

		@Override
		public int getCount() {
			return listRecord.size();// 返回数组的长度
		}

		@Override
		public Object getItem(int position) {
			return listRecord.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SumData trans = listRecord.get(position);
			ViewHolder holder = null;
			// 观察convertView随ListView滚动情况
			if (convertView == null) {
				// Inflates only when no recycled view is given and caches the holder in the view's
				// tag.
				convertView = mInflater.inflate(itemArray[AllPosApp.mIntSkin], null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.setTransData(trans);
			return convertView;
		}
	}

	public static class ViewHolder implements Serializable {
		private static final long serialVersionUID = 1L;
		TextView channel;
		TextView transCount;
		TextView transType;
		TextView transAmount;
		TextView discountAmount;
		TextView finalAmount;

		/** 布局转化到View装成 holder **/
		public ViewHolder(View item) {
			channel = (TextView) item.findViewById(R.id.tvChannel);
			transCount = (TextView) item.findViewById(R.id.tvTransCount);
			transType = (TextView) item.findViewById(R.id.tvTransType);
			transAmount = (TextView) item.findViewById(R.id.tvTransAmount);
			discountAmount = (TextView) item.findViewById(R.id.tvDiscount);
			finalAmount = (TextView) item.findViewById(R.id.tvFinal);
		}

		public void setTransData(SumData data) {
			channel.setText(data.channelName);
			transCount.setText(data.transCount);
			// The type column shows channelName with a fixed set of names stripped, not transName.
			transType.setText(data.channelName.replaceAll("(?:联鑫付|众联享付|众联|威富通)", ""));
			transAmount.setText(data.amount_all);
			discountAmount.setText(data.couponAmt_all);
			finalAmount.setText(data.payAmt_all);
		}
	}
}
