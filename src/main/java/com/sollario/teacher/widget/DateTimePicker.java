package com.sollario.teacher.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * A date dialog opened on today. The listener gets the chosen date with a 1-based month
 * (January is 1).
 */
public class DateTimePicker extends DatePickerDialog {

	public interface OnDateTimeSetListener {
		void onDateTimeSet(int year, int monthOfYear, int dayOfMonth);
	}

	public DateTimePicker(Context context, OnDateTimeSetListener listener) {
		this(context, listener, Calendar.getInstance());
	}

	private DateTimePicker(Context context, final OnDateTimeSetListener listener, Calendar today) {
		super(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				listener.onDateTimeSet(year, month + 1, dayOfMonth);
			}
		}, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
	}
}
