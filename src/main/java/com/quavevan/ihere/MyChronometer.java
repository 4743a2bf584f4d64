package com.quavevan.ihere;

import android.content.Context;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A Chronometer that keeps counting while hidden: once started, on every whole second since its
 * base it shows that time as "MM:SS" (or "H:MM:SS" from an hour on) and calls its tick listener. It
 * ticks while it is in a window, whether it is shown or not.
 */
public class MyChronometer extends TextView {

	public interface OnChronometerTickListener {
		void onChronometerTick(MyChronometer chronometer);
	}

	private long mBase;
	private boolean mStarted;
	private OnChronometerTickListener mOnChronometerTickListener;

	private final Runnable mTickRunnable = new Runnable() {
		@Override
		public void run() {
			// stop() clears the flag, so a tick already queued does not post again.
			if (mStarted) {
				updateText(SystemClock.elapsedRealtime());
				if (mOnChronometerTickListener != null) {
					mOnChronometerTickListener.onChronometerTick(MyChronometer.this);
				}
				postDelayed(mTickRunnable, nextTick());
			}
		}
	};

	public MyChronometer(Context context) {
		this(context, null);
	}

	public MyChronometer(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The default base is the creation time, so the text starts at "00:00".
		mBase = SystemClock.elapsedRealtime();
		updateText(mBase);
	}

	public void setBase(long base) {
		mBase = base;
		// The text is updated at once, even while stopped.
		updateText(SystemClock.elapsedRealtime());
	}

	public void setOnChronometerTickListener(OnChronometerTickListener listener) {
		mOnChronometerTickListener = listener;
	}

	public void start() {
		mStarted = true;
		// Removing the pending tick first keeps a repeated start from running two tick loops.
		removeCallbacks(mTickRunnable);
		updateText(SystemClock.elapsedRealtime());
		postDelayed(mTickRunnable, nextTick());
	}

	public void stop() {
		mStarted = false;
		removeCallbacks(mTickRunnable);
	}

	/** Ticks fall on whole seconds since the base, so a late tick does not shift the later ones. */
	private long nextTick() {
		// Example: base 0, now 2300 gives 2300 % 1000 = 300, so the next tick comes in 700 ms at
		// 3000. Exactly on a second it waits 1000, never 0.
		return 1000 - (SystemClock.elapsedRealtime() - mBase) % 1000;
	}

	private void updateText(long now) {
		// Integer division floors: 59999 ms shows "00:59". 3600 s shows "1:00:00".
		setText(DateUtils.formatElapsedTime((now - mBase) / 1000));
	}
}
