/*
 * Lists transactions for a date range page by page, either as a read-only search or as a pick list
 * of transactions that can be cancelled. The boolean "transTypeId" extra picks the mode. resetDate
 * clears paging and calls callRemote, and the footer asks for the next page. onAllPayResponse
 * parses each JSON page, filters it in cancel mode and appends Transaction objects to
 * listTransRecord, which MyAdapter reads directly. Tapping a row opens BillDetailsActivity with
 * the row id and the same mode flag.
 */
package com.torritor.allpos.view.trans;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torritor.allpos.R;
import com.torritor.allpos.application.AllPosApp;
import com.torritor.allpos.application.BaseActivity;
import com.torritor.sdk.PosPCaller;
import com.torritor.sdk.RemoteCaller;
import com.torritor.sdk.model.Transaction;
import com.torritor.sdk.util.StringUtil;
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

public class BillListActivity extends BaseActivity implements PosPCaller.AllPayListener {
	/**
	 * Row layouts indexed by AllPosApp.mIntSkin, matching layoutArray below.
	 */
	static int[] itemArray = { R.layout.item_bill_list, R.layout.item_bill_list_1 };

	public Button buttonDate;
	LinearLayout layoutEmpty, layoutData;
	TextView tvMore, tvSelect;
	private MyAdapter adapter;
	private static final int ROWS_PER_PAGE = 30;
	/**
	 * currentPage is 1-based and is overwritten by the page the server reports; totalRecords is
	 * the server's total, used to decide whether more pages remain.
	 */
	private int currentPage = 1,totalRecords=0;
	List<Transaction> listTransRecord;
	SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Placeholders only; onCreate calls resetDate, which replaces both with today's date before
	 * the first request.
	 */
	private String startDate = "2015-11-07";
	private String endDate = "2015-11-07";
	public Calendar calendarStart, calendarEnd;
	private LinearLayout footerView;

	private ProgressBar progressBarFoot;

	/**
	 * True for the search screen, false for the cancel pick list.
	 */
	boolean bSearchOnly;
	
	private void callRemote() {
		mApp.showWaitingDialog(BillListActivity.this);
		// User types 1 and 9, and every cancel-mode request, query with type "3" by point id and
		// POS id joined by ";". Other users in search mode query with type "1" by getWangdianUuid.
		if (PosPCaller.mUser.getUserType() == 1 || 
				PosPCaller.mUser.getUserType() == 9
				|| !bSearchOnly) {
			mApp.mRemoteCaller.getRealTimeTransAndCouponList(
					BillListActivity.this, "3",
					RemoteCaller.mUser.getPointId() + ";" + RemoteCaller.mUser.getPosId(),
					startDate, endDate, currentPage, ROWS_PER_PAGE);
		} else {
			mApp.mRemoteCaller.getRealTimeTransAndCouponList(
					BillListActivity.this, "1", PosPCaller.mUser.getWangdianUuid(),
					startDate, endDate, currentPage, ROWS_PER_PAGE);
		}
	}

	public void onClick(View v) {
		Calendar calendar = Calendar.getInstance();

		// The picker starts from the current range and reports back through resetDate, which
		// reloads from page 1.
		DoubleDatePickerDialog dp = new DoubleDatePickerDialog(this,
				AllPosApp.getAlertTheme(), new DoubleDatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(Calendar start, Calendar end) {
				resetDate(start, end);
			}
		}, calendarStart, calendarEnd, true);

