// Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout, not served by the registry).
package com.lcodecore.tkrefreshlayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.core.view.ScrollingView;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.utils.DensityUtil;

/**
 * A FrameLayout around one content view (its first child). Pulling down while the target view is
 * at its top, or startRefresh(), shows the header and calls onRefresh; pulling up while the target
 * is at its end shows the footer and calls onLoadMore, and with setAutoLoadMore(true) so does
 * scrolling a RecyclerView target to its end. The content is moved with translationY, and
 * finishRefreshing()/finishLoadmore() slide it back. The target view only decides whether a
 * pull may start: the one setTargetView names, else the first visible scrolling view in the
 * content (RecyclerView, list, scroll view), else the content itself.
 */
public class TwinklingRefreshLayout extends FrameLayout {
    private static final long ANIM_DURATION = 250;

    private final int headHeight;
    private final int maxHeadHeight;
    private final int bottomHeight;
    private final int maxBottomHeight;
    private final int touchSlop;
    private final FrameLayout headerContainer;
    private final FrameLayout bottomContainer;

    private IHeaderView headerView;
    private IBottomView bottomView;
    private RefreshListenerAdapter listener;
    private View targetView;
    private RecyclerView watchedList;

    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean autoLoadMore;
    /**
     * Only setEnableOverScroll sets this, and nothing reads it. Here a fling that reaches either
     * end of the content just stops. The library also defaults this to true, and there the content
     * bounces past the edge and back.
     */
    private boolean enableOverScroll = true;
    private boolean refreshing;
    private boolean loadingMore;

    /** Positive: the header shows this many pixels; negative: the footer does. */
    private float offset;
    private ValueAnimator animator;

    private float downX;
    private float downY;
    private float dragStartY;
    private float dragStartOffset;
    private boolean dragging;
    private boolean pullingDown;

