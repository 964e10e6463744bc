/*
 * Shows a PIN entry dialog whose text field mirrors keypad input read through Ped. The constructor
 * stores optional layout parameters and builds the views at once. onCreate then starts a Handler
 * that runs mRunnable every 50 ms, and each run calls Ped.GetPin into a shared 128-byte buffer.
 * Depending on the return code, the runnable either shows the digit count as asterisks and polls
 * again, or copies status and PIN data into Util.pinstatus and Util.pinblk and calls endDialog
 * with a result code. Callers read that code through getDialogResult: 60000 marks a confirmed
 * entry, 60001 a cancel and 60002 a timeout.
 */
package com.bw.spdev;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class InputPwdDlg
	extends Dialog {
	private static final String TAG = "bwLibInputPwdDlg";
	private Ped			ped = Ped.getInstance();
	
	private TextView	mTitleview;
	private EditText	mTextView;
	private String		stitle;

	/**
	 * Result code set by endDialog or by the back key; it stays 0 until one of them runs.
	 */
	private int			dialogResult;

	private SysCmd		syscmd		= SysCmd.getInstance();
	private Activity	mContext;
	private Handler		mHandler;

	private int			width		= 0;
	private int			height		= 0;
	private int			titleTopMargin = 0;
	private int			titleLeftMargin = 0;
	private int			titlecolor	= 0;
	private int			titleSize	= 0;
	private int			resId;

	/**
	 * Set to 1 only when the constructor receives PwDlgPara; it selects the custom window layout
	 * in onCreate and keeps mTextView in endDialog.
	 */
	private int			mSetup		= 0;

	private int			pwSize		= 0;
	private int			pwTopMargin = 0;
	private int			pwLeftMargin = 0;
	/**
	 * -1 means no background; onCreate applies it only when the value is above zero.
	 */
	private int			pwBakGroundResId = -1;
	private int			pwMargin_0	= 0;
	private int			pwEditWidth	= 0;
	private boolean		pwBold		= false;
	/**
	 * A value of 1 aligns the PIN text left; 0 or any other value centres it.
	 */
	private int			pwPosition	= 0;
	private int			pwTextClr	= 0;

	/**
	 * Created in onCreate on the calling thread's Looper, so every poll runs on that thread.
	 */
	private Handler		myHandler;

	Runnable			mRunnable	= new Runnable() {
										// Reused by every poll. GetPin writes its reply here, with
										// byte 0 holding either a length or the high status byte,
										// depending on the return code.
										byte[] pRead = new byte[128];
										String info = "";
										
										@Override
										public void run() {
											
											int status;
											// Each run handles one GetPin reply. Cases that end
											// the dialog return; the others fall through to the
											// repost at the end and poll again after 50 ms.
											int iRet = ped.GetPin(pRead);
											
											switch (iRet) {
											case 1: 
												// With the admin key, an empty prompt is broadcast
												// before each digit-count update.
												if (Ped.bAdminKey)
													showPrompt("");
												info = "";
												// num is kept because the loop below counts pRead[0]
												// down to zero; for example, 4 entered digits show
												// "****" and broadcast 4.
												int num = pRead[0];
												while ((pRead[0]--) != 0) {
													info += "*";
												}
												mTextView.setText(info);
												if (Ped.bAdminKey) {
													String ACTION_UNLOCK_DATA_LEN = "android.intent.action.UNLOCK_DATA_LEN";
													Intent UnlockdataLenIntent = new Intent(ACTION_UNLOCK_DATA_LEN);
													UnlockdataLenIntent.putExtra("UNLOCK_DATA_LEN", num);
													mContext.sendBroadcast(UnlockdataLenIntent);
												}
												break;
											case 2: 
												// 点击确认
												Log.e(null, "pRead length:" + pRead[0]);
												// pRead[0] holds the PIN length, so the length byte
												// plus that many data bytes go to Util.pinblk.
												System.arraycopy(pRead, 0, Util.pinblk, 0, pRead[0] + 1);
												endDialog(60000);
												return;
											case -1: 
												// 没有成功
												iRet = syscmd.GetLastErrNo();
												// Error -60003 does not end the dialog; polling
												// continues.
												if (syscmd.GetLastErrNo() != -60003) {
												    endDialog(iRet);    
												    return;
												}
												break;
											case -4: 
												// 超时
												endDialog(60002);
												return;
											case -5: 
												// 点击取消
												endDialog(60001);
												return;
											case 0x81: // 成功, 状态+PIN数据
												// The two status bytes are kept in Util.pinstatus
												// whether or not the entry succeeded.
												System.arraycopy(pRead, 0, Util.pinstatus, 0, 2);
												if (pRead[0] == 0 && pRead[1] == 0) {
													// Copies the offline PIN block with its length byte.
													// The online length byte sits right after it: with
													// offline length 4, pinblk[0..4] get pRead[2..6],
													// and the online length is read from pRead[7].
													System.arraycopy(pRead, 2, Util.pinblk, 0, pRead[2] + 1);
													if (pRead[2 + pRead[2] + 1] != 0) {
														/*
														 * 返回数据2字节交易状态+1字节离线PIN
														 * 长度+离线PIN +1字节在线PIN 长度+在线PIN
														 */
														System.arraycopy(pRead, (2 + pRead[2] + 1), Util.pinblk, (pRead[2] + 1),
																pRead[2 + pRead[2] + 1] + 1);
													}
													endDialog(60000);
													return;
												}
												// For a non-zero status, the two bytes are read as
												// an unsigned big-endian 16-bit value and moved into
												// the negative range. For example, bytes 0xFE and
												// 0xCF give 65231; minus 65536 that is -305, which
												// maps to the timeout code 60002.
												if (pRead[0] >= 0) {
													status = pRead[0];
												} else {
													status = pRead[0] + 256;
												}
												status = status << 8;
												if (pRead[1] >= 0) {
													status += pRead[1];
												} else {
													status += pRead[1] + 256;
												}
												status -= 65536;
												// Bytes 0 and 0 would yield -65536, so that value is
												// mapped back to 0.
												if (status == -65536) {
													status = 0;
												}
												if (status == -305) {
													endDialog(60002);
													return;
												}
												endDialog(status);
												return;
											case 0x86:
												System.arraycopy(pRead, 0, Util.pinstatus, 0, 2);
												if (pRead[0] == 0 && pRead[1] == 0) {
													// On success a fixed block is stored: length 2
													// followed by the two bytes after the status.
													Util.pinblk[0] = 2;
													System.arraycopy(pRead, 2, Util.pinblk, 1, 2);

													endDialog(60000);
													return;
												}
												if (pRead[0] >= 0) {
													status = pRead[0];
												} else {
													status = pRead[0] + 256;
												}
												status = status << 8;
												if (pRead[1] >= 0) {
													status += pRead[1];
												} else {
													status += pRead[1] + 256;
												}
												status -= 65536;
												if (status == -65536) {
													status = 0;
												}
												// -317, -1014 and -316 all report 60003; -305 and
												// -1012 map to the same timeout and cancel codes
												// used by the other cases.
												switch (status) {
												case -317:
												case -1014:
												case -316:
													endDialog(60003);
													break;
												case -305: // 超时
													endDialog(60002);
													break;
												case -1012: // 用户取消
													endDialog(60001);
													break;
												default:
													endDialog(status);
												}
												return;
											case 0x87:
												System.arraycopy(pRead, 0, Util.pinstatus, 0, 2);
												if (pRead[0] == 0 && pRead[1] == 0) {
													Util.pinblk[0] = 2;
													System.arraycopy(pRead, 2, Util.pinblk, 1, 2);

													endDialog(60000);
													return;
												}
												if (pRead[0] >= 0) {
													status = pRead[0];
												} else {
													status = pRead[0] + 256;
												}
												status = status << 8;
												if (pRead[1] >= 0) {
													status += pRead[1];
												} else {
													status += pRead[1] + 256;
												}
												status -= 65536;
												if (status == -65536) {
													status = 0;
												}
												// Unlike 0x86, every non-zero status here is passed
												// through unchanged.
												endDialog(status);
												return;
											case 0x93:
												// 状态+PIN数据
												System.arraycopy(pRead, 0, Util.pinstatus, 0, 2);
												// PIN data is copied before the status is checked,
												// so Util.pinblk is filled even when the status is
												// non-zero.
												System.arraycopy(pRead, 2, Util.pinblk, 0, pRead[2] + 1);
												if (pRead[0] >= 0) {
													status = pRead[0];
												} else {
													status = pRead[0] + 256;
												}
												status = status << 8;
												if (pRead[1] >= 0) {
													status += pRead[1];
												} else {
													status += pRead[1] + 256;
												}
												status -= 65536;
												if (status == -65536) {
													status = 0;
												}
												// Status 0 arises only from two zero status bytes,
												// through the -65536 mapping above.
												if (status == 0) {
													endDialog(60000);
													return;
												}
												endDialog(status);
												return;

											}
											// Reached after a digit update, after error -60003, or
											// for any return code not listed above, so polling
											// keeps going.
											myHandler.postDelayed(mRunnable, 50);
										}
									};

	/**
	 * Sizes below the minimums are raised: dialog 350x380, title and PIN text 15, edit width 200.
	 * The views are built here through onCreate, so polling starts at construction rather than at
	 * show.
	 */
	public InputPwdDlg(Activity context, String title, String PinConfigfile, Ped.PwDlgPara mPwDlgPara) {
		super(context);
		mContext = context;
		setOwnerActivity(context);
		stitle = title;
		if (mPwDlgPara != null) {
			mSetup = 1;
			resId = mPwDlgPara.dlgBakGroundResId;
			this.width = mPwDlgPara.dlgWidth;
			if (this.width < 350) {
				width = 350;
			}
			this.height = mPwDlgPara.dlgHeight;
			if (this.height < 380) {
				height = 380;
			}
			this.titleTopMargin = mPwDlgPara.titleTopMargin;
			this.titleLeftMargin = mPwDlgPara.titleLeftMargin;
			this.titlecolor = mPwDlgPara.titlecolor;
			this.titleSize = mPwDlgPara.titleSize;
			if (this.titleSize < 15) {
				this.titleSize = 15;
			}

			this.pwTopMargin = mPwDlgPara.pwTopMargin;
			this.pwLeftMargin = mPwDlgPara.pwLeftMargin;
			this.pwBakGroundResId = mPwDlgPara.pwBackResId;

			this.pwSize = mPwDlgPara.pwSize;
			if (this.pwSize < 15) {
				this.pwSize = 15;
			}

			this.pwEditWidth = mPwDlgPara.pwEditWidth;
			if (this.pwEditWidth < 200) {
				this.pwEditWidth = 200;
			}

			this.pwBold = mPwDlgPara.pwBold;
			this.pwPosition = mPwDlgPara.pwPosition;
			this.pwTextClr = mPwDlgPara.pwTextClr;

		}
		onCreate();
	}

	public int getDialogResult() {
		return dialogResult;
	}

	public void setDialogResult(int dialogResult) {
		this.dialogResult = dialogResult;
	}

	public void onCreate() {

		LinearLayout mLinearLayout = new LinearLayout(mContext);
		mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		mLinearLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		if (mSetup == 1) {
			// The title must be removed before setContentView, because Android rejects window
			// features once content is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(mLinearLayout);
			Window dialogWindow = getWindow();

			dialogWindow.setLayout(width, height); // 指定窗口大小

			dialogWindow.setBackgroundDrawableResource(resId);

			mTitleview = new TextView(mContext);
			mTitleview.setTextColor(titlecolor);
			mTitleview.setTextSize(titleSize);
			mTitleview.setText(stitle);
			FrameLayout.LayoutParams paramstitle = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			paramstitle.topMargin = titleTopMargin;
			paramstitle.leftMargin = titleLeftMargin;
			// Title and field are added to the window with FrameLayout margins, so they sit at
			// pixel offsets over the background rather than in the linear layout.
			dialogWindow.addContentView(mTitleview, paramstitle);

			mTextView = new EditText(mContext);
			mTextView.setWidth(pwEditWidth);
			mTextView.setTextSize(pwSize);
			mTextView.getPaint().setFakeBoldText(pwBold);
			if (pwBakGroundResId > 0) {
				mTextView.setBackgroundResource(pwBakGroundResId);
			}

			FrameLayout.LayoutParams parampw = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			parampw.topMargin = pwTopMargin;
			parampw.leftMargin = pwLeftMargin;

			if (pwPosition == 0) {
				mTextView.setGravity(Gravity.CENTER);
			} else if (pwPosition == 1) {
				mTextView.setGravity(Gravity.LEFT);
			} else {
				mTextView.setGravity(Gravity.CENTER);
			}

			mTextView.setTextColor(pwTextClr);
			dialogWindow.addContentView(mTextView, parampw);
		} else {
			// Without parameters, the dialog uses a plain field in a vertical layout with the
			// standard dialog title.
			mTextView = new EditText(mContext);
			mLinearLayout.addView(mTextView, mLayoutParams);
			setContentView(mLinearLayout);
			this.setTitle(stitle);
		}
		setCanceledOnTouchOutside(false);

		// The field is display-only; digits arrive from the keypad through GetPin, not from
		// typing.
		mTextView.setEnabled(false);
		myHandler = new Handler();
		// The first GetPin call happens 50 ms after construction.
		myHandler.postDelayed(mRunnable, 50);
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back cancels the pending key read and stops polling before reporting 60001, the same
		// code as a keypad cancel.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			syscmd.InterruptCmd();
			Ped.getInstance().PedCancleReadKey();
			myHandler.removeCallbacks(mRunnable);
			setDialogResult(60001);
			dismiss();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Broadcasts strText as the UNLOCK_INFO extra on the UNLOCK_INFO action.
	 */
	private void showPrompt(String strText) {
		String ACTION_UNLOCK_INFO = "android.intent.action.UNLOCK_INFO";
		Intent UnlockindoIntent = new Intent(ACTION_UNLOCK_INFO);
		UnlockindoIntent.putExtra("UNLOCK_INFO", strText);
		mContext.sendBroadcast(UnlockindoIntent);	
	}    
	
	
	/**
	 * Stops polling by removing the pending runnable, hides the dialog, then stores DialogRet for
	 * getDialogResult.
	 */
	public void endDialog(int DialogRet) {
		if (mSetup != 1) {
			mTextView = null;
		}

		myHandler.removeCallbacks(mRunnable);
		dismiss();
		setDialogResult(DialogRet);
	}

	/**
	 * show() does not wait for input, so this returns the result stored at that moment; the final
	 * code is read from getDialogResult after endDialog runs.
	 */
	public int showDialog() {
		super.show();
		return dialogResult;
	}

}
