/*
 * Holds the look of one swipe menu button: a background drawable, an icon drawable and a width in
 * pixels that becomes the button's layout width. Fields that are never set stay null or 0, and a
 * width of 0 gives a button with no width.
 */
package com.torritor.tool.util.dropdown;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a SwipeMenu: background, width in pixels and icon.
 */
public class SwipeMenuItem {

    private final Context mContext;
    private Drawable mBackground;
    private Drawable mIcon;
    private int mWidth;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public void setBackground(Drawable background) {
        mBackground = background;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public void setIcon(int resId) {
        // The icon is resolved at once from the context given at construction, so an unknown resId
        // throws here.
        mIcon = mContext.getResources().getDrawable(resId);
    }

    public Drawable getBackground() {
        return mBackground;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public int getWidth() {
        return mWidth;
    }
}