    private final RecyclerView.OnScrollListener endWatcher = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0 && autoLoadMore && enableLoadmore && !refreshing && !loadingMore
                    && !recyclerView.canScrollVertically(1)) {
                beginLoadMore();
            }
        }
    };

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        headHeight = DensityUtil.dp2px(context, 60f);
        maxHeadHeight = DensityUtil.dp2px(context, 120f);
        bottomHeight = DensityUtil.dp2px(context, 50f);
        maxBottomHeight = DensityUtil.dp2px(context, 100f);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerContainer = new FrameLayout(context);
        bottomContainer = new FrameLayout(context);
        addView(headerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, headHeight, Gravity.TOP));
        addView(bottomContainer, new LayoutParams(LayoutParams.MATCH_PARENT, bottomHeight, Gravity.BOTTOM));
        applyOffset(0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (targetView == null) {
            watch(findScrollable(getContent()));
        }
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    public void setHeaderView(IHeaderView headerView) {
        this.headerView = headerView;
        headerContainer.removeAllViews();
        if (headerView != null) {
            headerContainer.addView(headerView.getView());
        }
    }

    public void setBottomView(IBottomView bottomView) {
        this.bottomView = bottomView;
        bottomContainer.removeAllViews();
        if (bottomView != null) {
            bottomContainer.addView(bottomView.getView());
        }
    }

    /** The view whose scroll position decides whether a pull may start. */
    public void setTargetView(View targetView) {
        this.targetView = targetView;
        watch(targetView instanceof RecyclerView ? targetView : findScrollable(targetView));
    }

    /** Auto load-more follows the scrolling of view if it is a RecyclerView. */
    private void watch(View view) {
        if (watchedList != null) {
            watchedList.removeOnScrollListener(endWatcher);
            watchedList = null;
        }
        if (view instanceof RecyclerView) {
            watchedList = (RecyclerView) view;
            watchedList.addOnScrollListener(endWatcher);
        }
    }

    private View scrollTarget() {
        if (targetView != null) {
            return targetView;
        }
        View scrollable = findScrollable(getContent());
        return scrollable != null ? scrollable : getContent();
    }

    /** view or its first visible descendant that scrolls its content, or null. */
    private static View findScrollable(View view) {
        if (view == null || view.getVisibility() != VISIBLE) {
            return null;
        }
        if (view instanceof ScrollingView || view instanceof AbsListView || view instanceof ScrollView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findScrollable(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void setEnableRefresh(boolean enableRefresh) {
        this.enableRefresh = enableRefresh;
    }

    public void setEnableLoadmore(boolean enableLoadmore) {
        this.enableLoadmore = enableLoadmore;
    }

    /** With true, scrolling a RecyclerView target to its end starts loading more. */
    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    /** Only kept: this layout has no over-scroll bounce. */
    public void setEnableOverScroll(boolean enableOverScroll) {
        this.enableOverScroll = enableOverScroll;
    }

    /**
     * Shows the header and calls onRefresh, as a released pull does; posted, as the library does, so a caller's
     * onCreate can finish setting up (its adapter) before onRefresh runs.
     */
    public void startRefresh() {
        post(new Runnable() {
            @Override
            public void run() {
                if (refreshing || loadingMore) {
                    return;
                }
                beginRefresh();
            }
        });
    }

    public void finishRefreshing() {
        if (!refreshing) {
            return;
        }
        refreshing = false;
        if (headerView != null) {
            headerView.onFinish();
        }
        animateTo(0, false, new Runnable() {
            @Override
            public void run() {
                if (headerView != null) {
                    headerView.reset();
                }
            }
        });
    }

    public void finishLoadmore() {
        if (!loadingMore) {
            return;
        }
        loadingMore = false;
        if (bottomView != null) {
            bottomView.onFinish();
        }
        animateTo(0, false, new Runnable() {
            @Override
            public void run() {
                if (bottomView != null) {
                    bottomView.reset();
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getY() - downY) > Math.abs(ev.getX() - downX)
                        && canStartDrag(ev.getY() - downY)) {
                    dragging = true;
                    pullingDown = ev.getY() > downY;
                    dragStartY = ev.getY();
                    dragStartOffset = offset;
                    cancelAnimation();
                    // The children lose the gesture from here on.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (dragging) {
                    pull(dragStartOffset + (ev.getY() - dragStartY) / 2);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean canStartDrag(float dy) {
        if (refreshing || loadingMore) {
            return false;
        }
        View target = scrollTarget();
        if (dy > touchSlop) {
            return enableRefresh && (target == null || !target.canScrollVertically(-1));
        }
        if (dy < -touchSlop) {
            return enableLoadmore && (target == null || !target.canScrollVertically(1));
        }
        return false;
    }

    private void pull(float value) {
        if (pullingDown) {
            applyOffset(Math.max(0, Math.min(value, maxHeadHeight)));
            if (headerView != null) {
                headerView.onPullingDown(offset / headHeight, maxHeadHeight, headHeight);
            }
        } else {
            applyOffset(Math.min(0, Math.max(value, -maxBottomHeight)));
            if (bottomView != null) {
                bottomView.onPullingUp(-offset / bottomHeight, maxBottomHeight, bottomHeight);
            }
        }
    }

    private void release() {
        if (pullingDown && offset >= headHeight) {
            beginRefresh();
        } else if (!pullingDown && -offset >= bottomHeight) {
            beginLoadMore();
        } else {
            animateTo(0, true, null);
        }
    }

    private void beginRefresh() {
        refreshing = true;
        pullingDown = true;
        animateTo(headHeight, false, null);
        if (headerView != null) {
            headerView.startAnim(maxHeadHeight, headHeight);
        }
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    private void beginLoadMore() {
        loadingMore = true;
        pullingDown = false;
        animateTo(-bottomHeight, false, null);
        if (bottomView != null) {
            bottomView.startAnim(maxBottomHeight, bottomHeight);
        }
        if (listener != null) {
            listener.onLoadMore(this);
        }
    }

    /** releasing: report each step to the header or footer as the pull springs back. */
    private void animateTo(float target, final boolean releasing, final Runnable end) {
        cancelAnimation();
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(ANIM_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyOffset((Float) animation.getAnimatedValue());
                if (releasing && offset > 0 && headerView != null) {
                    headerView.onPullReleasing(offset / headHeight, maxHeadHeight, headHeight);
                } else if (releasing && offset < 0 && bottomView != null) {
                    bottomView.onPullReleasing(-offset / bottomHeight, maxBottomHeight, bottomHeight);
                }
            }
        });
        if (end != null) {
            animator.addListener(new AnimatorListenerAdapter() {
                private boolean canceled;

                @Override
                public void onAnimationCancel(Animator animation) {
                    canceled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!canceled) {
                        end.run();
                    }
                }
            });
        }
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private void applyOffset(float value) {
        offset = value;
        View content = getContent();
        if (content != null) {
            content.setTranslationY(value);
        }
        headerContainer.setTranslationY(value - headHeight);
        bottomContainer.setTranslationY(bottomHeight + value);
    }

    /** The first child that is not the header or footer holder. */
    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerContainer && child != bottomContainer) {
                return child;
            }
        }
        return null;
    }
}
