/*
 * ListView whose rows slide left to reveal a row of buttons. setAdapter wraps the caller's adapter
 * in MenuAdapter, which builds each new row as a SwipeRow holding the adapter's view and a menu
 * view made from the SwipeMenuCreator. Touch handling notes the row under each down event and
 * decides, once the finger passes the slop distance, whether the gesture is vertical (the list
 * scrolls) or horizontal (a swipe). A horizontal gesture moves the row's offset with the finger.
 * On release the row snaps open or shut, at most one row is held in openRow, and a touch on any
 * other row closes it.
 */
package com.welnolin.customview.listview;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.quavevan.ihere.R;

import java.util.List;

/**
 * A ListView whose rows open a menu of buttons when swiped to the left.
 * <p>
 * Each row the adapter gives is wrapped in a row layout that holds the adapter's view (id
 * {@link #getContentViewId()}) and the menu view (id R.id.swipe_menu_layout_menu_view_id) whose
 * item views have the ids 0..n-1 in the order the {@link SwipeMenuCreator} added them. Recycled
 * rows are handed back to the adapter as the whole wrapper.
 */
public class SwipeMenuListView extends ListView {

    /**
     * Called when a menu button is clicked, with the row's adapter position, the row's menu and
     * the button's index, which is also its view id.
     */
    public interface OnMenuItemClickListener {
        /**
         * @return false to close the menu after the click
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Told when a horizontal swipe is recognised and when the finger lifts, both times with the
     * position taken at the down event.
     */
    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    /**
     * The direction of the current gesture: NONE until the finger passes touchSlop, then fixed to
     * X (swipe) or Y (list scroll) until release.
     */
    private static final int TOUCH_STATE_NONE = 0;
    private static final int TOUCH_STATE_X = 1;
    private static final int TOUCH_STATE_Y = 2;

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private OnSwipeListener onSwipeListener;

    /**
     * How far in pixels a finger must move before a gesture counts as a drag; the value comes from
     * the system's view configuration.
     */
    private int touchSlop;
    private float downX, downY;
    private int touchState;
    /**
     * Adapter position under the down point, or INVALID_POSITION when the point is on no row.
     */
    private int touchPosition;
    /**
     * The row's offset at the down event, so a drag on an open row carries on from its open
     * position.
     */
    private int startOffset;
    /**
     * touchRow is the row under the current gesture; openRow is the single row left open after a
     * swipe, or null.
     */
    private SwipeRow touchRow;
    private SwipeRow openRow;

    public SwipeMenuListView(Context context) {
        super(context);
        init();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
        this.onSwipeListener = onSwipeListener;
    }

