/*
 * Full-screen download QR code for the app. It encodes the same update-address-plus-brand-download
 * URL as the about screen at size 640 with the Android icon drawn in, and it pushes the URL over
 * NFC when the device supports it.
 */
package com.torritor.allpos.view.about;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.torritor.allpos.R;
import com.torritor.allpos.application.AllPosApp;
import com.torritor.allpos.application.BaseActivity;
import com.torritor.tool.util.QRCodeEncoder;
import com.torritor.tool.util.TitleBar;

public class SoftQrActivity extends BaseActivity {

	int layoutArray[] = { R.layout.activity_about_soft_qr, R.layout.activity_about_soft_qr_1};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(layoutArray[AllPosApp.mIntSkin]);
		// Sets mApp here, before the URL and NFC code below use it.
		mApp = AllPosApp.getInstance();
		TitleBar barView = (TitleBar) findViewById(R.id.titleBar);
		barView.setTitle(true, R.string.str_download);

		String downLoadUrl = new StringBuilder(String.valueOf(getResources().getString(R.string.str_update_address))).append(getResources().getString(AllPosApp.BRAND_VERSION_ARRAY[mApp.mIntBrandVersion][AllPosApp.ID_APK_DOWNLOAD])).toString();
		
		
		// The cast below requires this drawable to be a BitmapDrawable; any other drawable type
		// throws ClassCastException.
		Drawable icon	= 	mApp.getApplicationContext().getResources().getDrawable(R.drawable.android);
			
        Bitmap bmpQRCode =  QRCodeEncoder.createQRCodeBitmapWithPortrait(((BitmapDrawable)icon).getBitmap(), downLoadUrl, 640);

		ImageView img = (ImageView) findViewById(R.id.imgQr);
		img.setImageBitmap(bmpQRCode);
		
		// When hasNfc() is false, the NFC hint row stays hidden and no push message is set.
		if(mApp.getNfcConfigure().hasNfc()){
			 findViewById(R.id.layoutNfc).setVisibility(View.VISIBLE);
			NdefRecord[] records = { NdefRecord.createUri(downLoadUrl) };
			mApp.getNfcConfigure().setNdefPushMessage(new NdefMessage(records),this);
		}
		
	}

}
