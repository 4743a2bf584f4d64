/*
 * Records microphone audio into AMR-WB files, named by timestamp, in the record directory, and
 * animates a level image while recording. toggleRecording is the single switch between states. The
 * start button calls it with a confirmation dialog before stopping, and a BLE characteristic
 * broadcast whose frame decodes to type 1 calls it without one. The volatile recording flag drives
 * a polling thread that reads getNoiseLevel every 200 ms and posts image updates to the UI thread.
 * startRecording, stopRecording and getNoiseLevel synchronize on the activity so the recorder is
 * never swapped during a read.
 */
package com.quavevan.ihere;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ns.ble.BluetoothLeService;
import com.ns.ble.GattAttributesHelper;
import com.talreza.generalutil.BaseActivity;
import com.talreza.generalutil.Logger;
import com.talreza.generalutil.StorageUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 录音界面
 *
 */
public class RecordActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Non-null from a successful startRecording until stopRecording; each failure path in
	 * startRecording resets it to null.
	 */
	private MediaRecorder recorder = null;
	/**
	 * Volatile because the UI thread writes it and the polling thread reads it as its loop
	 * condition.
	 */
	private volatile boolean recording = false;

	private ImageView startButton;
	private ImageView levelImage;

	/**
	 * The integer part of level picks one of frames 0–14, and anything outside that range shows
	 * frame 0. For example, an amplitude of 1000 gives 60 dB, level 6.0 and frame 06.
	 */
	private void setLevelImage(double level) {
		switch ((int) (level)) {
		case 0:
			levelImage.setImageResource(R.drawable.record_animate_00);
			break;
		case 1:
			levelImage.setImageResource(R.drawable.record_animate_01);
			break;
		case 2:
			levelImage.setImageResource(R.drawable.record_animate_02);
			break;
		case 3:
			levelImage.setImageResource(R.drawable.record_animate_03);
			break;
		case 4:
			levelImage.setImageResource(R.drawable.record_animate_04);
			break;
		case 5:
			levelImage.setImageResource(R.drawable.record_animate_05);
			break;
		case 6:
			levelImage.setImageResource(R.drawable.record_animate_06);
			break;
		case 7:
			levelImage.setImageResource(R.drawable.record_animate_07);
			break;
		case 8:
			levelImage.setImageResource(R.drawable.record_animate_08);
			break;
		case 9:
			levelImage.setImageResource(R.drawable.record_animate_09);
			break;
		case 10:
			levelImage.setImageResource(R.drawable.record_animate_10);
			break;
		case 11:
			levelImage.setImageResource(R.drawable.record_animate_11);
			break;
		case 12:
			levelImage.setImageResource(R.drawable.record_animate_12);
			break;
		case 13:
			levelImage.setImageResource(R.drawable.record_animate_13);
			break;
		case 14:
			levelImage.setImageResource(R.drawable.record_animate_14);
			break;
		default:
			levelImage.setImageResource(R.drawable.record_animate_00);
			break;
		}
	}

	/**
	 * When showPop is true, stopping waits for the dialog; Cancel leaves the recording running
	 * unchanged.
	 */
	private void toggleRecording(boolean showPop) {
		if (recording) {
			if (showPop) {
				new AlertDialog.Builder(RecordActivity.this).setMessage(R.string.complete_record)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								startButton.setImageResource(R.drawable.ic_start);
								stopRecording();
								// Clearing the flag ends the polling loop at its next check, and
								// that thread then resets the image to frame 0.
								recording = false;
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).show();
			}else {
				startButton.setImageResource(R.drawable.ic_start);
				stopRecording();
				recording = false;
			}
		} else {
			// The flag is set before starting so the polling thread's loop sees it; if
			// startRecording returns false the flag is reset and the button keeps its start
			// icon.
			recording = true;
			if (startRecording()) {
				startButton.setImageResource(R.drawable.ic_stop);
			} else {
				recording = false;
			}
		}
	}

	private void initViews() {
		startButton = (ImageView) findViewById(R.id.activity_record_start);
		ImageView menu = (ImageView) findViewById(R.id.activity_record_menu);
		levelImage = (ImageView) findViewById(R.id.activity_record_img);

		startButton.setOnClickListener(this);
		menu.setOnClickListener(this);
	}

	/**
	 * If a recorder already exists, this returns true without starting a second recorder or
	 * polling thread. File names have one-second resolution.
	 */
	private synchronized boolean startRecording() {
		if (recorder == null) {
			Date d = new Date();
			final String format = "yyyyMMdd_HHmmss";
			SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
			String fileName = sdf.format(d) + ".amr";
			File dir = StorageUtil.getRecordDir();
			String path = dir.getAbsolutePath() + File.separator + fileName;

			recorder = new MediaRecorder();
			// The setters follow the order MediaRecorder requires: source, then format, then
			// output file and encoder, all before prepare.
			try {
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_WB);
				recorder.setOutputFile(path);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
			} catch (Exception e) {
				e.printStackTrace();
				recorder = null;
				showSingleToast("麦克风没有声音！也许是录音权限被禁止了");
				return false;
			}
			try {
				recorder.prepare();
			} catch (IOException e) {
				// e.g. the record folder is not writable; an unprepared recorder cannot start.
				Logger.error("=========ERROR==========");
				recorder.release();
				recorder = null;
				return false;
			}
			recorder.start();

			// One polling thread per successful start; it runs while recording is true, then posts
			// a final reset to frame 0.
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (recording) {
						try {
							// Roughly five level updates per second; an interrupt is only logged
							// and polling continues.
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						final double level = getNoiseLevel();
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								setLevelImage(level);
							}
						});
					}
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							setLevelImage(0);
						}
					});
				}
			}).start();
		}
		return true;
	}

	private synchronized void stopRecording() {
		if (recorder != null) {
			recorder.stop();
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * Handles only read broadcasts for the one characteristic compared below. decodeFrame type 1
	 * toggles recording without a dialog, and other types are ignored.
	 */
	private final BroadcastReceiver gattReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.ns.bluetooth.le.ACTION_GATT_CHARACTERISTIC_READ".equals(action)) {
				String uuid = intent.getStringExtra("extra_uuid_characteristic");
				if ("0000ffac-0000-1000-8000-00805f9b34fb".equals(uuid)) {
					byte[] v = intent.getByteArrayExtra("extra_data");

					int typ = GattAttributesHelper.getInstance().decodeFrame(v);
					switch (typ) {
					case 1:
						toggleRecording(false);
						break;
					default:
						break;
					}
				}
			}
		}
	};

	private IntentFilter getGattFilter() {
		return BluetoothLeService.createGattFilter();
	}

	/**
	 * Called by the polling thread; synchronized with stopRecording so the recorder is not
	 * released between the null check and getMaxAmplitude.
	 */
	public synchronized double getNoiseLevel() {
		double maxAmplitude = 0;
		if (recorder != null) {

			// getMaxAmplitude reports the peak since its previous call, so each poll measures the
			// last 200 ms interval.
			maxAmplitude = recorder.getMaxAmplitude() / 1.0;
			double db = 0;
			// Amplitudes of 0 or 1 leave db at 0, which avoids log10(0) being negative infinity.
			if (maxAmplitude > 1)
				db = 20 * Math.log10(maxAmplitude);
			Logger.debug("分贝值：" + db);
			maxAmplitude = db / 10;

		}
		return maxAmplitude;
	}

	public void clickBack(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_record_start:
			toggleRecording(true);
			break;
		case R.id.activity_record_menu:
			startActivity(new Intent(RecordActivity.this, RecordFilesActivity.class));
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record);

		initViews();

		// Registered here and removed only in onDestroy, so BLE frames toggle recording even while
		// the screen is in the background.
		registerReceiver(gattReceiver, getGattFilter());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(gattReceiver);
		// A recording still running is completed, which frees the microphone and ends the polling
		// thread.
		recording = false;
		stopRecording();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyApplication.inForeground = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		MyApplication.inForeground = false;
	}
}
