package com.quavevan.floatmenu;

/**
 * Returns angles from 0 up to centerAngle, or an empty array when itemSize < 1.
 */
public class SpreadAngleCalculator implements AngleCalculator {

	@Override
	public float[] computeAngles(int itemSize, float centerAngle) {
		if (itemSize < 1) {
			return new float[0];
		}
		// for size less than 4, split the range into (itemSize +1) slots and
		// leave both ends free, # means angle, s means item:
		// #s#s#s#
		// otherwise split into (itemSize -1) slots with items at both ends
		boolean isLessFour = itemSize < 4;
		int totalSlots = isLessFour ? (itemSize + 1) : (itemSize - 1);
		float[] angles = new float[itemSize];
		// For example, 2 items over 90 give 30 and 60, while 4 items over 90 give 0, 30, 60 and
		// 90.
		float singleAngle = centerAngle / totalSlots;
		for (int i = 0; i < itemSize; i++) {
			angles[i] = singleAngle * (isLessFour ? (i + 1) : i);
		}
		return angles;
	}
}
