package com.quavevan.ihere;

/**
 * 自定义控件的属性数组（res/values/attrs.xml），下标顺序即控件读取的顺序
 */
public final class StyleableAttrs {

	public static final class Styleable {
		/** 0 duration (400), 1 closeOnClick (true), 2 angle (90), 3 radius (200); defaults are applied by FloatMenu */
		public static final int[] FloatMenu = R.styleable.FloatMenu;
		/** 0 menuMargin (50dp, applied by SlidingMenu) */
		public static final int[] SlidingMenu = R.styleable.SlidingMenu;
	}
}
