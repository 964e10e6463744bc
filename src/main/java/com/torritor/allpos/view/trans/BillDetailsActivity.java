/*
 * Shows the details of one transaction and, unless opened for lookup only, lets the user cancel
 * it. With a row id in the intent, it shows a wait dialog, asks the remote caller for transaction
 * and coupon data, and fills the view from the JSON reply in onAllPayResponse. Without a row id,
 * it takes the app's current transaction, prints it if a printer exists, and shows it at once.
 * Both paths end in showInfo, which reads field t. A cancel request returns through the same
 * listener, which fills the app's shared transaction with the cancel result and opens the finish
 * screen.
 */
package com.torritor.allpos.view.trans;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torritor.allpos.R;
import com.torritor.allpos.application.AllPosApp;
import com.torritor.allpos.application.BaseActivity;
import com.torritor.sdk.PosPCaller;
import com.torritor.sdk.RemoteCaller;
import com.torritor.sdk.TlvUtil;
import com.torritor.sdk.model.Tlv;
import com.torritor.sdk.model.Transaction;
import com.torritor.sdk.util.StringUtil;
import com.torritor.tool.util.DialogUtils;
import com.torritor.tool.util.TitleBar;

import java.util.List;

import org.json.JSONObject;

public class BillDetailsActivity extends BaseActivity implements PosPCaller.AllPayListener {

	/**
	 * Indexed by AllPosApp.mIntSkin, so the skin value must be 0 or 1, and both layouts must hold
	 * every view id that showInfo and onClick look up.
	 */
	int[] layoutArray = { R.layout.activity_trans_bill_details, R.layout.activity_trans_bill_details_1 };

	String rowId;
	TextView tvType;
	ImageView imgType;
	/**
	 * The transaction on screen. onCreate sets it when there is no row id, and a query reply
	 * replaces it with a parsed copy. showInfo, the cancel button and the print dialog all read
	 * it.
	 */
	Transaction t;

	boolean bSearchOnly; // true 只查询数据 / false 查询到数据后，可进行退款撤销操作

