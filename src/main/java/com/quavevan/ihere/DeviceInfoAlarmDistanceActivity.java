/*
 * Lets the user pick one of three alarm distance labels and returns it to the caller. onCreate
 * preselects the level whose label equals the level extra, and each click moves the check mark.
 * Both back paths finish with RESULT_OK and the selected label under level, so leaving either way
 * hands back a value.
 */
package com.quavevan.ihere;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class DeviceInfoAlarmDistanceActivity extends Activity {

	/**
	 * Proper carries the very-close string, so that text is what the caller stores and shows for
	 * it.
	 */
	private enum DistanceLevel {
		Near(nearLabel), Proper(veryCloseLabel), Far(farLabel);

		private final String label;

		private DistanceLevel(String label) {
			this.label = label;
		}

		public String getLabel() {
			return label;
		}
	}

	/**
	 * Labels are read once from application resources, so they equal the strings
	 * DeviceInfoActivity shows and passes in.
	 */
	private static String nearLabel = MyApplication.getAppContext()
			.getString(R.string.near);
	private static String veryCloseLabel = MyApplication.getAppContext()
			.getString(R.string.very_close);
	private static String farLabel = MyApplication.getAppContext().getString(
			R.string.far);

	private DistanceLevel selectedLevel = DistanceLevel.Near;
	private ImageView nearImage;
	private ImageView properImage;
	private ImageView farImage;

	/**
	 * Clears all three marks first, so exactly one image shows the checked state.
	 */
	private void updateCheckIcons() {
		nearImage.setBackgroundResource(R.drawable.ic_unchecked);
		properImage.setBackgroundResource(R.drawable.ic_unchecked);
		farImage.setBackgroundResource(R.drawable.ic_unchecked);
		switch (selectedLevel) {
		case Near:
			nearImage.setBackgroundResource(R.drawable.ic_checked);
			break;
		case Proper:
			properImage.setBackgroundResource(R.drawable.ic_checked);
			break;
		case Far:
			farImage.setBackgroundResource(R.drawable.ic_checked);
			break;
		default:
			break;
		}
	}

	public void clickBack(View view) {
		Intent reIntent = new Intent();
		reIntent.putExtra("level", selectedLevel.getLabel());
		setResult(RESULT_OK, reIntent);
		finish();
	}

	public void clickFar(View view) {
		selectedLevel = DistanceLevel.Far;
		updateCheckIcons();
	}

	public void clickNear(View view) {
		selectedLevel = DistanceLevel.Near;
		updateCheckIcons();
	}

	public void clickProper(View view) {
		selectedLevel = DistanceLevel.Proper;
		updateCheckIcons();
	}

	@Override
	public void onBackPressed() {
		Intent reIntent = new Intent();
		reIntent.putExtra("level", selectedLevel.getLabel());
		setResult(RESULT_OK, reIntent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_info_alarm_distance);
		nearImage = (ImageView) findViewById(R.id.imgNear);
		properImage = (ImageView) findViewById(R.id.imgProper);
		farImage = (ImageView) findViewById(R.id.imgFar);

		String levelStr = getIntent().getStringExtra("level");
		// A missing or unknown label leaves the default Near selected.
		if (DistanceLevel.Near.getLabel().equals(levelStr)) {
			selectedLevel = DistanceLevel.Near;
		} else if (DistanceLevel.Proper.getLabel().equals(levelStr)) {
			selectedLevel = DistanceLevel.Proper;
		} else if (DistanceLevel.Far.getLabel().equals(levelStr)) {
			selectedLevel = DistanceLevel.Far;
		}
		updateCheckIcons();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
