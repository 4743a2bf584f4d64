/*
 * Draws the crop overlay: a 2 px white ring of circleRadius dp at the view centre, and a
 * translucent black shade over everything outside it. The radius is static, so setCircleRadius
 * changes it for every instance, and ShowImageView reads it to place its crop bounds.
 */
package com.yj.myclip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleClipView extends View {
	private static int circleRadius = 80;// 单位 dp
	private Paint paint;
	private Context context;

	public CircleClipView(Context context) {
		this(context, null);
		this.context = context;
	}

	public CircleClipView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
	}

	public CircleClipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		paint = new Paint();
	}

	/**
	 * dp 转换成 px工具
	 *
	 * @return px单位值
	 */
	public static int dpToPx(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 25 dp at density 1.5 is 37.5,
		// giving 38.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int getCircleRadius() {
		return circleRadius;
	}

	public void setCircleRadius(int radius) {
		CircleClipView.circleRadius = radius;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int viewWidth = this.getWidth();
		int viewHeight = this.getHeight();

		/* draw round circle now */
		paint.setColor(0xFFFFFFFF);
		paint.setStrokeWidth(2);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawCircle(viewWidth / 2, viewHeight / 2, dpToPx(context, circleRadius), paint);

		paint.setColor(0x33000000);
		paint.setStrokeWidth(Math.max(viewWidth, viewHeight));
		// A stroke is centred on its path, so width W at radius r + W/2 shades from r out to r +
		// W. With W the larger view side this reaches past every corner: a 1080×1920 view with r
		// 220 is shaded from 220 to 2140, while its corners lie about 1101 out.
		canvas.drawCircle(viewWidth / 2, viewHeight / 2, dpToPx(context, circleRadius) + Math.max(viewWidth, viewHeight) / 2, paint);

	}

}
