// Stand-in for AndroidImageSlider (com.daimajia.slider.library; the registry serves only a
// support-library build).
package com.daimajia.slider.library.Indicators;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots, one per page of the ViewPager it follows, with the current page's dot opaque
 * white and the others half transparent.
 */
public class PagerIndicator extends LinearLayout {
    public enum IndicatorVisibility {
        Visible,
        Invisible
    }

    private ViewPager pager;
    private final DataSetObserver pagesChanged = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }
    };
    private final ViewPager.OnPageChangeListener pageChanged = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public PagerIndicator(Context context) {
        this(context, null);
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The library's XML attributes for dot shape, size and colours are not read; every dot
        // here is a fixed 6dp white oval.
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setIndicatorVisibility(IndicatorVisibility visibility) {
        setVisibility(visibility == IndicatorVisibility.Visible ? VISIBLE : INVISIBLE);
    }

    /** Follows pager (null stops following). The pager's adapter must already be set. */
    public void setViewPager(ViewPager pager) {
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageChanged);
            if (this.pager.getAdapter() != null) {
                this.pager.getAdapter().unregisterDataSetObserver(pagesChanged);
            }
        }
        this.pager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(pageChanged);
            // The library throws when the pager has no adapter yet; here such a pager simply gets
            // no data observer, so later adapter changes never rebuild the dots.
            if (pager.getAdapter() != null) {
                pager.getAdapter().registerDataSetObserver(pagesChanged);
            }
        }
        rebuild();
    }

    private void rebuild() {
        removeAllViews();
        int count = pager != null && pager.getAdapter() != null ? pager.getAdapter().getCount() : 0;
        float density = getResources().getDisplayMetrics().density;
        int size = (int) (6 * density + 0.5f);
        int margin = (int) (3 * density + 0.5f);
        for (int i = 0; i < count; i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(0xFFFFFFFF);
            View view = new View(getContext());
            view.setBackground(dot);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            addView(view, params);
        }
        select(pager != null ? pager.getCurrentItem() : 0);
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(i == position ? 1f : 0.5f);
        }
    }
}
