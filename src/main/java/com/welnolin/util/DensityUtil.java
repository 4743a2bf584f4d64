/*
 * Converts density-independent pixels to whole pixels for the current display.
 */
package com.welnolin.util;

import android.content.Context;

public class DensityUtil {

	/**
	 * dp 转为像素，按屏幕密度四舍五入
	 */
	public static int dp2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel. For example, 10 dp at density
		// 2.75 gives 27.5 + 0.5 = 28.
		return (int) (dp * density + 0.5f);
	}
}
