/*
 * Shows a bitmap that one finger drags and two fingers pinch-zoom, keeping the square around the
 * CircleClipView circle covered, and cuts that circle out as a new bitmap. onTouchEvent only
 * updates shared state (mode, scale, deltas, offsets) and calls invalidate. onDraw then rebuilds
 * the matrix for the current mode and stores the resulting offsets and scaled size for the next
 * step. While mode is NONE each draw refits the image so its shorter side spans the circle's
 * diameter.
 */
package com.yj.myclip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ShowImageView extends View {
	private static final int NONE = 0x00000001;
	private static final int ZOOMIN = 0x00000002;// 放大
	private static final int DRAG = 0x00000008;// 拖动
	private static final int ZOOMOUT = 0x00000004;// 缩小
	private int viewWidth;// for view width
	private int viewHeight;//for view height
	private float centerX;//两手指之间的中点x
	private float centerY;//两手指之间的中点y
	private float imageWidth;// image width
	private float imageHeight;// image height
	private float lastTouchX = -1;//上次触摸点x
	private float lastTouchY = -1;//上次触摸点y
	private float deltaX;// move x distance
	private float deltaY;// move y distance
	private float offsetX;// image left x to left edge distance
	private float offsetY;// image top y to top edge distance
	private float minScale;// minimum of scale
	private float scale;// scale factor
	/**
	 * 出界判断
	 */
	// ring top bound
	private int boundTop = 0;
	private int boundLeft = 0;
	private int boundRight = 0;
	private int boundBottom = 0;
	/**
	 * Circle radius in pixels; with it, the bound fields above give the square around the circle
	 * in view coordinates, all set by initImageLayout.
	 */
	private int radiusPx = 0;
	private Bitmap bitmap;
	private Matrix matrix = new Matrix();
	private double lastDistance;// last double finger distance
	private int mode = NONE;
	private float scaleRatio;// current scaleRatio

	public ShowImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * get distance between two fingers
	 *
	 * @return distance
	 */
	private double distanceBetweenFingers(MotionEvent event) {
		float disX = Math.abs(event.getX(0) - event.getX(1));
		float disY = Math.abs(event.getY(0) - event.getY(1));
		return Math.sqrt(disX * disX + disY * disY);
	}

	/**
	 * Needs the view size from onLayout. E.g. view 1080×1920, radius 220 px: bounds are left 320,
	 * right 760, top 740, bottom 1180. A 1000×2000 bitmap gets scale 440/1000 = 0.44, size 440×880
	 * and offsets 320 and 520, so its width exactly spans the circle.
	 */
	private void initImageLayout() {
		radiusPx = CircleClipView.dpToPx(getContext(), CircleClipView.getCircleRadius());
		boundTop = viewHeight / 2 - radiusPx;
		boundBottom = viewHeight / 2 + radiusPx;
		boundLeft = viewWidth / 2 - radiusPx;
		boundRight = viewWidth / 2 + radiusPx;
		int diameter = radiusPx * 2;
		if (bitmap != null) {
			matrix.reset();
			int bitmapWidth = bitmap.getWidth();
			int bitmapHeight = bitmap.getHeight();
			if (bitmapWidth < bitmapHeight) {
				scale = minScale = diameter / (bitmapWidth * 1.f);
				offsetX = (viewWidth - (bitmapWidth * scale)) / 2;
				offsetY = (viewHeight - (bitmapHeight * scale)) / 2;
			} else {
				scale = minScale = diameter / (bitmapHeight * 1.f);
				offsetX = (viewWidth - (bitmapWidth * scale)) / 2;
				offsetY = (viewHeight - (bitmapHeight * scale)) / 2;
			}
			imageWidth = bitmapWidth * minScale;
			imageHeight = bitmapHeight * minScale;

			matrix.postScale(scale, scale);
			matrix.postTranslate(offsetX, offsetY);
		}
	}

	/**
	 * Rebuilds the matrix at the current scale. An image narrower or shorter than the view, judged
	 * by the size stored after the last step, is centred on that axis.
	 */
	private void drawZoomed(Canvas canvas) {
		matrix.reset();//清空
		matrix.postScale(scale, scale);// 缩放图片 scale>0
		float newWidth = bitmap.getWidth() * scale;
		float newHeight = bitmap.getHeight() * scale;
		float transX, transY;
		if (imageWidth < viewWidth) {// width smaller than view
			transX = (viewWidth - newWidth) / 2;// center image
		} else {
			// offset * ratio + centre * (1 - ratio) keeps the point between the fingers fixed:
			// offset 320, centre 540 and ratio 1.5 give 210. The clamps below then keep the
			// circle's square covered.
			transX = offsetX * scaleRatio + centerX * (1 - scaleRatio);

			// judge out of bound
			if (transX > boundLeft) {
				transX = boundLeft;// max left out of bound
			} else if (transX + newWidth < boundRight) {
				transX = boundRight - newWidth;// max right out of bound
			}
		}
		if (imageHeight < viewHeight) {// height smaller than view
			transY = (viewHeight - newHeight) / 2;// center image
		} else {
			transY = offsetY * scaleRatio + centerY * (1 - scaleRatio);
			// judge out of bound
			if (transY > boundTop) {
				transY = boundTop;// max top out of bound
			} else if (transY + newHeight < boundBottom) {
				transY = boundBottom - newHeight;// max bottom out of bound
			}
		}
		matrix.postTranslate(transX, transY);// 偏移
		// set new value
		offsetX = transX;
		offsetY = transY;
		imageWidth = newWidth;
		imageHeight = newHeight;
		canvas.drawBitmap(bitmap, matrix, null);
	}

	/**
	 * Applies the deltas that onTouchEvent has already clamped and stores the moved offsets.
	 */
	private void drawDragged(Canvas canvas) {
		matrix.reset();
		matrix.postScale(scale, scale);
		float transX = offsetX + deltaX;// move deltaX to image left
		float transY = offsetY + deltaY;// move deltaY to image top
		matrix.postTranslate(transX, transY);// 偏移
		// set new value
		offsetX = transX;
		offsetY = transY;
		canvas.drawBitmap(bitmap, matrix, null);
	}

	/**
	 * get center point between two fingers
	 */
	private void setCenterPointBetweenFingers(MotionEvent event) {
		float x1 = event.getX(0);
		float y1 = event.getY(0);
		float x2 = event.getX(1);
		float y2 = event.getY(1);
		centerX = (x1 + x2) / 2;
		centerY = (y1 + y2) / 2;
	}

	/**
	 * Draws an opaque circle into a square sized by the source width, then SRC_IN keeps source
	 * pixels only inside that circle, leaving the rest transparent; the input is expected to be
	 * square.
	 */
	public Bitmap cropToCircle(Bitmap bitmap) {
		int size = bitmap.getWidth();
		Paint paint = new Paint();
		paint.setAntiAlias(true); // 抗锯齿
		// 创建一个以原始图片宽度为边长的正方形位图
		Bitmap roundBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(roundBitmap);// 创建画布
		canvas.drawCircle(size / 2, size / 2, size / 2, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// 把原始图片绘制到圆形位图中
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return roundBitmap;
	}

	public Bitmap getCircleBitmap() {
		int cropX, cropY;// 图片左上角x,y
		// The origin works out to (boundLeft - offsetX) / scale: the first term is the origin for
		// a centred image, and changeX adds how far the image has moved from centre. With the
		// initImageLayout example this gives cropX 0, cropY (880 - 440) / 0.88 = 500 and a side of
		// 440 / 0.44 = 1000, the middle square.
		cropX = (int) ((imageWidth - radiusPx * 2) / (this.scale * 2));
		cropY = (int) ((imageHeight - radiusPx * 2) / (this.scale * 2));
		int changeX = (int) ((viewWidth - imageWidth) / 2 - this.offsetX);
		int changeY = (int) ((viewHeight - imageHeight) / 2 - this.offsetY);
		cropX += changeX / this.scale;
		cropY += changeY / this.scale;
		// The origin is pulled back so the square fits inside the bitmap, then floored at 0.
		if (cropX + radiusPx * 2 / this.scale > bitmap.getWidth()) {
			cropX = (int) (bitmap.getWidth() - radiusPx * 2 / this.scale);
		}
		if (cropY + radiusPx * 2 / this.scale > bitmap.getHeight()) {
			cropY = (int) (bitmap.getHeight() - radiusPx * 2 / this.scale);
		}
		if (cropX < 0) {
			cropX = 0;
		}

		if (cropY < 0) {
			cropY = 0;
		}
		Bitmap newBitmap = Bitmap.createBitmap(bitmap, cropX, cropY, (int) (radiusPx * 2 / this.scale), (int) (radiusPx * 2 / this.scale));
		return cropToCircle(newBitmap);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		switch (mode) {
			case DRAG:
				drawDragged(canvas);
				break;
			case ZOOMIN:
			case ZOOMOUT:
				drawZoomed(canvas);
				break;
			// Mode stays NONE until the first touch move, so every earlier redraw refits the
			// image; with no break, this case falls through to draw it.
			case NONE:
				// after loaded image, draw for the first time
				initImageLayout();
			default:
				if (bitmap != null) {
					canvas.drawBitmap(bitmap, matrix, null);
				}
				break;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Sizes are captured only when the layout changes, and the first draw depends on them.
		if (changed) {
			// get view size
			viewWidth = getWidth();
			viewHeight = getHeight();
		}
	}

	/**
	 * Always returns true so the view keeps receiving the whole gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP:
				// -1 marks no previous point, so the next move takes the current point as its
				// start and begins with zero delta.
				lastTouchX = -1;
				lastTouchY = -1;
				this.performClick();
				break;
			case MotionEvent.ACTION_MOVE:
				// calculate how much this image has moved
				if (event.getPointerCount() == 1) {// single finger
					mode = DRAG;
						float x = event.getX();
						float y = event.getY();
						if (lastTouchX == -1 && lastTouchY == -1) {
							lastTouchX = x;
							lastTouchY = y;
						}
						// These deltas are clamped below before onDraw applies them: with offsetX
						// 300 and boundLeft 320, a move of 30 would give 330, past 320, so the
						// delta is dropped and the left edge is pinned at 320.
						deltaX = x - lastTouchX;
						deltaY = y - lastTouchY;

						// judge out of bound
						if (offsetX + deltaX >= boundLeft) {
							deltaX = 0;
							offsetX = boundLeft;
						} else if (offsetX + imageWidth + deltaX < boundRight) {
							deltaX = 0;
							offsetX = boundRight - imageWidth;
						}
						if (offsetY + deltaY > boundTop) {
							deltaY = 0;
							offsetY = boundTop;
						} else if (offsetY + imageHeight + deltaY < boundBottom) {
							deltaY = 0;
							offsetY = boundBottom - imageHeight;
						}

						invalidate();
						lastTouchX = x;
						lastTouchY = y;
				} else if (event.getPointerCount() == 2) {// two fingers
					setCenterPointBetweenFingers(event);
					double currentDistance = distanceBetweenFingers(event);
					if (currentDistance > lastDistance) {// zoomin
						mode = ZOOMIN;
					} else {// zoomout
						mode = ZOOMOUT;
					}
					// Zooming in is allowed only below 4× minScale and zooming out only at or
					// above minScale, and the result is clamped. E.g. minScale 0.44, scale 1.6 and
					// ratio 1.2 give 1.92, cut to 1.76, while scaleRatio keeps 1.2 for the offset
					// formula in drawZoomed.
					if ((mode == ZOOMIN && scale < minScale * 4) || (mode == ZOOMOUT && scale >= minScale)) {
						// 设置缩放比例
						scaleRatio = (float) (currentDistance / lastDistance);// zoom ratio
						scale = scale * scaleRatio;// current scale
						if (scale > minScale * 4) {
							scale = minScale * 4;
						} else if (scale < minScale) {
							scale = minScale;
						}
						invalidate();
						lastDistance = currentDistance;// update distance
					}
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// On this action the count already includes the new finger, so 2 means the second
				// finger just landed and sets the spread baseline.
				if (event.getPointerCount() == 2) {
					lastDistance = distanceBetweenFingers(event);
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// Here the count still includes the lifting finger, so 2 leaves one down; clearing
				// the last point keeps the drag from jumping.
				if (event.getPointerCount() == 2) {
					lastTouchX = -1;
					lastTouchY = -1;
				}
				break;
			default:
				break;
		}
		return true;
	}

	@Override
	public boolean performClick() {
		super.performClick();
		return true;

	}

	public void setImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Shrinks in 10% steps, keeping the aspect ratio, until neither side exceeds 4096: 5000×3000
	 * becomes 4500×2700, then 4050×2430.
	 */
	public void setImageBitmap(String path) {
		this.bitmap = BitmapStore.getBitmap(path);
		float bitmapWidth = bitmap.getWidth();
		float bitmapHeight = bitmap.getHeight();
		while (bitmapWidth > 4096 || bitmapHeight > 4096) {
			bitmapWidth = bitmapWidth * 9 / 10;
			bitmapHeight = bitmapHeight * 9 / 10;
		}
		bitmap = Bitmap.createScaledBitmap(bitmap, (int) bitmapWidth, (int) bitmapHeight, true);
		invalidate();
	}
}