	/**
	 * Each row pairs a channel-name string resource with an icon. getIconByKey scans the rows in
	 * order and takes the first whose name occurs inside the transaction name, so an earlier row
	 * wins when two names both match.
	 */
	static final int[][] channelArray = { { R.string.str_channel_key_unipay, R.drawable.icon_ums },
			{ R.string.str_channel_key_baidu, R.drawable.icon_baidu },
			{ R.string.str_channel_key_weixin, R.drawable.icon_weixin },
			{ R.string.str_channel_key_ali, R.drawable.icon_alipay },
			{ R.string.str_channel_key_jingdong, R.drawable.icon_jd },
			{ R.string.str_channel_key_meituan, R.drawable.icon_meituan },
			{ R.string.str_channel_key_dianping, R.drawable.icon_dianping },
			{ R.string.str_channel_key_telecom, R.drawable.icon_telecom },
			{ R.string.str_channel_key_qq, R.drawable.icon_qq },
			{ R.string.str_channel_key_mobile, R.drawable.icon_mobile },
			{ R.string.str_channel_key_koubei, R.drawable.icon_alipay },
			{ R.string.str_channel_key_unicom, R.drawable.icon_unicom },
			{ R.string.str_channel_key_nuomi, R.drawable.icon_nuomi },
			{ R.string.str_channel_key_wehome, R.drawable.icon_wehome },
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		// 设置布局
		setContentView(layoutArray[AllPosApp.mIntSkin]);

		mTitleBar = findViewById(R.id.titleBar);

		// The flag comes from the boolean extra keyed "transTypeId" and defaults to false when
		// absent, which gives the cancel title and allows the cancel button.
		bSearchOnly = getIntent().getBooleanExtra("transTypeId", false);
		mTitleBar.setTitle(true, bSearchOnly ? R.string.str_trans_details : R.string.str_repeal);


		tvType = findViewById(R.id.tvType);
		imgType = findViewById(R.id.imgType);
		ScrollView scrollView = findViewById(R.id.scrollView);
		// Kept hidden while the remote query is pending so empty fields are not shown; showInfo
		// makes it visible.
		scrollView.setVisibility(View.INVISIBLE);
		
		rowId = getIntent().getStringExtra("rowId");
		if (rowId != null) {
			// 有打印机时显示打印按钮
			if (mApp.mDeviceManager.mPrinter != null)
				mTitleBar.showImageButtonRight(R.drawable.top_printer, true);
			
			// The reply arrives in onAllPayResponse, which closes this dialog on every outcome.
			mApp.showWaitingDialog(this);
			mApp.mRemoteCaller.getTransAndCouponInfo(this, rowId);
		} else {
			// 设置交易中的交易对象
			t = mApp.mTransaction;
			// 是否打印
			if (mApp.mDeviceManager.mPrinter != null)
				mApp.mDeviceManager.mPrinter.printRunnable(this, t, false);
			
			// The data is already local, so the view is filled at once without a wait dialog.
			showInfo();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 根据渠道名称，返回渠道图标的资源ID
	 * 
	 * @param strChannelName 渠道名称
	 * @return 渠道图标的资源ID 
	 */
	private int getIconByKey(String strChannelName) {
		// The match is by substring, not equality: a transaction name that contains a channel name
		// anywhere gets that channel's icon.
		for (int i = 0; i < channelArray.length; i++) {
			// 循环渠道数组，比较渠道名称
			if (strChannelName.contains(getString(channelArray[i][0])))
				// 返回对应的图标资源ID
				return channelArray[i][1]; 
		}

		// No channel name matched, so the generic icon is used.
		return R.drawable.icon_all;
	}
	

	/**
	 * Fills the detail view from t, so t must be set first. Each optional section (original
	 * transaction, refund, bill, coupon code, coupon name, card, coupon amount) is made visible
	 * only when its value is non-empty or above zero. Nothing here hides a section again.
	 */
	void showInfo() {
		ScrollView scrollView = findViewById(R.id.scrollView);
		scrollView.setVisibility(View.VISIBLE);
		tvType.setText(t.getTransName());
		imgType.setImageResource(getIconByKey(t.getTransName()));

		// The whole original-transaction block depends on the original reference number alone; its
		// trace number and date are shown even if they are empty.
		if (StringUtil.notEmpty(t.getOrigRefNo())) {
			findViewById(R.id.layoutOrig).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tvReferNoOrig)).setText(t.getOrigRefNo());
			((TextView) findViewById(R.id.tvWaterNoOrig)).setText(t.getOrigTraceNumber());
			((TextView) findViewById(R.id.tvTimeOrig)).setText(t.getOrigDate());
		}

		((TextView) findViewById(R.id.tvResult)).setText(t.getTransStateDesc());
		((TextView) findViewById(R.id.tvReferNo)).setText(t.getReferNo());
		((TextView) findViewById(R.id.tvBatchNo)).setText(t.getBatchNo());
		((TextView) findViewById(R.id.tvWaterNo)).setText(t.getTraceNo());
		((TextView) findViewById(R.id.tvTermId)).setText(t.getTerminalId());
		((TextView) findViewById(R.id.tvPayAmount))
				.setText(t.getTransMoneyString(t.getFinalAmount()));
		((TextView) findViewById(R.id.tvTime))
				.setText(t.getDateTimeLong(t.getTransDate(), t.getTransTime()));

		// Amounts are whole cents, as the ×100 rounding in onAllPayResponse produces, so any
		// refund of one cent or more shows the refund row.
		if (t.getRefundAmount() > 0) {
			findViewById(R.id.layoutRefund).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tvRefundAmount))
					.setText(t.getTransMoneyString(t.getRefundAmount()));
		}

		if (StringUtil.notEmpty(t.getPayBill())) {
			findViewById(R.id.layoutBill).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tvBill)).setText(t.getPayBill());
		}

		if (StringUtil.notEmpty(t.getCouponNo())) {
			findViewById(R.id.layoutCode).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tvCode)).setText(t.getCouponNo());
		}

		if (StringUtil.notEmpty(t.getCouponName())) {
			findViewById(R.id.layoutCouponName).setVisibility(View.VISIBLE);
			TextView view = (TextView) findViewById(R.id.tvCouponName);
			view.setText(t.getCouponName());
		}

		if (StringUtil.notEmpty(t.getCardNo())) {
			findViewById(R.id.layoutCard).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tvCard)).setText(t.getCardNo());
		}

		((TextView) findViewById(R.id.tvAmount))
				.setText(t.getTransMoneyString(t.getTransAmount()));

		// With a coupon discount, both the discount and the amount actually paid are shown;
		// without one, tvPayAmount already carries the final amount.
		if (t.getCouponAmount() > 0) {
			findViewById(R.id.layoutCouponAmount).setVisibility(View.VISIBLE);
			findViewById(R.id.layoutFinalAmount).setVisibility(View.VISIBLE);

			((TextView) findViewById(R.id.tvCouponAmount))
					.setText(t.getTransMoneyString(t.getCouponAmount()));
			((TextView) findViewById(R.id.tvFinalAmount))
					.setText(t.getTransMoneyString(t.getFinalAmount()));
		}

		((TextView) findViewById(R.id.tvRemark)).setText(t.getTransRemark());

	}

	/**
	 * 布局按钮的点击事件监听
	 * 
	 * @param view 所点击的控件
	 */
	public void onClick(View view) {

		// 根据所点击的控件 ID 分别进行处理
		switch (view.getId()) {
			// 撤销交易
		case R.id.btnCancel:
			// 获取各种相关交易的信息
			String payBill = "";
			// Cancel arguments are taken from t. Bill, phone and coupon numbers default to empty
			// strings, so those three are empty rather than null when t lacks them, and the card
			// number is sent in the phone-number slot.
			String traceNo = t.getTraceNo();
			String referNo = t.getReferNo();
			String transCode = t.getTransCode();
			// The cent amount is sent as a plain integer string: 1250 cents becomes "1250".
			String transAmount = String.format("%d", t.getTransAmount());
			String couponNo = "";
			String phoneNo = "";
			if (StringUtil.notEmpty(t.getCardNo()))
				phoneNo = t.getCardNo();
			if (StringUtil.notEmpty(t.getCouponNo()))
				couponNo = t.getCouponNo();
			if (StringUtil.notEmpty(t.getPayBill()))
				payBill = t.getPayBill();

			mApp.showWaitingDialog(this);
			// 调用 SDK 撤销交易功能
			mApp.mRemoteCaller.cancelDeal(this, transAmount, traceNo, referNo, transCode,
					payBill, phoneNo, couponNo);
			break;
		default:
			break;
		}
	}

	/**
	 * Handles the title bar's right image, which onCreate shows only when a row id was given and a
	 * printer exists. Confirming reprints t with the flag true, whereas the automatic print in
	 * onCreate passes false.
	 */
	public void titleBar_rightImageFunction(View iv_right) {
		DialogUtils.showAlertDialog(this, R.string.str_confirm, R.string.str_trans_print,
				R.string.str_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mApp.mDeviceManager.mPrinter.printRunnable(BillDetailsActivity.this, t, true);
					}
				}, R.string.str_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
	}

	/**
	 * SDK 响应监听事件
	 * 
	 * @param callReqCode 当条请求交易的请求码
	 * @param iResponseCode 当条请求交易的响应码 0：成功
	 * @param strResponse 当条请求交易的响应字符串
	 */
	@Override
	public void onAllPayResponse(int callReqCode, int iResponseCode, String strResponse) {
		// Closing the wait dialog comes first so it disappears on success, on failure and on a
		// parse error alike.
		mApp.closeWaitingDialog();
		if (iResponseCode == 0) {
			// A successful cancel builds the app's transaction from the TLV reply. The original's
			// name, trace, reference, code, bill and date are then copied onto it so the finish
			// screen can refer back to the cancelled transaction.
			if (callReqCode == PosPCaller.TRANS_ID_CANCEL_DEAL) {
				// 撤销交易成功
				// 将 TLV 字符串转换成 List<Tlv> list
				List<Tlv> list = TlvUtil.getTlvList(strResponse);
				mApp.getBaseTransaction(RemoteCaller.getTransTypeById(3), list);
				// 设置交易信息，如原交易单的信息等
				mApp.mTransaction.setTransReal(t.getTransName());
				mApp.mTransaction.setOrigTraceNumber(t.getTraceNo());
				mApp.mTransaction.setOrigRefNo(t.getReferNo());
				mApp.mTransaction.setOrigTransType(t.getTransCode());

				if (StringUtil.notEmpty(t.getPayBill())) {
					mApp.mTransaction.setPayBill(t.getPayBill());
				}
				
				// Date and time are joined with a single space into one original-date string.
				mApp.mTransaction.setOrigDate(t.getTransDate() + " " + t.getTransTime());
				// 展示交易结果
				mApp.showFinishActivity(this, true, false, "");
			} else {
				// t is replaced before parsing. getString throws on any missing key, which skips
				// showInfo and ends on the failure screen with the error.
				t = new Transaction();
				// 其余响应码的原订单查询详情
				JSONObject obj;
				try {
					obj = new JSONObject(strResponse);

					t.setRowId(obj.getString("rowId"));
					t.setPayBill(obj.getString("orderNo"));
					t.setTransFlagName(obj.getString("validFlag"));

					t.setMerchName(obj.getString("merchName"));
					t.setShopName(obj.getString("shopName"));
					// The stored code is the one PosPCaller maps the reply's code to, and that
					// mapped code is what a later cancel from this screen sends.
					t.setTransCode(PosPCaller.getCancelTrans(obj.getString("transCode")));
					t.setTransStateDesc(obj.getString("transStateDesc"));

					// 交易状态为空时显示“交易成功”
					if (StringUtil.empty(t.getTransStateDesc())) {
						t.setTransStateDesc("交易成功");
					}

					// The channel name keeps the reply text with a fixed set of name fragments
					// removed by the regex, while setTransName below still receives the unstripped
					// channel name.
					t.setChannelName(obj.getString("channelName").replaceAll(
							"(?:联鑫付|众联享付|众联|威富通)", ""));
					t.setTransName(obj.getString("channelName"), obj.getString("transName"));

					t.setOutRefundNo(obj.getString("outRefundNo"));
					t.setCashbackTime(obj.getString("cashbackTime"));

					t.setReferNo(obj.getString("refNum"));
					t.setTraceNo(obj.getString("traceNo"));
					t.setBatchNo(obj.getString("batchNo"));
					t.setCardNo(obj.getString("bankNo"));
					t.setCouponNo(obj.getString("couponCode"));
					t.setCouponName(obj.getString("actName"));

					// Decimal amount strings become whole cents: "12.34" parses to 12.34, times
					// 100 gives about 1234.0, and Math.round returns 1234, absorbing tiny binary
					// errors. A non-numeric string throws NumberFormatException into the catch
					// below.
					t.setTransAmount(Math.round(Double.parseDouble(obj.getString("totalFee")) * 100));
					t.setFinalAmount(Math.round(Double.parseDouble(obj.getString("payAmt")) * 100));
					t.setRefundAmount(Math.round(Double.parseDouble(obj.getString("refundFee")) * 100));
					t.setCouponAmount(Math.round(Double.parseDouble(obj.getString("couponAmt")) * 100));

					// The first ten characters are the date and the rest the time. A shorter
					// string throws and ends on the failure screen.
					t.setTransDate(obj.getString("transDate").substring(0, 10));
					t.setTransTime(obj.getString("transDate").substring(10));

					t.setTerminalId(obj.getString("termCode"));

					t.setActName(obj.getString("actName"));
					t.setActType(obj.getString("actType"));

					t.setOrigTermCode(obj.getString("origTermCode"));
					t.setOrigBatchNo(obj.getString("origBatchNo"));
					t.setReversalDate(obj.getString("rowId"));
					t.setOrigTransType(obj.getString("origTransName"));
					t.setOrigTraceNumber(obj.getString("origTraceNo"));
					t.setOrigDate(obj.getString("origTransDate"));
					t.setOrigRefNo(obj.getString("origRefNum"));

					// The view is filled only after every field has parsed, so a partly parsed
					// transaction is never displayed.
					showInfo();
					// 显示 取消 按钮
					if (!bSearchOnly) {
						// The cancel button appears only after a successful query and never in
						// lookup-only mode.
						findViewById(R.id.btnCancel).setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mApp.showFinishActivity(this, false, true, "服务器响应数据异常：" + e.getMessage());
				}
			}
		} else {
			// A non-zero response code sends the raw response text to the failure screen, for
			// query and cancel requests alike.
			mApp.showFinishActivity(this, false, true, strResponse);
		}
	}

}
