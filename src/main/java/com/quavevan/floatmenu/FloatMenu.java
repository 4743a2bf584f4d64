/*
 * Floating menu widget: a FrameLayout holding a draggable main ImageView and, for each added
 * MenuItem, two inflated views. One is an icon view that flies out and back with the show and hide
 * animations; the other is a label view placed at the item's final spot, and it takes clicks. The
 * int field state picks the layout: a vertical column, a horizontal row, or an arc anchored in a
 * bottom corner. When a drag ends, snapToEdge changes state and rebuildItems recreates every item
 * view. Taps go through toggleMenu to open or close, which the idle flag lets run one at a time,
 * and onMeasure sizes the view from state, opened, radius and itemOffset.
 */
package com.quavevan.floatmenu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quavevan.ihere.R;
import com.talreza.generalutil.Logger;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class FloatMenu extends FrameLayout {

    /**
     * Receives the item's position value, which addItems also sets as the tag of both item views;
     * it is called from the click animation's start listener.
     */
    public interface OnItemClickListener {
        void onItemClick(int itemId);
    }

    /**
     * Called on a label view's long press; the return value goes back to the view as its
     * onLongClick result, and with no listener set the press is reported as not handled.
     */
    public interface OnItemLongClickListener {
        boolean onItemLongClick(int itemId);
    }

    /**
     * opened is the negation of the menu's flag at the moment of the tap.
     */
    public interface OnMenuStateListener {
        void onMenuStateChanged(boolean opened);
    }


    /**
     * Carries the open flag, spread angle, radius, itemOffset, animation duration and
     * close-on-click setting across instance-state saving; the layout state value and
     * initialRadius are not part of it, so a restored view keeps what its constructor and any
     * setState call gave it.
     */
    static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
        boolean opened;
        private float angle;
        private int radius;
        private int itemOffset;
        private int animationDuration;
        private boolean closeItemsOnClick;

        /**
         * Used by CREATOR when the system rebuilds the saved state from a parcel.
         */
        public SavedState(Parcel in) {
            super(in);
            opened = Boolean.valueOf(in.readString());
            angle = in.readFloat();
            radius = in.readInt();
            itemOffset = in.readInt();
            animationDuration = in.readInt();
            closeItemsOnClick = Boolean.valueOf(in.readString());
        }

        /**
         * Wraps the superclass state; the fields keep Java defaults until onSaveInstanceState
         * fills them.
         */
        SavedState(Parcelable in) {
            super(in);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The fields must be read in the order they are written here, after the super state. The
         * booleans go out as strings, and Boolean.valueOf turns anything other than "true" into
         * false.
         */
        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeString(Boolean.toString(opened));
            out.writeFloat(angle);
            out.writeInt(radius);
            out.writeInt(itemOffset);
            out.writeInt(animationDuration);
            out.writeString(Boolean.toString(closeItemsOnClick));
        }

    }

    /**
     * Swaps which of an item's two views is shown around the icon view's show or hide animation.
     * While the animation runs only the icon view is visible; after a show the label view replaces
     * it at the final spot, and after a hide both are invisible. It is built with the icon view
     * and finds the item through the shared map, which holds both views of each item.
     */
    private static class ItemAnimationListener implements Animation.AnimationListener {

        /**
         * Weak, so a pending animation does not keep the view reachable; once the view is
         * collected the callbacks do nothing.
         */
        private WeakReference<View> viewRef;
        private boolean opening;
        private Map<View, MenuItem> viewToItemMap;

        public ItemAnimationListener(View viewToAnimate, boolean opening, Map<View, MenuItem> viewToItemMap) {
            this.viewRef = new WeakReference<View>(viewToAnimate);
            this.opening = opening;
            this.viewToItemMap = viewToItemMap;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (viewRef != null) {
                View view = viewRef.get();

                if (view != null) {
                    MenuItem item = viewToItemMap.get(view);
                    if (opening) {
                        item.getIconView().setVisibility(View.INVISIBLE);
                        item.getLabelView().setVisibility(View.VISIBLE);
                    } else {
                        item.getLabelView().setVisibility(View.INVISIBLE);
                        item.getIconView().setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            if (viewRef != null) {
                View view = viewRef.get();

                if (view != null) {
                    MenuItem item = viewToItemMap.get(view);
                    item.getIconView().setVisibility(View.VISIBLE);
                    item.getLabelView().setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Holds the menu weakly, so once the menu is collected the start callback does nothing; itemId
     * is the item's position value, fixed when addItems built the animation.
     */
    private static class ItemSelectedAnimationListener implements Animation.AnimationListener {

        private WeakReference<FloatMenu> menuRef;
        private int itemId;

        public ItemSelectedAnimationListener(FloatMenu menu, int itemId) {
            this.menuRef = new WeakReference<FloatMenu>(menu);
            this.itemId = itemId;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        /**
         * The click animation is what reports the item id, and closes the menu when
         * closeItemsOnClick is set; it does so as soon as the animation starts.
         */
        @Override
        public void onAnimationStart(Animation animation) {
            FloatMenu menu = menuRef.get();

            if (menu != null) {
                if (menu.closeItemsOnClick) {
                    menu.close();
                }
                if (menu.onItemClickedListener != null) {
                    menu.onItemClickedListener.onItemClick(itemId);
                }
            }
        }
    }

    /**
     * One instance is shared by every label view; it finds the item through viewToItemMap, so the
     * clicked view must be one that addItems registered there.
     */
    private static class ItemViewClickListener implements View.OnClickListener {

        private WeakReference<FloatMenu> menuRef;

        public ItemViewClickListener(FloatMenu menu) {
            menuRef =  new WeakReference<FloatMenu>(menu);
        }

        @Override
        public void onClick(View view) {
            FloatMenu menu = menuRef.get();
            if (menu != null) {
                // Clicking only starts the click animation; ItemSelectedAnimationListener reports
                // the click when that animation starts.
                view.startAnimation(menu.getViewToItemMap().get(view).getClickAnimation());
            }
        }
    }

    private Animation closeAnimation;
    private Context context;
    private int buttonHeight;
    private int buttonWidth;
    // 20: button on top, 24: bottom, 33: left, 34: right, 73: bottom-left arc, 74: bottom-right arc
    private int state = 73;
    private Animation openAnimation;
    private OnItemClickListener onItemClickedListener;
    private OnItemLongClickListener onItemLongClickListener;
    private OnMenuStateListener onMenuStateListener;
    /**
     * Every item currently built; addItems appends to it and rebuildItems empties and refills it.
     */
    private List<MenuItem> items = new ArrayList<MenuItem>();
    /**
     * Maps both the icon view and the label view of an item to that item; each addItems call
     * clears and refills it.
     */
    private Map<View, MenuItem> viewToItemMap = new HashMap<View, MenuItem>();
    private AtomicBoolean idle = new AtomicBoolean(true);
    /**
     * Supplies one angle per item for the corner arc states, from the item count and angle.
     */
    private AngleCalculator positionStrategy = new SpreadAngleCalculator();
    private ItemViewClickListener itemViewClickListener;
    private ImageView mainButton;
    /**
     * Whether the menu is open; only open, close and state restoring change it.
     */
    private boolean opened = false;
    /**
     * Pixel width of the first item's icon view, recomputed by updateItemOffset; getMenuSize adds
     * it to the radius when sizing an open menu.
     */
    private int itemOffset = 0;
    private float angle = 90;
    /**
     * Radius from the attributes; it is restored into radius when the layout returns to a corner
     * arc, because the row and column layouts overwrite radius.
     */
    private int initialRadius = 200;
    private int radius = 200;
    /**
     * Static, so every instance shares it; 0 means not read yet.
     */
    private static int cachedStatusBarHeight;
    private int animationDuration = 400;
    /**
     * Raw screen coordinates of the pointer at ACTION_DOWN and at the latest accepted move; their
     * difference decides between a tap and a drag.
     */
    private float downRawX;
    private float downRawY;
    private float lastRawX;
    private float lastRawY;
    /**
     * Pointer position inside the main button at ACTION_DOWN. It is subtracted when raw
     * coordinates become margins, so the grabbed point stays under the finger.
     */
    private float touchOffsetX;
    private float touchOffsetY;
    private boolean closeItemsOnClick = true;
    /**
     * Cleared once a drag starts so the release does not also toggle the menu; set again at each
     * ACTION_DOWN.
     */
    boolean clickEnabled = true;


    public FloatMenu(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public FloatMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public FloatMenu(Context context, AttributeSet attrs,
                     int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    /**
     * Rounds half up for non-negative values: at density 1.5, 15 dp gives 22.5 + 0.5 = 23 px.
     */
    private int dpToPx(float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Builds the main button's open and close animations, which share one listener whose end sets
     * idle back to true, and wires the button's click to toggleMenu.
     */
    private void setupAnimations(Context context, float angle) {

        openAnimation = AnimationUtils.createRotateAnimation(context, -90);
        closeAnimation = AnimationUtils.createReverseRotateAnimation(context, -90);

        Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                idle.set(true);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        };

        openAnimation.setAnimationListener(animationListener);
        closeAnimation.setAnimationListener(animationListener);

        // The touch listener reaches this through performClick on a short tap.
        mainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleMenu();
            }
        });
    }

    /**
     * Inflates the float_menu layout into this view, finds the main button, applies the styled
     * attributes, then sets up animations and touch handling. The button must be found before
     * setupAnimations runs, since that method attaches the click listener to it.
     */
    private void initView(Context context, AttributeSet attrs, int defStyle) {

        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.float_menu, this,
                true);

        mainButton = (ImageView) findViewById(R.id.float_menu_main);

        // Without attributes the field defaults stay: radius and initialRadius 200 px, angle 90,
        // close on click, duration 400.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FloatMenu, defStyle, 0);
            // attribute indexes: 3 radius, 2 angle, 1 close on click, 0 animation duration
            radius = initialRadius = a.getDimensionPixelSize(R.styleable.FloatMenu_radius, 200);
            angle = a.getFloat(R.styleable.FloatMenu_angle, 90f);
            closeItemsOnClick = a.getBoolean(R.styleable.FloatMenu_closeOnClick, true);
            animationDuration = a.getInt(R.styleable.FloatMenu_duration, 400);
            a.recycle();
        }

        setupAnimations(context, -90f);

        itemViewClickListener = new ItemViewClickListener(this);

        // A release counts as a click when it stays under 88 px from the press on both axes and no
        // drag has begun. A move past 100 px on either axis while the menu is closed starts a
        // drag. Moves of 88 to 100 px do neither, but the release still snaps. Example: a press at
        // (500, 800) released at (540, 850) clicks; released at (500, 895) it snaps.
        mainButton.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("NewApi")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        clickEnabled = true;
                        touchOffsetX = event.getX();
                        touchOffsetY = event.getY();
                        downRawX = event.getRawX();
                        lastRawX = downRawX;
                        downRawY = event.getRawY();
                        lastRawY = downRawY;
                        // Returning true keeps the later MOVE and UP events coming to this
                        // listener.
                        return true;

                    case MotionEvent.ACTION_UP:
                        // lastRawX and lastRawY advance only while the menu is closed, so with the
                        // menu open they still equal the press point and any release counts as a
                        // tap.
                        if ((Math.abs(downRawX - lastRawX) < 88) && (Math.abs(downRawY - lastRawY) < 88) && clickEnabled) {
                            mainButton.performClick();
                            return false;
                        }

                        // Reached after a drag, or after a release 88 px or more away: attach to
                        // the nearest side and update state.
                        snapToEdge(true);

                        break;

                    case MotionEvent.ACTION_MOVE:

                        // While the menu is open the button cannot be dragged.
                        if (!opened) {
                            lastRawX = event.getRawX();
                            lastRawY = event.getRawY();

                            if (Math.abs(downRawX - lastRawX) > 100  || (Math.abs(downRawY - lastRawY)) > 100) {

                                // Every move past the threshold moves the view with the finger.
                                snapToEdge(false);
                                clickEnabled = false;
                            }
                        }

                }
                return false;
            }
        });
    }

    /**
     * Requires a ViewGroup parent; re-applying the params makes the parent lay out and remeasure
     * this view.
     */
    private void updateLayoutParams(FrameLayout.LayoutParams params) {

        ((ViewGroup) getParent()).updateViewLayout(this, params);

    }

    /**
     * With snap false, pins the view under the finger through TOP|LEFT margins. With snap true,
     * attaches it to the left or right side, and also to the top or bottom when close enough, then
     * switches state for the new side and rebuilds items. Both paths cast to
     * FrameLayout.LayoutParams, need a ViewGroup parent, and do nothing when the view has no
     * params.
     */
    private void snapToEdge(boolean snap) {

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        int screenWidth;
        int screenHeight;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();

        if (params != null) {

            if (snap) {

                // Quadrant flags: 1 = left, 2 = right, 4 = top, 8 = bottom.
                int quadrant;

                // Compares the button's left edge, the raw X minus the touch offset, with half the
                // screen width: on a 1080 px screen, a press 40 px into the button released at X
                // 600 gives 560, which goes right.
                if ((lastRawX - touchOffsetX) > screenWidth / 2) {
                    params.gravity = Gravity.RIGHT;
                    params.rightMargin = dpToPx(20);
                    quadrant = 2;
                } else {
                    params.gravity = Gravity.LEFT;
                    params.leftMargin = dpToPx(20);
                    quadrant = 1;
                }

                // With a screen 1920 px high, buttonWidth 150 and density 3 (80dp = 240 px), any
                // lastRawY of 1380 or more snaps to the bottom. With 45dp = 135 px, a lastRawY of
                // 285 or less snaps to the top. Anything in between sets no vertical gravity.
                if ((lastRawY + (buttonWidth * 2) + dpToPx(80)) >= screenHeight) {
                    params.gravity |= Gravity.BOTTOM;
                    params.bottomMargin = dpToPx(80);
                    quadrant |= 8;

                } else if ((lastRawY - buttonWidth - dpToPx(45)) <= 0) {

                    params.gravity |= Gravity.TOP;
                    params.topMargin = dpToPx(45);
                    quadrant |= 4;
                }


                // quadrant is now 1, 2, 5, 6, 9 or 10. Each state reacts only to some quadrants;
                // any other quadrant keeps the state and items and only moves the view.
                switch (state) {
                    case 20:

                        // A plain side turns the column into a row. Each item is copied with its
                        // vertical offset as the first offset argument and zero as the second, and
                        // its height and width passed in reverse order.
                        if ((quadrant == 1) || (quadrant == 2)) {
                            if (quadrant == 1) {
                                state = 33;

                            } else {
                                state = 34;
                            }
                            //Update the current offsets
                            List<MenuItem> newPositions = new ArrayList<MenuItem>();
                            for (MenuItem item : items) {
                                if (item.getIconRes() > 0) {
                                    newPositions.add(new MenuItem(item.getPosition(), item.getIconRes(), item.getOffsetY(),
                                            0, item.getHeight(), item.getWidth()));
                                } else {
                                    newPositions.add(new MenuItem(item.getPosition(), item.getIcon(), item.getOffsetY(),
                                            0, item.getHeight(), item.getWidth()));
                                }
                            }
                            items.clear();
                            items.addAll(newPositions);
                            rebuildItems();
                        } else if (quadrant == 5) {
                            // A top corner keeps the column and only pulls the button half its
                            // height into the side margin: at density 3 with a 150 px button, 60 -
                            // 75 = -15 px.
                            params.leftMargin = dpToPx(20) - (buttonHeight / 2);
                        } else if (quadrant == 6) {
                            params.rightMargin = dpToPx(20) - (buttonHeight / 2);
                        } else if ((quadrant == 9) || (quadrant == 10)) {
                            // A bottom corner switches to an arc. Offsets and size are copied
                            // unchanged, and radius is restored from initialRadius, or from 170 dp
                            // when that is not positive.
                            if (quadrant == 9) {
                                state = 73;
                            } else {
                                state = 74;
                            }
                            List<MenuItem> newPositions = new ArrayList<MenuItem>();
                            for (MenuItem item : items) {
                                if (item.getIconRes() > 0) {
                                    newPositions.add(new MenuItem(item.getPosition(), item.getIconRes(), item.getOffsetX(),
                                            item.getOffsetY(), item.getWidth(), item.getHeight()));
                                } else {
                                    newPositions.add(new MenuItem(item.getPosition(), item.getIcon(), item.getOffsetX(),
                                            item.getOffsetY(), item.getWidth(), item.getHeight()));
                                }
                            }
                            if (initialRadius > 0) {
                                radius = initialRadius;
                            } else {
                                radius = initialRadius = dpToPx(170);
                            }
                            items.clear();
                            items.addAll(newPositions);
                            rebuildItems();
                        }
                        break;

                    // Plain sides act as in state 20. Bottom corners only adjust the margin, and
                    // top corners switch to state 20, rebuilding the items as they are.
                    case 24:
                        if ((quadrant == 1) || (quadrant == 2)) {
                            if (quadrant == 1) {
                                state = 33;

                            } else {
                                state = 34;
                            }
                            //Update the current offsets
                            List<MenuItem> newPositions = new ArrayList<MenuItem>();
                            for (MenuItem item : items) {
                                if (item.getIconRes() > 0) {
                                    newPositions.add(new MenuItem(item.getPosition(), item.getIconRes(), item.getOffsetY(),
                                            0, item.getHeight(), item.getWidth()));
                                } else {
                                    newPositions.add(new MenuItem(item.getPosition(), item.getIcon(), item.getOffsetY(),
                                            0, item.getHeight(), item.getWidth()));
                                }
                            }
                            items.clear();
                            items.addAll(newPositions);
                            rebuildItems();
                        } else if (quadrant == 9) {
                            params.leftMargin = dpToPx(20) - (buttonHeight / 2);
                        } else if (quadrant == 10) {
                            params.rightMargin = dpToPx(20) - (buttonHeight / 2);
                        } else if ((quadrant == 5) || (quadrant == 6)) {
                            state = 20;
                            rebuildItems();
                        }

                        break;

                    case 33:
                        // From state 33, quadrant 6 turns the row into a column under state 20 and
                        // quadrant 10 under state 24, and quadrant 2 flips to 34 with the same
                        // items; quadrants 1, 5 and 9 keep the row.
                        if (quadrant == 6) {
                            // Each item's horizontal offset goes into the second offset argument
                            // with zero in the first, the reverse of the column-to-row copy, with
                            // height and width again passed in swapped order.
                            List<MenuItem> newPositions = new ArrayList<MenuItem>();
                            for (MenuItem item : items) {
                                if (item.getIconRes() > 0) {
                                    newPositions.add(new MenuItem(item.getPosition(), item.getIconRes(), 0, item.getOffsetX(), item.getHeight(), item.getWidth()));
                                } else {
                                    newPositions.add(new MenuItem(item.getPosition(), item.getIcon(), 0, item.getOffsetX(), item.getHeight(), item.getWidth()));
                                }
                            }
                            params.rightMargin = dpToPx(20) - (buttonHeight / 2);
                            state = 20;
                            items.clear();
                            items.addAll(newPositions);
                            rebuildItems();
                        } else if (quadrant == 10) {
                            List<MenuItem> newPositions = new ArrayList<MenuItem>();
                            for (MenuItem item : items) {
                                if (item.getIconRes() > 0) {
                                    newPositions.add(new MenuItem(item.getPosition(), item.getIconRes(), 0, item.getOffsetX(), item.getHeight(), item.getWidth()));
                                } else {
                                    newPositions.add(new MenuItem(item.getPosition(), item.getIcon(), 0, item.getOffsetX(), item.getHeight(), item.getWidth()));
                                }
                            }
                            params.rightMargin = dpToPx(20) - (buttonHeight / 2);
                            state = 24;
                            items.clear();
                            items.addAll(newPositions);
                            rebuildItems();
                        } else if (quadrant == 2) {
                            state = 34;
                            rebuildItems();
                        }
                        break;

                    case 34:

                        // State 34 mirrors 33 for quadrants 5, 9 and 1, using the left margin.
                        // Quadrants 10 and 2 only write a log line and keep the layout, and
                        // quadrant 6 changes nothing.
                        if (quadrant == 10) {
                            Logger.info(null, "RIGHT_BOTTOM");

                        } else if (quadrant == 2) {
                            Logger.info(null, "RIGHT");

                        } else if (quadrant == 5) {
                            List<MenuItem> newPositions = new ArrayList<MenuItem>();
                            for (MenuItem item : items) {
                                if (item.getIconRes() > 0) {
                                    newPositions.add(new MenuItem(item.getPosition(), item.getIconRes(), 0, item.getOffsetX(), item.getHeight(), item.getWidth()));
                                } else {
                                    newPositions.add(new MenuItem(item.getPosition(), item.getIcon(), 0, item.getOffsetX(), item.getHeight(), item.getWidth()));
                                }
                            }
                            params.leftMargin = dpToPx(20) - (buttonHeight / 2);
                            state = 20;
                            items.clear();
                            items.addAll(newPositions);
                            rebuildItems();

                        } else if (quadrant == 9) {
                            List<MenuItem> newPositions = new ArrayList<MenuItem>();
                            for (MenuItem item : items) {
                                if (item.getIconRes() > 0) {
                                    newPositions.add(new MenuItem(item.getPosition(), item.getIconRes(), 0, item.getOffsetX(), item.getHeight(), item.getWidth()));
                                } else {
                                    newPositions.add(new MenuItem(item.getPosition(), item.getIcon(), 0, item.getOffsetX(), item.getHeight(), item.getWidth()));
                                }
                            }
                            params.leftMargin = dpToPx(20) - (buttonHeight / 2);
                            state = 24;
                            items.clear();
                            items.addAll(newPositions);
                            rebuildItems();

                        } else if (quadrant == 1) {
                            state = 33;
                            rebuildItems();
                        }
                        break;

                    case 73:

                        // From state 73, corner 10 just flips to 74 and rebuilds. Any side or top
                        // quadrant switches to a row: 33 for quadrants 1 and 5, 34 for 2 and 6.
                        // Quadrant 9 keeps the arc.
                        if (quadrant == 10) {
                            state = 74;
                            rebuildItems();
                        } else if ((quadrant == 1) || (quadrant == 2) || (quadrant == 5) || (quadrant == 6)) {
                            if ((quadrant == 1) || (quadrant == 5)) {
                                state = 33;
                            } else {
                                state = 34;
                            }
                            // Lay the items out in a row, spaced by a fraction of their icon width
                            List<MenuItem> newPositions = new ArrayList<MenuItem>();
                            // Row spacing in pixels: with a 150 px button and 96 px icon views (a
                            // quarter is 24), items land at 150 + 1*24 = 174, 150 + 6*24 = 294 and
                            // 150 + 11*24 = 414. An icon view not laid out yet reports width 0,
                            // and then every item lands at the button width.
                            int offset = 0;
                            int position = 0;
                            for (MenuItem item : items) {
                                offset = mainButton.getWidth() + (position * 5 + 1) * (item.getIconView().getWidth() / 4);
                                if (item.getIconRes() > 0) {
                                    // Offsets are stored in dp because addItems turns them back
                                    // into pixels with dpToPx.
                                    newPositions.add(new MenuItem(item.getPosition(), item.getIconRes(), pxToDp(offset), 0, item.getWidth(), item.getHeight()));
                                } else {
                                    newPositions.add(new MenuItem(item.getPosition(), item.getIcon(), pxToDp(offset), 0, item.getWidth(), item.getHeight()));
                                }
                                position++;
                            }
                            // radius becomes the last item's pixel offset, or 0 with no items;
                            // getMenuSize uses it for the open width.
                            radius = offset;
                            items.clear();
                            items.addAll(newPositions);
                            rebuildItems();
                        }
                        break;

                    case 74:

                        // Mirror of state 73: corner 9 flips back to 73 and corner 10 keeps the
                        // arc.
                        if (quadrant == 9) {
                            state = 73;
                            rebuildItems();
                        } else if ((quadrant == 1) || (quadrant == 2) || (quadrant == 5) || (quadrant == 6)) {
                            if ((quadrant == 1) || (quadrant == 5)) {
                                state = 33;
                            } else {
                                state = 34;
                            }
                            // Lay the items out in a row, spaced by a fraction of their icon width
                            List<MenuItem> newPositions = new ArrayList<MenuItem>();
                            int offset = 0;
                            int position = 0;
                            for (MenuItem item : items) {
                                offset = mainButton.getWidth() + (position * 5 + 1) * (item.getIconView().getWidth() / 4);
                                if (item.getIconRes() > 0) {
                                    newPositions.add(new MenuItem(item.getPosition(), item.getIconRes(), pxToDp(offset), 0, item.getWidth(), item.getHeight()));
                                } else {
                                    newPositions.add(new MenuItem(item.getPosition(), item.getIcon(), pxToDp(offset), 0, item.getWidth(), item.getHeight()));
                                }
                                position++;
                            }
                            radius = offset;
                            items.clear();
                            items.addAll(newPositions);
                            rebuildItems();
                        }
                        break;

                    default:
                        break;
                }

            } else {
                // While dragging, the gravity is TOP|LEFT, so only the left and top margins place
                // the view.
                params.gravity = Gravity.TOP | Gravity.LEFT;
                switch (state) {
                    case 20:
                    case 24:
                        if ((lastRawY + buttonWidth + getStatusBarHeight()) >= screenHeight) {
                        } else if ((lastRawX + (buttonHeight * 2)) >= screenWidth) {
                        }
                        break;

                    case 33:
                    case 34:
                        if ((lastRawY + (buttonWidth * 2)) >= screenHeight) {
                        } else if ((lastRawX + (buttonHeight)) >= screenWidth) {
                        }
                        break;

                    case 73:
                    case 74:
                        if ((lastRawY + buttonWidth + getStatusBarHeight()) >= screenHeight) {
                        } else if ((lastRawX + buttonHeight) >= screenWidth) {
                        }
                        break;

                    default:
                        break;
                }

                // Margins are the raw pointer position minus the grab point: raw (600, 900) with
                // the button grabbed at (40, 30) gives margins 560 and 870.
                params.leftMargin = (int) (lastRawX - touchOffsetX);
                params.topMargin = (int) (lastRawY - touchOffsetY);
            }
            ((ViewGroup) getParent()).updateViewLayout(this, params);
        }

    }


    /**
     * One angle per item for the arc states, from positionStrategy given the spread angle.
     */
    private float[] getItemPositions(int itemCount) {

        return positionStrategy.computeAngles(itemCount, angle);
    }

    /**
     * Inverse of dpToPx with the same half-up rounding: 415 px at density 3 gives 138.33 + 0.5,
     * then 138.
     */
    private int pxToDp(float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    //This is the size of the menu in pixels.
    private float[] getMenuSize(boolean opened) {

        // itemOffset is refreshed first because open sizes add it to the radius. The closed size
        // starts from the button's measured height as width and measured width as height, and each
        // state overrides parts of it. Example: state 73 open, with a 150 px button, radius 200
        // and icon width 96, gives 150 + 200 + 96 = 446 px in each direction.
        updateItemOffset();
        int width = buttonHeight;
        int height = buttonWidth;

        switch (state) {

            // Column states are twice the button width across, open or closed; only the height
            // grows when open.
            case 20:
            case 24:
                width = mainButton.getWidth() * 2;
                if (opened) {
                    height = mainButton.getHeight() + Math.abs(radius) + itemOffset;
                }
                break;

            // Row states are twice the button's measured height tall; only the width grows when
            // open.
            case 33:
            case 34:
                if (opened) {
                    width = mainButton.getWidth() + Math.abs(radius) + itemOffset;
                }
                height = buttonHeight * 2;
                break;

            case 73:
                if (opened) {
                    width = mainButton.getWidth() + Math.abs(radius) + itemOffset;
                    height = mainButton.getHeight() + Math.abs(radius) + itemOffset;
                }
                break;

            case 74:
                if (opened) {
                    width = mainButton.getWidth() + Math.abs(radius) + itemOffset;
                    height = mainButton.getHeight() + Math.abs(radius) + itemOffset;
                }
                break;

            default:
                break;
        }

        return new float[]{width, height};
    }

    /**
     * The listener is told the new state before open() or close() runs, even if that call is then
     * turned down by the idle flag.
     */
    private void toggleMenu() {
        if (onMenuStateListener != null) {
            onMenuStateListener.onMenuStateChanged(!opened);
        }
        if (!opened) {
            open();
        } else {
            close();
        }
    }

    /**
     * 0 with no items, and also while the first icon view has not been laid out.
     */
    private void updateItemOffset() {
        itemOffset = (items.size() > 0) ? items.get(0).getIconView().getWidth() : 0;
    }

    /**
     * Recreates every item view for the current state. The list is copied before items is cleared,
     * because addItems appends to items and would otherwise repeat every entry. The main button is
     * added back first, so the item views added after it draw on top. With no items nothing
     * happens, and a state change takes effect only at the next addItems.
     */
    private void rebuildItems() {
        if (items.size() > 0) {
            List<MenuItem> tempList = new ArrayList<MenuItem>(items);
            items.clear();
            removeAllViews();
            addView(mainButton);
            addItems(tempList);
        }
    }

    /**
     * Returns 0 when the lookup fails; because 0 also means not cached, a failed lookup is tried
     * again on the next call.
     */
    private int getStatusBarHeight() {

        if (cachedStatusBarHeight == 0) {

            try {
                // The status bar height is only exposed through the internal dimension resources.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                int resId = (Integer) field.get(obj);
                cachedStatusBarHeight = getResources().getDimensionPixelSize(resId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return cachedStatusBarHeight;
    }

    /**
     * A BitmapDrawable gives back its own bitmap. A NinePatchDrawable is drawn at its intrinsic
     * size into a new bitmap, ARGB_8888 unless it reports opaque, and its bounds stay set to that
     * size. Any other drawable gives null, which addItems treats as no icon size.
     */
    Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof NinePatchDrawable) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable
                    .getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ?
                    Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
        }

        return bitmap;
    }

    /**
     * Marks the menu open and re-applies the layout params so the parent remeasures the view at
     * its open size. It then starts the main button's open animation and each item's show
     * animation on its icon view.
     */
    public void open() {
        // open() and close() only proceed if they can flip the flag from true to false. The end
        // listener of the main button's rotation sets it back to true, so a second toggle during
        // a rotation is dropped; a call that finds the menu already in place sets it back at once.
        if (idle.compareAndSet(true, false)) {
            if (opened) {
                idle.set(true);
            } else {
                opened = !opened;
                if (items.size() > 0) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();

                    // Without layout params the resize step is skipped, but the animations still
                    // start.
                    if (params != null) {
                        ((ViewGroup) getParent()).updateViewLayout(this, params);
                    }
                }

                mainButton.startAnimation(openAnimation);

                for (MenuItem item : items) {
                    item.getIconView().startAnimation(item.getShowAnimation());
                }
            }
        }
    }


    /**
     * Appends menuItems and rebuilds views for every item. For each item it inflates an icon view
     * and a label view, sizes them, places them for the current state, and builds the show, hide
     * and click animations for that index. It then stores the views, animations and final offsets
     * back into the item.
     */
    @SuppressLint("RtlHardcoded")
    public void addItems(List<MenuItem> menuItems) {
        // The loop below walks every item in items, not only menuItems, so each call creates views
        // for all items again, and the views of the earlier items are removed first.
        for (MenuItem item : items) {
            removeView(item.getIconView());
            removeView(item.getLabelView());
        }
        viewToItemMap.clear();
        items.addAll(menuItems);

        FrameLayout.LayoutParams linkParams;
        FrameLayout.LayoutParams miniLayoutParams;

        // index is the item's place in items; it picks the item's angle in positions and is passed
        // to the show and hide animation factories.
        int index = 0;


        // The main button gets these 32 dp square params at the end, with the gravity the current
        // state's branch set.
        linkParams = new FrameLayout.LayoutParams(dpToPx(32), dpToPx(32));

        float[] positions = getItemPositions(items.size());
        for (MenuItem item : items) {
            View miniLayout = LayoutInflater.from(getContext()).inflate(R.layout.floatmenu_item, this, false);
            View miniLayoutIcon = LayoutInflater.from(getContext()).inflate(R.layout.floatmenu_item, this, false);

            // An item whose position equals the pop_add drawable id gets a transparent background
            // and no padding on both views.
            if (item.getPosition() == R.drawable.pop_add) {

                miniLayout.setBackgroundColor(Color.alpha(0));
                miniLayout.setPadding(dpToPx(0), dpToPx(0), dpToPx(0),
                        dpToPx(0));

                miniLayoutIcon.setBackgroundColor(Color.alpha(0));
                miniLayoutIcon.setPadding(dpToPx(0), dpToPx(0), dpToPx(0),
                        dpToPx(0));
            }

            // Item offsets and sizes are kept in dp and converted here; a width or height of 0
            // means the icon's own size.
            int offsetX = dpToPx(item.getOffsetX());
            int offsetY = dpToPx(item.getOffsetY());
            int width = dpToPx(item.getWidth());
            int height = dpToPx(item.getHeight());


            ImageView iconImageView = (ImageView) miniLayoutIcon
                    .findViewById(R.id.menuItem);

            ImageView itemImageView = (ImageView) miniLayout
                    .findViewById(R.id.menuItem);


            // Both views start hidden; ItemAnimationListener shows them as the show animation
            // starts and ends.
            miniLayout.setTag(item.getPosition());
            miniLayoutIcon.setTag(item.getPosition());
            miniLayout.setVisibility(View.INVISIBLE);
            miniLayoutIcon.setVisibility(View.INVISIBLE);

            // Only the label view takes clicks and long clicks; the icon view only carries the
            // animation.
            miniLayout.setOnClickListener(itemViewClickListener);

            miniLayout.setOnLongClickListener(new OnLongClickListener() {
                public boolean onLongClick(View view) {
                    return onItemLongClickListener != null ? onItemLongClickListener.onItemLongClick(item.getPosition()) : false;
                }
            });

            Bitmap icon = null;

            // A positive resource id wins over a drawable. With neither, both views show the
            // default device icon and no bitmap is made, so the sizes below fall back to
            // WRAP_CONTENT.
            if (item.getIconRes() > 0) {
                iconImageView.setImageResource(item.getIconRes());
                itemImageView.setImageResource(item.getIconRes());
                icon = BitmapFactory.decodeResource(getResources(), item.getIconRes());
            } else if (item.getIcon() != null) {
                iconImageView.setImageDrawable(item.getIcon());
                itemImageView.setImageDrawable(item.getIcon());
                icon = drawableToBitmap(item.getIcon());
            } else {
                iconImageView.setImageResource(R.drawable.ic_device_default_icon);
                itemImageView.setImageResource(R.drawable.ic_device_default_icon);
            }

            // Bitmap sizes are already in pixels, so they are used without dpToPx.
            if (width == 0) {
                width = (icon != null) ? icon.getWidth() : FrameLayout.LayoutParams.WRAP_CONTENT;
            }

            if (height == 0) {
                height = (icon != null) ? icon.getHeight() : FrameLayout.LayoutParams.WRAP_CONTENT;
            }

            // The label and icon views get separate params of the same size. The label's params
            // carry the final offset as a margin, while the icon's params sit at the button with
            // zero margin.
            FrameLayout.LayoutParams labelParams = new FrameLayout.LayoutParams(width, height);

            miniLayoutParams = new FrameLayout.LayoutParams(width, height);

            // Distance the item travels when it is shown or hidden
            int translateX;
            int translateY;

            switch (state) {

                // Column: radius grows to the largest offset magnitude seen, keeping that offset's
                // sign. The label sits offsetY from the top, and the icon travels by +offsetY,
                // downward.
                case 20:
                    if (Math.abs(offsetY) > Math.abs(radius)) {
                        radius = offsetY;
                    }
                    labelParams.topMargin = Math.abs(offsetY);
                    labelParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    miniLayout.setLayoutParams(labelParams);
                    miniLayoutParams.topMargin = 0;
                    miniLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    miniLayoutIcon.setLayoutParams(miniLayoutParams);
                    linkParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    translateY = offsetY;
                    translateX = 0;
                    break;

                // Bottom-anchored column: the Y translation is negated, so the icon travels
                // upward.
                case 24:
                    translateY = 0 - offsetY;
                    if (Math.abs(offsetY) > Math.abs(radius)) {
                        radius = offsetY;
                    }
                    labelParams.bottomMargin = Math.abs(offsetY);
                    labelParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    miniLayout.setLayoutParams(labelParams);
                    miniLayoutParams.bottomMargin = 0;
                    miniLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    miniLayoutIcon.setLayoutParams(miniLayoutParams);
                    linkParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    translateX = 0;
                    break;

                // States 31 and 47, and any state without a branch, set no params, so both views
                // keep their inflation params and the icon does not move.
                case 31:
                    translateX = 0;
                    translateY = 0;
                    break;

                // Left-anchored row: the label sits offsetX from the left edge, and the icon moves
                // right by offsetX.
                case 33:
                    if (Math.abs(offsetX) > Math.abs(radius)) {
                        radius = offsetX;
                    }
                    labelParams.leftMargin = Math.abs(offsetX);
                    labelParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                    miniLayout.setLayoutParams(labelParams);
                    miniLayoutParams.leftMargin = 0;
                    miniLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                    miniLayoutIcon.setLayoutParams(miniLayoutParams);
                    linkParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                    translateX = offsetX;
                    translateY = 0;
                    break;

                // Right-anchored row: the X translation is negated, so the icon moves left.
                case 34:
                    translateX = 0 - offsetX;
                    if (Math.abs(offsetX) > Math.abs(radius)) {
                        radius = offsetX;
                    }
                    labelParams.rightMargin = Math.abs(offsetX);
                    labelParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                    miniLayout.setLayoutParams(labelParams);
                    miniLayoutParams.rightMargin = 0;
                    miniLayoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                    miniLayoutIcon.setLayoutParams(miniLayoutParams);
                    linkParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                    translateY = 0;
                    break;

                case 47:
                    translateX = 0;
                    translateY = 0;
                    break;

                // Arc states ignore the stored offsets and compute new ones from the item's angle
                // and initialRadius, which also resets radius. The label takes the absolute values
                // as bottom and side margins, while the icon is translated by the signed values.
                case 73:

                    radius = initialRadius;

                    offsetX = AnimationUtils.getCosOffset(positions[index], radius);
                    offsetY = AnimationUtils.getSinOffset(positions[index], radius);


                    labelParams.bottomMargin = Math.abs(offsetY);
                    labelParams.leftMargin = Math.abs(offsetX);
                    labelParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    miniLayout.setLayoutParams(labelParams);


                    miniLayoutParams.bottomMargin = 0;
                    miniLayoutParams.leftMargin = 0;
                    miniLayoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    miniLayoutIcon.setLayoutParams(miniLayoutParams);
                    linkParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    translateY = offsetY;
                    translateX = offsetX;
                    break;

                // Same as state 73 with the angle shifted by 90 and the label's margin on the
                // right.
                case 74:

                    radius = initialRadius;

                    offsetX = AnimationUtils.getCosOffset(positions[index] + 90, radius);
                    offsetY = AnimationUtils.getSinOffset(positions[index] + 90, radius);


                    labelParams.bottomMargin = Math.abs(offsetY);
                    labelParams.rightMargin = Math.abs(offsetX);
                    labelParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    miniLayout.setLayoutParams(labelParams);


                    miniLayoutParams.bottomMargin = 0;
                    miniLayoutParams.leftMargin = 0;
                    miniLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    miniLayoutIcon.setLayoutParams(miniLayoutParams);
                    linkParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    translateY = offsetY;
                    translateX = offsetX;
                    break;

                default:
                    translateX = 0;
                    translateY = 0;
                    break;
            }

            // Show and hide are built fresh for each item with the same translation and index; the
            // click animation takes neither.
            Animation showAnimation = AnimationUtils.createOvershootAnimation(getContext(), index, animationDuration, translateX, translateY);
            Animation hideAnimation = AnimationUtils.createSpinFlyAnimation(getContext(), index, animationDuration, translateX, translateY);
            Animation click = AnimationUtils.createScaleFadeAnimation(getContext());

            item.setIconView(miniLayoutIcon);
            item.setLabelView(miniLayout);
            item.setHideAnimation(hideAnimation);
            item.setShowAnimation(showAnimation);
            item.setClickAnimation(click);
            // Offsets go back into the item in dp so the next rebuild reproduces them, up to
            // dpToPx and pxToDp rounding; for arc states these are the offsets just computed.
            item.setOffsetX(pxToDp(offsetX));
            item.setOffsetY(pxToDp(offsetY));


            // The icon view is added before the label view, so the label draws above it.
            addView(miniLayoutIcon);
            addView(miniLayout);
            viewToItemMap.put(miniLayoutIcon, item);
            viewToItemMap.put(miniLayout, item);

            // Both listeners get the icon view, which viewToItemMap maps to the item owning both
            // views.
            hideAnimation.setAnimationListener(new ItemAnimationListener(miniLayoutIcon, false, viewToItemMap));
            showAnimation.setAnimationListener(new ItemAnimationListener(miniLayoutIcon, true, viewToItemMap));
            click.setAnimationListener(new ItemSelectedAnimationListener(this, item.getPosition()));
            index++;
        }


        // With an empty items list, linkParams has no gravity, and the main button still gets the
        // 32 dp params.
        mainButton.setLayoutParams(linkParams);
    }


    /**
     * Marks the menu closed and runs the main button's close animation and every item's hide
     * animation. 700 ms later it re-applies the layout params so the parent remeasures the view at
     * its closed size. Handler() binds to the calling thread's looper, so this must run on a
     * thread that has one, such as the UI thread.
     */
    public void close() {
        if (idle.compareAndSet(true, false)) {
            if (opened) {
                opened = !opened;
                mainButton.startAnimation(closeAnimation);

                for (MenuItem item : items) {
                    item.getIconView().startAnimation(item.getHideAnimation());
                }

                final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // getMenuSize refreshes itemOffset from the first icon view before the
                        // params are re-applied.
                        getMenuSize(true);

                        if (params != null) {
                            updateLayoutParams(params);
                        }
                    }

                }, 700);
            } else {
                // Already closed: no animation will free the flag, so it is freed here.
                idle.set(true);
            }
        }
    }

    public int getState() {
        return state;
    }

    /**
     * Returns the live map; ItemViewClickListener reads it to find the clicked item.
     */
    public Map<View, MenuItem> getViewToItemMap() {
        return viewToItemMap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super runs first so the children are measured, and the button sizes are read from that
        // measure. The result replaces the measured size without checking it against the measure
        // specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // buttonHeight holds the button's height and buttonWidth its width.
        buttonHeight = mainButton.getMeasuredHeight();
        buttonWidth = mainButton.getMeasuredWidth();

        float[] sizes = getMenuSize(opened);

        // Open and close resize the view only by re-applying params; the new size comes from here.
        setMeasuredDimension((int) sizes[0], (int) sizes[1]);
    }

    /**
     * The parcelable must be the SavedState this class wrote, or the cast fails. Items and layout
     * are not rebuilt here, so the restored values take effect at the next measure or addItems.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        opened = savedState.opened;
        angle = savedState.angle;
        radius = savedState.radius;
        itemOffset = savedState.itemOffset;
        animationDuration = savedState.animationDuration;
        closeItemsOnClick = savedState.closeItemsOnClick;
        super.onRestoreInstanceState(savedState.getSuperState());
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The settings are copied into a SavedState that wraps the superclass state.
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.opened = opened;
        savedState.angle = angle;
        savedState.radius = radius;
        savedState.itemOffset = itemOffset;
        savedState.animationDuration = animationDuration;
        savedState.closeItemsOnClick = closeItemsOnClick;
        return savedState;
    }

    /**
     * ItemSelectedAnimationListener reads the flag on each click, so the change applies from the
     * next click.
     */
    public void setCloseItemsOnClick(boolean closeOnClick) {
        this.closeItemsOnClick = closeOnClick;
    }

    public void setMainImage(int resId) {
        mainButton.setImageResource(resId);
    }

    public void setMainImage(Drawable image) {
        mainButton.setImageDrawable(image);
    }

    public void setOnItemClickedListener(OnItemClickListener onItemClickedListener) {
        this.onItemClickedListener = onItemClickedListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    public void setOnMenuStateListener(OnMenuStateListener onMenuStateListener) {
        this.onMenuStateListener = onMenuStateListener;
    }

    /**
     * Only stores the value; item views follow it after the next addItems or rebuild, and the view
     * size after the next measure.
     */
    public void setState(int state) {
        this.state = state;
    }
}
