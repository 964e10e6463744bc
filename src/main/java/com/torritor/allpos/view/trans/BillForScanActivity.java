/*
 * Starts a QR-code bill payment for the current transaction type, shows the returned code, and
 * polls until the payment is found or the polling stops. onCreate maps the type id to a bill
 * request code and sends the cent amount from mApp.mStrAmount. The bill reply's TLVs supply a bill
 * number and a URL, and the URL is drawn as a QR code with a channel icon at its center. After a
 * 5-second delay, the runnable sends a search every 3 seconds, up to five times, while bSearching
 * is set; then a manual search button appears. A search reply whose tag-25 value is not "Z1"
 * records the transaction and opens the finish screen.
 */
package com.torritor.allpos.view.trans;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torritor.allpos.R;
import com.torritor.allpos.application.AllPosApp;
import com.torritor.allpos.application.BaseActivity;
import com.torritor.sdk.PosPCaller;
import com.torritor.sdk.RemoteCaller;
import com.torritor.sdk.TlvUtil;
import com.torritor.sdk.model.Tlv;
import com.torritor.sdk.util.StringUtil;
import com.torritor.tool.MyLog;
import com.torritor.tool.util.QRCodeEncoder;
import com.torritor.tool.util.TitleBar;

import java.text.NumberFormat;
import java.util.List;

public class BillForScanActivity extends BaseActivity  implements PosPCaller.AllPayListener{

	
	ImageView imgType;
	TextView tvType;
	MyLog mylog = new MyLog("QrBillShowActivity");

	@Override
	protected void onDestroy() {
		// Clearing the flag makes any runnable still posted to the handler do nothing when it
		// fires, because run checks it first.
		bSearching = false;
		mApp.closeWaitingDialog();
		super.onDestroy();
	}

	Button buttonSearch;

	/**
	 * Indexed by AllPosApp.mIntSkin, so that value must be 0 or 1, and both layouts need the same
	 * view ids.
	 */
	int[] layoutArray = { R.layout.activity_trans_bill_for_scan, R.layout.activity_trans_bill_for_scan_1 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutArray[AllPosApp.mIntSkin]);// 设置布局文件

		// 设置标题栏
		TitleBar mTitleBar = findViewById(R.id.titleBar);
		mTitleBar.setTitle(mApp.mRemoteCaller.mTransType.mStrName);

		tvType = findViewById(R.id.tvType);
		imgType = findViewById(R.id.imgType);

		mApp.showWaitingDialog(this);
		// Each supported type id picks its own bill request code. callSearch maps the same eight
		// ids to search codes, so both switches must list the same ids. Any other id sends no
		// request.
		switch (mApp.mRemoteCaller.mTransType.mIntId) {
		case 18:
			mApp.mRemoteCaller.payBill(this, mApp.mRemoteCaller.mTransType.mIntId, PosPCaller.TRANS_ID_PAY_DIANPING_BILL,
					mApp.mStrAmount);
			break;
		case 10:
			mApp.mRemoteCaller.payBill(this, mApp.mRemoteCaller.mTransType.mIntId, PosPCaller.TRANS_ID_PAY_JINGDONG_BILL,
					mApp.mStrAmount);
			break;
		case 24:
			mApp.mRemoteCaller.payBill(this, mApp.mRemoteCaller.mTransType.mIntId, PosPCaller.TRANS_ID_PAY_ALI_BILL,
					mApp.mStrAmount);
			break;
		case 25:
			mApp.mRemoteCaller.payBill(this, mApp.mRemoteCaller.mTransType.mIntId, PosPCaller.TRANS_ID_PAY_BAIDU_BILL,
					mApp.mStrAmount);
			break;
		case 27:
			mApp.mRemoteCaller.payBill(this, mApp.mRemoteCaller.mTransType.mIntId, PosPCaller.TRANS_ID_PAY_ALL_BILL,
					mApp.mStrAmount);
			break;
		case 5:
			mApp.mRemoteCaller.payBill(this, mApp.mRemoteCaller.mTransType.mIntId, PosPCaller.TRANS_ID_PAY_WEIXIN_BILL,
					mApp.mStrAmount);
			break;
		case 34:
			mApp.mRemoteCaller.payBill(this, mApp.mRemoteCaller.mTransType.mIntId, PosPCaller.TRANS_ID_PAY_TELECOM_BILL,
					mApp.mStrAmount);
			break;

		case 38:
			mApp.mRemoteCaller.payBill(this, mApp.mRemoteCaller.mTransType.mIntId, PosPCaller.TRANS_ID_PAY_MOBILE_BILL,
					mApp.mStrAmount);
			break;
		}

