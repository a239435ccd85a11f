/*
 * Time picker whose minute wheel offers only 00, 05 ... 55. The constructor turns the starting
 * minute into a step index, and onCreate replaces the wheel's values with the step labels.
 */
package com.evdeza.util;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.NumberPicker;

/**
 * 描述:分钟按5分钟间隔选择的时间对话框。回调中的minute是间隔的序号(调用者乘以5)
 */
public class CustomTimePickerDialog extends TimePickerDialog {

	private static final int INTERVAL = 5;

	public CustomTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
		// Example: minute 37 gives 37 / 5 = 7, which is shown as "35".
		super(context, listener, hourOfDay, minute / INTERVAL, is24HourView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Looks up the platform's internal minute picker by name. If the layout lacks it, the null
		// check leaves the normal wheel unchanged.
		NumberPicker minutePicker = (NumberPicker) findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));
		if (minutePicker != null) {
			// 60 / 5 = 12 labels; index i shows i * 5, so index 11 shows "55".
			String[] minutes = new String[60 / INTERVAL];
			for (int i = 0; i < minutes.length; i++) {
				minutes[i] = String.format("%02d", i * INTERVAL);
			}
			// The range is narrowed to 0..11 before the labels are set, because NumberPicker
			// rejects a label array shorter than its range.
			minutePicker.setMinValue(0);
			minutePicker.setMaxValue(minutes.length - 1);
			minutePicker.setDisplayedValues(minutes);
		}
	}
}