		dp.show();
	}

	int[] layoutArray = { R.layout.activity_bill_list, R.layout.activity_bill_list_1 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutArray[AllPosApp.mIntSkin]);
		mTitleBar = (TitleBar) findViewById(R.id.titleBar);
		buttonDate = (Button) findViewById(R.id.btnDate);
		tvSelect = (TextView) findViewById(R.id.tvSelect);

		// The mode arrives as a boolean under the "transTypeId" key and is passed on under the
		// same key in onItemClick.
		bSearchOnly = getIntent().getBooleanExtra("transTypeId", false);
		buttonDate.setVisibility(bSearchOnly ? View.VISIBLE : View.GONE);
		tvSelect.setVisibility(bSearchOnly ? View.GONE : View.VISIBLE);
		mTitleBar.setTitle(bSearchOnly ? getString(R.string.str_trans_search) : mApp.mRemoteCaller.mTransType.mStrName);

		ListView listView = (ListView) findViewById(R.id.listView1);
		footerView = (LinearLayout) findViewById(R.id.layoutFooter); // 加载列表底部视图
		progressBarFoot = (ProgressBar) footerView.findViewById(R.id.footer_progress);
		tvMore = (TextView) footerView.findViewById(R.id.tvMore);

		layoutEmpty = (LinearLayout) findViewById(R.id.layoutEmpty);
		layoutData = (LinearLayout) findViewById(R.id.layoutData);
		listTransRecord = new ArrayList<Transaction>();

		// Each footer tap requests the next page. The response appends rows rather than replacing
		// them, and a failed request steps currentPage back.
		footerView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				progressBarFoot.setVisibility(View.VISIBLE);
				currentPage++;
				callRemote();
			}
		});
		// The adapter shares listTransRecord, so it must exist before resetDate runs, because
		// resetDate clears the list and notifies the adapter.
		adapter = new MyAdapter(this,listTransRecord);
        listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(BillListActivity.this, BillDetailsActivity.class);
				// rowId lets the detail screen fetch the chosen record.
				i.putExtra("rowId", listTransRecord.get(position).getRowId());
				i.putExtra("transTypeId", bSearchOnly);
				startActivity(i);
			}
		});

		// Starts with today as both start and end, which also triggers the first load.
		resetDate(Calendar.getInstance(), Calendar.getInstance());
	}

	void resetDate(Calendar start, Calendar end) {
		calendarStart = start;
		calendarEnd = end;
		startDate = sFormat.format(calendarStart.getTime());
		endDate = sFormat.format(calendarEnd.getTime());

		// A new range starts over at page 1 with an empty list, so rows from the old range are
		// never mixed in.
		currentPage = 1;
		totalRecords = 0;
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
			progressBarFoot.setVisibility(View.GONE);
			try {
				JSONObject data = new JSONObject(response);
				JSONArray myArray = data.getJSONArray("dayTicketList");
				totalRecords = data.getInt("total");
				// The page number comes from the server rather than the local counter.
				currentPage = data.getInt("page");
				if (myArray != null
						&& myArray.length() != 0) {
					for (int i = 0; i < myArray.length(); i++) {
						Transaction trans = new Transaction();
						// Cancel mode skips records whose transCode has no cancel transaction in
						// PosPCaller.getCancelTrans. It also skips records whose state text
						// contains any of five fixed phrases (failure, error, unpaid, waiting,
						// scan prompt).
						if (!bSearchOnly) {
							String transCode = myArray.getJSONObject(i).getString("transCode");
							if (StringUtil.empty(PosPCaller.getCancelTrans(transCode)))
								continue;
							String transStateDesc = myArray.getJSONObject(i).getString("transStateDesc");
							if (transStateDesc.contains("失败")
									|| transStateDesc.contains("错误")
									|| transStateDesc.contains("未支付")
									|| transStateDesc.contains("等待")
									|| transStateDesc.contains("请扫描")
									)
								continue;
						}
						trans.setReferNo(myArray.getJSONObject(i).getString(
								"refNum"));
						trans.setPayBill(myArray.getJSONObject(i).getString(
								"orderNo"));
						// transdate is split at index 10: the first ten characters are the
						// yyyy-MM-dd date, and everything from index 10 on is kept as the time.
						trans.setTransDate(myArray.getJSONObject(i)
								.getString("transdate").substring(0, 10));
						trans.setTransTime(myArray.getJSONObject(i)
								.getString("transdate").substring(10));
						// totalFee is a decimal amount scaled to whole hundredths and rounded. For
						// example, "12.30" becomes 1230 even though 12.3 * 100 is not exact in a
						// double.
						trans.setTransAmount(Math.round(Double
								.parseDouble(myArray.getJSONObject(i)
										.getString("totalFee")) * 100));
						// A fixed set of names is stripped from channelName before it is stored
						// together with transName.
						trans.setTransName(myArray.getJSONObject(i).getString("channelName").replaceAll("(?:联鑫付|众联享付|众联|威富通)", ""), myArray
								.getJSONObject(i).getString("transName"));
						trans.setTransStateDesc(myArray.getJSONObject(i)
								.getString("transStateDesc"));
						// An empty state text is replaced with a fixed success text.
						if (StringUtil.empty(trans.getTransStateDesc()))
							trans.setTransStateDesc("交易成功");
						trans.setRowId(myArray.getJSONObject(i)
								.getString("rowId"));
						listTransRecord.add(trans);
					}
				}
				// Checks the whole accumulated list, not just this page, so an empty later page
				// does not bring up the dialog.
				boolean isEmpty = listTransRecord == null
						|| listTransRecord.size() == 0;
				if (isEmpty) {
					// The dialog text depends on the mode; layoutEmpty and layoutData keep their
					// previous visibility in this branch.
					DialogUtils.showAlertDialog(this,
							R.string.str_confirm,
							bSearchOnly ? R.string.str_info_no_trans : R.string.str_info_no_trans_for_cancel,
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
				// With 30 rows per page and a total of 75, page 2 gives 60 < 75 and the footer
				// stays, while page 3 gives 90 and hides it. The total counts server records, not
				// the rows left after cancel-mode filtering.
				footerView.setVisibility(currentPage*ROWS_PER_PAGE<totalRecords ? View.VISIBLE : View.GONE);
				if (bSearchOnly) {
					// Only search mode shows the loaded row count against the server total.
					tvMore.setText(String.format(
							getString(R.string.str_get_more_t),
							listTransRecord.size(), totalRecords));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			progressBarFoot.setVisibility(View.GONE);
			// Undoes the footer's increment so the next tap asks for the same page again; page 1
			// stays at 1.
			if (currentPage > 1)
				currentPage--;
			mApp.showToast(response);
		}
	}

	/**
	 * 交易记录的适配器
	 */
	public static class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;// 得到一个LayoutInfalter对象用来导入布局

		List<Transaction> listRecord;

		/**
		 * Keeps the activity's list reference, so the activity fills that list and then only has
		 * to call notifyDataSetChanged.
		 */
		public MyAdapter(Context context,
				List<Transaction> listTransRecord) {
			this.mInflater = LayoutInflater.from(context);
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
			Transaction trans = listRecord.get(position);
			ViewHolder holder = null;
			// 观察convertView随ListView滚动情况
			if (convertView == null) {
				// A row is inflated only when no recycled view is given, and the holder is stored
				// as its tag so recycled rows skip the findViewById lookups.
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
		TextView referNo;
		TextView dealTime;
		TextView transType;
		TextView transAmount;
		TextView transStatus;

		/** 布局转化到View装成 holder **/
		public ViewHolder(View item) {
			referNo = (TextView) item.findViewById(R.id.tvReferNo);
			dealTime = (TextView) item.findViewById(R.id.tvTransTime);
			transType = (TextView) item.findViewById(R.id.tvTransType);
			transAmount = (TextView) item.findViewById(R.id.tvTransAmount);
			transStatus = (TextView) item.findViewById(R.id.tvTransStatus);
		}

		public void setTransData(Transaction data) {
			// The view named referNo shows the pay bill (order number), not the reference number.
			referNo.setText(data.getPayBill());
			dealTime.setText(data.getDateTimeShort(data.getTransDate(), data.getTransTime()));
			transType.setText(data.getTransName());
			transAmount.setText(data.getTransMoneyString(data.getTransAmount()));
			transStatus.setText(data.getTransStateDesc());
		}
	}
}
