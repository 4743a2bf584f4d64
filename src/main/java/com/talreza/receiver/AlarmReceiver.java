/*
 * Raises an alarm when the broadcast arrives: it starts the alarm sound, vibrates once and shows a
 * non-cancelable system-level dialog naming the device whose address came in the intent. The
 * dialog's one button stops the vibration, opens MainActivity and stops the sound.
 */
package com.talreza.receiver;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.quavevan.ihere.MainActivity;
import com.quavevan.ihere.R;
import com.talreza.bell.BellPlayer;
import com.talreza.dao.BleDeviceDao;
import com.talreza.generalutil.Logger;
import com.talreza.model.BleDevice;

public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, Intent intent) {
		Logger.info(null, "======" + intent.getAction());
		BellPlayer.getInstance().play(context.getString(R.string.alarm), 100);
		String deviceAddress = intent.getStringExtra("INTENT_EXTRA_MAC_ADDRESS");
		// An unknown address or a missing extra leaves the fallback text; otherwise the alias wins
		// unless it is null or empty.
		BleDevice bleDevice = BleDeviceDao.getInstance().getFromCache(deviceAddress);
		String tip = "imHere";
		if (bleDevice != null) {
			tip = TextUtils.isEmpty(bleDevice.getAlias()) ? bleDevice.getBroadcastName() : bleDevice.getAlias();
		}

		final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		long[] pattern = { 500, 400, 500, 400 };
		// Pattern in milliseconds: wait 500, vibrate 400, wait 500, vibrate 400; repeat index -1
		// plays it once.
		vibrator.vibrate(pattern, -1);

		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.message).setMessage(tip).setCancelable(false)
				.setNegativeButton(R.string.known, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						vibrator.cancel();
						// A new-task flag is needed to start an activity from a non-activity
						// context.
						context.startActivity(new Intent(context, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
						BellPlayer.getInstance().stop();
					}
				}).create();
		Window window = dialog.getWindow();
		// A receiver context has no activity window, so the dialog is given the system alert
		// window type.
		window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}
}
