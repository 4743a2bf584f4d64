/*
 * Shows and edits one BLE device's stored settings: icon, name, bell, volume and alarm distance.
 * onCreate loads the device from the DAO cache by the MAC extra that start puts in the intent,
 * then fills the text views. Each click handler opens a picker screen under its own request code,
 * and onActivityResult copies the returned value into both the view and the in-memory device.
 * Nothing is persisted until clickSave, which both back paths call; it saves on a worker thread
 * and then finishes the activity.
 */
package com.quavevan.ihere;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.crop.CropActivity;
import com.talreza.bell.BellListActivity;
import com.talreza.bell.BellPlayer;
import com.talreza.dao.BleDeviceDao;
import com.talreza.fileutil.UriUtils;
import com.talreza.generalutil.BaseActivity;
import com.talreza.generalutil.Logger;
import com.talreza.media.PhotoUtils;
import com.talreza.model.BleDevice;
import com.talreza.storage.CacheDirs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

public class DeviceInfoActivity extends BaseActivity {

	private BleDeviceDao deviceManager = BleDeviceDao.getInstance();
	private BleDevice device;

	/**
	 * Decides whether clickSave encodes the shown icon as PNG into the device; it is set when the
	 * device already has picture bytes or when a cropped image was shown.
	 */
	private boolean hasCustomIcon = false;
	/**
	 * 第一次调用{@link #applyBellSettings()}时只置位，第二次调用时才播放铃声。
	 */
	private boolean bellPending = false;

	private ImageView deviceIcon;
	private TextView deviceNameText;


	private TextView volumeText;


	private TextView soundText;


	private TextView alarmDistanceText;


	private TextView macText;

	private TextView firmwareText;

	/**
	 * Must run after setContentView, since it looks the views up in the current layout.
	 */
	private void findViews() {
		deviceIcon = (ImageView) findViewById(R.id.deviceIcon);
		deviceNameText = (TextView) findViewById(R.id.tvDeviceName);
		volumeText = (TextView) findViewById(R.id.tvVolumeLevel);
		soundText = (TextView) findViewById(R.id.tvSound);
		alarmDistanceText = (TextView) findViewById(R.id.tvAlarmDistanceMode);
		macText= (TextView) findViewById(R.id.activity_device_info_tv_mac);
		firmwareText= (TextView) findViewById(R.id.activity_device_info_tv_Firmware);
	}

	/**
	 * The MAC extra is the only key onCreate uses to find the device in the cache.
	 */
	public static void start(Context context, String deviceMac) {
		Intent intent = new Intent(context, DeviceInfoActivity.class);
		intent.putExtra("INTENT_EXTRA_MAC_ADDRESS", deviceMac);
		context.startActivity(intent);
	}

	/**
	 * Reads the file path that the crop screen leaves under the bitmap extra; if that file cannot
	 * be decoded, the icon and hasCustomIcon stay as they were.
	 */
	private void showBitmapFromIntent(Intent intent) {
		Bitmap bitmap = BitmapFactory.decodeFile(intent
				.getStringExtra("bitmap"));
		if (bitmap != null) {
			deviceIcon.setImageBitmap(bitmap);
			hasCustomIcon = true;
		}
	}