    /**
     * @return the id of the adapter's view inside a recycled row
     */
    public int getContentViewId() {
        return R.id.swipe_menu_layout_content_view_id;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // null passes through, so clearing the adapter still works; getAdapter no longer returns
        // the caller's adapter, which is reached through MenuAdapter.getWrappedAdapter.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The down event is recorded here as well, because when a child such as a menu button
        // takes the gesture, onTouchEvent never sees the down.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // a horizontal move over a menu button is taken from the button
                float dx = Math.abs(ev.getX() - downX);
                if (touchRow != null && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    // Intercepting sends the later events to onTouchEvent, which then starts the
                    // swipe from the down event recorded here.
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // The direction is chosen once per gesture, with vertical checked first, so a move
                // that passes the slop both ways at once scrolls the list. A touch that began on
                // no row never swipes.
                if (touchState == TOUCH_STATE_NONE && touchRow != null) {
                    if (Math.abs(dy) > touchSlop) {
                        touchState = TOUCH_STATE_Y;
                    } else if (Math.abs(dx) > touchSlop) {
                        touchState = TOUCH_STATE_X;
                        if (onSwipeListener != null) {
                            onSwipeListener.onSwipeStart(touchPosition);
                        }
                        // the list must not press, click or scroll for this gesture
                        cancelListTouch(ev);
                    }
                }
                if (touchState == TOUCH_STATE_X) {
                    // Moving left makes dx negative and the offset grow; e.g. startOffset 0 and a
                    // drag to dx -80 gives offset 80. Returning true keeps the list from
                    // scrolling.
                    touchRow.setOffset(startOffset - (int) dx);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchState == TOUCH_STATE_X) {
                    // open when more than half of the menu shows
                    if (touchRow.offset * 2 > touchRow.menuView.getWidth()) {
                        touchRow.setOffset(touchRow.menuView.getWidth());
                        openRow = touchRow;
                    } else {
                        closeRow(touchRow);
                    }
                    touchState = TOUCH_STATE_NONE;
                    if (onSwipeListener != null) {
                        onSwipeListener.onSwipeEnd(touchPosition);
                    }
                    // The up event is consumed; the list already got a cancel when the swipe
                    // began.
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        touchState = TOUCH_STATE_NONE;
        // pointToPosition gives an adapter position, and subtracting the first visible position
        // turns it into a child index. An invalid position, or a header or footer view, leaves
        // touchRow null.
        touchPosition = pointToPosition((int) downX, (int) downY);
        View child = getChildAt(touchPosition - getFirstVisiblePosition());
        touchRow = child instanceof SwipeRow ? (SwipeRow) child : null;
        // a touch on another row closes the open menu
        if (openRow != null && openRow != touchRow) {
            closeRow(openRow);
        }
        // Starting from the row's current offset lets a drag on an open row push it further or
        // close it.
        startOffset = touchRow != null ? touchRow.offset : 0;
    }

    private void cancelListTouch(MotionEvent ev) {
        // The list is sent a cancelled copy, so it ends its own handling of this gesture while the
        // original event goes on unchanged; the copy is recycled afterwards.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    /**
     * Closing is immediate, with no animation. openRow is cleared only when it is this row, so
     * closing a recycled row leaves another open row alone.
     */
    private void closeRow(SwipeRow row) {
        row.setOffset(0);
        if (openRow == row) {
            openRow = null;
        }
    }

    /**
     * Holds the adapter's view and the menu view; the menu sits right of the content and both
     * move left by offset.
     */
    class SwipeRow extends ViewGroup {
        /**
         * position is set on every getView, so a menu click reports the row's current adapter
         * position. offset is how far both children are shifted left, in pixels, from 0 (closed)
         * to the menu's width (open).
         */
        View contentView;
        View menuView;
        int position;
        int offset;

        SwipeRow(View contentView, View menuView) {
            super(contentView.getContext());
            this.contentView = contentView;
            this.menuView = menuView;
            contentView.setId(getContentViewId());
            menuView.setId(R.id.swipe_menu_layout_menu_view_id);
            ViewGroup.LayoutParams lp = contentView.getLayoutParams();
            // The content fills the row's width and keeps the height its own layout params asked
            // for, or wraps its content when it had none.
            addView(contentView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                    lp != null ? lp.height : LayoutParams.WRAP_CONTENT));
            addView(menuView);
        }

        void setOffset(int offset) {
            // Clamped so the row moves neither right nor past its menu; e.g. with a 150-pixel
            // menu, 200 becomes 150 and -20 becomes 0. Before layout the menu width is 0, so every
            // offset becomes 0. Translation moves the drawing without a new layout.
            this.offset = Math.max(0, Math.min(offset, menuView.getWidth()));
            contentView.setTranslationX(-this.offset);
            menuView.setTranslationX(-this.offset);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The menu is measured at its natural width but at exactly the content's height, so
            // the buttons, which match their parent's height, fill the row.
            measureChild(contentView, widthMeasureSpec, heightMeasureSpec);
            int height = contentView.getMeasuredHeight();
            menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(resolveSize(contentView.getMeasuredWidth(), widthMeasureSpec), height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            contentView.layout(0, 0, width, contentView.getMeasuredHeight());
            // The menu is laid out just past the right edge and stays off-screen until translation
            // pulls it in.
            menuView.layout(width, 0, width + menuView.getMeasuredWidth(), menuView.getMeasuredHeight());
        }
    }

    /**
     * Wraps the caller's adapter: a new row is the adapter's view wrapped with a menu from the
     * creator, a recycled row is given back to the adapter whole.
     */
    class MenuAdapter implements WrapperListAdapter {
        private ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeRow row;
            // A new row gets its own menu from the creator, or an empty menu when no creator is
            // set. A recycled row keeps the menu it was built with, so the creator is not called
            // again for it, and it is closed so it never shows up already open.
            if (convertView == null) {
                View contentView = adapter.getView(position, null, parent);
                SwipeMenu menu = new SwipeMenu(getContext());
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                row = new SwipeRow(contentView, createMenuView(menu));
            } else {
                // The cast holds because this adapter hands out only SwipeRows, and ListView
                // recycles them by the view types of the wrapped adapter.
                row = (SwipeRow) convertView;
                closeRow(row);
                // The adapter gets the whole SwipeRow as convertView, not its own view. It must
                // find its view by getContentViewId, and whatever view it returns is ignored.
                adapter.getView(position, convertView, parent);
            }
            row.position = position;
            return row;
        }

        private View createMenuView(final SwipeMenu menu) {
            final LinearLayout menuView = new LinearLayout(getContext());
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                LinearLayout itemView = new LinearLayout(getContext());
                // The button's id is its index in the menu; the click handler passes it on as
                // index.
                itemView.setId(i);
                itemView.setOrientation(LinearLayout.VERTICAL);
                itemView.setGravity(Gravity.CENTER);
                itemView.setBackground(item.getBackground());
                int[] padding = item.getPadding();
                itemView.setPadding(padding[0], padding[1], padding[2], padding[3]);
                if (item.getIcon() != null) {
                    ImageView iconView = new ImageView(getContext());
                    iconView.setImageDrawable(item.getIcon());
                    itemView.addView(iconView);
                }
                if (!TextUtils.isEmpty(item.getTitle())) {
                    TextView titleView = new TextView(getContext());
                    titleView.setText(item.getTitle());
                    titleView.setGravity(Gravity.CENTER);
                    // A size of 0 or less keeps the TextView's default size; setTextSize takes sp.
                    if (item.getTitleSize() > 0) {
                        titleView.setTextSize(item.getTitleSize());
                    }
                    titleView.setTextColor(item.getTitleColor());
                    itemView.addView(titleView);
                }
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row is found when the click happens, as the menu view's parent, and
                        // its position field gives the current adapter position.
                        SwipeRow row = (SwipeRow) menuView.getParent();
                        // The menu closes when there is no listener or when the listener returns
                        // false; returning true leaves it open.
                        if (onMenuItemClickListener == null
                                || !onMenuItemClickListener.onMenuItemClick(row.position, menu, v.getId())) {
                            closeRow(row);
                        }
                    }
                });
                // The width comes from the item, in pixels; every button fills the row's height.
                menuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            }
            return menuView;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        /**
         * These methods pass straight to the wrapped adapter, so counts, ids, view types and
         * enabled state are the caller's own. The view types let ListView recycle rows for each
         * type separately.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