		// mStrAmount holds cents as a string: "1250" is displayed as 12.5 in the device locale's
		// currency format.
		buttonSearch = findViewById(R.id.btnSearch);
		// Shown once automatic polling gives up or fails.
		buttonSearch.setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.tvAmount)).setText(NumberFormat.getCurrencyInstance()
				.format(Double.parseDouble(mApp.mStrAmount) / 100));

		((TextView) findViewById(R.id.tvCompany)).setText(RemoteCaller.mUser.getShopNamePos());

		// Resets the automatic search budget that the runnable counts against.
		searchCount = 0;

		tvType.setText(mApp.mRemoteCaller.mTransType.mIntNameId);
		imgType.setImageResource(mApp.mRemoteCaller.mTransType.mIntIconId);
	}

	public void onClick(View view) {
		if (view.getId() == R.id.btnSearch) {
			// A manual search neither restarts the timer nor changes searchCount, and it sends
			// nothing if no bill number has been received.
			callSearch(mApp.mRemoteCaller.mTransType.mIntId);
		}
	}

	@Override
	public void onAllPayResponse(int callback_request_code, int response_code, String response) {
		mApp.closeWaitingDialog();
		// Any failure stops polling. The search button is revealed only if polling was active, so
		// a failed bill request leaves it hidden.
		if (response_code != 0) {
			if (bSearching) {
				buttonSearch.setVisibility(View.VISIBLE);
			}
			bSearching = false;
			mApp.showToast(response);
			return;
		}

		if (callback_request_code == PosPCaller.TRANS_ID_PAY_WEIXIN_BILL || callback_request_code == PosPCaller.TRANS_ID_PAY_ALI_BILL ||callback_request_code == PosPCaller.TRANS_ID_PAY_ALL_BILL
				|| callback_request_code == PosPCaller.TRANS_ID_PAY_MOBILE_BILL|| callback_request_code == PosPCaller.TRANS_ID_PAY_BAIDU_BILL | callback_request_code == PosPCaller.TRANS_ID_PAY_JINGDONG_BILL
				|| callback_request_code == PosPCaller.TRANS_ID_PAY_DIANPING_BILL || callback_request_code == PosPCaller.TRANS_ID_PAY_TELECOM_BILL) {
			// Cleared first so a bill number from an earlier payment is not searched when this
			// reply lacks tag 35.
			mApp.mStrPayBill = "";
			List<Tlv> listTlv = TlvUtil.getTlvList(response);
			mApp.getBaseTransaction(mApp.mRemoteCaller.mTransType, listTlv);

			Tlv tlv = TlvUtil.getTlv(listTlv, 35);
			if(tlv != null){
			mApp.mStrPayBill = TlvUtil.getTlv(listTlv, 35).getValue();
			mApp.mTransaction.setPayBill(this.mApp.mStrPayBill);
			}
			Tlv tlvUrl = TlvUtil.getTlv(listTlv, 36);
			// Without a payment URL in tag 36, no QR code is drawn and polling never starts.
			if (tlvUrl == null) {
				return;
			}
			this.mApp.mStrPayBillUrl = tlvUrl.getValue();
			mApp.mTransaction.setPayBillUrl(this.mApp.mStrPayBillUrl);

			mApp.mTransaction.setTransFlag(4);

			// 根据交易类型，设置二维码中心的图标
			int transIconId = R.drawable.icon_weixin;

			// Request codes without a branch of their own below, such as the telecom bill, keep
			// the default icon.
			if(callback_request_code == PosPCaller.TRANS_ID_PAY_JINGDONG_BILL)
				transIconId = R.drawable.icon_jd;
			else if(callback_request_code == PosPCaller.TRANS_ID_PAY_DIANPING_BILL)
				transIconId = R.drawable.icon_dianping;
			else if(callback_request_code == PosPCaller.TRANS_ID_PAY_ALI_BILL)
				transIconId = R.drawable.icon_alipay;
			else if(callback_request_code == PosPCaller.TRANS_ID_PAY_BAIDU_BILL)
				transIconId = R.drawable.icon_baidu;
			else if(callback_request_code == PosPCaller.TRANS_ID_PAY_ALL_BILL)
				transIconId = R.drawable.icon_all;
			else if(callback_request_code == PosPCaller.TRANS_ID_PAY_MOBILE_BILL)
				transIconId = R.drawable.icon_mobile;


			// 生成带图标的二维码
			Drawable d = mApp.getApplicationContext().getResources().getDrawable(transIconId);
			// The icon must load as a BitmapDrawable for this cast; its bitmap is placed at the
			// center of the QR code built from the payment URL.
			Bitmap bmpQRCode = QRCodeEncoder.createQRCodeBitmapWithPortrait(((BitmapDrawable) d).getBitmap(), mApp.mStrPayBillUrl, 640);

			ImageView imgQr = findViewById(R.id.imgQr);
			imgQr.setImageBitmap(bmpQRCode);

			// 开始轮询
			bSearching = true;
			// The first search waits 5 seconds; later ones follow at 3-second steps from the
			// runnable.
			handler.postDelayed(runnable, 5000);

		} else if (callback_request_code == PosPCaller.TRANS_ID_PAY_WEIXIN_SEARCH || callback_request_code == PosPCaller.TRANS_ID_PAY_JINGDONG_SEARCH
				|| callback_request_code == PosPCaller.TRANS_ID_PAY_ALI_SEARCH || callback_request_code == PosPCaller.TRANS_ID_PAY_ALL_SEARCH
				|| callback_request_code == PosPCaller.TRANS_ID_PAY_MOBILE_SEARCH || callback_request_code == PosPCaller.TRANS_ID_PAY_BAIDU_SEARCH
				|| callback_request_code == PosPCaller.TRANS_ID_PAY_DIANPING_SEARCH || callback_request_code == PosPCaller.TRANS_ID_PAY_TELECOM_SEARCH) {
			List<Tlv> listTlv = TlvUtil.getTlvList(response);
			// A "Z1" value only shows a toast; bSearching stays set, so the runnable keeps
			// polling.
			if (TlvUtil.getTlv(listTlv, 25).getValue().equals("Z1")) {
				mApp.showToast(R.string.str_info_trans_search_result);
			} else {
				// Any other value is final: polling stops, the transaction is rebuilt from this
				// reply, and it gets the bill number from tag 35 and the same flag value as the
				// bill step.
				bSearching = false;
				mApp.getBaseTransaction(mApp.mRemoteCaller.mTransType, listTlv);
				mApp.mStrPayBill = TlvUtil.getTlv(listTlv, 35).getValue();
				mApp.mTransaction.setPayBill(mApp.mStrPayBill);
				mApp.mTransaction.setTransFlag(4);
				mApp.showFinishActivity(this, true, false, "");
			}
		}
	}

	/**
	 * searchCount counts automatic searches; bSearching gates the runnable and decides whether a
	 * failure reveals the search button.
	 */
	int searchCount = 0;
	boolean bSearching = false;

	private void callSearch(int transTypeCode) {
		// With no bill number there is nothing to search for, so neither a request nor a wait
		// dialog is started.
		if (StringUtil.empty(mApp.mStrPayBill)) {
			return;
		}
		mApp.showWaitingDialog(this);
		switch (transTypeCode) {
		case 5:
			mApp.mRemoteCaller.payBillSearch(this, transTypeCode, PosPCaller.TRANS_ID_PAY_WEIXIN_SEARCH, mApp.mStrPayBill,
					mApp.mStrAmount);
			break;
		case 10:
			mApp.mRemoteCaller.payBillSearch(this, transTypeCode, PosPCaller.TRANS_ID_PAY_JINGDONG_SEARCH, mApp.mStrPayBill,
					mApp.mStrAmount);
			break;
		case 18:
			mApp.mRemoteCaller.payBillSearch(this, transTypeCode, PosPCaller.TRANS_ID_PAY_DIANPING_SEARCH, mApp.mStrPayBill,
					mApp.mStrAmount);
			break;
		case 24:
			mApp.mRemoteCaller.payBillSearch(this, transTypeCode, PosPCaller.TRANS_ID_PAY_ALI_SEARCH, mApp.mStrPayBill,
					mApp.mStrAmount);
			break;
		case 25:
			mApp.mRemoteCaller.payBillSearch(this, transTypeCode, PosPCaller.TRANS_ID_PAY_BAIDU_SEARCH, mApp.mStrPayBill,
					mApp.mStrAmount);
			break;
		case 27:
			mApp.mRemoteCaller.payBillSearch(this, transTypeCode, PosPCaller.TRANS_ID_PAY_ALL_SEARCH, mApp.mStrPayBill,
					mApp.mStrAmount);
			break;
		case 34:
			mApp.mRemoteCaller.payBillSearch(this, transTypeCode, PosPCaller.TRANS_ID_PAY_TELECOM_SEARCH, mApp.mStrPayBill,
					mApp.mStrAmount);
			break;
		case 38:
			mApp.mRemoteCaller.payBillSearch(this, transTypeCode, PosPCaller.TRANS_ID_PAY_MOBILE_SEARCH, mApp.mStrPayBill,
					mApp.mStrAmount);
			break;
		}
	}

	/**
	 * Created on the main thread with the activity, so posted runnables run there and may change
	 * views.
	 */
	Handler handler = new Handler();
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (bSearching) {
				callSearch(mApp.mRemoteCaller.mTransType.mIntId);

				searchCount++;
				// Traced from a count of 0: runs at about 5, 8, 11, 14 and 17 seconds each send a
				// search. After the fifth run the count is 5, nothing is reposted, and the button
				// appears.
				if (searchCount < 5 && bSearching) {
					handler.postDelayed(this, 1000 * 3);
				} else {
					buttonSearch.setVisibility(View.VISIBLE);
				}
			}
		}
	};
}
