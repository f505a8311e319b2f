/*
 * Wraps PhotoView with a Fresco DraweeHolder. Every constructor creates the holder. The window
 * attach and temporary detach callbacks forward to it, as do touch events and drawable
 * verification. Images are fetched through FrescoAdapter.load, and on success the decoded bitmap
 * goes to setImageBitmap, so the picture shown is that bitmap.
 */
package com.gz1918.gamecp.customview.fresco

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.webkit.URLUtil

import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.view.DraweeHolder
import com.github.chrisbanes.photoview.PhotoView

class DraweePhotoView : PhotoView {
    /**
     * Every constructor sets this before any lifecycle callback can read it.
     */
    private lateinit var draweeHolder: DraweeHolder<GenericDraweeHierarchy>

    constructor(context: Context?) : super(context) {
        initDraweeHolder()
    }

    constructor(context: Context?, attr: AttributeSet?) : super(context, attr) {
        initDraweeHolder()
    }

    constructor(context: Context?, attr: AttributeSet?, defStyle: Int) : super(context, attr, defStyle) {
        initDraweeHolder()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        initDraweeHolder()
    }

    // creates the Fresco holder whose lifecycle is driven by this view
    private fun initDraweeHolder() {
        draweeHolder = DraweeHolder.create(GenericDraweeHierarchyBuilder(resources).build(), context)
    }

    fun load(
        url: String?,
        onLoading: () -> Unit = {},
        onFail: (Throwable?) -> Unit = {},
        onSuccess: (Bitmap) -> Unit = {}
    ) {
        // Only a non-null string that URLUtil accepts as a network URL is loaded. Anything else
        // returns without calling any callback.
        if (url != null && URLUtil.isNetworkUrl(url)) {
            load(Uri.parse(url), onLoading, onFail, onSuccess)
        }
    }

    fun load(
        uri: Uri?,
        onLoading: () -> Unit = {},
        onFail: (Throwable?) -> Unit = {},
        onSuccess: (Bitmap) -> Unit = {}
    ) {
        FrescoAdapter.load(
            context, uri,
            { onLoading() },
            { onFail(it) },
            {
                // The bitmap is shown before onSuccess runs, so the callback sees the view already
                // updated.
                setImageBitmap(it)
                onSuccess(it)
            }
        )
    }

    override fun setImageBitmap(bm: Bitmap?) {
        // A bitmap with either side at 4000 px or more switches the view to software rendering.
        // For example, 3000x4000 switches and 3999x3999 does not. Hardware canvases limit the size
        // of bitmaps they can draw.
        if (bm != null && (bm.height >= 4000 || bm.width >= 4000)) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }
        super.setImageBitmap(bm)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        draweeHolder.onDetach()
    }

    override fun onStartTemporaryDetach() {
        super.onStartTemporaryDetach()
        draweeHolder.onDetach()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        draweeHolder.onAttach()
    }

    override fun onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach()
        draweeHolder.onAttach()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The holder sees each event first, and PhotoView's zoom handling gets it only if the
        // holder does not consume it.
        return if (draweeHolder.onTouchEvent(event)) {
            true
        } else super.onTouchEvent(event)
    }

    override fun verifyDrawable(dr: Drawable): Boolean {
        // Accepting the holder's top-level drawable lets its invalidations redraw this view.
        return if (dr == draweeHolder.topLevelDrawable) {
            true
        } else super.verifyDrawable(dr)
    }
}
