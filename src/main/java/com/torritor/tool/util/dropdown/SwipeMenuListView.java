/*
 * Wraps any adapter set on the list so that each row becomes a horizontal MenuRow. The adapter's
 * view fills the remaining width, and a menu strip, built once per row by the creator, sits to its
 * right and stays hidden. onTouchEvent remembers the row under the finger at ACTION_DOWN. On a
 * move or up that travels mostly horizontally past the touch slop, it shows that row's strip for a
 * leftward drag and hides it for a rightward one. Tapping a menu button hides the strip and
 * reports the row's current position, its menu and the button index.
 */
package com.torritor.tool.util.dropdown;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose rows, swiped to the left, reveal the items of a SwipeMenu built by the
 * SwipeMenuCreator; swiping right hides them again. A tap on an item is reported with the row
 * position and the item index.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private final int mTouchSlop;
    private float mDownX, mDownY;
    /**
     * Row under the last ACTION_DOWN. It is reset to INVALID_POSITION after a finished swipe, so
     * later moves change nothing until the next press.
     */
    private int mTouchPosition = INVALID_POSITION;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Drags shorter than the system touch slop never toggle a menu, so taps reach ListView
        // unchanged.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        mMenuCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Every adapter passed in is wrapped, so getAdapter does not return the caller's object.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // pointToPosition gives INVALID_POSITION when the press is not on a row, and the
                // whole gesture is then left to ListView.
                mTouchPosition = pointToPosition((int) mDownX, (int) mDownY);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - mDownX;
                // The drag must exceed both the slop and its own vertical distance. With a slop
                // below 40, dx -40 and dy 10 opens the menu, while dx -40 and dy 60 is left as a
                // scroll.
                if (mTouchPosition != INVALID_POSITION && Math.abs(dx) > mTouchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    // Child indexes count from the first visible row, so this maps the adapter
                    // position to its on-screen view. A row scrolled out of view gives null and
                    // nothing happens.
                    View row = getChildAt(mTouchPosition - getFirstVisiblePosition());
                    if (row instanceof MenuRow) {
                        ((MenuRow) row).showMenu(dx < 0);
                    }
                    if (ev.getAction() == MotionEvent.ACTION_UP) {
                        mTouchPosition = INVALID_POSITION;
                        // Turning the final up into a cancel stops ListView from treating the
                        // swipe as a click on the row.
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                    }
                }
                break;
        }
        // Every event still reaches ListView, so vertical scrolling keeps working during and after
        // a horizontal drag.
        return super.onTouchEvent(ev);
    }

    /** A row: the adapter's own view, then the menu items, hidden until swiped. */
    class MenuRow extends LinearLayout {
        final View content;
        final LinearLayout menuView;
        final SwipeMenu menu = new SwipeMenu();
        int position;

        MenuRow(View content) {
            super(SwipeMenuListView.this.getContext());
            this.content = content;
            // Width 0 with weight 1 lets the content fill whatever space the visible menu strip
            // leaves.
            addView(content, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            menuView = new LinearLayout(getContext());
            menuView.setVisibility(GONE);
            addView(menuView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The creator runs once per new MenuRow, so a recycled row keeps the menu it was built
            // with. With no creator the menu stays empty.
            if (mMenuCreator != null) {
                mMenuCreator.create(menu);
            }
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                ImageView iv = new ImageView(getContext());
                iv.setImageDrawable(item.getIcon());
                iv.setBackground(item.getBackground());
                iv.setScaleType(ImageView.ScaleType.CENTER);
                // The button index is captured here, while position is read from the field at
                // click time. A recycled row therefore reports the position it currently shows.
                final int index = i;
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMenu(false);
                        if (mOnMenuItemClickListener != null) {
                            mOnMenuItemClickListener.onMenuItemClick(position, menu, index);
                        }
                    }
                });
                menuView.addView(iv, new LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        void showMenu(boolean show) {
            menuView.setVisibility(show ? VISIBLE : GONE);
        }
    }

    /** Hands the rows of the given adapter out wrapped in MenuRows. */
    class MenuAdapter implements ListAdapter {
        final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row;
            // A recycled MenuRow offers its inner view back to the wrapped adapter. If that
            // adapter returns a different view, a new MenuRow is built around it instead of
            // swapping the content.
            if (convertView instanceof MenuRow) {
                row = (MenuRow) convertView;
                View content = mAdapter.getView(position, row.content, parent);
                if (content != row.content) {
                    row = new MenuRow(content);
                }
            } else {
                row = new MenuRow(mAdapter.getView(position, null, parent));
            }
            row.position = position;
            // Rows are handed out with the menu hidden, so an open menu does not carry over to
            // another position after recycling.
            row.showMenu(false);
            return row;
        }

        /**
         * The remaining methods delegate, so enabled state, ids, view types and observers behave
         * as the wrapped adapter defines them.
         */
        @Override public boolean areAllItemsEnabled() { return mAdapter.areAllItemsEnabled(); }
        @Override public boolean isEnabled(int position) { return mAdapter.isEnabled(position); }
        @Override public void registerDataSetObserver(DataSetObserver observer) { mAdapter.registerDataSetObserver(observer); }
        @Override public void unregisterDataSetObserver(DataSetObserver observer) { mAdapter.unregisterDataSetObserver(observer); }
        @Override public int getCount() { return mAdapter.getCount(); }
        @Override public Object getItem(int position) { return mAdapter.getItem(position); }
        @Override public long getItemId(int position) { return mAdapter.getItemId(position); }
        @Override public boolean hasStableIds() { return mAdapter.hasStableIds(); }
        @Override public int getItemViewType(int position) { return mAdapter.getItemViewType(position); }
        @Override public int getViewTypeCount() { return mAdapter.getViewTypeCount(); }
        @Override public boolean isEmpty() { return mAdapter.isEmpty(); }
    }
}
