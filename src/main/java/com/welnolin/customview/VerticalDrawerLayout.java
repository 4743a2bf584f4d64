package com.welnolin.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.KeyEventCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class VerticalDrawerLayout extends ViewGroup {

	/**
	 * Indicates that any drawers are in an idle, settled state. No animation is
	 * in progress.
	 */
	public static final int STATE_IDLE = 0;

	/**
	 * Indicates that a drawer is currently being dragged by the user.
	 */
	public static final int STATE_DRAGGING = 1;

	/**
	 * Indicates that a drawer is in the process of settling to a final
	 * position.
	 */
	public static final int STATE_SETTLING = 2;

	/**
	 * Lock mode that lets the user drag the drawer.
	 */
	public static final int LOCK_MODE_UNLOCKED = 0;

	/**
	 * Lock mode that closes the drawer and keeps the user from dragging it.
	 */
	public static final int LOCK_MODE_LOCKED_CLOSED = 1;

	/**
	 * Lock mode that opens the drawer and keeps the user from dragging it.
	 */
	public static final int LOCK_MODE_LOCKED_OPEN = 2;

	/**
	 * Listener for monitoring events about drawers.
	 */
	public static interface DrawerListener {

		/**
		 * Called when a drawer's position changes.
		 */
		public void onDrawerSlide(View drawerView, float slideOffset);

		/**
		 * Called when a drawer has settled in a completely open state. The
		 * drawer is interactive at this point.
		 * 
		 * @param drawerView
		 *            Drawer view that is now open
		 */
		public void onDrawerOpened(View drawerView);

		/**
		 * Called when a drawer has settled in a completely closed state.
		 * 
		 * @param drawerView
		 *            Drawer view that is now closed
		 */
		public void onDrawerClosed(View drawerView);

		/**
		 * Called when the drawer motion state changes. The new state will be
		 * one of {@link #STATE_IDLE}, {@link #STATE_DRAGGING} or
		 * {@link #STATE_SETTLING}.
		 * 
		 * @param newState
		 *            The new drawer motion state
		 */
		public void onDrawerStateChanged(int newState);
	}

	/**
	 * LayoutParams for drawer views
	 */
	public static class LayoutParams extends ViewGroup.MarginLayoutParams {
		private static final int[] LAYOUT_GRAVITY_ATTRS = new int[] { android.R.attr.layout_gravity };
		/**
		 * Without gravity the child is the content view.
		 */
		public int gravity = Gravity.NO_GRAVITY;

		/**
		 * How far the drawer is open, from 0 to 1.
		 */
		float onScreen;

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(android.content.Context c, AttributeSet attrs) {
			super(c, attrs);

			final TypedArray a = c.obtainStyledAttributes(attrs, LAYOUT_GRAVITY_ATTRS);
			this.gravity = a.getInt(0, Gravity.NO_GRAVITY);
			a.recycle();
		}

		public LayoutParams(LayoutParams source) {
			super(source);
			this.gravity = source.gravity;
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}

		public LayoutParams(ViewGroup.MarginLayoutParams source) {
			super(source);
		}
	}

	private class DrawerDragCallback extends ViewDragHelper.Callback {
		private ViewDragHelper dragger;
		private final int edgeGravity;

		public DrawerDragCallback(int gravity) {
			edgeGravity = gravity;
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			int newLeft = left;
			if (isDrawerGravity(child, Gravity.LEFT)) {
				newLeft = Math.max(-child.getWidth(), Math.min(newLeft, 0));
			} else if (isDrawerGravity(child, Gravity.RIGHT)) {
				final int width = getWidth();
				newLeft = Math.max(width - child.getWidth(), Math.min(newLeft, width));
			} else {
				// Drawers only move vertically, so a non-side drawer keeps its current left.
				newLeft = child.getLeft();
			}
			return newLeft;
		}

		@Override
		public void onViewDragStateChanged(int state) {
			updateDrawerState(state, dragger.getCapturedView());
		}

		public void setDragger(ViewDragHelper dragger) {
			this.dragger = dragger;
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			float offset = getDrawerOffset(releasedChild);
			int childHeight = releasedChild.getHeight();
			// Closed resting top for a top drawer: the child sits above the view, leaving only the
			// peek strip showing. Example: height 400, percent 0.1, peek 0 dp gives top = -400 +
			// 40 = -360.
			int top = -childHeight + (int) (childHeight * topMenuClosedPeekHeightPercent) + dpToPx(topMenuClosedPeekHeight);
			if (isDrawerGravity(releasedChild, Gravity.TOP)) {
				// A downward fling opens the top drawer. With no vertical velocity, the drawer
				// opens only when it is more than half open.
				if (yvel > 0 || yvel == 0 && offset > .5f) {
					top = 0;
				}
			} else {
				// bottom drawer
				int height = getHeight();
				// Closed resting top for a bottom drawer: the peek strip stays above the bottom
				// edge. Example: layout 800, child 400, percent 0.1 gives 800 - 40 = 760.
				top = height - (int) (childHeight * bottomMenuClosedPeekHeightPercent) - dpToPx(bottomMenuClosedPeekHeight);
				// An upward fling (negative yvel) opens the bottom drawer. With no velocity it
				// opens past the half-way point.
				if (yvel < 0 || yvel == 0 && offset > .5f) {
					top = height - childHeight;
				}
			}
			dragger.settleCapturedViewAt(releasedChild.getLeft(), top);
			invalidate();
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			final int childHeight = changedView.getHeight();

			int gravity = Gravity.TOP;
			// Offset is how open the drawer is.
			float offset;
			if (isDrawerGravity(changedView, Gravity.TOP)) {
				// Maps top to an offset from 0 to 1 over the travel between closed and open.
				// Example: child 400, peek 40, top -180 gives (400 - 180 - 40) / 360 = 0.5. With a
				// peek equal to the child height, the divisor is zero.
				offset = (float) (childHeight + top - (int) (topMenuClosedPeekHeightPercent * childHeight) - dpToPx(topMenuClosedPeekHeight))
						/ (childHeight - (int) (childHeight * topMenuClosedPeekHeightPercent) - dpToPx(topMenuClosedPeekHeight));
				updateShadowAlpha(offset, Gravity.TOP);
			} else {
				// Mirror of the top formula, measured up from the bottom edge. Example: layout
				// 800, child 400, peek 40, top 580 gives (800 - 580 - 40) / 360 = 0.5.
				offset = (float) (getHeight() - top - (int) (bottomMenuClosedPeekHeightPercent * childHeight) - dpToPx(bottomMenuClosedPeekHeight))
						/ (childHeight - (int) (childHeight * bottomMenuClosedPeekHeightPercent) - dpToPx(bottomMenuClosedPeekHeight));
				updateShadowAlpha(offset, Gravity.BOTTOM);
				gravity = Gravity.BOTTOM;
			}

			setDrawerOffset(changedView, offset);
			// Hide a drawer with no peek strip once it is fully closed, so it cannot take touches
			// or draw off screen. A drawer with a peek stays visible.
			changedView.setVisibility(isPeekHeightZero(gravity) && offset == 0 ? View.INVISIBLE : View.VISIBLE);

			invalidate();
		}

		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			// Only an unlocked drawer on this helper's own edge may be captured. This keeps the
			// top helper from moving the bottom drawer and the other way round.
			return isDrawerView(child) && isDrawerGravity(child, edgeGravity) && getDrawerLockMode(child) == LOCK_MODE_UNLOCKED;
		}

		@Override
		public int getViewVerticalDragRange(View child) {
			return isDrawerView(child) ? child.getHeight() : 0;
		}

		@Override
		public int clampViewPositionVertical(View child, int top, int dy) {
			int newTop = top;
			if (isDrawerGravity(child, Gravity.TOP)) {
				// Keeps a top drawer between fully hidden above the view (-height) and fully open
				// (0).
				newTop = Math.max(-child.getHeight(), Math.min(newTop, 0));
			} else if (isDrawerGravity(child, Gravity.BOTTOM)) {
				final int height = getHeight();
				// Keeps a bottom drawer between fully open (layout height minus child height) and
				// fully below the view (layout height).
				newTop = Math.max(height - child.getHeight(), Math.min(newTop, height));
			} else {
				newTop = child.getTop();
			}
			return newTop;
		}

		@Override
		public void onEdgeDragStarted(int edgeFlags, int pointerId) {
			View toCapture;
			// Any edge other than top is treated as bottom, since each helper tracks only one
			// edge.
			if ((edgeFlags & ViewDragHelper.EDGE_TOP) == ViewDragHelper.EDGE_TOP) {
				toCapture = findDrawerView(Gravity.TOP);
			} else {
				toCapture = findDrawerView(Gravity.BOTTOM);
			}
			if (toCapture != null && getDrawerLockMode(toCapture) == LOCK_MODE_UNLOCKED) {
				dragger.captureChildView(toCapture, pointerId);
			}
		}
	}

	/**
	 * Minimum velocity that will be detected as a fling
	 */
	private static final int MIN_FLING_VELOCITY = 400; // dips per second

	private int topLockMode = LOCK_MODE_UNLOCKED;
	private int bottomLockMode = LOCK_MODE_UNLOCKED;

	private float topMenuHeightPercent = 0.5f; // 上菜单的高度比例
	private float bottomMenuHeightPercent = 0.5f; // 下菜单的高度比例

	private int topMenuMargin = 0; // 上菜单高出顶部距离为dp
	private int bottomMenuMargin = 0; // 下菜单低出底部距离为dp

	private float topMenuClosedPeekHeightPercent = 0; // 展开手势后，上menu未折叠部分的比例
	private float bottomMenuClosedPeekHeightPercent = 0; // 展开手势后，下menu未折叠部分的比例

	private int topMenuClosedPeekHeight = 0; // 上菜单关闭时,有多少像素露在外面
	private int bottomMenuClosedPeekHeight = 0; // 下菜单关闭时,有多少像素露在外面

	private boolean topMenuTouchReturn = true; // 当菜单处于折叠状态，用户点在未折叠区，是否能返回主view
	private boolean bottomMenuTouchReturn = true; // 当菜单处于折叠状态，用户点在未折叠区，是否能返回主view

	/**
	 * Listener for monitoring events about drawers.
	 */
	private DrawerListener drawerListener;

	/**
	 * Handle to the top/bottom edge drag helper.
	 */
	private final ViewDragHelper topDragger;
	private final ViewDragHelper bottomDragger;

	/**
	 * Current state of the drawers
	 */
	private int drawerState;

	private float downY;
	private float downX;

	private boolean firstLayout = true;
	private View shadowView = null;

	/**
	 * Drawer state change dispatch method.
	 * 
	 * <p>
	 * If you have added a {@link DrawerListener} to this instance, the event
	 * will be rerouted to that target object.
	 * </p>
	 * 
	 * @param drawerState
	 *            The newly entered state
	 */
	void dispatchOnDrawerStateChanged(int drawerState) {
		if (drawerListener != null) {
			drawerListener.onDrawerStateChanged(drawerState);
		}
	}

	/**
	 * Open drawer view animation
	 * 
	 * @param drawerView
	 *            Drawer view to be opened
	 */
	public void openDrawer(View drawerView) {
		if (!isDrawerView(drawerView)) {
			throw new IllegalArgumentException("View " + drawerView + " is not a sliding drawer");
		}
		// Before the first layout there are no sizes to animate between. Setting onScreen lets
		// onLayout place the drawer open directly.
		if (firstLayout) {
			// 如果是第一次布局不需要滑动到指定位置
			final LayoutParams lp = (LayoutParams) drawerView.getLayoutParams();
			lp.onScreen = 1;
			updateChildrenAccessibility(drawerView, true);
		} else {
			if (isDrawerGravity(drawerView, Gravity.TOP)) {
				topDragger.smoothSlideViewTo(drawerView, drawerView.getLeft(), 0);
			} else {
				bottomDragger.smoothSlideViewTo(drawerView, drawerView.getLeft(), getHeight() - drawerView.getHeight());
			}
		}
		invalidate();
	}

	/**
	 * Open all drawers animation
	 */
	public void openDrawers() {
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			if (child != null) {
				if (isDrawerView(child)) {
					openDrawer(child);
				}
			}
		}
	}

	/**
	 * Close a drawer with animation.
	 * 
	 * @param drawerView
	 *            Drawer to close
	 */
	public boolean closeDrawer(View drawerView) {
		if (!isDrawerView(drawerView)) {
			throw new IllegalArgumentException("View " + drawerView + " is not a sliding drawer");
		}
		boolean retValue = false;
		// Same as in openDrawer: before the first layout, only the offset is stored and no slide
		// is started. The method then returns false.
		if (firstLayout) {
			final LayoutParams lp = (LayoutParams) drawerView.getLayoutParams();
			lp.onScreen = 0;
		} else {
			int childHeight = drawerView.getHeight();
			if (isDrawerGravity(drawerView, Gravity.TOP)) {
				// Target matches the closed rest position used in onViewReleased, so a release and
				// a close both settle at the same spot.
				retValue = topDragger.smoothSlideViewTo(drawerView, drawerView.getLeft(), -childHeight + (int) (childHeight * topMenuClosedPeekHeightPercent)
						+ dpToPx(topMenuClosedPeekHeight));
			} else {
				retValue = bottomDragger.smoothSlideViewTo(drawerView, drawerView.getLeft(),
						getHeight() - (int) (childHeight * bottomMenuClosedPeekHeightPercent) - dpToPx(bottomMenuClosedPeekHeight));
			}
		}
		invalidate();
		return retValue;
	}

	/**
	 * Close all currently open drawer views by animation.
	 */
	public void closeDrawers() {
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			if (child != null) {
				if (isDrawerView(child)) {
					closeDrawer(child);
				}
			}
		}
	}

	/**
	 * Enable or disable interaction with all drawers.
	 * 
	 * <p>
	 * This allows the application to restrict the user's ability to open or
	 * close any drawer within this layout. DrawerLayout will still respond to
	 * calls to {@link #openDrawer(View)},
	 * {@link #closeDrawer(View)} and friends if a drawer is locked.
	 * </p>
	 * 
	 * <p>
	 * Locking drawers open or closed will implicitly open or close any drawers
	 * as appropriate.
	 * </p>
	 * 
	 * @param lockMode
	 *            The new lock mode for the given drawer. One of
	 *            {@link #LOCK_MODE_UNLOCKED},
	 *            {@link #LOCK_MODE_LOCKED_CLOSED} or
	 *            {@link #LOCK_MODE_LOCKED_OPEN}.
	 */

	public void setDrawerLockMode(int lockMode) {
		setLockModeForGravity(lockMode, Gravity.TOP);
		setLockModeForGravity(lockMode, Gravity.BOTTOM);
	}

	public void setTopMenuMargin(int marginDp) {
		topMenuMargin = marginDp;
	}

	public void setBottomMenuMargin(int marginDp) {
		bottomMenuMargin = marginDp;
	}

	public void setBottomMenuHeightPercent(float percent) {
		bottomMenuHeightPercent = percent;
	}

	public void setTopMenuHeightPercent(float percent) {
		topMenuHeightPercent = percent;
	}

	/**
	 * Enable or disable interaction with a drawer.
	 * 
	 * <p>
	 * This allows the application to restrict the user's ability to open or
	 * close any drawer within this layout. DrawerLayout will still respond to
	 * calls to {@link #openDrawer(View)},
	 * {@link #closeDrawer(View)} and friends if a drawer is locked.
	 * </p>
	 * 
	 * <p>
	 * Locking a drawer open or closed will implicitly open or close that drawer
	 * as appropriate.
	 * </p>
	 * 
	 * @param lockMode
	 *            The new lock mode for the given drawer. One of
	 *            {@link #LOCK_MODE_UNLOCKED},
	 *            {@link #LOCK_MODE_LOCKED_CLOSED} or
	 *            {@link #LOCK_MODE_LOCKED_OPEN}.
	 * @param edgeGravity
	 *            Gravity.TOP or Gravity.BOTTOM for the drawer with the
	 *            respective edge.
	 */
	public void setLockModeForGravity(int lockMode, int edgeGravity) {
		// The edge is resolved against layout direction. Only TOP or BOTTOM set a lock; any other
		// value changes neither.
		final int absGravity = GravityCompat.getAbsoluteGravity(edgeGravity, ViewCompat.getLayoutDirection(this));
		if (absGravity == Gravity.TOP) {
			this.topLockMode = lockMode;
		} else if (absGravity == Gravity.BOTTOM) {
			this.bottomLockMode = lockMode;
		}
		// A locked drawer must not keep following a finger, so any drag in progress on that edge
		// is dropped first.
		if (lockMode != LOCK_MODE_UNLOCKED) {
			// Cancel interaction in progress
			final ViewDragHelper dragger = absGravity == Gravity.TOP ? topDragger : bottomDragger;
			dragger.cancel();
		}
		switch (lockMode) {
		case LOCK_MODE_LOCKED_OPEN: {
			final View drawerView = findDrawerView(absGravity);
			if (drawerView != null) {
				openDrawer(drawerView);
			}
		}
			break;
		case LOCK_MODE_LOCKED_CLOSED: {
			final View drawerView = findDrawerView(absGravity);
			if (drawerView != null) {
				closeDrawer(drawerView);
			}
		}
			break;
		}
	}

	/**
	 * Resolve the shared state of all drawers from the component ViewDragHelpers.
	 * Should be called whenever a ViewDragHelper's state changes.
	 */
	void updateDrawerState(int activeState, View activeDrawer) {
		// The combined state prefers dragging, then settling, then idle, across both helpers.
		// Listeners see one state for the whole layout.
		final int topState = topDragger.getViewDragState();
		final int bottomState = bottomDragger.getViewDragState();

		final int newState;
		if (topState == STATE_DRAGGING || bottomState == STATE_DRAGGING) {
			newState = STATE_DRAGGING;
		} else if (topState == STATE_SETTLING || bottomState == STATE_SETTLING) {
			newState = STATE_SETTLING;
		} else {
			newState = STATE_IDLE;
		}

		// Open and closed callbacks fire only when the helper that changed goes idle with the
		// drawer exactly at 0 or 1.
		if (activeDrawer != null && activeState == STATE_IDLE) {
			final LayoutParams lp = (LayoutParams) activeDrawer.getLayoutParams();
			if (lp.onScreen == 0) {
				dispatchOnDrawerClosed(activeDrawer);
			} else if (lp.onScreen == 1) {
				dispatchOnDrawerOpened(activeDrawer);
			}
		}

		// The state callback fires only on a real change, not on each helper event.
		if (newState != drawerState) {
			drawerState = newState;
			dispatchOnDrawerStateChanged(newState);
		}
	}

	void dispatchOnDrawerSlide(View drawerView, float onScreen) {
		if (drawerListener != null) {
			drawerListener.onDrawerSlide(drawerView, onScreen);
		}
	}

	/**
	 * Drawer toggling (open & close) animation
	 * 
	 * @param gravity
	 *            Gravity.TOP, Gravity.BOTTOM or both for the respective drawers
	 */
	public boolean toggleDrawer(int gravity) {
		boolean drawerOpen = false;
		final View topDrawerView = findDrawerView(Gravity.TOP);
		final View bottomDrawerView = findDrawerView(Gravity.BOTTOM);
		LayoutParams topLp = null;
		LayoutParams bottomLp = null;
		if (topDrawerView != null) {
			topLp = ((LayoutParams) topDrawerView.getLayoutParams());
		}
		if (bottomDrawerView != null) {
			bottomLp = ((LayoutParams) bottomDrawerView.getLayoutParams());
		}
		// VERTICAL_GRAVITY_MASK covers both TOP and BOTTOM bits, so passing both toggles all
		// drawers. If either drawer is fully open, all are closed.
		if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.VERTICAL_GRAVITY_MASK) {
			if (topLp != null && topLp.onScreen == 1 || bottomLp != null && bottomLp.onScreen == 1) {
				closeDrawers();
			} else {
				openDrawers();
				drawerOpen = true;
			}
		} else if (topLp != null && (gravity & Gravity.TOP) == Gravity.TOP) {
			if (topLp.onScreen == 1) {
				closeDrawer(topDrawerView);
			} else {
				openDrawer(topDrawerView);
				drawerOpen = true;
			}
		} else if (bottomLp != null && (gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
			if (bottomLp.onScreen == 1) {
				closeDrawer(bottomDrawerView);
			} else {
				openDrawer(bottomDrawerView);
				drawerOpen = true;
			}
		}
		return drawerOpen;
	}

	/**
	 * Returns whether a drawer with the given gravity is open.
	 * 
	 * @param gravity
	 *            Gravity.TOP or Gravity.BOTTOM for the respective drawer
	 * @return true if the drawer with the given gravity is open.
	 */
	public boolean isDrawerOpenForGravity(int gravity) {
		final View drawerView = findDrawerView(gravity);
		return drawerView != null ? isDrawerOpen(drawerView) : false;
	}

	public VerticalDrawerLayout(Context context) {
		this(context, null);
	}

	public VerticalDrawerLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VerticalDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// 在触摸的时候，将触摸事件丢给子View后，由后代对焦获取焦点，处理按键事件.
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);

		// The fling threshold is given in dp per second and turned into pixels for this screen, so
		// both helpers share it.
		final float minVelocity = dpToPx(MIN_FLING_VELOCITY);

		final DrawerDragCallback topDragCallback = new DrawerDragCallback(Gravity.TOP);
		topDragger = ViewDragHelper.create(this, 1f, topDragCallback);
		topDragger.setEdgeTrackingEnabled(ViewDragHelper.EDGE_TOP);
		topDragger.setMinVelocity(minVelocity);
		topDragCallback.setDragger(topDragger);

		final DrawerDragCallback bottomDragCallback = new DrawerDragCallback(Gravity.BOTTOM);
		bottomDragger = ViewDragHelper.create(this, 1f, bottomDragCallback);
		bottomDragger.setEdgeTrackingEnabled(ViewDragHelper.EDGE_BOTTOM);
		bottomDragger.setMinVelocity(minVelocity);
		bottomDragCallback.setDragger(bottomDragger);

		setFocusableInTouchMode(true);
	}

	int dpToPx(int dp) {
		// Rounds half away from zero before truncating. Example: 3 dp at density 1.5 gives 4.5 +
		// 0.5 = 5 px, and -3 dp gives -5 px.
		return (int) ((dp >= 0 ? 1 : -1) * 0.5f + dp * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A fresh attach (or detach) resets firstLayout, so the next open or close call places
		// drawers without animating.
		firstLayout = true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		firstLayout = true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// Drawer positions depend on the full layout size, so only exact measure specs are
		// accepted outside the layout editor.
		if (widthMode != MeasureSpec.EXACTLY || heightMode != MeasureSpec.EXACTLY) {
			if (isInEditMode()) {
				// Don't crash the layout editor. Consume all of the space if
				// specified
				// or pick a magic number from thin air otherwise.
				// It will crash on a real device.
				if (widthMode == MeasureSpec.UNSPECIFIED) {
					widthSize = 222;
				}
				if (heightMode == MeasureSpec.UNSPECIFIED) {
					heightSize = 222;
				}
			} else {
				throw new IllegalArgumentException("DrawerLayout must be measured with MeasureSpec.EXACTLY.");
			}
		}

		setMeasuredDimension(widthSize, heightSize);

		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			final LayoutParams lp = (LayoutParams) child.getLayoutParams();

			if (isContentView(child)) {
				// Content views get measured at exactly the layout's size.
				final int contentWidthSpec = MeasureSpec.makeMeasureSpec(widthSize - lp.leftMargin - lp.rightMargin, MeasureSpec.EXACTLY);
				final int contentHeightSpec = MeasureSpec.makeMeasureSpec(heightSize - lp.topMargin - lp.bottomMargin, MeasureSpec.EXACTLY);
				child.measure(contentWidthSpec, contentHeightSpec);
			} else if (isDrawerView(child)) {
				final int drawerWidthSpec = getChildMeasureSpec(widthMeasureSpec, lp.leftMargin + lp.rightMargin, lp.width);
				final int drawerHeightSpec =
				isDrawerGravity(child, Gravity.TOP) ?
				// 顶部菜单
						getChildMeasureSpec(
								heightMeasureSpec,
								lp.topMargin + lp.bottomMargin + (int) ((1 - topMenuHeightPercent) * heightSize) + dpToPx(topMenuMargin),
								lp.height)
						// 底部菜单
						: getChildMeasureSpec(
								heightMeasureSpec,
								lp.topMargin + lp.bottomMargin + (int) ((1 - bottomMenuHeightPercent) * heightSize) + dpToPx(bottomMenuMargin),
								lp.height);

				child.measure(drawerWidthSpec, drawerHeightSpec);
			} else {
				// Every child must be either content (no gravity) or a top or bottom drawer.
				// Anything else stops measuring here.
				throw new IllegalStateException("Child " + child + " at index " + i
						+ " does not have a valid layout_gravity - must be Gravity.TOP, Gravity.BOTTOM or Gravity.NO_GRAVITY");
			}
		}
	}

	List<View> getOpenDrawers() {
		List<View> openDrawers = null;
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);
			final LayoutParams childLp = (LayoutParams) child.getLayoutParams();
			// Only drawers at exactly 1 count as open. Returns null, not an empty list, when none
			// are open, and callers test for null.
			if (childLp.onScreen == 1.0f) {
				if (openDrawers == null) {
					openDrawers = new ArrayList<View>();
				}
				openDrawers.add(child);
			}
		}
		return openDrawers;
	}

	private void updateShadowAlpha(float alpha, int gravity) {
		if (shadowView == null) {
			shadowView = new View(getContext());

			// Lazily makes a translucent dark overlay added inside the content view. Tapping it
			// closes every drawer when one is fully open.
			shadowView.setBackgroundColor(Color.argb(150, 20, 20, 20));

			shadowView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final List<View> openDrawers = getOpenDrawers();
					if (openDrawers != null) {
						closeDrawers();
					}
				}
			});
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			final View contentView = findContentView();
			if (contentView != null && contentView instanceof ViewGroup) {
				((ViewGroup) contentView).addView(shadowView, layoutParams);
			}
		}

		// The shadow stays fully dark while any drawer is fully open, and otherwise follows the
		// darker of the two drawers.
		alpha = getOpenDrawers() != null ? 1 : alpha;
		final View drawer = findDrawerView((gravity & Gravity.TOP) == Gravity.TOP ? Gravity.BOTTOM : Gravity.TOP);
		if (drawer != null) {
			LayoutParams otherDrawerLayoutParams = (LayoutParams) drawer.getLayoutParams();
			alpha = Math.max(otherDrawerLayoutParams.onScreen, alpha);
		}
		ViewHelper.setAlpha(shadowView, alpha);
		// The overlay only eats clicks while it shows, so the content stays usable when both
		// drawers are closed.
		shadowView.setClickable(alpha > 0.0f);
	}

	View findContentView() {
		for (int index = 0; index < getChildCount(); index++) {
			View child = getChildAt(index);
			if (isContentView(child)) {
				return child;
			}
		}
		return null;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int height = b - t;

		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);

			if (child.getVisibility() == GONE) {
				continue;
			}

			final LayoutParams lp = (LayoutParams) child.getLayoutParams();

			if (isContentView(child)) {
				View layout = child;
				// The shadow needs a ViewGroup to be added to, so a plain content view is swapped
				// for a RelativeLayout holding it at index 0. This changes the children while they
				// are being laid out.
				if (!(child instanceof ViewGroup)) {
					// Wrap a plain content view so the shadow view can be added on top of it
					final ViewGroup childParentView = (ViewGroup) child.getParent();
					childParentView.removeView(child);
					final RelativeLayout wrapper = new RelativeLayout(getContext());
					wrapper.addView(child, lp);
					childParentView.addView(wrapper, 0, lp);
					layout = wrapper;
				}
				// Content views get laid out taking margins into account
				// 手动的为子View或自己布局
				layout.layout(
						lp.leftMargin,
						lp.topMargin,
						lp.leftMargin + child.getMeasuredWidth(),
						lp.topMargin + child.getMeasuredHeight()
						);
			} else { // Drawer, if it wasn't onMeasure would have thrown an
						// exception.
						// 子View为Drawer
				final int childWidth = child.getMeasuredWidth();
				final int childHeight = child.getMeasuredHeight();
				int childLeft;
				int childTop;
				int gravity = Gravity.TOP;

				float newOffset;
				boolean touchReturn;

				if (isDrawerGravity(child, Gravity.TOP)) {
					childLeft = lp.leftMargin;
					final int peekHeight = (int) (topMenuClosedPeekHeightPercent * childHeight) + dpToPx(topMenuClosedPeekHeight);
					// Places the drawer from the stored offset. Example: child 400, peek 40,
					// onScreen 0.5 gives top -400 + 180 + 40 = -180.
					childTop = -childHeight + (int) ((childHeight - peekHeight) * lp.onScreen) + peekHeight;
					newOffset = (float) (childHeight - peekHeight + childTop) / (childHeight - peekHeight);
					touchReturn = topMenuTouchReturn;
				} else {
					childLeft = lp.leftMargin;
					final int peekHeight = (int) (bottomMenuClosedPeekHeightPercent * childHeight) + dpToPx(bottomMenuClosedPeekHeight);
					// Example: layout 800, child 400, peek 40, onScreen 0.5 gives 800 - 180 - 40 =
					// 580.
					childTop = height - (int) ((childHeight - peekHeight) * lp.onScreen) - peekHeight;
					newOffset = (float) (height - peekHeight - childTop) / (childHeight - peekHeight);
					gravity = Gravity.BOTTOM;
					touchReturn = bottomMenuTouchReturn;
				}

				// The offset is worked out again from the rounded pixel top, so listeners get the
				// value that matches the drawn position.
				final boolean changeOffset = newOffset != lp.onScreen;

				child.layout(
						childLeft,
						childTop,
						childLeft + childWidth,
						childTop + childHeight
						);

				if (changeOffset) {
					setDrawerOffset(child, newOffset);
				}
				final int newVisibility = lp.onScreen > 0 ? VISIBLE : INVISIBLE;
				if (isPeekHeightZero(gravity) && child.getVisibility() != newVisibility) {
					child.setVisibility(newVisibility);
				}
				final boolean retValue = touchReturn;
				// Setting this listener on every layout fixes the touch-return flag in place until
				// the next layout. Returning true consumes touches on the drawer.
				child.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return retValue;
					}
				});
			}
		}
		firstLayout = false;
	}

	@Override
	public void computeScroll() {
		// A non-short-circuit OR is used so both helpers advance every frame even when the first
		// is still settling.
		final boolean needsInvalidate = topDragger.continueSettling(true) | bottomDragger.continueSettling(true);
		if (needsInvalidate) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	/**
	 * Check if the given drawer view is currently in an open state. To be
	 * considered "open" the drawer must have settled into its fully visible
	 * state.
	 * 
	 * @param drawer
	 *            Drawer view to check
	 * @return true if the given drawer view is in an open state
	 */
	public boolean isDrawerOpen(View drawer) {
		if (!isDrawerView(drawer)) {
			throw new IllegalArgumentException("View " + drawer + " is not a drawer");
		}
		return ((LayoutParams) drawer.getLayoutParams()).onScreen == 1.0f;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = MotionEventCompat.getActionMasked(ev);
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			downX = ev.getX();
			downY = ev.getY();
			break;
		}

		case MotionEvent.ACTION_MOVE: {
			final float x = ev.getX();
			final float y = ev.getY();
			final float dx = x - downX;
			final float dy = y - downY;
			final int slop = topDragger.getTouchSlop();
			// The drag must first pass the touch slop before a drawer is grabbed by hand.
			if (dx * dx + dy * dy > slop * slop) {// 拖动的距离已大于最小可拖动距离
				// A gesture starting within 150 dp of the top grabs the top drawer, and one within
				// 112 dp of the bottom grabs the bottom drawer. This works without the edge flags.
				if (downY >= 0 && downY < dpToPx(150)) {// 在screen上端是打开上菜单
					View topMenu = findDrawerView(Gravity.TOP);
					if (topMenu != null) {
						if (getDrawerLockMode(topMenu) == LOCK_MODE_UNLOCKED) {
							topDragger.captureChildView(topMenu, 0);
						}
					}
					break;
				} else if (downY >= getHeight() - dpToPx(112) && downY <= getHeight()) {// 从内容区下端起始的手势，可以开启底部菜单
					View bottomMenu = findDrawerView(Gravity.BOTTOM);
					if (bottomMenu != null) {
						if (getDrawerLockMode(bottomMenu) == LOCK_MODE_UNLOCKED) {
							bottomDragger.captureChildView(bottomMenu, 0);
						}
					}
					break;
				}
			}
			break;
		}
		}

		// A non-short-circuit OR is used so both helpers see every event and keep their own
		// tracking consistent.
		return topDragger.shouldInterceptTouchEvent(ev) | bottomDragger.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (getOpenDrawers() != null) {
				// Back is tracked on key down only when a drawer is open, so onKeyUp can close it.
				// Otherwise back goes to the parent.
				KeyEventCompat.startTracking(event);
				handled = true;
			} else {
				handled = super.onKeyDown(keyCode, event);
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			boolean topHasHandled = false;
			boolean bottomHasHandled = false;
			View topMenuView = findDrawerView(Gravity.TOP);
			View bottomMenuView = findDrawerView(Gravity.BOTTOM);
			if (topMenuView != null && ((LayoutParams) topMenuView.getLayoutParams()).onScreen == 1) {
				if (getDrawerLockMode(topMenuView) == LOCK_MODE_UNLOCKED) {
					closeDrawer(topMenuView);
					topHasHandled = true;
				}
			}
			if (bottomMenuView != null && ((LayoutParams) bottomMenuView.getLayoutParams()).onScreen == 1) {
				if (getDrawerLockMode(bottomMenuView) == LOCK_MODE_UNLOCKED) {
					closeDrawer(bottomMenuView);
					bottomHasHandled = true;
				}
			}
			// The key is consumed only if an unlocked, fully open drawer was closed. A locked-open
			// drawer lets back pass through as unhandled.
			handled = topHasHandled || bottomHasHandled;
		} else {
			handled = super.onKeyUp(keyCode, event);
		}
		return handled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		topDragger.processTouchEvent(ev);
		bottomDragger.processTouchEvent(ev);
		// Always consumes the event so the helpers get the rest of the gesture after the down.
		return true;
	}

	public void setTopMenuTouchReturn(boolean flag) {
		this.topMenuTouchReturn = flag;
	}

	public void setBottomMenuTouchReturn(boolean flag) {
		this.bottomMenuTouchReturn = flag;
	}

	public void setTopMenuClosedPeekHeight(int topMenuClosedPeekHeight) {
		this.topMenuClosedPeekHeight = topMenuClosedPeekHeight;
	}

	public void setBottomMenuClosedPeekHeight(int bottomMenuClosedPeekHeight) {
		this.bottomMenuClosedPeekHeight = bottomMenuClosedPeekHeight;
	}

	public void setTopMenuClosedPeekHeightPercent(float topMenuClosedPeekHeightPercent) {
		this.topMenuClosedPeekHeightPercent = topMenuClosedPeekHeightPercent;
	}

	public void setBottomMenuClosedPeekHeightPercent(float bottomMenuClosedPeekHeightPercent) {
		this.bottomMenuClosedPeekHeightPercent = bottomMenuClosedPeekHeightPercent;
	}

	boolean isContentView(View child) {
		return ((LayoutParams) child.getLayoutParams()).gravity == Gravity.NO_GRAVITY;
	}

	boolean isDrawerView(View child) {
		final int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
		final int absGravity = GravityCompat.getAbsoluteGravity(gravity, ViewCompat.getLayoutDirection(child));
		// Any vertical bit counts, so a child can be both a drawer and, if NO_GRAVITY, content
		// only when it has no gravity at all.
		return (absGravity & Gravity.VERTICAL_GRAVITY_MASK) != 0;
	}

	boolean isPeekHeightZero(int drawerGravity) {
		if ((drawerGravity & Gravity.TOP) == Gravity.TOP) {
			return topMenuClosedPeekHeight == 0 && topMenuClosedPeekHeightPercent == 0;
		} else {
			return bottomMenuClosedPeekHeight == 0 && bottomMenuClosedPeekHeightPercent == 0;
		}
	}

	/**
	 * Resolve the drawer's layout gravity to an absolute gravity based on the
	 * current layout direction.
	 *
	 * @param drawerView
	 *            Drawer view whose gravity is resolved
	 * @return Resolved gravity
	 */
	int getDrawerGravity(View drawerView) {
		final int gravity = ((LayoutParams) drawerView.getLayoutParams()).gravity;
		return GravityCompat.getAbsoluteGravity(gravity, ViewCompat.getLayoutDirection(this));
	}

	View findDrawerView(int drawerGravity) {
		final int gravity = GravityCompat.getAbsoluteGravity(drawerGravity, ViewCompat.getLayoutDirection(this));
		final int vgrav = gravity & Gravity.VERTICAL_GRAVITY_MASK;

		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);
			// Returns the first child whose vertical gravity matches. With two top drawers, the
			// second is ignored.
			if ((getDrawerGravity(child) & Gravity.VERTICAL_GRAVITY_MASK) == vgrav) {
				return child;
			}
		}
		return null;
	}

	public int getDrawerLockMode(View drawerView) {
		final int gravity = getDrawerGravity(drawerView);
		if (gravity == Gravity.TOP) {
			return topLockMode;
		} else if (gravity == Gravity.BOTTOM) {
			return bottomLockMode;
		}
		return LOCK_MODE_UNLOCKED;
	}

	/**
	 * Set a listener to be notified of drawer events.
	 * 
	 * @param listener
	 *            Listener to notify when drawer events occur
	 * @see DrawerListener
	 */
	public void setDrawerListener(DrawerListener listener) {
		drawerListener = listener;
	}

	/**
	 * Does the drawer's gravity contain the checked gravity?
	 */
	boolean isDrawerGravity(View drawerView, int checkedGravity) {
		int childGravity = getDrawerGravity(drawerView);
		return (childGravity & checkedGravity) == checkedGravity;
	}

	float getDrawerOffset(View drawerView) {
		return ((LayoutParams) drawerView.getLayoutParams()).onScreen;
	}

	/**
	 * Drawer close dispatch method.
	 * 
	 * <p>
	 * If you have added a {@link DrawerListener} to this instance, the event
	 * will be rerouted to that target object.
	 * </p>
	 * 
	 * @param drawerView
	 *            The newly closed drawer
	 */
	void dispatchOnDrawerClosed(View drawerView) {
		if (drawerView != null) {
			final LayoutParams lp = (LayoutParams) drawerView.getLayoutParams();
			// onScreen is never negative in normal use, so this check only guards against a
			// missing listener.
			if (lp.onScreen >= 0 && drawerListener != null) {
				drawerListener.onDrawerClosed(drawerView);
			}
		}
	}

	/**
	 * Drawer open dispatch method.
	 * 
	 * <p>
	 * If you have added a {@link DrawerListener} to this instance, the event
	 * will be rerouted to that target object.
	 * </p>
	 * 
	 * @param drawerView
	 *            The newly opened drawer
	 */
	void dispatchOnDrawerOpened(View drawerView) {
		if (drawerView != null) {
			final LayoutParams lp = (LayoutParams) drawerView.getLayoutParams();
			if (lp.onScreen <= 1 && drawerListener != null) {
				drawerListener.onDrawerOpened(drawerView);
			}
		}
	}

	void setDrawerOffset(View drawerView, float slideOffset) {
		final LayoutParams lp = (LayoutParams) drawerView.getLayoutParams();
		// Skips repeated values so listeners get a slide event only when the offset really moves.
		if (slideOffset == lp.onScreen) {
			return;
		}
		lp.onScreen = slideOffset;
		dispatchOnDrawerSlide(drawerView, slideOffset);
	}

	void updateChildrenAccessibility(View exclude, boolean isOpen) {
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);

			// When open, only the given drawer stays in the accessibility tree. When closed, only
			// non-drawer children do.
			if (!isOpen && !isDrawerView(child) || isOpen && child == exclude) {
				ViewCompat.setImportantForAccessibility(child, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_YES);
			} else {
				ViewCompat.setImportantForAccessibility(child, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
			}
		}
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	public android.view.ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams ?
				new LayoutParams((LayoutParams) p) :
				p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p)
						: new LayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Requires this class's own LayoutParams, since every child is cast to it during measure
		// and layout.
		return p instanceof LayoutParams && super.checkLayoutParams(p);
	}

	public void setShadowBackground(View view) {
		this.shadowView = view;
	}
}
