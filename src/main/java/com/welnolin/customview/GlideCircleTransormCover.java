package com.welnolin.customview;

import android.content.Context;

/**
 * The same round crop with a coloured ring (and an optional cover) as CircleImgTransformation,
 * under the name the location list uses.
 */
public class GlideCircleTransormCover extends CircleImgTransformation {

	/**
	 * The ring has the default width of 2 dp.
	 */
	public GlideCircleTransormCover(Context context, int borderColor, boolean cover) {
		super(context, borderColor, cover);
	}

	/**
	 * Grey ring, 2 dp wide.
	 */
	public GlideCircleTransormCover(Context context, boolean cover) {
		super(context, cover);
	}
}