	/**
	 * Choice 0 opens the gallery under request code 0 and choice 1 the camera under request code
	 * 1; onActivityResult routes both through processPickedImage.
	 */
	private void showPicturePicker() {
		final String[] items = new String[] {
				getString(R.string.select_from_local_album),
				getString(R.string.take_photo) };

		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.set_picture).setItems(items,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									Intent galleryIntent = new Intent();
									galleryIntent.setType("image/*");
									galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
									startActivityForResult(galleryIntent, 0);
									break;
								case 1:
									Intent cameraIntent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									// The camera is told to write to tempDir/faceImage.jpg only
									// when external storage is mounted; request code 1 reads that
									// same file back.
									if (PhotoUtils.isSdCardMounted()) {
										cameraIntent.putExtra(
												MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(new File(CacheDirs.tempDir
														.getAbsoluteFile(),
														"faceImage.jpg")));
									}
									startActivityForResult(cameraIntent, 1);
									break;
								default:
									break;
								}
							}
						}).setNegativeButton(R.string.cannel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		builder.show();
	}

	/**
	 * Because onActivityResult sets bellPending before calling this, a newly picked bell plays at
	 * once at the device's current volume.
	 */
	private void applyBellSettings() {
		if (!bellPending) {
			bellPending = true;
			return;
		} else {
			BellPlayer.getInstance().play(device.getBellPath(),
					device.getVolume());
		}
	}

	/**
	 * Camera results use the fixed temp file, while gallery results resolve the URI to a file
	 * path. The file is decoded at 1/8 size only to check that it is a readable image. If it is,
	 * the crop screen gets the path under request code 2 and the probe bitmap is freed; otherwise
	 * a toast reports the failure.
	 */
	@SuppressLint("NewApi")
	public void processPickedImage(Uri uri, boolean fromGallery) {
		Logger.info(null, "," + uri.toString());
		String picPath = "";
		Logger.info(null, "uri=" + uri);
		if (!fromGallery) {
			picPath = CacheDirs.tempDir.getAbsolutePath()
					+ File.separator + "faceImage.jpg";
		} else if (picPath.equals("")) {
			picPath = UriUtils.getPathFromUri(this, uri);
		}
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 8;// inSampleSize 只能是2的指数 1/2 1/4 1/8...
		bitmap = BitmapFactory.decodeFile(picPath, options);
		if (bitmap != null) {
			Intent intent = new Intent(this, CropActivity.class);
			intent.putExtra("path", picPath);
			startActivityForResult(intent, 2);
			bitmap.recycle();
		} else {
			Toast.makeText(this, "get picture is failure!", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Passes the shown label so the picker can preselect it; the label returned under request code
	 * 6 is stored as the mode unchanged.
	 */
	public void clickAlarmDistanceMode(View view) {
		startActivityForResult(
				new Intent(this, DeviceInfoAlarmDistanceActivity.class)
						.putExtra("level", alarmDistanceText.getText()
								.toString()), 6);
	}

	public void clickDeviceIcon(View view) {
		showPicturePicker();
	}

	public void clickRename(View view) {
		startActivityForResult(
				new Intent(this, DeviceInfoRenameActivity.class)
						.putExtra("name", deviceNameText.getText().toString()),
				4);
	}

	/**
	 * An empty name shows a toast and keeps the activity open, so back cannot leave until a name
	 * is entered. Otherwise the icon encoding and the DAO save run off the main thread. Any
	 * exception is only logged, and the dialog is still closed and the activity finished.
	 */
	public void clickSave(View view) {
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.please_waiting));
		if (TextUtils.isEmpty(deviceNameText.getText().toString())) {
			showSingleToast(R.string.gnr_name_not_null);
		} else {
			pd.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						if (hasCustomIcon) {
							ByteArrayOutputStream bos = new ByteArrayOutputStream();
							BitmapDrawable drawable = (BitmapDrawable) deviceIcon
									.getDrawable();
							drawable.getBitmap().compress(Bitmap.CompressFormat.PNG,
									100, bos);
							bos.flush();
							bos.close();
							device.setPicture(bos.toByteArray());
						}
						deviceManager.saveDevice(device);
					} catch (Exception e) {
						e.printStackTrace();
						Logger.error(null, e.getMessage());
					}
					pd.cancel();
					finish();
				}
			}).start();
		}
	}

	/**
	 * Opens the bell list under request code 3 and resets the shared player.
	 */
	public void clickSound(View view) {
		startActivityForResult(new Intent(this, BellListActivity.class), 3);
		BellPlayer.getInstance().reset();
	}

	/**
	 * Sends the current bell path, or null when there is no device, so the volume screen can
	 * preview each level with it.
	 */
	public void clickVolume(View view) {
		BellPlayer.getInstance().reset();
		startActivityForResult(
				new Intent(this, DeviceInfoModifyVolumeActivity.class).putExtra(
						"bellPath", device == null ? null : device.getBellPath()).putExtra("level",
						volumeText.getText().toString()), 5);
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			Intent intent) {
		// Cancelled results, and any result when no cached device matched the MAC, leave the device
		// unchanged, but the super call still runs.
		if (resultCode == RESULT_CANCELED || device == null) {
		} else {
			switch (requestCode) {
			case 0:
				processPickedImage(intent.getData(), true);
				break;
			// Storage is checked again because the capture file exists only when the output extra
			// was set.
			case 1:
				if (PhotoUtils.isSdCardMounted()) {
					processPickedImage(Uri.fromFile(new File(
							CacheDirs.tempDir.getAbsoluteFile(),
							"faceImage.jpg")), false);

				} else {
					Toast.makeText(this,
							R.string.no_sdcard_can_not_save_picture,
							Toast.LENGTH_LONG).show();
				}
				break;
			case 2:
				// 照片裁剪完毕
				if (intent != null) {
					showBitmapFromIntent(intent);
				}
				break;
			// A result with an empty name or path leaves the bell unchanged.
			case 3:
				bellPending = true;
				String bellName = intent.getStringExtra("name");
				String bellPath = intent.getStringExtra("path");
				if (!(TextUtils.isEmpty(bellName) || TextUtils
						.isEmpty(bellPath))) {
					soundText.setText(bellName);

					device.setBellName(bellName);
					device.setBellPath(bellPath);

					applyBellSettings();

				}
				break;
			case 4:
				String modifiedName = intent.getStringExtra("name");

				if (!TextUtils.isEmpty(modifiedName)) {
					deviceNameText.setText(modifiedName);
					device.setAlias(modifiedName);
				}
				break;
			case 5:

				String levelStr = intent.getStringExtra("level");

				if (!TextUtils.isEmpty(levelStr)) {
					volumeText.setText(levelStr);

					// Maps the returned label back to a 0-100 volume: mute 0, low 30, medium 60,
					// high 90, and any other label 100. onCreate shows a stored 100 as high, so it
					// becomes 90 once the volume screen returns high.
					int volume;
					if (levelStr.equals(getString(R.string.mute))) {
						volume = 0;
					} else if (levelStr.equals(getString(R.string.low))) {
						volume = 30;
					} else if (levelStr.equals(getString(R.string.medium))) {
						volume = 60;
					} else if (levelStr.equals(getString(R.string.high))) {
						volume = 90;
					} else {
						volume = 100;
					}

					device.setVolume(volume);
				}
				break;
			case 6:

				String modeStr = intent.getStringExtra("level");

				if (modeStr != null && !("").equals(modeStr)) {
					alarmDistanceText.setText(modeStr);

					device.setAlarmDistanceMode(modeStr);
				}
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Routes the back button through clickSave, so leaving the screen saves the edits.
	 */
	@Override
	public void onBackPressed() {
		onClickBack(null);
	}
	
	@Override
	public void onClickBack(View v){
		clickSave(null);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deviceinfo);
		findViews();
		
		String deviceMac = getIntent().getStringExtra(
				"INTENT_EXTRA_MAC_ADDRESS");
		// With no cached device for this MAC, the views keep their layout text and
		// onActivityResult ignores every result.
		device = deviceManager.getFromCache(deviceMac);
		if (device != null) {
			byte[] iconBytes = device.getPicture();
			if (iconBytes != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(iconBytes);
				deviceIcon.setImageDrawable(Drawable.createFromStream(bais,
						"device icon"));
				hasCustomIcon = true;
			} else {
				hasCustomIcon = false;
			}

			String alias = device.getAlias();
			if (TextUtils.isEmpty(alias)) {
				alias = device.getBroadcastName();
			}
			deviceNameText.setText(alias);
			
			macText.setText("MAC:"+device.getMacAddress());
			firmwareText.setText(getString(R.string.gnr_firmware,device.getFirmwareVersion()));
			
			// sound
			String bellName = device.getBellName();
			if (!TextUtils.isEmpty(bellName)) {
				soundText.setText(bellName);
			}

			// Buckets the stored volume: 0 is mute, 1-30 low, 31-60 medium, and anything else,
			// including 100 or a negative value, high.
			int level = device.getVolume();
			// volume
			if (level == 0) {
				volumeText.setText(R.string.mute);
			} else if (level > 0 && level <= 30) {
				volumeText.setText(R.string.low);
			} else if (level > 30 && level <= 60) {
				volumeText.setText(R.string.medium);
			} else {
				volumeText.setText(R.string.high);
			}

			String mode = device.getAlarmDistanceMode();

			// An empty mode shows the far label, which the distance picker then preselects as Far.
			if (TextUtils.isEmpty(mode)) {
				alarmDistanceText.setText(R.string.far);
			} else {
				alarmDistanceText.setText(mode);
			}
		}
	}

	/**
	 * Clears the pending flag and stops the shared player, so a bell preview does not outlive the
	 * screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		bellPending = false;
		BellPlayer.getInstance().reset();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
