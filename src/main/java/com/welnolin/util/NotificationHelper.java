/*
 * Builds a high-importance notification through a singleton and posts it under a fixed id. On
 * Android 8 and later it first creates a channel and binds the builder to that channel. Its tap
 * target is a PendingIntent wrapping the package's own launch intent.
 */
package com.welnolin.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.quavevan.ihere.R;

/**
 * Posts the app's reminder notification; a new one replaces the one shown before, and tapping it
 * opens the app.
 */
public class NotificationHelper {
	/**
	 * Every call posts under this one id, so NotificationManager.notify replaces the earlier
	 * notification instead of adding another.
	 */
	private static final int NOTIFICATION_ID = 200;
	private static final String CHANNEL_ID = "ihere_remind";

	private NotificationHelper() {
	}

	private static class InstanceHolder {
		private static final NotificationHelper instance = new NotificationHelper();
	}

	public static NotificationHelper getInstance() {
		return InstanceHolder.instance;
	}

	public void showNotification(Context context, String title, String text) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// From API 26 a notification needs a channel. Creating a channel that already exists keeps
		// its importance but updates its name, so the channel's visible name is whatever title was
		// passed last.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title,
					NotificationManager.IMPORTANCE_HIGH));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Android 12 and later require an explicit mutability flag on a PendingIntent. This intent
		// is never filled in later, so it is made immutable.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE);
		builder.setContentTitle(title)
				.setContentText(text)
				.setTicker(text)
				.setSmallIcon(R.drawable.ic_app)
				.setWhen(System.currentTimeMillis())
				.setContentIntent(contentIntent)
				.setAutoCancel(true);
		// Auto-cancel (set just above) removes the notification once it is tapped.
		manager.notify(NOTIFICATION_ID, builder.build());
	}
}
