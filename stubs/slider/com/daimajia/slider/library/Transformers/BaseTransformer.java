// Stand-in for AndroidImageSlider (com.daimajia.slider.library; the registry serves only a
// support-library build).
package com.daimajia.slider.library.Transformers;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/** A page transformer whose work is done by the subclass's onTransform. */
public abstract class BaseTransformer implements ViewPager.PageTransformer {
    /** position: the page's offset from the centre, 0 centred, -1 one page left, 1 one page right. */
    protected abstract void onTransform(View view, float position);

    @Override
    public void transformPage(View page, float position) {
        onTransform(page, position);
    }
}
