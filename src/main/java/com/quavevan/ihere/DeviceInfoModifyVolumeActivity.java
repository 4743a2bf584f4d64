/*
 * Lets the user pick one of four volume labels, plays the device's bell at the matching volume as
 * a preview, and returns the label to the caller. onCreate reads the bell path and preselects the
 * level whose label equals the level extra. Each click updates the check marks and drives the
 * shared BellPlayer. Both back paths finish with RESULT_OK and the label under level, and
 * onDestroy stops playback.
 */
package com.quavevan.ihere;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.talreza.bell.BellPlayer;
import com.talreza.generalutil.BaseActivity;
import com.talreza.generalutil.Logger;

public class DeviceInfoModifyVolumeActivity extends BaseActivity {
	/**
	 * Label order follows the volume buckets DeviceInfoActivity uses: mute, low, medium, high.
	 */
	private enum VolumeLevel {
		Mute(muteLabel), Low(lowLabel), Medium(mediumLabel), High(highLabel);

		private final String label;

		private VolumeLevel(String label) {
			this.label = label;
		}

		public String getLabel() {
			return label;
		}
	}

	/**
	 * Read once from application resources, so they equal the labels DeviceInfoActivity maps back
	 * to 0, 30, 60 and 90.
	 */
	private static String muteLabel = MyApplication.getAppContext()
			.getString(R.string.mute);
	private static String lowLabel = MyApplication.getAppContext().getString(
			R.string.low);
	private static String mediumLabel = MyApplication.getAppContext()
			.getString(R.string.medium);
	private static String highLabel = MyApplication.getAppContext().getString(
			R.string.high);

	private String bellPath = "";// 当前正在使用的闹铃。
	private VolumeLevel selectedLevel = VolumeLevel.Mute;
	private ImageView muteImage;
	private ImageView lowImage;
	private ImageView mediumImage;
	private ImageView highImage;

	private void updateCheckIcons() {
		muteImage.setBackgroundResource(R.drawable.ic_unchecked);
		lowImage.setBackgroundResource(R.drawable.ic_unchecked);
		mediumImage.setBackgroundResource(R.drawable.ic_unchecked);
		highImage.setBackgroundResource(R.drawable.ic_unchecked);
		switch (selectedLevel) {
		case Mute:
			muteImage.setBackgroundResource(R.drawable.ic_checked);
			break;
		case Low:
			lowImage.setBackgroundResource(R.drawable.ic_checked);
			break;
		case Medium:
			mediumImage.setBackgroundResource(R.drawable.ic_checked);
			break;
		case High:
			highImage.setBackgroundResource(R.drawable.ic_checked);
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

	/**
	 * Previews at 90, the same number DeviceInfoActivity stores for the high label.
	 */
	public void clickHigh(View view) {
		selectedLevel = VolumeLevel.High;
		updateCheckIcons();
		BellPlayer.getInstance().play(bellPath, 90);
	}

	public void clickLow(View view) {
		selectedLevel = VolumeLevel.Low;
		updateCheckIcons();
		BellPlayer.getInstance().play(bellPath, 30);
	}

	public void clickMedium(View view) {
		selectedLevel = VolumeLevel.Medium;
		updateCheckIcons();
		BellPlayer.getInstance().play(bellPath, 60);

	}

	/**
	 * Mute plays nothing and stops any preview already running.
	 */
	public void clickMute(View view) {
		selectedLevel = VolumeLevel.Mute;
		updateCheckIcons();
		BellPlayer.getInstance().reset();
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
		setContentView(R.layout.activity_device_info_modify_volume);
		muteImage = (ImageView) findViewById(R.id.imgMute);
		lowImage = (ImageView) findViewById(R.id.imgLow);
		mediumImage = (ImageView) findViewById(R.id.imgMedium);
		highImage = (ImageView) findViewById(R.id.imgHigh);

		Intent intent = getIntent();
		// May be null when the caller had no device; it is handed to the player as is.
		bellPath = intent.getStringExtra("bellPath");
		String levelStr = intent.getStringExtra("level");
		// A missing or unknown label leaves the default Mute selected.
		if (VolumeLevel.Mute.getLabel().equals(levelStr)) {
			selectedLevel = VolumeLevel.Mute;
		} else if (VolumeLevel.Low.getLabel().equals(levelStr)) {
			selectedLevel = VolumeLevel.Low;
		} else if (VolumeLevel.Medium.getLabel().equals(levelStr)) {
			selectedLevel = VolumeLevel.Medium;
		} else if (VolumeLevel.High.getLabel().equals(levelStr)) {
			selectedLevel = VolumeLevel.High;
		}
		updateCheckIcons();

		Logger.info(null, "bellpaht=" + bellPath);
	}

	/**
	 * Stops the preview so the bell does not keep playing after the screen closes.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BellPlayer.getInstance().reset();
	}
}
