package com.quavevan.floatmenu;

/**
 * Strategy for placing sub items around a menu. It is expected to return one angle per item, in
 * item order.
 */
public interface AngleCalculator {

	/**
	 * compute sub items angles
	 * 
	 * @param itemSize
	 *            : sub item counts
	 * @param centerAngle
	 *            : the range of angle to spread the sub items over
	 * @return a array of sub items angles
	 */
	float[] computeAngles(int itemSize, float centerAngle);
}
