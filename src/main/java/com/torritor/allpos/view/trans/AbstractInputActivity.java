/*
 * Base screen for keypad entry of digits such as amounts, card numbers, codes and phone numbers. A
 * subclass sets inputType in setInputType, which onCreate calls after the layout is set. That
 * value then picks the row of intResourceIds giving the hint icon, hint text and length limit.
 * On-screen buttons and hardware keys both edit the raw digit string strDest, trim it to the limit
 * and call showString, which rebuilds the displayed text. F1, F3 and the next step, including
 * Enter, are left to the subclass.
 */
package com.torritor.allpos.view.trans;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torritor.allpos.R;
import com.torritor.allpos.application.AllPosApp;
import com.torritor.allpos.application.BaseActivity;
import com.torritor.sdk.util.StringUtil;
import com.torritor.tool.util.TitleBar;

import java.text.NumberFormat;

public abstract class AbstractInputActivity extends BaseActivity
{
	public static final int INPUT_TYPE_MONEY = 0;
	public static final int INPUT_TYPE_PASSWORD = 1;
	public static final int INPUT_TYPE_VERIFY = 2;
	public static final int INPUT_TYPE_COUPON_CODE = 3;
	public static final int INPUT_TYPE_BANK_CARD = 4;
	public static final int INPUT_TYPE_PHONE = 5;
	public static final int INPUT_TYPE_RETURN_BILL = 6; // 退货时的原交易流水号
	public static final int INPUT_TYPE_TIETIE = 7; // 贴贴编号
	public static final int INPUT_TYPE_MONEY_RETURN = 8; // 退货时的金额
	public static final int INPUT_TYPE_SEARCH_BILL = 9; // 查询时的订单号

	TextView editData;
	/**
	 * Raw digits as entered; strShow is the formatted text put into editData.
	 */
	String strDest;
	String strShow;
	int inputType;
	TextView txtHint;
	ImageView imgHint;
	NumberFormat numberFormat;
	Button btnF1;
	Button btnF3;
	int strLengthMax;

	/**
	 * One row per INPUT_TYPE constant, in the same order: icon drawable, hint string and maximum
	 * number of digits.
	 */
	int intResourceIds[][] =
	{
	{ R.drawable.icon_cash, R.string.str_info_input_money, 12 },// 输入金额
			{ R.drawable.icon_password, R.string.str_info_input_password, 6 },// 输入密码
			{ R.drawable.icon_folder, R.string.str_info_input_verify_code, 6 },// 输入验证码
			{ R.drawable.icon_wallet, R.string.str_info_input_code, 30 },// 输入兑换码
			{ R.drawable.icon_card_no, R.string.str_info_input_card, 30 },// 输入银行卡号
			{ R.drawable.icon_phone, R.string.str_info_input_mobile, 11 },// 输入手机号
			{ R.drawable.icon_folder, R.string.str_info_input_return_bill, 30 },// 退货：输入原交易凭证号
			{ R.drawable.icon_card_no, R.string.str_info_input_tietie, 30 },// 退货：输入贴贴号
			{ R.drawable.icon_cash, R.string.str_info_input_money_return, 12 },// 输入退货金额
			{ R.drawable.icon_folder, R.string.str_info_input_search_bill, 30 } };// 查询：输入订单号

	int[] layoutArray = new int[]
	{ R.layout.activity_trans_input, R.layout.activity_trans_input_1 };

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(layoutArray[AllPosApp.mIntSkin]);
		mTitleBar = (TitleBar) findViewById(R.id.titleBar);

