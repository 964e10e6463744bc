/*
 * Takes a payment code, scanned or typed, sends it as a scan payment for the current transaction
 * type, then polls for the payment result until a final answer arrives. doNext maps the type id to
 * a pay command, and onAllPayResponse stores the returned bill reference and starts
 * runSearchThread. That thread waits on a worker thread, then posts callSearch to the UI thread.
 * Each query response comes back to onAllPayResponse, which either queries again, shows F3 for a
 * manual query, or opens the finish screen. The bill reference, amount and transaction all live on
 * mApp, so a pay response must arrive before any query is sent.
 */
package com.torritor.allpos.view.trans;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.torritor.allpos.R;
import com.torritor.sdk.PosPCaller;
import com.torritor.sdk.TlvUtil;
import com.torritor.sdk.model.Tlv;
import com.torritor.sdk.util.StringUtil;

import java.util.List;

public class CardInputActivity extends AbstractInputActivity implements PosPCaller.AllPayListener {
    /**
     * Number of query responses counted since the last pay response. onAllPayResponse raises and
     * resets it on the UI thread, and the polling thread reads it to decide whether to wait first.
     */
    int searchCount = 0;
    @Override
    public void setInputType() {
        // F1 is shown so the operator can switch to the camera scanner instead of typing.
        inputType = INPUT_TYPE_BANK_CARD;
        findViewById(R.id.btnF1).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent in = getIntent();
        if (in != null) {
            String scanResult = in.getStringExtra("scanResult");
            if (scanResult != null) strDest = scanResult;
            // The extra is removed after reading, so a later onResume with the same intent does
            // not submit the same code twice.
            in.removeExtra("scanResult");
            // A scan result of 3 to 8 characters is only displayed and waits for Next. Longer
            // results are submitted at once, so a 9-character code pays without a tap. A typed
            // code (no scan result) waits for Next.
            if (StringUtil.notEmpty(scanResult) && strDest.length() > 2) {
                showString();
                if(strDest.length() > 8){
                    doNext();
                }
            }
        }
    }

    @Override
    public void doNext() {
        // The code is kept on mApp before the request so later screens can read it. The waiting
        // dialog shown here is closed in onAllPayResponse.
        mApp.mStrBankCard = strDest;
        mApp.showWaitingDialog(this);
        // Each supported type id is paired with its own scan-pay command, and the same type id is
        // passed along. A type id outside these nine sends no request.
        switch (mApp.mRemoteCaller.mTransType.mIntId) {
            case 6: {
                mApp.mRemoteCaller.payScan(this, 6, PosPCaller.TRANS_ID_PAY_WEIXIN_SCAN, strDest, mApp.mStrAmount);
                break;
            }
            case 8: {
                mApp.mRemoteCaller.payScan(this, 8, PosPCaller.TRANS_ID_PAY_BAIDU_SCAN, strDest, mApp.mStrAmount);
                break;
            }
            case 11: {
                mApp.mRemoteCaller.payScan(this, 11, PosPCaller.TRANS_ID_PAY_JINGDONG_SCAN, strDest, mApp.mStrAmount);
                break;
            }
            case 13: {
                mApp.mRemoteCaller.payScan(this, 13, PosPCaller.TRANS_ID_PAY_ALI_SCAN, strDest, mApp.mStrAmount);
                break;
            }
            case 17: {
                mApp.mRemoteCaller.payScan(this, 17, PosPCaller.TRANS_ID_PAY_DIANPING_SCAN, strDest, mApp.mStrAmount);
                break;
            }
            case 20: {
                mApp.mRemoteCaller.payScan(this, 20, PosPCaller.TRANS_ID_PAY_TELECOM_SCAN, strDest, mApp.mStrAmount);
                break;
            }
            case 26: {
                mApp.mRemoteCaller.payScan(this, 26, PosPCaller.TRANS_ID_PAY_ALL_SCAN, strDest, mApp.mStrAmount);
                break;
            }
            case 35: {
                mApp.mRemoteCaller.payScan(this, 35, PosPCaller.TRANS_ID_PAY_QQ_SCAN, strDest, mApp.mStrAmount);
                break;
            }
            case 37: {
                mApp.mRemoteCaller.payScan(this, 37, PosPCaller.TRANS_ID_PAY_MOBILE_SCAN, strDest, mApp.mStrAmount);
                break;
            }
        }
        ((Button) findViewById(R.id.btnNext)).setEnabled(false);
    }

