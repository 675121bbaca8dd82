/*
 * Stand-in for the HListView library's horizontal list (it.sephiroth.android.library.widget), which
 * no registry serves: lays the adapter's views out left to right, scrolls by dragging and reports a
 * tap on a row as an item click. Written from its callers (LvJingView, TieZhiView).
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;

import java.util.ArrayList;

public class HListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    private int firstPosition;
    private int scroll;
    private int contentWidth;
    /** Measured width of each row, 0 until the row was measured once. */
    private int[] widths = new int[0];
    private final ArrayList<View> scrap = new ArrayList<>();
    /** The rows of the last layout by position, handed back to the adapter for the same position. */
    private final SparseArray<View> active = new SparseArray<>();
    private final int touchSlop;
    private float downX;
    private int downScroll;
    private boolean dragging;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            widths = new int[adapter.getCount()];
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HListView(Context context) {
        this(context, null);
    }

    public HListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        scroll = 0;
        removeAllViewsInLayout();
        scrap.clear();
        active.clear();
        widths = new int[adapter == null ? 0 : adapter.getCount()];
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        requestLayout();
    }

    @Override
    public int getFirstVisiblePosition() {
        return firstPosition;
    }

    /**
     * Scrap rows go to any position, whatever the adapter's getItemViewType says. The library's
     * recycler keeps scrap apart by view type and hands a row back only for an item of the same
     * type.
     */
    private View obtainView(int position) {
        View convert = active.get(position);
        active.remove(position);
        if (convert == null && !scrap.isEmpty()) {
            convert = scrap.remove(scrap.size() - 1);
        }
        View child = adapter.getView(position, convert, this);
        if (child.getLayoutParams() == null) {
            child.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        return child;
    }

    private void measureRow(View child, int height) {
        LayoutParams lp = child.getLayoutParams();
        int widthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(height, height > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED);
        child.measure(widthSpec, heightSpec);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // as tall as the first row
            int rowHeight = 0;
            if (adapter != null && adapter.getCount() > 0) {
                View first = obtainView(0);
                measureRow(first, 0);
                rowHeight = first.getMeasuredHeight();
                scrap.add(first);
            }
            height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(rowHeight, height) : rowHeight;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            active.put(firstPosition + i, getChildAt(i));
        }
        removeAllViewsInLayout();
        if (adapter == null) {
            active.clear();
            return;
        }
        int width = getWidth();
        int height = getHeight();
        int count = adapter.getCount();
        if (widths.length != count) {
            widths = new int[count];
        }
        firstPosition = 0;
        int x = -scroll;
        int lastWidth = 0;
        boolean first = true;
        for (int position = 0; position < count; position++) {
            int w = widths[position];
            if (w == 0 && x < width || w != 0 && x + w > 0 && x < width) {
                View child = obtainView(position);
                measureRow(child, height);
                w = widths[position] = child.getMeasuredWidth();
                if (x + w > 0 && x < width) {
                    if (first) {
                        firstPosition = position;
                        first = false;
                    }
                    addViewInLayout(child, -1, child.getLayoutParams(), true);
                    child.layout(x, 0, x + w, child.getMeasuredHeight());
                } else {
                    scrap.add(child);
                }
            } else if (w == 0) {
                w = lastWidth; // not measured yet: as wide as the row before
            }
            lastWidth = w;
            x += w;
        }
        for (int i = 0; i < active.size(); i++) {
            scrap.add(active.valueAt(i));
        }
        active.clear();
        contentWidth = x + scroll;
        invalidate();
    }

    private void scrollTo(int offset) {
        int max = Math.max(0, contentWidth - getWidth());
        int clamped = Math.max(0, Math.min(offset, max));
        if (clamped != scroll) {
            scroll = clamped;
            requestLayout();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downScroll = scroll;
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downScroll = scroll;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    // The list follows the finger only while it is down and stops where it is on
                    // release, with no fling. The library keeps scrolling with the release
                    // velocity.
                    scrollTo(downScroll + (int) (downX - ev.getX()));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    for (int i = 0; i < getChildCount(); i++) {
                        View child = getChildAt(i);
                        if (ev.getX() >= child.getLeft() && ev.getX() < child.getRight()) {
                            int position = firstPosition + i;
                            // A tap reports a click for whichever row it lands on, without asking
                            // the adapter's isEnabled for that position. The library performs the
                            // click only for enabled items.
                            performItemClick(child, position, adapter.getItemId(position));
                            break;
                        }
                    }
                }
                dragging = false;
                return true;
            default:
                dragging = false;
                return true;
        }
    }
}
