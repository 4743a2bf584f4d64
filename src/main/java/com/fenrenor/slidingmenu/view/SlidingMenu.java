/*
 * Makes a horizontal scroll view act as a two-position sliding menu. Its one child must be a
 * LinearLayout holding the menu panel first and the content panel second. The constructor reads
 * the menuMargin attribute and the screen width, and the first measure pass sizes the menu to the
 * screen width less that margin. Dragging scrolls as usual; on release the view snaps either to
 * scroll 0, showing the menu, or to its right-most end, hiding it, and records the choice in
 * menuOpen.
 */
package com.fenrenor.slidingmenu.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.quavevan.ihere.R;

public class SlidingMenu extends HorizontalScrollView {
	private ViewGroup menuView;
	private ViewGroup contentView;
	private LinearLayout contentContainer;
	private int menuWidth;
	private int contentWidth;
	private int screenWidth;
	/**
	 * Raw pixels: when the menuMargin attribute is absent this stays 50 px and is not scaled by
	 * density.
	 */
	private int menuMarginPx = 50;
	private boolean menuOpen;
	private boolean initialized;

	public SlidingMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SlidingMenu, defStyle, 0);
		int n = array.getIndexCount();
		for (int i = 0; i < n; i++) {
			int attr = array.getIndex(i);
			switch (attr) {
				case R.styleable.SlidingMenu_menuMargin:
					int defaultSize = 50;
					// A 50 dp fallback in pixels, e.g. 100 px at density 2, used only if the
					// attribute's value can't be read as a dimension.
					defaultSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, defaultSize, context.getResources().getDisplayMetrics());
					this.menuMarginPx = array.getDimensionPixelSize(attr, defaultSize);
					break;
			}
		}
		array.recycle();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		Display display = wm.getDefaultDisplay();
		display.getMetrics(dm);
		// Read once here; because the menu is sized only on the first measure, a later change of
		// screen width does not resize it.
		this.screenWidth = dm.widthPixels;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			// Each layout change puts the scroll back at 0, where the menu panel, being first in
			// the row, is in view.
			this.scrollTo(0, 0);
		}
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Runs once, and the casts fail if the children are not of these types. E.g. a 1080 px
		// screen with a 100 px margin gives a 980 px menu.
		if (!initialized){
			contentContainer = (LinearLayout) this.getChildAt(0);
			menuView = (ViewGroup) contentContainer.getChildAt(0);
			contentView = (ViewGroup) contentContainer.getChildAt(1);
			ViewGroup.LayoutParams params = menuView.getLayoutParams();
			// The menu takes the screen width less the margin, which leaves that much of the content
			// showing beside the open menu.
			params.width = screenWidth - menuMarginPx;
			this.menuWidth = params.width;
			initialized = true;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldX, int oldY) {
		super.onScrollChanged(x, y, oldX, oldY);

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = true;
		switch (ev.getAction()) {
			case MotionEvent.ACTION_UP:
				int scrollX = this.getScrollX();
				this.contentWidth = this.contentView.getMeasuredWidth();
				// The threshold is half the content width, measured at each release: with 1080 px
				// content, a release at scroll 600 hides the menu and one at 500 shows it.
				if (scrollX >= contentWidth / 2){
					// Twice the content width lies past the end, but smoothScrollTo keeps the
					// target within the scroll range, so this lands at the right-most position.
					this.smoothScrollTo(this.contentWidth * 2, 0);
					this.menuOpen = false;
				} else {
					this.smoothScrollTo(0, 0);
					this.menuOpen = true;
				}
				break;
			default:
				result = super.onTouchEvent(ev);
				break;
		}
		return result;
	}


}
