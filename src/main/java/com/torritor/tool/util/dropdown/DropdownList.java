/*
 * Attaches a popup list of strings to an arrow ImageView. Tapping the arrow, a row, or a row's
 * swipe delete action all go through changePopupWindow, which opens or closes the popup, rotates
 * the arrow, and reports a signed height change plus the chosen position to the listener. The
 * isListShowing flag is shared between that toggle and the popup's dismiss listener, so a popup
 * closed from outside is still reported as closed. The adapter and this class refer to the same
 * item list, and resetItems replaces it in both.
 */
package com.torritor.tool.util.dropdown;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torritor.allpos.R;
import com.torritor.tool.util.DialogUtils;

import java.util.ArrayList;

public class DropdownList {
    private Activity activity;
    private ImageView parent;
    private PopupWindow popupWindow = null;
    private OptionsAdapter optionsAdapter = null;
    private ArrayList<String> items = null;
    private SwipeMenuListView listView = null;
    View dropdownView;
    private boolean isListShowing = false;
    /**
     * Recomputed on each toggle; the dismiss listener reports the most recent value.
     */
    private int pHeight;
    private int pWidth;
    /**
     * fillAfter keeps the arrow at its end angle: showing turns it 0 to 180 degrees, hiding turns
     * it 180 to 360, which looks like the start.
     */
    final RotateAnimation animationShow = new RotateAnimation(0f, 180f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);
    RotateAnimation animationHide = new RotateAnimation(180f, 360f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);

    DropdownListListener listener;

    public DropdownList(DropdownListListener caller, Activity ctx, ImageView img, ArrayList<String> items) {
        this.activity = ctx;
        this.listener = caller;
        this.items = items;
        this.parent = img;

        animationShow.setDuration(300);
        animationShow.setRepeatCount(0);
        animationShow.setFillAfter(true);

        animationHide.setDuration(300);
        animationHide.setRepeatCount(0);
        animationHide.setFillAfter(true);

        // Inflated once with no root; the same view is reused by each PopupWindow created on
        // opening.
        dropdownView = activity.getLayoutInflater().inflate(R.layout.view_dropdown_list, null);
        listView = (SwipeMenuListView) dropdownView.findViewById(R.id.list);

        optionsAdapter = new OptionsAdapter(activity, this.items);
        listView.setAdapter(optionsAdapter);

        // Gives every row one swipe action, a transparent 90dp-wide item with a delete icon, which
        // becomes menu index 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(activity);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.TRANSPARENT));
                // set item width
                deleteItem.setWidth(DialogUtils.dp2px(activity, 90));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        listView.setMenuCreator(creator);
        // listener item click event
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    // Index 0 is the only item the creator adds, so it means delete and the row
                    // position is passed with isDelete true.
                    case 0:
                        // delete
                        changePopupWindow(position, true);
                        break;
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row tap passes the position with isDelete false, and the toggle closes the
                // open list.
                changePopupWindow(position, false);
            }
        });
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow passes -1 as the position, meaning no row was chosen.
                changePopupWindow(-1, false);
            }
        });
    }

    /**
     * With fewer than 2 items the arrow is hidden and nothing else happens: no listener call and
     * no popup change. Otherwise the height is four times the arrow width and the popup width
     * seven times; for a 40px arrow the listener gets +160 when opening and -160 when closing,
     * since it is called before the flag flips.
     */
    void changePopupWindow(int pos, boolean isDelete) {
        if (items.size() < 2) {
            parent.setVisibility(View.GONE);
        } else {
            // Uses the arrow's laid-out width; before layout it is 0, giving a zero-sized popup.
            pHeight = parent.getWidth() * 4;
            listener.onPopupWindowChanged(isListShowing ? -pHeight : pHeight, pos, isDelete);
            parent.setVisibility(View.VISIBLE);
            parent.startAnimation(isListShowing ? animationHide : animationShow);
            pWidth = parent.getWidth() * 7;
            isListShowing = !isListShowing;
            if (isListShowing) {
                // A new focusable popup is made each time it opens, 10px taller than the height
                // reported to the listener.
                popupWindow = new PopupWindow(dropdownView, pWidth, pHeight + 10, true);
                popupWindow.setOutsideTouchable(false);
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                popupWindow.showAsDropDown(parent, 0, 0);
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Also runs after dismiss below, but the flag is already false then, so
                        // the listener is not told twice; when the popup closes any other way the
                        // flag is still true, so the arrow is turned back and -pHeight with
                        // position -1 is reported.
                        if (isListShowing) {
                            parent.startAnimation(animationHide);
                            isListShowing = false;
                            listener.onPopupWindowChanged(-pHeight, -1, false);
                        }
                    }
                });
            } else {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * Both this class and the adapter point at the new list object itself; arrow visibility is not
     * updated until the next toggle.
     */
    public void resetItems(ArrayList<String> items) {
        this.items = items;
        optionsAdapter.list = items;
        optionsAdapter.notifyDataSetChanged();
    }

    public class OptionsAdapter extends BaseAdapter {
        private ArrayList<String> list = new ArrayList<String>();
        private Activity activity = null;

        public OptionsAdapter(Activity activity, ArrayList<String> itemList) {
            this.activity = activity;
            this.list = itemList;
        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public Object getItem(int position) {
            return this.list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(this.activity).inflate(R.layout.view_dropdown_list_item, null);
                holder.textView = (TextView) convertView.findViewById(R.id.tvItem);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Text is set on every call because a recycled row still holds the previous item's
            // text.
            holder.textView.setText(list.get(position));
            return convertView;
        }
    }

    class ViewHolder {
        TextView textView;
    }

    public interface DropdownListListener {
        /**
         * height is the signed change, positive on open and negative on close; position is -1 when
         * no row was chosen.
         */
        void onPopupWindowChanged(int height, int position, boolean isDelete);
    }
}
