// Stand-in for PagerGridLayoutManager (com.gcssloop.widget, not served by the registry).
package com.gcssloop.widget;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Makes a RecyclerView laid out by PagerGridLayoutManager stop on whole pages: a fling moves to
 * the next or previous page in its direction, and a drag that ends between pages settles on the
 * nearer one.
 */
public class PagerGridSnapHelper extends RecyclerView.OnFlingListener {
    private RecyclerView recyclerView;

    private final RecyclerView.OnScrollListener settler = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView rv, int newState) {
            PagerGridLayoutManager manager = manager();
            if (newState != RecyclerView.SCROLL_STATE_IDLE || manager == null || manager.getPageWidth() <= 0) {
                return;
            }
            int width = manager.getPageWidth();
            int offset = manager.getOffsetX();
            int page = (offset + width / 2) / width;
            if (page * width != offset) {
                rv.smoothScrollBy(page * width - offset, 0);
            }
        }
    };

    public void attachToRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(settler);
            this.recyclerView.setOnFlingListener(null);
        }
        this.recyclerView = recyclerView;
        if (recyclerView != null) {
            recyclerView.setOnFlingListener(this);
            recyclerView.addOnScrollListener(settler);
        }
    }

    @Override
    public boolean onFling(int velocityX, int velocityY) {
        PagerGridLayoutManager manager = manager();
        if (manager == null || manager.getPageWidth() <= 0) {
            return false;
        }
        int width = manager.getPageWidth();
        int offset = manager.getOffsetX();
        // The page whose left edge is at or before the current scroll position.
        int page = offset / width;
        if (velocityX > 0) {
            page++;
        }
        recyclerView.smoothScrollBy(page * width - offset, 0);
        return true;
    }

    private PagerGridLayoutManager manager() {
        if (recyclerView != null && recyclerView.getLayoutManager() instanceof PagerGridLayoutManager) {
            return (PagerGridLayoutManager) recyclerView.getLayoutManager();
        }
        return null;
    }
}
