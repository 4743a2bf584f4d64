/*
 * Converts dp to pixels with the system display density; e.g. 3 dp at 1.5 gives 4.5 + 0.5, which
 * becomes 5.
 */
package com.talreza.generalutil;

import android.content.res.Resources;

public class DisplayUtil {

	/**
	 * dp 转为像素，按屏幕密度四舍五入
	 */
	public static int dpToPx(int dp) {
		float density = Resources.getSystem().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}
}
