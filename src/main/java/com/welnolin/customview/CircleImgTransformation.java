/*
 * Glide bitmap transformation that takes the largest centred square of the image, paints it as a
 * circle, can lay a half-transparent disc of the ring colour over it, and then strokes a ring just
 * inside the edge. The ring width is given in dp and turned into pixels once, at construction.
 * getId puts the colour, the width and the cover flag into Glide's cache key.
 */
package com.welnolin.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that crops the image to a circle and draws a coloured ring around it;
 * with cover, a half-transparent layer of the ring colour is laid over the image as well.
 */
public class CircleImgTransformation extends BitmapTransformation {
	private static final int DEFAULT_BORDER_DP = 2;

	private final int borderColor;
	private final float borderWidth;
	private final boolean cover;

	/**
	 * @param borderWidthDp ring width in dp
	 */
	public CircleImgTransformation(Context context, int borderColor, int borderWidthDp) {
		this(context, borderColor, borderWidthDp, false);
	}

	public CircleImgTransformation(Context context, int borderColor, boolean cover) {
		this(context, borderColor, DEFAULT_BORDER_DP, cover);
	}

	/**
	 * Grey ring.
	 */
	public CircleImgTransformation(Context context, boolean cover) {
		this(context, Color.GRAY, DEFAULT_BORDER_DP, cover);
	}

	private CircleImgTransformation(Context context, int borderColor, int borderWidthDp, boolean cover) {
		super(context);
		this.borderColor = borderColor;
		// Converted once here; e.g. 2 dp at density 3 gives a 6-pixel ring.
		this.borderWidth = borderWidthDp * context.getResources().getDisplayMetrics().density;
		this.cover = cover;
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		// The output is a square on the shorter side; e.g. a 300×200 image gives size 200, x 50
		// and y 0, so the middle 200 pixels across are kept.
		int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
		int x = (toTransform.getWidth() - size) / 2;
		int y = (toTransform.getHeight() - size) / 2;

		// A pooled bitmap of this size is reused when Glide has one; otherwise a new one is made.
		Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
		if (result == null) {
			result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(result);
		float r = size / 2f;

		// The square from the middle of the image fills the circle.
		Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		if (x != 0 || y != 0) {
			Matrix matrix = new Matrix();
			// The shader samples the image from its own origin, so shifting it by -x, -y lines the
			// centre square up with the canvas.
			matrix.setTranslate(-x, -y);
			shader.setLocalMatrix(matrix);
		}
		imagePaint.setShader(shader);
		canvas.drawCircle(r, r, r, imagePaint);

		if (cover) {
			Paint coverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			coverPaint.setColor(borderColor);
			// Alpha 0x80 is about half opacity, and it replaces whatever alpha borderColor had.
			coverPaint.setAlpha(0x80);
			canvas.drawCircle(r, r, r, coverPaint);
		}

		Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setColor(borderColor);
		ringPaint.setStrokeWidth(borderWidth);
		// A stroke is centred on its path, so drawing at radius r minus half the width keeps the
		// whole ring inside the bitmap; e.g. size 200 with a 6-pixel ring draws at radius 97 and
		// covers 94 to 100.
		canvas.drawCircle(r, r, r - borderWidth / 2, ringPaint);

		return result;
	}

	@Override
	public String getId() {
		// Glide caches transformed results by this id, so every field that changes the output has
		// to appear in it.
		return getClass().getName() + "." + borderColor + "." + borderWidth + "." + cover;
	}
}
