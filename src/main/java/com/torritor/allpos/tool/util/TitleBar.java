/*
 * Inflates a title bar layout into itself, binds its child views, shows the app name and logo by
 * default, and wires the back button to cancel and finish the hosting Activity. The setTitle
 * overloads change the title text, and the boolean form also swaps the logo for the back button.
 * The show methods reveal the optional center, tips and right image buttons, which start in
 * whatever state the layout gives them.
 */
package com.torritor.allpos.tool.util;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torritor.allpos.R;
import com.torritor.sdk.util.StringUtil;

public class TitleBar extends RelativeLayout {
	public Button mBtnBack;
	public ImageButton mImgBtnRight;
	ImageButton mImgBtnCenter;
	ImageButton mImgBtnTips;
	public Button mBtnRight;
	public TextView mTextViewTitle;
	public ImageView mImageLogo;

	public TitleBar(Context context) {
		this(context, null);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Passing this with attachToRoot true makes the layout's views children of this bar, so
		// every findViewById below must run after this line.
		LayoutInflater.from(context).inflate(R.layout.layout_title_bar, this, true);

		mImageLogo =  (ImageView) findViewById(R.id.imageLogo);
		mBtnBack = (Button) findViewById(R.id.imageButtonBack);
		mImgBtnCenter = (ImageButton) findViewById(R.id.imageButtonCenter);
		mImgBtnTips=(ImageButton)findViewById(R.id.imageButtonTips);
		mImgBtnRight = (ImageButton) findViewById(R.id.imageButtonRight);
		mBtnRight =  (Button) findViewById(R.id.buttonRight);
		mTextViewTitle=(TextView)findViewById(R.id.textViewTitle);
		// Until a setTitle overload is called, the bar shows the app name.
		mTextViewTitle.setText(R.string.app_name);

		mImageLogo.setImageResource(R.mipmap.logo);

		// The handler casts the view's context to Activity, so the bar must be inflated with an
		// Activity context; RESULT_CANCELED is set before finish so a caller using
		// startActivityForResult receives a cancel.
		mBtnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity)v.getContext()).setResult(Activity.RESULT_CANCELED);
				((Activity)v.getContext()).finish();
			}
		});
	}

	/**
	 * 設置是否顯示返回button
	 * @param show 是否顯示返回按鈕，true:顯示；false:隱藏
	 * @param titleId 標題Id
	 */
	public void setTitle(boolean show, int titleId) {
		// The back button and logo are mutually exclusive: show true makes back visible and logo
		// gone, false the reverse.
		mBtnBack.setVisibility(show ? View.VISIBLE : View.GONE);
		mImageLogo.setVisibility (show ? View.GONE : View.VISIBLE);
		mTextViewTitle.setText(getContext().getResources().getString(titleId));
	}

	public void setUserName(String name) {
		// When notEmpty rejects the name, tvName is left untouched, so a name set by an earlier
		// call stays visible.
		if (StringUtil.notEmpty(name)) {
			TextView tvName = (TextView) this.findViewById(R.id.tvName);
			tvName.setVisibility(View.VISIBLE);
			tvName.setText(name);
		}
	}

	/**
	 * 設置Title字符串
	 * @param title 標題內容
	 */
	public void setTitle(String title) {
		mTextViewTitle.setText(title);
	}

	/**
	 * 設置Title資源文件Id
	 * @param resId 標題資源Id
	 */
	public void setTitle(int resId) {
		mTextViewTitle.setText(getContext().getResources().getString(resId));
	}

	/**
	 * 中間多功能按鈕
	 * @param drawable resId按鈕圖案ID
	 * @param enabled 是否啟用按鈕
	 */
	public void showImageButtonCenter(int drawable, boolean enabled) {
		// Nothing in this class hides the center button again; enabled false leaves it visible but
		// not clickable.
		mImgBtnCenter.setVisibility(View.VISIBLE);
		mImgBtnCenter.setImageResource(drawable);
		mImgBtnCenter.setEnabled(enabled);
	}
    public void showImageTipsCenter(OnClickListener listener) {
        // A null listener hides the tips button and clears its listener, undoing an earlier call.
        if(listener !=null) {
            mImgBtnTips.setVisibility(View.VISIBLE);
            mImgBtnTips.setOnClickListener(listener);
        }else{
            mImgBtnTips.setVisibility(View.GONE);
            mImgBtnTips.setOnClickListener(null);
        }
    }
	/**
	 * 右邊按鈕
	 * @param drawable resId按鈕圖案ID
	 * @param enabled 是否啟用按鈕
	 */
	public void showImageButtonRight(int drawable,boolean enabled) {
	    // As with the center button, this only shows the right button and never hides it.
	    mImgBtnRight.setVisibility(View.VISIBLE);
		mImgBtnRight.setImageResource(drawable);
		mImgBtnRight.setEnabled(enabled);
	}
}
