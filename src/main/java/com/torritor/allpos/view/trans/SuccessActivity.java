/*
 * Shows the outcome of a redemption, read entirely from the shared static state in AppBase. That
 * state must hold the menu and the coupon before this screen starts. The text fields are filled at
 * once, while loadURI fetches the coupon and merchant images on background threads and posts them
 * back to the UI thread.
 */
package com.torritor.allpos.view.trans;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torritor.allpos.R;
import com.torritor.allpos.application.AppBase;
import com.torritor.allpos.tool.util.ImageUtils;
import com.torritor.allpos.tool.util.StringUtil;
import com.torritor.allpos.tool.util.TitleBar;

public class SuccessActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sucess);
        ((TitleBar) findViewById(R.id.titleBar)).setTitle(true, AppBase.mMenu.mIntNameId);
        ((TextView) findViewById(R.id.tvType)).setText(AppBase.mMenu.mIntNameId);
        ((TextView) findViewById(R.id.tvResult)).setText(AppBase.mCoupon.result == 1 ? "成功" : "失败");
        ((TextView) findViewById(R.id.tvCode)).setText(AppBase.mCoupon.couponCode);
        ((TextView) findViewById(R.id.tvCouponName)).setText(AppBase.mCoupon.couponName);
        ((TextView) findViewById(R.id.tvTime)).setText(AppBase.mCoupon.useTime);
        ((TextView) findViewById(R.id.tvAmount)).setText(StringUtil.getMoneyString(AppBase.mCoupon.denomination));

        ImageView imgCoupon = (ImageView) findViewById(R.id.imgCoupon);
        loadURI(imgCoupon, AppBase.mCoupon.couponUrl);

        ImageView imgMerch = (ImageView) findViewById(R.id.imgMerch);
        loadURI(imgMerch, AppBase.mCoupon.merchantUrl);
    }

    /**
     * Network loading must stay off the main thread, so the fetch runs on a new thread and only
     * the view update is posted with runOnUiThread. A null bitmap or any exception leaves the
     * image view unchanged, and the exception is printed.
     */
    public void loadURI(final ImageView imageView, final String urlString) {
        new Thread(() -> {
            try {
                Bitmap bitmap = ImageUtils.loadImageFromWebOperations(urlString);
                if (bitmap != null) runOnUiThread(() -> {
                    // The view is made visible only after a bitmap has arrived.
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageBitmap(bitmap);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    public void onClick(View view) {
        if (view.getId() == R.id.btnClose) {
            finish();
        }
    }
}
