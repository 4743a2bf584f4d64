/*
 * Edits a start and an end time with one 24-hour TimePicker and returns both to the caller as
 * HH:mm strings. The two rows choose which time the picker edits. Tapping a row highlights it,
 * loads its stored value into the picker and sends later picker changes to that time's text and
 * field. The picker edits the start time until the end row is tapped. clickBack returns the pair
 * with RESULT_OK, and the system back returns it with RESULT_CANCELED.
 */
package com.ns.hibernation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.quavevan.ihere.R;
import com.talreza.generalutil.BaseActivity;

public class SetTimeActivity extends BaseActivity implements View.OnClickListener {
	private TimePicker timePicker;
	
	private RelativeLayout startLayout, endLayout;
	private TextView startText, endText;
	
	private String startTime = "";
	private String endTime = "";
	
	/**
	 * The start time is the first target. editingEnd is computed from this initial value, so it
	 * starts false, and the click handler keeps the two flags opposite.
	 */
	private boolean editingStart = true;
	private boolean editingEnd = !editingStart;
	
	private void setupPicker() {
		startLayout.setOnClickListener(this);
		endLayout.setOnClickListener(this);
		
		timePicker.setIs24HourView(true);
		// The picker opens on the start time. A string without a colon, or with a non-numeric
		// part, shows 00:00.
		int[] time = parseTime(startTime);
		timePicker.setCurrentHour(time[0]);
		timePicker.setCurrentMinute(time[1]);
		
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				String hour = hourOfDay + "";
				String min = minute + "";
				
				// Pads each part to two digits, so hour 7 and minute 5 become "07:05".
				if (hourOfDay < 10)
					hour = "0" + hourOfDay;
				if (minute < 10)
					min = "0" + minute;
				
				String text = hour + ":" + min;
				
				if (editingStart) {
					startText.setText(text);
					startTime = text;
				}
				if (editingEnd) {
					endText.setText(text);
					endTime = text;
				}
			}
		});
	}

	private void returnResult(int resultCode) {
		Intent intent = new Intent();
		intent.putExtra("start time", startTime);
		intent.putExtra("end time", endTime);
		setResult(resultCode, intent);
	}
	
	public static void start(Activity activity, String startTime, String endTime, int requestCode) {
		Intent intent = new Intent(activity, SetTimeActivity.class);
		intent.putExtra("start time", startTime);
		intent.putExtra("end time", endTime);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Splits on ':' and reads the first two parts, so "21:30" gives {21, 30}. Any extra parts are
	 * ignored. Fewer than two parts, or a non-numeric part, gives {0, 0}.
	 */
	private int[] parseTime(String time) {
		String[] strings = time.split(":");
		int hour, minute;
		if (strings != null && strings.length > 1) {
			try {
				hour = Integer.valueOf(strings[0]);
				minute = Integer.valueOf(strings[1]);
				
				return new int[] { hour, minute };
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		
		return new int[] { 0, 0 };
	}
	
	private void initViews() {
		startText = (TextView) findViewById(R.id.activity_hibernation_settime_tv_start_time);
		endText = (TextView) findViewById(R.id.activity_hibernation_settime_tv_end_time);
		
		timePicker = (TimePicker) findViewById(R.id.activity_hibernation_settime_tp);
		
		startLayout = (RelativeLayout) findViewById(R.id.activity_hibernation_settime_layout_start_time);
		endLayout = (RelativeLayout) findViewById(R.id.activity_hibernation_settime_layout_end_time);
		
		startText.setText(startTime);
		endText.setText(endTime);
	}
	
	// Button click events
	
	public void clickBack(View v) {
		returnResult(Activity.RESULT_OK);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		returnResult(Activity.RESULT_CANCELED);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_hibernation_settime_layout_start_time:
			editingStart = true;
			editingEnd = false;
			
			// The selected row turns grey and the other turns white.
			startLayout.setBackgroundColor(0xFFDDDDDD);
			endLayout.setBackgroundColor(0xFFFFFFFF);
			
			int[] startParts = parseTime(startTime);
			timePicker.setCurrentHour(startParts[0]);
			timePicker.setCurrentMinute(startParts[1]);
			
			break;
		case R.id.activity_hibernation_settime_layout_end_time:
			editingStart = false;
			editingEnd = true;
			
			startLayout.setBackgroundColor(0xFFFFFFFF);
			endLayout.setBackgroundColor(0xFFDDDDDD);
			
			int[] endParts = parseTime(endTime);
			timePicker.setCurrentHour(endParts[0]);
			timePicker.setCurrentMinute(endParts[1]);
			
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hibernation_settime);
		
		Intent intent = getIntent();
		if (intent != null) {
			// Both values come straight from the caller and replace the empty defaults, so
			// initViews and setupPicker see the caller's times.
			startTime = intent.getStringExtra("start time");
			endTime = intent.getStringExtra("end time");
		}
		
		// initViews must run first because setupPicker uses the views it finds.
		initViews();
		setupPicker();
	}
}