    @Override
    public void doF1() {
        // Opens the camera scanner and closes this screen. onResume handles a code that arrives as
        // the scanResult extra of the intent that starts this screen.
        Intent intent = new Intent(this, QrCaptureActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void doF3() {
        // Manual query, offered once automatic polling has stopped. It follows the same delay rule
        // as polling.
        runSearchThread();
    }

    @Override
    public void onAllPayResponse(int command, int success, String response) {
        // Every response, success or not, first closes the waiting dialog opened by doNext or
        // callSearch.
        mApp.closeWaitingDialog();
        if (success == 0) {
            switch (command) {
                case PosPCaller.TRANS_ID_PAY_WEIXIN_SCAN:
                case PosPCaller.TRANS_ID_PAY_BAIDU_SCAN:
                case PosPCaller.TRANS_ID_PAY_JINGDONG_SCAN:
                case PosPCaller.TRANS_ID_PAY_ALI_SCAN:
                case PosPCaller.TRANS_ID_PAY_DIANPING_SCAN:
                case PosPCaller.TRANS_ID_PAY_TELECOM_SCAN:
                case PosPCaller.TRANS_ID_PAY_ALL_SCAN:
                case PosPCaller.TRANS_ID_PAY_QQ_SCAN:
                case PosPCaller.TRANS_ID_PAY_MOBILE_SCAN: {
                    // The response is parsed into tag-value entries, and tag 35 becomes the bill
                    // reference that every later query sends. The transaction is marked with flag
                    // 0 before polling starts.
                    List<Tlv> tlvs = TlvUtil.getTlvList(response);
                    mApp.getBaseTransaction(mApp.mRemoteCaller.mTransType, tlvs);
                    mApp.mStrPayBill = TlvUtil.getTlv(tlvs, 35).getValue();
                    mApp.mTransaction.setPayBill(mApp.mStrPayBill);
                    mApp.mTransaction.setTransFlag(0);
                    // Polling restarts from zero for each new payment, so the first queries again
                    // wait two seconds.
                    searchCount = 0;
                    runSearchThread();
                    break;
                }
                case PosPCaller.TRANS_ID_PAY_WEIXIN_SEARCH:
                case PosPCaller.TRANS_ID_PAY_BAIDU_SEARCH:
                case PosPCaller.TRANS_ID_PAY_JINGDONG_SEARCH:
                case PosPCaller.TRANS_ID_PAY_ALI_SEARCH:
                case PosPCaller.TRANS_ID_PAY_DIANPING_SEARCH:
                case PosPCaller.TRANS_ID_PAY_TELECOM_SEARCH:
                case PosPCaller.TRANS_ID_PAY_ALL_SEARCH:
                case PosPCaller.TRANS_ID_PAY_QQ_SEARCH:
                case PosPCaller.TRANS_ID_PAY_MOBILE_SEARCH: {
                    // Trace of the count: after the first and second "Z1" responses the count is 1
                    // and 2, so a new query is sent. After the third it is 3 and F3 appears
                    // instead. A manual query at count 3 still waits, because runSearchThread
                    // waits while the count is at most 3. From the fourth response on, manual
                    // queries go out at once.
                    searchCount++;
                    List<Tlv> t = TlvUtil.getTlvList(response);
                    if (TlvUtil.getTlv(t, 25).getValue().equals("Z1")) {
                        mApp.showToast(R.string.str_info_trans_search_result);
                        if(searchCount < 3) {
                            runSearchThread();
                        }else{
                            btnF3.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Any tag 25 value other than "Z1" ends polling as a success. Tag 39, when
                        // present, is parsed as a long and replaces the real amount.
                        if(TlvUtil.getTlv(t, 39) != null) {
                            mApp.mTransaction.resetRealAmount(Long.parseLong(TlvUtil.getTlv(t, 39).getValue()));
                        }
                        mApp.showFinishActivity(this, true, false, "");
                    }
                    break;
                }
                default:
                    break;
            }
        } else {
            // Any non-zero success code, for a pay or a query, goes to the failure screen with the
            // response text.
            mApp.showFinishActivity(this, false, true, response);
        }

    }

    // Queries the payment result on a background thread, after a short delay for the first attempts.
    void runSearchThread(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Looper.prepare gives the worker thread a message queue; the query itself is sent
                // from the UI thread through runOnUiThread.
                Looper.prepare();
                // With the count at 0 to 3 the thread sleeps two seconds first, which spaces the
                // queries out. At 4 or more the query is posted at once. If the sleep is
                // interrupted, the query is still posted.
                if(searchCount <= 3) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callSearch(mApp.mRemoteCaller.mTransType.mIntId);
                    }
                });
            }
        }).start();
    }
    /**
     * Posted to the UI thread by the polling thread (its waiting dialog belongs there). Sends the
     * stored bill reference and amount with the query command for the given type.
     */
    private void callSearch(int transId) {
        mApp.showWaitingDialog(this);
        // Uses the same nine type ids as doNext, each paired with its query command. The caller
        // passes mTransType.mIntId, so the query matches the earlier payment.
        switch (transId) {
            case 6: {
                mApp.mRemoteCaller.payBillSearch(this, transId, PosPCaller.TRANS_ID_PAY_WEIXIN_SEARCH, mApp.mStrPayBill, mApp.mStrAmount);
                break;
            }
            case 8: {
                mApp.mRemoteCaller.payBillSearch(this, transId, PosPCaller.TRANS_ID_PAY_BAIDU_SEARCH, mApp.mStrPayBill, mApp.mStrAmount);
                break;
            }
            case 11: {
                mApp.mRemoteCaller.payBillSearch(this, transId, PosPCaller.TRANS_ID_PAY_JINGDONG_SEARCH, mApp.mStrPayBill, mApp.mStrAmount);
                break;
            }
            case 13: {
                mApp.mRemoteCaller.payBillSearch(this, transId, PosPCaller.TRANS_ID_PAY_ALI_SEARCH, mApp.mStrPayBill, mApp.mStrAmount);
                break;
            }
            case 17: {
                mApp.mRemoteCaller.payBillSearch(this, transId, PosPCaller.TRANS_ID_PAY_DIANPING_SEARCH, mApp.mStrPayBill, mApp.mStrAmount);
                break;
            }
            case 20: {
                mApp.mRemoteCaller.payBillSearch(this, transId, PosPCaller.TRANS_ID_PAY_TELECOM_SEARCH, mApp.mStrPayBill, mApp.mStrAmount);
                break;
            }
            case 26: {
                mApp.mRemoteCaller.payBillSearch(this, transId, PosPCaller.TRANS_ID_PAY_ALL_SEARCH, mApp.mStrPayBill, mApp.mStrAmount);
                break;
            }
            case 35: {
                mApp.mRemoteCaller.payBillSearch(this, transId, PosPCaller.TRANS_ID_PAY_QQ_SEARCH, mApp.mStrPayBill, mApp.mStrAmount);
                break;
            }
            case 37: {
                mApp.mRemoteCaller.payBillSearch(this, transId, PosPCaller.TRANS_ID_PAY_MOBILE_SEARCH, mApp.mStrPayBill, mApp.mStrAmount);
                break;
            }
        }

    }
}
