/*
 * Adds swipe-to-reveal menus to ListView by wrapping the set adapter in MenuAdapter, which puts
 * every row view inside a SwipeRow holding the content plus a menu laid just off its right edge.
 * dispatchTouchEvent runs a small state machine per gesture. ACTION_DOWN picks the target row and
 * closes any other open menu; moves then become either a horizontal swipe of that row's offset or
 * a normal vertical scroll; ACTION_UP snaps the row open or shut. openPosition is the single
 * shared record of the open row: getView restores it on recycled rows, and a DataSetObserver
 * clears it on any data change.
 */
package com.ixtador.slbuiness.view.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView whose rows, dragged left, reveal a menu on their right (one red "删除" item, index 0).
 * Tapping a menu item reports (position, menu, index) and closes the row; dragging it back right,
 * or touching anywhere else, closes it. Taps without a swipe stay ordinary item clicks.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    /**
     * Per-gesture states. UNDECIDED lasts until the finger passes touchSlop. SWIPING means
     * horizontal movement won and ListView is kept out. PASSING means vertical movement won and
     * the gesture is left to ListView. BLOCKED means the down only closed an open menu, and the
     * rest of the gesture is swallowed.
     */
    private static final int UNDECIDED = 0, SWIPING = 1, PASSING = 2, BLOCKED = 3;

    private OnMenuItemClickListener menuItemClickListener;
    private OnSwipeListener swipeListener;
    /**
     * The caller's own adapter, kept so closeOnChange can be unregistered when another adapter
     * replaces it.
     */
    private ListAdapter wrappedAdapter;
    /**
     * Distance in pixels a move must exceed before the gesture counts as either a swipe or a
     * scroll.
     */
    private final int touchSlop;

    /**
     * Adapter position whose menu is shown, or INVALID_POSITION; at most one row is open at a
     * time.
     */
    private int openPosition = INVALID_POSITION;
    private int state;
    private float downX, downY;
    private int downPosition;
    /**
     * The row's offset when the swipe began, so a drag starting on an open row continues from
     * menuWidth instead of jumping to 0.
     */
    private int startOffset;
    /**
     * The row under the finger at ACTION_DOWN; null over empty space or over a child that is not a
     * SwipeRow.
     */
    private SwipeRow swipeRow;

    /**
     * A data change may move the open item to another position, so the record is dropped, and the
     * next getView shows that row closed.
     */
    private final DataSetObserver closeOnChange = new DataSetObserver() {
        @Override
        public void onChanged() {
            openPosition = INVALID_POSITION;
        }

        @Override
        public void onInvalidated() {
            openPosition = INVALID_POSITION;
        }
    };

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        swipeListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (wrappedAdapter != null) {
            wrappedAdapter.unregisterDataSetObserver(closeOnChange);
        }
        wrappedAdapter = adapter;
        // A new adapter starts with every row closed.
        openPosition = INVALID_POSITION;
        if (adapter != null) {
            adapter.registerDataSetObserver(closeOnChange);
        }
        // MenuAdapter forwards observer registration to the wrapped adapter, so ListView's own
        // observer and closeOnChange sit on the same adapter.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // pointToPosition gives INVALID_POSITION when no row is hit; swipeRow is then null
                // and no swipe can start.
                downPosition = pointToPosition((int) downX, (int) downY);
                swipeRow = rowAt(downPosition);
                state = UNDECIDED;
                SwipeRow open = rowAt(openPosition);
                // The open menu is closed unless this down lands on that same row, inside the
                // revealed strip whose left edge is at width - offset. With a 1080 px row open by
                // 270 px, a down at x 900 goes through to the menu, while x 700 closes it.
                if (openPosition != INVALID_POSITION
                        && (open == null || open != swipeRow || downX < open.getWidth() - open.offset)) {
                    // A touch outside the open menu only closes it.
                    closeMenu();
                    // If the open row was on screen, closing it is the whole gesture. If it had
                    // scrolled away, only the record is cleared and the touch goes on normally.
                    if (open != null) {
                        state = BLOCKED;
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves after a closing down are swallowed, so they neither scroll nor click.
                if (state == BLOCKED) {
                    return true;
                }
                float dx = ev.getX() - downX, dy = ev.getY() - downY;
                // A swipe needs a horizontal move past touchSlop that outweighs the vertical one.
                // It must go left unless the row is already partly open, so a rightward drag on a
                // closed row stays with ListView.
                if (state == UNDECIDED && swipeRow != null && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(dy) && (dx < 0 || swipeRow.offset > 0)) {
                    state = SWIPING;
                    startOffset = swipeRow.offset;
                    // A synthetic ACTION_CANCEL lets ListView drop its pressed state and any
                    // pending click or long press before it stops seeing this gesture.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    // Keeps scrolling parents from taking over the gesture.
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    if (swipeListener != null) {
                        swipeListener.onSwipeStart(downPosition);
                    }
                } else if (state == UNDECIDED && Math.abs(dy) > touchSlop) {
                    state = PASSING;
                }
                if (state == SWIPING) {
                    // dx is negative for a leftward drag, so the offset grows: starting closed, dx
                    // -120 gives offset 120, which setOffset clamps to 0..menuWidth.
                    swipeRow.setOffset(startOffset - (int) dx);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ending a blocked gesture only resets the state; ListView saw none of it.
                if (state == BLOCKED) {
                    state = UNDECIDED;
                    return true;
                }
                if (state == SWIPING) {
                    state = UNDECIDED;
                    // Snaps at the halfway point. With one 90 dp item at density 3, menuWidth is
                    // 270 and the half is 135, so releasing at offset 136 opens and at 135 closes.
                    boolean opened = swipeRow.offset > swipeRow.menuWidth / 2;
                    swipeRow.setOffset(opened ? swipeRow.menuWidth : 0);
                    // Only the just-swiped row is recorded; any other open row was already closed
                    // at ACTION_DOWN.
                    openPosition = opened ? downPosition : INVALID_POSITION;
                    if (swipeListener != null) {
                        swipeListener.onSwipeEnd(downPosition);
                    }
                    // Consumed, so ListView, which has already received a cancel, gets no UP and
                    // fires no click.
                    return true;
                }
                break;
            default:
                break;
        }
        // Everything not consumed above, including PASSING moves and plain taps, reaches ListView
        // unchanged.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Maps an adapter position to its on-screen row; a position scrolled off screen gives null
     * through getChildAt.
     */
    private SwipeRow rowAt(int position) {
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SwipeRow ? (SwipeRow) child : null;
    }

    /**
     * Closes the open row when it is visible and always clears the record.
     */
    private void closeMenu() {
        SwipeRow open = rowAt(openPosition);
        if (open != null) {
            open.setOffset(0);
        }
        openPosition = INVALID_POSITION;
    }

    /**
     * Puts each row of the given adapter into a SwipeRow; everything else is the given adapter's.
     */
    private class MenuAdapter implements ListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled SwipeRow is unwrapped so the wrapped adapter gets back its own earlier
            // view as convertView; any other convertView is discarded.
            SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView : null;
            View content = adapter.getView(position, row == null ? null : row.content, parent);
            if (row == null) {
                row = new SwipeRow(getContext());
            }
            row.setContent(content);
            row.position = position;
            // The offset is set on every bind, so a recycled row that was open for another
            // position shows closed, and the open position shows open again after scrolling back.
            row.setOffset(position == openPosition ? row.menuWidth : 0);
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        /**
         * Observers go straight to the wrapped adapter, so its notifyDataSetChanged reaches the
         * ListView.
         */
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

    /**
     * A row: the adapter's view across the full width, and the menu laid out just beyond its
     * right edge. offset (0 to menuWidth) moves both left.
     */
    private class SwipeRow extends ViewGroup {
        /**
         * Each row builds its own SwipeMenu, so the menu passed to the click listener belongs to
         * that row.
         */
        final SwipeMenu menu = new SwipeMenu();
        final LinearLayout menuView;
        final int menuWidth;
        View content;
        int position;
        /**
         * How far the content and the menu are shifted left, kept within 0..menuWidth by
         * setOffset.
         */
        int offset;

        SwipeRow(Context context) {
            super(context);
            // 90 dp in pixels, rounded: at density 2.75, 90 × 2.75 + 0.5 = 248.0, which gives 248.
            int width = (int) (90 * getResources().getDisplayMetrics().density + 0.5f);
            menu.addItem("删除", Color.rgb(0xF9, 0x3F, 0x25), Color.WHITE, width);
            menuView = new LinearLayout(context);
            int total = 0;
            for (int i = 0; i < menu.items.size(); i++) {
                SwipeMenu.Item item = menu.items.get(i);
                TextView itemView = new TextView(context);
                itemView.setText(item.title);
                itemView.setTextColor(item.titleColor);
                itemView.setBackgroundColor(item.background);
                itemView.setGravity(Gravity.CENTER);
                itemView.setTextSize(18);
                // Captured for the listener as the item index reported on click.
                final int index = i;
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row closes and the record clears before the listener runs, so the
                        // listener sees no open row.
                        setOffset(0);
                        openPosition = INVALID_POSITION;
                        if (menuItemClickListener != null) {
                            // position is the row's current binding, updated in every getView, not
                            // the binding at construction.
                            menuItemClickListener.onMenuItemClick(position, menu, index);
                        }
                    }
                });
                menuView.addView(itemView, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
                total += item.width;
            }
            menuWidth = total;
            // Kept invisible while the row is fully closed.
            menuView.setVisibility(INVISIBLE);
            addView(menuView);
        }

        void setContent(View view) {
            // When the adapter returned the same view it already holds, it stays in place; a
            // different view replaces the old content.
            if (content != view) {
                if (content != null) {
                    removeView(content);
                }
                content = view;
                // Inserted at index 0 so the menu, added earlier, draws on top; a view without
                // layout params gets full width and wrapped height.
                addView(view, 0, view.getLayoutParams() == null ? new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT) : view.getLayoutParams());
            }
        }

        void setOffset(int value) {
            offset = Math.max(0, Math.min(menuWidth, value));
            menuView.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
            // Before the first layout the row has no size; onLayout then uses the stored offset.
            if (getWidth() > 0) {
                layoutChildren(getWidth(), getHeight());
                invalidate();
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            LayoutParams lp = content.getLayoutParams();
            // The content gets the list's width spec unchanged and its own height rule; the row
            // takes the content's height.
            content.measure(widthMeasureSpec, getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = content.getMeasuredHeight();
            // The menu is measured to exactly menuWidth and the content's height, so its items
            // fill the row's height.
            menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            layoutChildren(r - l, b - t);
        }

        private void layoutChildren(int width, int height) {
            // With width 1080 and offset 270, content spans -270..810 and the menu 810..1080.
            content.layout(-offset, 0, width - offset, height);
            menuView.layout(width - offset, 0, width - offset + menuWidth, height);
        }
    }
}
