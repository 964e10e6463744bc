/*
 * Custom title bar view that inflates one of two layouts chosen by the app-wide skin index, then
 * looks up its child views and fills the title and logo from the current brand version's row of
 * the brand table. The back button finishes the hosting Activity. The other methods let screens
 * choose between the back button and the logo, replace the title text, and reveal the optional
 * center, tips and right buttons.
 */
package com.torritor.tool.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torritor.allpos.R;
import com.torritor.allpos.application.AllPosApp;

public class TitleBar extends RelativeLayout {
    public Button mBtnBack;
    public TextView mTextViewTitle;
    ImageButton mImgBtnCenter;
    ImageButton mImgBtnTips;
    public ImageButton mImgBtnRight;
    public Button mBtnRight;
    public ImageView mImageLogo;
    /**
     * Indexed by AllPosApp.mIntSkin, so only skin values 0 and 1 have a layout here.
     */
    int[] layoutArray = {
            R.layout.layout_title_bar,
            R.layout.layout_title_bar_1
    };

    public TitleBar(Context context) {
        // Delegates with null attrs, so a bar built in code gets the same setup as one inflated
        // from XML.
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        AllPosApp app = AllPosApp.getInstance();
        // With attachToRoot true, the layout's children are added under this RelativeLayout, which
        // is what lets the findViewById calls below find them.
        LayoutInflater.from(context).inflate(layoutArray[AllPosApp.mIntSkin], this, true);
        mImageLogo = (ImageView) findViewById(R.id.imageLogo);
        mBtnBack = (Button) findViewById(R.id.imageButtonBack);
        mImgBtnCenter = (ImageButton) findViewById(R.id.imageButtonCenter);
        mImgBtnTips = (ImageButton) findViewById(R.id.imageButtonTips);
        mImgBtnRight = (ImageButton) findViewById(R.id.imageButtonRight);
        mBtnRight = (Button) findViewById(R.id.buttonRight);
        mTextViewTitle = (TextView) findViewById(R.id.textViewTitle);
        // Column 0 of the brand row is passed to setText as a string resource id and becomes the
        // default title; column 3 is passed to setImageResource as a drawable id.
        mTextViewTitle.setText(AllPosApp.BRAND_VERSION_ARRAY[app.mIntBrandVersion][0]);
        mImageLogo.setImageResource(AllPosApp.BRAND_VERSION_ARRAY[app.mIntBrandVersion][3]);
        mBtnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires the bar's context to be an Activity; the cast is how the back button
                // finds the screen to close.
                Activity mActivity = (Activity) v.getContext();
                mActivity.finish();
            }
        });
    }

    /**
     * Exactly one of back button and logo is visible afterwards: showIcon true shows back and
     * hides the logo, false does the reverse. idTitleInfo must be a string resource id.
     */
    public void setTitle(boolean showIcon, int idTitleInfo) {
        mBtnBack.setVisibility(showIcon ? VISIBLE : GONE);
        mImageLogo.setVisibility(showIcon ? GONE : VISIBLE);
        mTextViewTitle.setText(getContext().getResources().getString(idTitleInfo));
    }

    /**
     * Changes only the text; the back and logo visibility set earlier stays as it was.
     */
    public void setTitle(String titleText) {
        mTextViewTitle.setText(titleText);
    }

    public void showImageButtonCenter(int idIcon, boolean isEnable) {
        mImgBtnCenter.setVisibility(VISIBLE);
        mImgBtnCenter.setImageResource(idIcon);
        mImgBtnCenter.setEnabled(isEnable);
    }

    /**
     * A null listener hides the tips button and clears its handler; a non-null one shows it and
     * attaches the handler.
     */
    public void showImageTipsCenter(OnClickListener TipsListener) {
        if (TipsListener != null) {
            mImgBtnTips.setVisibility(VISIBLE);
            mImgBtnTips.setOnClickListener(TipsListener);
        } else {
            mImgBtnTips.setVisibility(GONE);
            mImgBtnTips.setOnClickListener(null);
        }
    }

    public void showImageButtonRight(int idIcon, boolean isEnable) {
        mImgBtnRight.setVisibility(VISIBLE);
        mImgBtnRight.setImageResource(idIcon);
        mImgBtnRight.setEnabled(isEnable);
    }

    /**
     * btnWidth goes to TextView.setWidth, so it is in pixels. When idIcon is 0 or negative, no
     * drawable is set or cleared, so an icon from an earlier call stays.
     */
    public void showButtonRight(int btnWidth, int idText, int idIcon, boolean isEnable) {
        mBtnRight.setVisibility(VISIBLE);
        mBtnRight.setEnabled(isEnable);
        mBtnRight.setWidth(btnWidth);
        mBtnRight.setText(getResources().getString(idText));
        if (idIcon > 0) {
            Drawable drawable = getResources().getDrawable(idIcon);
            // setCompoundDrawables uses the drawable's current bounds, so they are set to its
            // minimum size first; with empty bounds the icon would not show.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            mBtnRight.setCompoundDrawables(null, null, drawable, null);
        }
    }
}