		editData = (TextView) findViewById(R.id.edtData);
		imgHint = (ImageView) findViewById(R.id.imgHint);
		txtHint = (TextView) findViewById(R.id.txtHint);
		numberFormat = NumberFormat.getCurrencyInstance();
		btnF1 = (Button) findViewById(R.id.btnF1);
		btnF3 = (Button) findViewById(R.id.btnF3);
		// Hidden by default; setInputType runs after this, so a subclass can show it again.
		findViewById(R.id.layoutSwipper).setVisibility(View.GONE);
		// Must set inputType to a value from 0 to 9, or the table lookups below go out of range.
		setInputType();
		imgHint.setImageResource(intResourceIds[inputType][0]);
		txtHint.setText(intResourceIds[inputType][1]);
		strLengthMax = intResourceIds[inputType][2];
		editData.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// The send action is consumed and nothing else is done with it.
				if (actionId == EditorInfo.IME_ACTION_SEND)
					return true;
				return false;
			}
		});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Enter is caught here on key down, so doNext runs once per press and the event does not
		// go on to the views or to onKeyDown.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
		{
			doNext();
			return true;
		}
		else
		{
			return super.dispatchKeyEvent(event);
		}
	};

	@Override
	protected void onResume()
	{
		super.onResume();
		if (mApp.mRemoteCaller.mTransType != null)
			mTitleBar.setTitle(mApp.mRemoteCaller.mTransType.mStrName);
		// strDest is null until this first call sets its default, so the key handlers rely on
		// onResume having run before they append.
		showString();
	}

	void showString()
	{
		// Money starts at "0" so checkStartChar and the number parsing always have digits to work
		// with.
		if (StringUtil.empty(strDest))
			strDest = (inputType == INPUT_TYPE_MONEY || INPUT_TYPE_MONEY_RETURN == inputType) ? "0"
					: "";
		// Past the length limit the display is left unchanged, as for a scanned code longer than
		// the keypad limit; typed keys are trimmed back to the limit before they get here.
		if (strDest.length() > strLengthMax)
			return;
		checkStartChar();
		if (inputType == INPUT_TYPE_MONEY || INPUT_TYPE_MONEY_RETURN == inputType)
		{
			if (StringUtil.notEmpty(strDest))
				strShow = numberFormat.format(Double.parseDouble(strDest) / 100f);
			else
				strShow = numberFormat.format((double) 0);
		}
		else
		{
			strShow = "";
			if (StringUtil.notEmpty(strDest))
			{
				// Other types are grouped in fours: "1234567890" shows as "1234 5678 90".
				if (strDest.length() > 4)
				{
					strShow = strDest.substring(0, 4);
					for (int i = 4; i < strDest.length(); i++)
					{
						if (i % 4 == 0)
							strShow += " ";
						strShow += strDest.substring(i, i + 1);
					}
				}
				else
					strShow = strDest;
			}
		}
		editData.setText(strShow);
	}

	public void checkStartChar()
	{
		// Only an all-zero amount is collapsed, so "000" becomes "0" while "05" keeps its zero,
		// which parsing ignores.
		if (((inputType == INPUT_TYPE_MONEY || INPUT_TYPE_MONEY_RETURN == inputType)) && Long.parseLong(strDest) == 0)
			strDest = "0";
		// 如果为手机时得第一个字母必须为1。
		if (INPUT_TYPE_PHONE == inputType && strDest.length() >= 1 && !strDest.substring(0, 1).equals("1"))
			strDest = "1";
	}

	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.btn0)
			strDest += "0";
		else if (id == R.id.btn00)
			strDest += "00";
		else if (id == R.id.btn1)
			strDest += "1";
		else if (id == R.id.btn2)
			strDest += "2";
		else if (id == R.id.btn3)
			strDest += "3";
		else if (id == R.id.btn4)
			strDest += "4";
		else if (id == R.id.btn5)
			strDest += "5";
		else if (id == R.id.btn6)
			strDest += "6";
		else if (id == R.id.btn7)
			strDest += "7";
		else if (id == R.id.btn8)
			strDest += "8";
		else if (id == R.id.btn9)
			strDest += "9";
		else if (id == R.id.btnClear)
			strDest = (inputType == INPUT_TYPE_MONEY || INPUT_TYPE_MONEY_RETURN == inputType) ? "0" : "";
		else if (id == R.id.btnBackSpace)
		{
			// Deleting the last character falls back to the empty value for the type, "0" for
			// money.
			if (strDest.length() > 1)
				strDest = strDest.substring(0, strDest.length() - 1);
			else
				strDest = (inputType == INPUT_TYPE_MONEY || INPUT_TYPE_MONEY_RETURN == inputType) ? "0" : "";
		}
		else if (id == R.id.btnF1)
		{
			// F1, F3 and Next return early, so strDest is neither trimmed nor redrawn for them.
			doF1();
			return;
		}
		else if (id == R.id.btnF3)
		{
			doF3();
			return;
		}
		else if (id == R.id.btnNext)
		{
			doNext();
			return;
		}
		if (strDest.length() > strLengthMax)
			strDest = strDest.substring(0, strLengthMax);
		showString();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Hardware digit, clear and delete keys mirror the on-screen keypad; other keys go to the
		// default handling.
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_0:
			strDest += "0";
			break;
		case KeyEvent.KEYCODE_1:
			strDest += "1";
			break;
		case KeyEvent.KEYCODE_2:
			strDest += "2";
			break;
		case KeyEvent.KEYCODE_3:
			strDest += "3";
			break;
		case KeyEvent.KEYCODE_4:
			strDest += "4";
			break;
		case KeyEvent.KEYCODE_5:
			strDest += "5";
			break;
		case KeyEvent.KEYCODE_6:
			strDest += "6";
			break;
		case KeyEvent.KEYCODE_7:
			strDest += "7";
			break;
		case KeyEvent.KEYCODE_8:
			strDest += "8";
			break;
		case KeyEvent.KEYCODE_9:
			strDest += "9";
			break;
		case KeyEvent.KEYCODE_CLEAR:
			strDest = (inputType == INPUT_TYPE_MONEY || INPUT_TYPE_MONEY_RETURN == inputType) ? "0" : "";
			break;
		case KeyEvent.KEYCODE_DEL:
			if (strDest.length() > 1)
				strDest = strDest.substring(0, strDest.length() - 1);
			else
				strDest = (inputType == INPUT_TYPE_MONEY || INPUT_TYPE_MONEY_RETURN == inputType) ? "0" : "";
			break;
		case KeyEvent.KEYCODE_ENTER:
			doNext();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
		if (strDest.length() > strLengthMax)
			strDest = strDest.substring(0, strLengthMax);
		showString();
		return true;
	}

	public abstract void setInputType();

	public abstract void doF1();

	public abstract void doF3();

	public abstract void doNext();
}
