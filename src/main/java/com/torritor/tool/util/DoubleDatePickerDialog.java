/*
 * Shows two DatePickers seeded from the given Calendars. On the positive button it reads both back
 * into new Calendars and passes them to the listener, unless the end is before the start, in which
 * case a toast is shown instead. With isDayVisible false the day column is hidden, so only month
 * and year are picked. The negative button, or a null listener, makes a click do nothing.
 */
package com.torritor.tool.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Toast;

import com.torritor.allpos.R;

import java.util.Calendar;

/**
 * 起止日期选择对话框：两个日期选择器，确定时把新的起止日期交给监听者；止日期早于起日期时提示，不回调。
 */
public class DoubleDatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	public interface OnDateSetListener {
		void onDateSet(Calendar start, Calendar end);
	}

	private final DatePicker mDatePickerStart;
	private final DatePicker mDatePickerEnd;
	private final OnDateSetListener mCallBack;

	public DoubleDatePickerDialog(Context context, int theme, OnDateSetListener callBack,
			Calendar start, Calendar end, boolean isDayVisible) {
		super(context, theme);
		mCallBack = callBack;
		// Both buttons route to this class's onClick, which tells them apart by which.
		setButton(BUTTON_POSITIVE, context.getText(R.string.str_ok), this);
		setButton(BUTTON_NEGATIVE, context.getText(R.string.str_cancel), this);
		View view = LayoutInflater.from(context).inflate(R.layout.date_picker_dialog, null);
		setView(view);
		mDatePickerStart = (DatePicker) view.findViewById(R.id.datePickerStart);
		mDatePickerEnd = (DatePicker) view.findViewById(R.id.datePickerEnd);
		// The null listener means changes are only read when the dialog is confirmed.
		mDatePickerStart.init(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH), null);
		mDatePickerEnd.init(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH), null);
		if (!isDayVisible) {
			// The day spinner is looked up by the system's own id name. If the current picker
			// style has no such view, hide receives null and the picker is left as it is.
			int dayId = Resources.getSystem().getIdentifier("day", "id", "android");
			hide(mDatePickerStart.findViewById(dayId));
			hide(mDatePickerEnd.findViewById(dayId));
		}
	}

	private static void hide(View v) {
		if (v != null) v.setVisibility(View.GONE);
	}

	private static Calendar getDate(DatePicker picker) {
		// getInstance starts at the current time, so only year, month and day are replaced and the
		// time of day comes from the click.
		Calendar c = Calendar.getInstance();
		c.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
		return c;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which != BUTTON_POSITIVE || mCallBack == null) return;
		// Clearing focus commits a value still being typed into a picker field before it is read.
		mDatePickerStart.clearFocus();
		mDatePickerEnd.clearFocus();
		Calendar start = getDate(mDatePickerStart);
		Calendar end = getDate(mDatePickerEnd);
		if (end.before(start)) {
			Toast.makeText(getContext(), R.string.str_date_error, Toast.LENGTH_SHORT).show();
			return;
		}
		mCallBack.onDateSet(start, end);
	}
}
