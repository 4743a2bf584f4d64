/*
 * Builds the view animations for a float menu, along with the trigonometric offsets that place
 * items on a circle around a center. The offset helpers turn an angle in degrees into x and y
 * pixel offsets, negating y so positive angles point up on screen. The two fly animations take
 * such offsets as toX and toY, and each delays item i by 30 ms per index so items start one after
 * another.
 */
package com.quavevan.floatmenu;

import android.content.Context;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationUtils {
	/**
	 * Returns -radius * sin(sigma), with sigma in degrees, truncated toward zero by intValue. For
	 * example, sigma 90 and radius 100 give -100.
	 */
	public static int getSinOffset(float sigma, int radius) {
		return Double.valueOf(radius * (-1) * Math.sin(Math.toRadians(sigma))).intValue();
	}

	/**
	 * Returns radius * cos(sigma), with sigma in degrees, truncated toward zero. For example,
	 * sigma 60 and radius 100 give 50.
	 */
	public static int getCosOffset(float sigma, int radius) {
		return Double.valueOf(radius * (Math.cos(Math.toRadians(sigma)))).intValue();
	}

	/**
	 * Scales the view from 1x to 2x about its center over 400 ms and fades it out between 250 ms
	 * and 400 ms; the two parts keep separate interpolators.
	 */
	public static Animation createScaleFadeAnimation(Context context) {
		ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 2f, 1f, 2f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);

		scaleAnimation.setDuration(400);

		AlphaAnimation alphaAnimation = new AlphaAnimation(1,0);

		alphaAnimation.setDuration(150);
		alphaAnimation.setStartOffset(250);

		AnimationSet set = new AnimationSet(false);
		set.addAnimation(scaleAnimation);
		set.addAnimation(alphaAnimation);
		return set;
	}

	/**
	 * Turns the view from toDegrees back to 0 about its center in 300 ms, slowing toward the end,
	 * which mirrors createRotateAnimation; fill-after keeps the final angle once it ends.
	 */
	public static Animation createReverseRotateAnimation(Context context,
														 float toDegrees) {
		RotateAnimation rotateAnimation = new RotateAnimation(toDegrees, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation.setDuration(300);
		rotateAnimation.setInterpolator(new DecelerateInterpolator(1f));
		rotateAnimation.setFillEnabled(true);
		rotateAnimation.setFillAfter(true);
		return rotateAnimation;
	}

	public static Animation createRotateAnimation(Context context,
			float toDegrees) {
		RotateAnimation rotateAnimation = new RotateAnimation(0, toDegrees,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation.setDuration(300);
		rotateAnimation.setInterpolator(new DecelerateInterpolator(1f));
		rotateAnimation.setFillEnabled(true);
		rotateAnimation.setFillAfter(true);
		return rotateAnimation;
	}

	/**
	 * Moves the view by (toX, toY), overshooting and then settling. Fill-before holds the start
	 * state during the delay, and because fill-after is off the view returns to its layout
	 * position when done; with i = 3 it starts after 90 ms.
	 */
	public static Animation createOvershootAnimation(Context context, int i,
			long duration, int toX, int toY) {
		TranslateAnimation translateAnimation = new TranslateAnimation(0, toX,
				0, toY);
		translateAnimation.setStartOffset(0);
		translateAnimation.setDuration(duration);
		translateAnimation.setInterpolator(new OvershootInterpolator(1f));

		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.setFillBefore(true);
		set.setFillEnabled(true);
		set.addAnimation(translateAnimation);
		long itemInterval = 30;
		set.setStartOffset(itemInterval * i);
		return set;
	}

	/**
	 * Spins three full turns back to 0 while flying from (toX, toY) to the view's own place, then
	 * fades out at the very end of the flight.
	 */
	public static Animation createSpinFlyAnimation(Context context, int i,
			long duration, int toX, int toY) {
		RotateAnimation rotateAnimation = new RotateAnimation(1080, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation
				.setInterpolator(new AccelerateInterpolator(1.2f));
		rotateAnimation.setDuration(duration);

		TranslateAnimation translateAnimation = new TranslateAnimation(toX, 0,
				toY, 0);
		// The flight starts after a third of a short duration, or after 250 ms, and lasts at least
		// 400 ms; duration 900 gives offset 250 and flight 650, while 150 gives offset 50 and
		// flight 400.
		long flyOffset = duration <= 250 ? duration / 3 : 250;
		long flyDuration = duration - flyOffset <= 400 ? 400 : duration
				- flyOffset;
		translateAnimation.setDuration(flyDuration);
		translateAnimation.setStartOffset(flyOffset);
		translateAnimation
				.setInterpolator(new AnticipateInterpolator(3f));

		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		// For any duration of 10 or more the fade takes 10 ms and ends as the flight ends; for
		// duration 900 it starts at 250 + 650 - 10 = 890.
		long alphaDuration = duration < 10 ? duration / 10 : 10;
		alphaAnimation.setDuration(alphaDuration);
		long alphaOffset = flyOffset + flyDuration - alphaDuration;
		alphaAnimation.setStartOffset(alphaOffset);

		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.setFillBefore(true);
		set.setFillEnabled(true);
		set.addAnimation(alphaAnimation);
		set.addAnimation(rotateAnimation);
		set.addAnimation(translateAnimation);

		long itemInterval = 30;
		set.setStartOffset(itemInterval * i);
		return set;
	}
}
