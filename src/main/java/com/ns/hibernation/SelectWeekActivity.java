/*
 * Lets the user tick days of the week and hands the choice back to the calling activity. The
 * caller passes an int array under "week", with Sunday at index 0 through Saturday at index 6,
 * where 1 means ticked. Each tap on a day row flips that entry between 0 and 1 and redraws all
 * seven check images. clickBack returns the array with RESULT_OK and the system back returns it
 * with RESULT_CANCELED, so the caller can tell the two cases apart.
 */
package com.ns.hibernation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.quavevan.ihere.R;
import com.talreza.generalutil.BaseActivity;
import com.talreza.generalutil.Logger;

public class SelectWeekActivity extends BaseActivity implements View.OnClickListener {
	private ImageView sunImage, monImage, tueImage, wedImage, thuImage, friImage, satImage;
	private View sunLayout, monLayout, tueLayout, wedLayout, thuLayout, friLayout, satLayout;
	
	/**
	 * onCreate replaces this with the array from the intent; the seven zeros are used only when
	 * there is no intent.
	 */
	private int[] week = new int[7];
	
	/**
	 * Index i maps to the Sunday through Saturday images in order. Only the value 1 shows as
	 * checked; any other value shows as unchecked.
	 */
	private void refreshChecks() {
		if (week != null) {
			for (int i=0; i<week.length; i++) {
				switch (i) {
				case 0:
					if (week[i] == 1)
						sunImage.setImageResource(R.drawable.ic_checked);
					else
						sunImage.setImageResource(R.drawable.ic_unchecked);
					break;
				case 1:
					if (week[i] == 1)
						monImage.setImageResource(R.drawable.ic_checked);
					else
						monImage.setImageResource(R.drawable.ic_unchecked);
					break;
				case 2:
					if (week[i] == 1)
						tueImage.setImageResource(R.drawable.ic_checked);
					else
						tueImage.setImageResource(R.drawable.ic_unchecked);
					break;
				case 3:
					if (week[i] == 1)
						wedImage.setImageResource(R.drawable.ic_checked);
					else
						wedImage.setImageResource(R.drawable.ic_unchecked);
					break;
				case 4:
					if (week[i] == 1)
						thuImage.setImageResource(R.drawable.ic_checked);
					else
						thuImage.setImageResource(R.drawable.ic_unchecked);
					break;
				case 5:
					if (week[i] == 1)
						friImage.setImageResource(R.drawable.ic_checked);
					else
						friImage.setImageResource(R.drawable.ic_unchecked);
					break;
				case 6:
					if (week[i] == 1)
						satImage.setImageResource(R.drawable.ic_checked);
					else
						satImage.setImageResource(R.drawable.ic_unchecked);
					break;
					
				default:
					break;
				}
			}
		}
	}
	
	private void returnResult(int resultCode) {
		Intent intent = new Intent();
		// Sends the array back under the same key it arrived with.
		intent.putExtra("week", week);
		setResult(resultCode, intent);
	}
	
	/**
	 * The caller receives the result in onActivityResult with this requestCode.
	 */
	public static void start(Activity activity, int[] week, int requestCode) {
		Intent intent = new Intent(activity, SelectWeekActivity.class);
		intent.putExtra("week", week);
		activity.startActivityForResult(intent, requestCode);
	}
	
	private void bindListeners() {
		sunLayout.setOnClickListener(this);
		monLayout.setOnClickListener(this);
		tueLayout.setOnClickListener(this);
		wedLayout.setOnClickListener(this);
		thuLayout.setOnClickListener(this);
		friLayout.setOnClickListener(this);
		satLayout.setOnClickListener(this);
	}
	
	private void initViews() {
		sunImage = (ImageView) findViewById(R.id.activity_select_week_img_sun);
		monImage = (ImageView) findViewById(R.id.activity_select_week_img_mon);
		tueImage = (ImageView) findViewById(R.id.activity_select_week_img_tue);
		wedImage = (ImageView) findViewById(R.id.activity_select_week_img_wed);
		thuImage = (ImageView) findViewById(R.id.activity_select_week_img_thu);
		friImage = (ImageView) findViewById(R.id.activity_select_week_img_fri);
		satImage = (ImageView) findViewById(R.id.activity_select_week_img_sat);
		
		sunLayout = findViewById(R.id.activity_select_week_layout_sun);
		monLayout = findViewById(R.id.activity_select_week_layout_mon);
		tueLayout = findViewById(R.id.activity_select_week_layout_tue);
		wedLayout = findViewById(R.id.activity_select_week_layout_wed);
		thuLayout = findViewById(R.id.activity_select_week_layout_thu);
		friLayout = findViewById(R.id.activity_select_week_layout_fri);
		satLayout = findViewById(R.id.activity_select_week_layout_sat);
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
		case R.id.activity_select_week_layout_sun:
			Logger.error("=============" + week[0]);
			// Flips 0 to 1 and any non-zero value to 0.
			week[0] = week[0] == 0 ? 1 : 0;
			Logger.error("=============" + week[0]);
			break;
		
		case R.id.activity_select_week_layout_mon:
			week[1] = week[1] == 0 ? 1 : 0;
			break;
		case R.id.activity_select_week_layout_tue:
			week[2] = week[2] == 0 ? 1 : 0;
			break;
		case R.id.activity_select_week_layout_wed:
			week[3] = week[3] == 0 ? 1 : 0;
			break;
		case R.id.activity_select_week_layout_thu:
			week[4] = week[4] == 0 ? 1 : 0;
			break;
		case R.id.activity_select_week_layout_fri:
			week[5] = week[5] == 0 ? 1 : 0;
			break;
		case R.id.activity_select_week_layout_sat:
			week[6] = week[6] == 0 ? 1 : 0;
			break;
		default:
			break;
		}
		
		// Redraws every day after any click, including clicks from views with other ids.
		refreshChecks();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_week);
		
		Intent intent = getIntent();
		// getIntArrayExtra returns null when the key is missing. refreshChecks handles that by
		// skipping its loop.
		if (intent != null)
			week = intent.getIntArrayExtra("week");
		
		// The views must be found before refreshChecks sets their images.
		initViews();
		bindListeners();
		
		refreshChecks();
	}
	
}
