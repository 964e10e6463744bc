/*
 * Lists the coupons found by the previous search and checks the one the operator taps. onCreate
 * copies each coupon from mApp.mAvailableCoupons into a ShopInfo list, which MyAdapter shows
 * through recycled ViewHolders. A tap stores the coupon code, name and password flag on mApp, then
 * either opens VerifyCodeInputActivity or sends the check request for the current type.
 * onAllPayResponse fills mApp.mTransaction from the answer and opens the finish screen.
 */
package com.torritor.allpos.view.trans;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torritor.allpos.R;
import com.torritor.allpos.application.AllPosApp;
import com.torritor.allpos.application.BaseActivity;
import com.torritor.sdk.PosPCaller;
import com.torritor.sdk.TlvUtil;
import com.torritor.sdk.model.AvailableCoupons;
import com.torritor.sdk.model.Tlv;
import com.torritor.sdk.model.Transaction;
import com.torritor.tool.util.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class CouponSelectActivity extends BaseActivity implements PosPCaller.AllPayListener {
    private MyAdapter MyAdapter;
    ListView listview;
    /**
     * Rows are kept in the same order as mApp.mAvailableCoupons.mListCoupons; the adapter and the
     * click handler both index this list by position.
     */
    List<ShopInfo> shopinfo;
    /**
     * Screen layouts are indexed by AllPosApp.mIntSkin; with two entries, the skin must be 0 or 1.
     */
    int[] layoutArray = {R.layout.activity_trans_coupon_select, R.layout.activity_trans_coupon_select_1};
    /**
     * Row layouts, indexed by the same skin value as layoutArray.
     */
    static int[] itemArray = {R.layout.item_activity_trans_coupon_select, R.layout.item_activity_trans_coupon_select_1};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutArray[AllPosApp.mIntSkin]);
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setTitle(mApp.mRemoteCaller.mTransType.mStrName);

        listview = (ListView) findViewById(R.id.ticket_choose_ticket_listview);
        shopinfo = new ArrayList<ShopInfo>();
        // mApp.mAvailableCoupons must be set before this screen starts. CouponInputActivity and
        // MobileInputActivity set it just before launching it.
        for(AvailableCoupons.Coupon coupon : mApp.mAvailableCoupons.mListCoupons){
            shopinfo.add(new ShopInfo(coupon.getName(), coupon.getCode(), coupon.getNeedPassword()));
        }
        MyAdapter = new MyAdapter(this);
        listview.setAdapter(MyAdapter);
        initbusiness();
    }



    private void initbusiness() {

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position from the list view indexes shopinfo directly, since getItemId
                // returns the position.
                ShopInfo s = shopinfo.get(position);
                mApp.mStrCoupon = s.code;
                mApp.mStrCouponName = s.name;
                mApp.mBoolNeedPassword = s.needPassword;
                // Coupons that need a password move to VerifyCodeInputActivity without a request
                // from here, and this screen stays open. The others are checked here for types 0,
                // 1, 15 and 2.
                if(mApp.mBoolNeedPassword){
                    Intent intent = new Intent(CouponSelectActivity.this, VerifyCodeInputActivity.class);
                    startActivity(intent);
                }else {
                    // Each type id sends its own check: type 1 also sends the stored mobile
                    // number, and type 2 sends the stored bank card. A type id other than 0, 1, 15
                    // or 2 sends no request.
                    mApp.showWaitingDialog(CouponSelectActivity.this);
                    if (mApp.mRemoteCaller.mTransType.mIntId == 0) {
                        mApp.mRemoteCaller.couponCodeCheck(CouponSelectActivity.this, mApp.mStrCoupon, mApp.mStrAmount, false, "");
                    } else if (mApp.mRemoteCaller.mTransType.mIntId == 1) {
                        mApp.mRemoteCaller.couponMobileCheck(CouponSelectActivity.this, mApp.mStrMobile, mApp.mStrCoupon, mApp.mStrAmount, false, "");
                    } else if (mApp.mRemoteCaller.mTransType.mIntId == 15) {
                        mApp.mRemoteCaller.couponMeituanCheck(CouponSelectActivity.this, mApp.mStrCoupon);
                    } else if (mApp.mRemoteCaller.mTransType.mIntId == 2) {
                        mApp.mRemoteCaller.couponBankCheck(CouponSelectActivity.this, mApp.mStrBankCard, mApp.mStrCoupon, mApp.mStrAmount, false, "");
                    }
                }

            }
        });
    }

    @Override
    public void onAllPayResponse(int command, int success, String response) {
        mApp.closeWaitingDialog();
        if(success == 0){
            // Tags 33 and 37 are parsed as longs for the coupon and final amounts, and tag 14
            // gives the coupon number. The name comes from the tapped row, not from the response.
            List<Tlv> tlvs = TlvUtil.getTlvList(response);
            mApp.getBaseTransaction(mApp.mRemoteCaller.mTransType, tlvs);
            mApp.mTransaction.setCouponAmount(Long.parseLong(TlvUtil.getTlv(tlvs, 33).getValue()));
            mApp.mTransaction.setFinalAmount(Long.parseLong(TlvUtil.getTlv(tlvs, 37).getValue()));
            mApp.mTransaction.setCouponNo(TlvUtil.getTlv(tlvs, 14).getValue());
            mApp.mTransaction.setCouponName(mApp.mStrCouponName);
            // Type 0 records a code card, and type 1 records a mobile card with the stored number.
            // Other types leave the card fields untouched here.
            switch (mApp.mRemoteCaller.mTransType.mIntId){
                case 0: {
                    mApp.mTransaction.setCardType(Transaction.CARD_TYPE_CODE);
                    break;
                }
                case 1: {
                    mApp.mTransaction.setCardType(Transaction.CARD_TYPE_MOBILE);
                    mApp.mTransaction.setCardNo(mApp.mStrMobile);
                    break;
                }
            }
            mApp.mTransaction.setTransFlag(0);
            mApp.showFinishActivity(this, true, false, "");
        }else{
            mApp.showFinishActivity(this, false, true, response);
        }
    }

    /**
     * One list row: the coupon's display name, its code, and whether it needs a password before it
     * is checked.
     */
    public class ShopInfo {
        public String name;
        public String code;
        public boolean needPassword;

        public ShopInfo(){}
        public ShopInfo(String name, String code, boolean pass) {
            this.name = name;
            this.code = code;
            this.needPassword = pass;

        }
    }

    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        public MyAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return shopinfo.size();
        }

        @Override
        public Object getItem(int position) {
            return shopinfo.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its ViewHolder in the view tag, so findViewById runs only when
            // a row is first inflated. setBusiness then overwrites the text for the new position.
            final ShopInfo shop = shopinfo.get(position);
            ViewHolder holder = null;
            if (convertView == null) {
                // Rows are inflated without a parent, using the current skin's row layout.
                convertView = mInflater.inflate(itemArray[AllPosApp.mIntSkin], null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.setBusiness(shop);
            return convertView;
        }
    }

    static class ViewHolder {
        View businessItem;
        public ImageView imageUrl;
        public TextView name;
        public TextView code;
        ShopInfo shoppinfo;
        public ViewHolder(View item) {
            businessItem = item;
            imageUrl = (ImageView) item.findViewById(R.id.imagLogo);
            name = (TextView) item
                    .findViewById(R.id.ticket_choose_ticket_element_name);
            code = (TextView) item
                    .findViewById(R.id.ticket_choose_ticket_element_code);
        }

        /**
         * Both text fields are set on every call, so a recycled row never shows text left over
         * from an earlier coupon.
         */
        public void setBusiness(ShopInfo data) {
            name.setText(data.name);
            code.setText(data.code);
        }
    }



}
