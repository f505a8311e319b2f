// Stand-in for PagerGridLayoutManager (com.gcssloop.widget, not served by the registry).
package com.gcssloop.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays items out page by page, rows x cols items to a page filling the RecyclerView, row by row
 * within a page, with the pages side by side so the list scrolls horizontally. Only the pages
 * on screen have attached views. The listener hears the page count after each layout that
 * changes it and the current page when scrolling comes to rest on a new one. A RecyclerView
 * whose height is not exact gets rows times the height of its first item.
 */
public class PagerGridLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 1;

    public interface PageListener {
        void onPageSizeChanged(int pageSize);

        void onPageSelect(int pageIndex);
    }

    private final int rows;
    private final int cols;
    private final int orientation;
    private PageListener pageListener;
    private int offsetX;
    private int pageCount = -1;
    private int currentPage = -1;

    /** Only HORIZONTAL paging is done; orientation is kept. */
    public PagerGridLayoutManager(int rows, int cols, int orientation) {
        this.rows = rows;
        this.cols = cols;
        // The orientation is stored but never read. Pages always sit side by side and scroll
        // horizontally, whereas the library pages vertically when given its VERTICAL constant.
        this.orientation = orientation;
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        // This returns true whatever the orientation, whereas the library returns true only for
        // HORIZONTAL.
        return true;
    }

    int getPageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getPageHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    int getOffsetX() {
        return offsetX;
    }

    private int getMaxOffset() {
        return Math.max(0, (pageCount - 1) * getPageWidth());
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        if (heightMode == View.MeasureSpec.EXACTLY || state.getItemCount() == 0) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }
        int width = View.MeasureSpec.getSize(widthSpec);
        View first = recycler.getViewForPosition(0);
        measureCell(first, (width - getPaddingLeft() - getPaddingRight()) / cols, -1);
        int cellHeight = getDecoratedMeasuredHeight(first) + marginsHeight(first);
        recycler.recycleView(first);
        int height = rows * cellHeight + getPaddingTop() + getPaddingBottom();
        if (heightMode == View.MeasureSpec.AT_MOST) {
            height = Math.min(height, View.MeasureSpec.getSize(heightSpec));
        }
        setMeasuredDimension(width, height);
    }

    /** Measures view to fill a cell; a negative cellHeight lets its height wrap its content. */
    private void measureCell(View view, int cellWidth, int cellHeight) {
        Rect insets = new Rect();
        calculateItemDecorationsForChild(view, insets);
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        int width = cellWidth - insets.left - insets.right - lp.leftMargin - lp.rightMargin;
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        if (cellHeight >= 0) {
            int height = cellHeight - insets.top - insets.bottom - marginsHeight(view);
            heightSpec = View.MeasureSpec.makeMeasureSpec(Math.max(0, height), View.MeasureSpec.EXACTLY);
        }
        view.measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, width), View.MeasureSpec.EXACTLY), heightSpec);
    }

    private int marginsHeight(View view) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        return lp.topMargin + lp.bottomMargin;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int itemCount = state.getItemCount();
        int pages = (itemCount + rows * cols - 1) / (rows * cols);
        if (pages != pageCount) {
            pageCount = pages;
            if (pageListener != null) {
                pageListener.onPageSizeChanged(pages);
            }
        }
        if (itemCount == 0 || getPageWidth() <= 0) {
            offsetX = 0;
            return;
        }
        offsetX = Math.min(offsetX, getMaxOffset());
        fill(recycler, itemCount);
        updateCurrentPage();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int itemCount = state.getItemCount();
        if (itemCount == 0 || getPageWidth() <= 0) {
            return 0;
        }
        int consumed = Math.max(-offsetX, Math.min(dx, getMaxOffset() - offsetX));
        offsetX += consumed;
        offsetChildrenHorizontal(-consumed);
        fill(recycler, itemCount);
        return consumed;
    }

    @Override
    public void scrollToPosition(int position) {
        int page = position / (rows * cols);
        offsetX = Math.max(0, Math.min(page * getPageWidth(), getMaxOffset()));
        requestLayout();
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            updateCurrentPage();
        }
    }

    private void updateCurrentPage() {
        int width = getPageWidth();
        if (width <= 0 || pageCount <= 0) {
            return;
        }
        int page = (offsetX + width / 2) / width;
        if (page != currentPage) {
            currentPage = page;
            if (pageListener != null) {
                pageListener.onPageSelect(page);
            }
        }
    }

    /** Recycles the views of pages that left the screen and adds those of pages that came on. */
    private void fill(RecyclerView.Recycler recycler, int itemCount) {
        int width = getPageWidth();
        int perPage = rows * cols;
        int firstPage = offsetX / width;
        int lastPage = (offsetX + width - 1) / width;
        int first = firstPage * perPage;
        int last = Math.min(itemCount, (lastPage + 1) * perPage) - 1;

        boolean[] attached = new boolean[last - first + 1];
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            int position = getPosition(child);
            if (position < first || position > last) {
                removeAndRecycleView(child, recycler);
            } else {
                attached[position - first] = true;
            }
        }

        int itemWidth = width / cols;
        int itemHeight = getPageHeight() / rows;
        for (int position = first; position <= last; position++) {
            if (attached[position - first]) {
                continue;
            }
            View view = recycler.getViewForPosition(position);
            addView(view);
            measureCell(view, itemWidth, itemHeight);
            int page = position / perPage;
            int index = position % perPage;
            int left = getPaddingLeft() + page * width + (index % cols) * itemWidth - offsetX;
            int top = getPaddingTop() + (index / cols) * itemHeight;
            layoutDecoratedWithMargins(view, left, top, left + itemWidth, top + itemHeight);
        }
    }
}
