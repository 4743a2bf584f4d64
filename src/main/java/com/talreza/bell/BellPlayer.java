package com.talreza.bell;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.quavevan.ihere.MyApplication;
import com.talreza.generalutil.Logger;

import java.io.File;
import java.util.Locale;

/**
 * Singleton that rings one bell at a time on a MediaPlayer, looping until stop or reset. The path
 * is a file, a content/android.resource uri (as BellListActivity returns), or the name of a bell
 * shipped in res/raw (AlarmReceiver passes "Alarm").
 */
public class BellPlayer {

	private static final String TAG = "BellPlayer";

	private MediaPlayer mediaPlayer;

	private BellPlayer() {
	}

	public static BellPlayer getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * Stops whatever rings now and plays path at volumePercent (0-100) of the alarm stream.
	 */
	public synchronized void play(String path, int volumePercent) {
		// Resetting first means only one player exists and the previous bell stops.
		reset();
		try {
			Uri uri = Uri.parse(path);
			// A path with no scheme that is not an existing file is taken as a raw name and
			// lowercased: "Alarm" plays raw/alarm. An existing file path is played as given.
			if (uri.getScheme() == null && !new File(path).exists()) {
				uri = Uri.parse("android.resource://" + MyApplication.getAppContext().getPackageName()
						+ "/raw/" + path.toLowerCase(Locale.US));
			}
			mediaPlayer = new MediaPlayer();
			// The stream type has to be set before prepare.
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
			mediaPlayer.setDataSource(MyApplication.getAppContext(), uri);
			// Example: 50 becomes 0.5F, a scale on top of the alarm stream's volume.
			float volume = volumePercent / 100.0F;
			mediaPlayer.setVolume(volume, volume);
			mediaPlayer.setLooping(true);
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			Logger.error(TAG, "play " + path + " failed: " + e);
			// After a failure the partly built player is released, so nothing is left ringing.
			reset();
		}
	}

	/**
	 * Stops the bell; the player is kept until the next play or reset.
	 */
	public synchronized void stop() {
		// A stopped player must be reset or replaced before it can ring again; play always does
		// this.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
	}

	/**
	 * Stops the bell and releases the player.
	 */
	public synchronized void reset() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * The instance is created on the first getInstance call, and class initialisation makes that
	 * thread-safe.
	 */
	private static class InstanceHolder {
		private static final BellPlayer instance = new BellPlayer();
	}
}
