/*
 * Runs the main tabbed screen. onCreate builds one AllFragment for each of five tabs and keeps
 * only those with menu entries. mFragmentList, bottomButtonList and titleIdList are parallel lists
 * indexed by ViewPager position. Taps on bottom buttons switch pages, and other clicks go to the
 * current fragment. A broadcast receiver reloads device parameters, back needs a double press on
 * the first page, and onResume returns to login when RemoteCaller.mUser is null.
 */
package com.torritor.allpos.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.torritor.allpos.R;
import com.torritor.allpos.application.AllPosApp;
import com.torritor.allpos.view.manage.SettingsActivity;
import com.torritor.allpos.view.trans.BillListActivity;
import com.torritor.sdk.RemoteCaller;
import com.torritor.tool.util.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements ViewPager.OnPageChangeListener{
    /**
     * These are indexes into titleArray and btnIdArray; ViewPager positions equal them only while
     * no earlier tab was dropped in onCreate.
     */
    public static final int TAB_HOME = 0;
    public static final int TAB_COUPON = 1;
    public static final int TAB_BANK = 2;
    public static final int TAB_SCAN = 3;
    public static final int TAB_BILL = 4;

    public TitleBar mTitleBar;

    ViewPager mViewPager;

    private List<Button> bottomButtonList = new ArrayList<>();
    private List<Integer> titleIdList = new ArrayList<>();
    private List<AllFragment> mFragmentList = new ArrayList<>();
    private int[] titleArray = {R.string.str_home, R.string.str_menu_coupon,
            R.string.str_menu_card, R.string.str_menu_scan,R.string.str_menu_scanned};
    private int[] btnIdArray = {R.id.btnHome, R.id.btnCoupon,
            R.id.btnCard, R.id.btnScan,R.id.btnScanned};

    AllPosApp mApp;
    int [] layoutArray={R.layout.activity_main,R.layout.activity_main_1};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp=AllPosApp.getInstance();
        // Applies the app-wide orientation only when it differs from the one currently requested.
        if(mApp.mIntScreenOrientation!=getRequestedOrientation()) {
            setRequestedOrientation(mApp.mIntScreenOrientation);
        }
        setContentView(layoutArray[AllPosApp.mIntSkin]);
        mApp=AllPosApp.getInstance();
        mApp.setMainActivity(this);
        //标题栏
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setTitle(false, R.string.str_menu_home);
        mTitleBar.showImageButtonRight(R.drawable.top_bill, true);
        mTitleBar.showImageButtonCenter(R.drawable.top_settings, true);

        mViewPager = (ViewPager) findViewById(R.id.viewPager);

        bottomButtonList.clear();
        titleIdList.clear();
        // A tab is kept only if its fragment has menu entries; e.g. dropping index 1 gives pages
        // Home, Card, Scan, Scanned at positions 0 to 3. Only kept buttons are made visible here.
        for (int i = 0; i < titleArray.length; i++) {
            AllFragment allFragment = AllFragment.newInstance(i);
            if (allFragment.menuList.size() > 0) {
                mFragmentList.add(allFragment);
                Button button = (Button) findViewById(btnIdArray[i]);
                button.setVisibility(View.VISIBLE);
                bottomButtonList.add(button);
                titleIdList.add(titleArray[i]);
                allFragment.fragmentIconId = btnIdArray[i];
            }
        }
        // Needs at least one kept tab; with none, get(0) throws IndexOutOfBoundsException.
        mTitleBar.setTitle(false, titleIdList.get(0));
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return mFragmentList.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mFragmentList.get(position);
            }
        });

        mViewPager.setOnPageChangeListener(this);
        IntentFilter infilter = new IntentFilter();
        infilter.addAction("ACTION_SWIPPER_OPENED");
        // Registered here and unregistered in onDestroy.
        registerReceiver(swipperStateReceiver, infilter);
        //设备接入服务
        mApp.mDeviceManager.connectDevice();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(swipperStateReceiver);
        super.onDestroy();
    }

    /**
     * Time of the last back press on page 0; starting at 0 makes the first press always show the
     * toast.
     */
    private long exitTime = 0;
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back on any page other than 0 jumps to page 0. On page 0, a press more than 2000 ms
        // after the last shows a toast and records the time, and a press within that window exits.
        // E.g. presses at 10000 and 11500 exit, but 10000 and 12500 show the toast again. Repeats
        // are ignored and back is always consumed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (mViewPager.getCurrentItem() == TAB_HOME) {
                if(event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    if ((System.currentTimeMillis() - exitTime) > 2000) {
                        Toast.makeText(getApplicationContext(), R.string.str_exit_press_again, Toast.LENGTH_SHORT).show();
                        exitTime = System.currentTimeMillis();

                    } else {
                        mApp.exit(this);
                    }
                }
            } else {
                mViewPager.setCurrentItem(0);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public void onClick(View view) {
        boolean isFragmentView = true;
        // Matches by identity. A bottom button selects its page; any other view goes to the
        // fragment at the current position.
        for (int i = 0; i < bottomButtonList.size(); i++) {
            if (bottomButtonList.get(i) == view) {
                mViewPager.setCurrentItem(i);
                isFragmentView = false;
            }
        }
        if (isFragmentView) {
            mFragmentList.get(mViewPager.getCurrentItem()).onClick(view);
        }
    }

    public void titleBar_rightImageFunction(View view) {
        Intent intent=new Intent(this,BillListActivity.class);
        intent.putExtra("transTypeId",true);
        startActivity(intent);
    }

    public void titleBar_centerImageFunction(View view) {
        Intent intent=new Intent(this,SettingsActivity.class);
        startActivity(intent);
    }

    private BroadcastReceiver swipperStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getIntExtra("ACTION_SWIPPER_OPENED", -1);
            // Each ACTION_SWIPPER_OPENED broadcast reloads the device's pos parameters.
            mApp.mDeviceManager.loadPosParams();
        }
    };

    @Override
    public void onPageScrollStateChanged(int arg0) {}

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {}

    @Override
    public void onPageSelected(int arg0) {
        mViewPager.setCurrentItem(arg0, false);
        int pos = mViewPager.getCurrentItem();
        // Sets the title for the new position and disables only that page's button, so the current
        // tab reads as selected.
        mTitleBar.setTitle(false, titleIdList.get(pos));
        for (int i = 0; i < bottomButtonList.size(); i++) {
            bottomButtonList.get(i).setEnabled(i != pos);
        }
    }
    @Override
    protected void onResume() {
        if(mApp.mIntScreenOrientation!=getRequestedOrientation()) {
            setRequestedOrientation(mApp.mIntScreenOrientation);
        }
        super.onResume();
        // With no logged-in user, opens the login screen with CLEAR_TOP and NEW_TASK and closes
        // this activity.
        if (RemoteCaller.mUser==null) {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }
}
