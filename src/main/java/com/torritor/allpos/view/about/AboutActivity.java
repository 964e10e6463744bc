/*
 * About screen showing the app label and version, the brand logo and, for some terminal types, a
 * download QR code, NFC sharing and update controls. The layout comes from layoutArray, indexed by
 * the skin setting. When auto-update is on, a receiver registered in onResume and removed in
 * onPause shows or hides the new-version badge from the ACTION_CHECK_NEW_VERSION broadcast.
 * onClick routes taps by view id to the QR, company, help, agreement and contact screens, or to a
 * manual update check.
 */
package com.torritor.allpos.view.about;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torritor.allpos.R;
import com.torritor.allpos.application.AllPosApp;
import com.torritor.allpos.application.BaseActivity;
import com.torritor.allpos.device.AllPayDeviceManager;
import com.torritor.tool.util.OnlineUpdateManager;
import com.torritor.tool.util.QRCodeEncoder;
import com.torritor.tool.util.TitleBar;

public class AboutActivity extends BaseActivity {

	/**
	 * One layout per skin; AllPosApp.mIntSkin must be 0 or 1 to index it.
	 */
	int layoutArray[] = { R.layout.activity_about, R.layout.activity_about_1 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/**
		 * 初始化
		 */

		setContentView(layoutArray[AllPosApp.mIntSkin]);
		AllPosApp app = AllPosApp.getInstance();

		PackageManager pm = getPackageManager();
		try {
			// The label comes from the manifest label resource, and the version name goes on a
			// second line of the same text view.
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);

			((TextView) findViewById(R.id.txtViewSoft))
					.setText(new StringBuilder(String.valueOf(getResources().getString(pi.applicationInfo.labelRes)))
							.append("\n").append(pi.versionName).toString());

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		TitleBar barView = (TitleBar) findViewById(R.id.titleBar);
		barView.setTitle(true, R.string.str_about_tietie);

		ImageView imgQR = ((ImageView) findViewById(R.id.imgViewQR));

		ImageView mImageLogo = (ImageView) findViewById(R.id.imgViewLogo);
		mImageLogo.setImageResource(AllPosApp.BRAND_VERSION_ARRAY[app.mIntBrandVersion][AllPosApp.ID_ICON_LOGO]);

		// The listed terminal types get a QR code and an NFC push of the download URL plus a
		// check-only version query. Minsheng CPOS and Wang POS hide the QR image and the update
		// row, and other types change nothing.
		switch (mApp.mDeviceManager.getPosType()) {
		case AllPayDeviceManager.POS_TYPE_NONE:
		case AllPayDeviceManager.POS_TYPE_NEWLAND_ME31:
		case AllPayDeviceManager.POS_TYPE_NEWLAND_ME30:
		case AllPayDeviceManager.POS_TYPE_SHIMAI_POS:
		case AllPayDeviceManager.POS_TYPE_NEWLAND_N900:
		case AllPayDeviceManager.POS_TYPE_HUIYIN:
			// The URL is the update address string followed by the brand's download string, the
			// same value SoftQrActivity encodes.
			String downLoadUrl = new StringBuilder(String.valueOf(getResources().getString(R.string.str_update_address)))
					.append(getResources().getString(AllPosApp.BRAND_VERSION_ARRAY[mApp.mIntBrandVersion][AllPosApp.ID_APK_DOWNLOAD]))
					.toString();

			Bitmap bmpQRCode = QRCodeEncoder.createQRCodeBitmap(downLoadUrl, 300);
			imgQR.setImageBitmap(bmpQRCode);

			NdefRecord[] records = { NdefRecord.createUri(downLoadUrl) };
			mApp.getNfcConfigure().setNdefPushMessage(new NdefMessage(records), this);

			OnlineUpdateManager updateManager = new OnlineUpdateManager(this, mApp.mIconId);
			// Check-only mode, using the same brand download and version ids that StartActivity
			// passes.
			updateManager.setCheckVersionOnly(true);
			updateManager.checkNewVersion(true, getString(AllPosApp.BRAND_VERSION_ARRAY[mApp.mIntBrandVersion][AllPosApp.ID_APK_DOWNLOAD]),
					AllPosApp.BRAND_VERSION_ARRAY[mApp.mIntBrandVersion][AllPosApp.ID_APK_VERSION]);
			break;
		case AllPayDeviceManager.POS_TYPE_MINSHENG_CPOS:
		case AllPayDeviceManager.POS_TYPE_WANG_POS:
			imgQR.setVisibility(View.GONE);
			findViewById(R.id.layoutUpdate).setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Must see the same getAutoUpdate value as onResume did, because unregistering a receiver
		// that was never registered throws IllegalArgumentException.
		if (mApp.getAutoUpdate()) {
			unregisterReceiver(receiver);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mApp.getAutoUpdate()) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("ACTION_CHECK_NEW_VERSION");
			registerReceiver(receiver, filter);
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// The badge shows only for MSG_HAS_NEW_VERSION; any other result, including -1 when
			// the extra is missing, hides it.
			int result = intent.getIntExtra("ACTION_CHECK_NEW_VERSION", -1);
			((ImageView) findViewById(R.id.imgPaopao)).setVisibility(result == OnlineUpdateManager.MSG_HAS_NEW_VERSION ? View.VISIBLE : View.GONE);
		};
	};

	/**
	 * Dispatches by view id and ignores unknown ids. The update button passes false as the first
	 * argument, unlike the automatic checks, which pass true.
	 */
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.imgViewQR) {
			Intent intent_show_qr = new Intent(this, SoftQrActivity.class);
			startActivity(intent_show_qr);
		} else if (id == R.id.btnCompany) {
			Intent intent_company = new Intent(this, CompanyActivity.class);
			startActivity(intent_company);
		} else if (id == R.id.btnUpdate) {
			OnlineUpdateManager updateManager = new OnlineUpdateManager(this, mApp.mIconId);
			updateManager.checkNewVersion(false, getString(AllPosApp.BRAND_VERSION_ARRAY[mApp.mIntBrandVersion][AllPosApp.ID_APK_DOWNLOAD]),
					AllPosApp.BRAND_VERSION_ARRAY[mApp.mIntBrandVersion][AllPosApp.ID_APK_VERSION]);
		} else if (id == R.id.btnHelp) {
			Intent intent_aboutus_help_center = new Intent(this, HelpActivity.class);
			// HelpActivity gets resource ids, not text, for its title and for the paired title and
			// content arrays.
			intent_aboutus_help_center.putExtra("titleId", R.string.str_help_center);
			intent_aboutus_help_center.putExtra("arrayTitleId", R.array.str_help_title);
			intent_aboutus_help_center.putExtra("arrayContentId", R.array.str_help_content);
			startActivity(intent_aboutus_help_center);
		} else if (id == R.id.btnAgreement) {
			Intent intent_agreement = new Intent(this, AgreementActivity.class);
			startActivity(intent_agreement);
		} else if (id == R.id.btnContact) {
			Intent intent_contact = new Intent(this, ContactActivity.class);
			startActivity(intent_contact);
		}
	}
}
