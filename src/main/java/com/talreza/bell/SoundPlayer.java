package com.talreza.bell;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.quavevan.ihere.MyApplication;
import com.quavevan.ihere.R;
import com.talreza.generalutil.Logger;

/**
 * Singleton that preloads the app's sounds into one SoundPool and plays one tracked stream at a
 * time.
 */
public class SoundPlayer {

	public static volatile boolean playing = false;

	private int currentStreamId = -1;

	/** Counts playSound calls, so a watcher can tell that a newer sound has taken over. */
	private int playCount = 0;

	/** The system stream's volume from before playSound raised it; -1 while it is not raised. */
	private int oldVolume = -1;

	private SoundPool soundPool;

	private SoundPlayer() {
		// Up to 5 simultaneous streams on the system stream, source quality 0.
		this.soundPool = new SoundPool(5, AudioManager.STREAM_SYSTEM, 0);
		markerSoundId = this.soundPool.load(MyApplication.getAppContext(), R.raw.marker, 1);
		alarmSoundId = this.soundPool.load(MyApplication.getAppContext(), R.raw.alarm, 1);
		kachaSoundId = this.soundPool.load(MyApplication.getAppContext(), R.raw.kacha, 1);
		foundSoundId = this.soundPool.load(MyApplication.getAppContext(), R.raw.found, 1);
		babySoundId = this.soundPool.load(MyApplication.getAppContext(), R.raw.baby, 1);
		catSoundId = this.soundPool.load(MyApplication.getAppContext(), R.raw.cat, 1);
		dogSoundId = this.soundPool.load(MyApplication.getAppContext(), R.raw.dog, 1);
		remindSoundId = this.soundPool.load(MyApplication.getAppContext(), R.raw.remind, 1);
		warnSoundId = this.soundPool.load(MyApplication.getAppContext(), R.raw.warn, 1);
	}

	public static SoundPlayer getInstance() {
		return InstanceHolder.instance;
	}

	public final int markerSoundId;

	public final int alarmSoundId;

	public final int kachaSoundId;

	public final int foundSoundId;

	public final int babySoundId;

	public final int catSoundId;

	public final int dogSoundId;

	public final int remindSoundId;

	public final int warnSoundId;

	public synchronized int playSound(final int soundID, int vol, int loop, final long duration) {
		if (this.soundPool == null) {
			this.soundPool = new SoundPool(5, AudioManager.STREAM_SYSTEM, 0);
		}

		final AudioManager mgr = (AudioManager) MyApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);

		// While an earlier sound still has the volume raised, the volume saved before it is kept.
		if (oldVolume == -1) {
			oldVolume = mgr.getStreamVolume(AudioManager.STREAM_SYSTEM);
		}
		final int play = ++playCount;

		int streamMaxVolume = mgr.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
		// Raises the system stream to maximum for the playback; the watcher thread of the last
		// sound restores the volume saved just above.
		mgr.setStreamVolume(AudioManager.STREAM_SYSTEM, streamMaxVolume, AudioManager.FLAG_VIBRATE);

		// vol is a percentage, e.g. 50 becomes 0.5F for both channels.
		float volume = vol / 100.0F;

		final int streamId = this.soundPool.play(soundID, volume, volume, 0, loop, 1.0F);

		// The new stream has already started here, so only the previously tracked stream is
		// stopped.
		if (currentStreamId != -1) {
			Logger.error("dev_user", "正在播放，先关闭声音=====================================================");
			stopSound(currentStreamId);
		}

		playing = true;
		currentStreamId = streamId;

		// Stops the sound once the duration has passed unless it was stopped or replaced earlier,
		// then restores the volume unless a newer sound still plays.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					long t = 0L;
					// Polls every 500 ms, so the stop lands up to 500 ms late; a duration of 0
					// still waits one tick.
					while (SoundPlayer.playing) {
						Thread.sleep(500L);
						t += 500L;
						if (t >= duration) {
							break;
						}
					}

					synchronized (SoundPlayer.this) {
						// Still true for the latest sound means nobody called stopSound, stopPlaying
						// or playSound since, so the timeout ends the stream.
						if (SoundPlayer.playing && playCount == play) {
							SoundPlayer.playing = false;
							soundPool.stop(streamId);
							Logger.verbose("自动关闭声音=========================================");
						} else {
							Logger.verbose("手动关闭声音=========================================");
						}
						// A newer sound that still plays keeps the volume raised for its own watcher.
						if (!SoundPlayer.playing && oldVolume != -1) {
							mgr.setStreamVolume(AudioManager.STREAM_SYSTEM, oldVolume, AudioManager.FLAG_VIBRATE);
							oldVolume = -1;
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();

		return streamId;
	}

	public void stopSound(int streamId) {
		playing = false;
		this.soundPool.stop(streamId);
		currentStreamId = -1;
	}

	/**
	 * Does nothing when no stream is tracked.
	 */
	public void stopPlaying() {
		if (currentStreamId != -1) {
			playing = false;
			this.soundPool.stop(currentStreamId);
			currentStreamId = -1;
		}
	}

	private static class InstanceHolder {
		private static final SoundPlayer instance = new SoundPlayer();
	}
}
