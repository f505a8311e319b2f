/*
 * Loads an image as a Bitmap through Fresco and hands it to callbacks. The String overload accepts
 * only network URLs and passes them to the Uri overload. That overload first looks in the main
 * disk cache under the URI's string and decodes a matching file directly. On a miss, or if the
 * file does not decode, it fetches a decoded image from the pipeline and subscribes on the UI
 * thread. Animated results yield their first frame as a new bitmap, and static ones yield a copy.
 */
package com.gz1918.gamecp.customview.fresco

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.webkit.URLUtil
import com.facebook.binaryresource.FileBinaryResource
import com.facebook.cache.common.SimpleCacheKey
import com.facebook.common.executors.UiThreadImmediateExecutorService
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.BaseDataSubscriber
import com.facebook.datasource.DataSource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.image.CloseableAnimatedImage
import com.facebook.imagepipeline.image.CloseableBitmap
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.request.ImageRequestBuilder

object FrescoAdapter
{
    // Null or non-network strings, such as file paths or content URIs, return before any callback
    // runs, including onLoading.
    fun load(context: Context, url: String?, onLoading: () -> Unit = {}, onFail: (Throwable?) -> Unit = {}, onSuccess: (Bitmap) -> Unit)
    {
        url ?: return
        if (!URLUtil.isNetworkUrl(url)) {
            return
        }
        load(context, Uri.parse(url), onLoading, onFail, onSuccess)
    }

    fun load(context: Context, uri: Uri?, onLoading: () -> Unit = {}, onFail: (Throwable?) -> Unit = {}, onSuccess: (Bitmap) -> Unit)
    {
        // A null uri returns silently. Otherwise onLoading fires before the cache check, so it
        // runs even when the cache answers at once.
        uri ?: return
        onLoading()

        // Serve straight from the disk cache when the file is already there
        Fresco.getImagePipelineFactory().run {
            // A hit needs an entry stored under exactly this string key.
            val cacheResource = mainFileCache.getResource(SimpleCacheKey(uri.toString()))
            // The file read and full-size BitmapFactory decode run synchronously on the calling
            // thread. If the file does not decode, the code falls through to the pipeline fetch.
            if (cacheResource is FileBinaryResource) {
                cacheResource.file?.let { file ->
                    BitmapFactory.decodeFile(file.absolutePath)?.let { bitmap ->
                        onSuccess(bitmap)
                        // A decodable cache hit returns from load here, so no pipeline request is made.
                        return
                    }
                }
            }
        }
        val imageRequest = ImageRequestBuilder.newBuilderWithSource(uri).build()
        val dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, context)
        // UiThreadImmediateExecutorService delivers these callbacks on the main thread, so
        // onSuccess and onFail run there.
        dataSource.subscribe(object: BaseDataSubscriber<CloseableReference<CloseableImage>>()
        {
            override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>)
            {
                dataSource?.let {
                    // onFail receives the failure cause, which may be null. The cache path never
                    // calls onFail.
                    onFail(it.getFailureCause())
                }
            }

            override fun onNewResultImpl(dataSource: DataSource<CloseableReference<CloseableImage>>)
            {
                dataSource?.apply {
                    // Intermediate results, such as progressive scans, are skipped, so only the
                    // final result reaches the callbacks.
                    if (!isFinished) {
                        return
                    }
                    // Both the result reference and its clone are closed in the finally block on
                    // every path, including exceptions. After that the pipeline may free the
                    // decoded image.
                    result?.let { resultRef ->
                        resultRef.cloneOrNull()?.let { closableRef ->
                            try {
                                // Image types other than animated or bitmap end here without
                                // calling onSuccess or onFail.
                                closableRef.get().let { closableImage ->
                                    if (closableImage is CloseableAnimatedImage) {
                                        // Render the first frame of an animated image
                                        closableImage.imageResult?.image?.let { animatedImage ->
                                            val width = animatedImage.width
                                            val height = animatedImage.height
                                            // The new bitmap takes the animation's own width and
                                            // height, and only frame 0 is drawn into it.
                                            var bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                                            val frame = animatedImage.getFrame(0)
                                            try {
                                                frame.renderFrame(width, height, bitmap)
                                            } finally {
                                                // The frame is disposed even if rendering throws.
                                                frame.dispose()
                                            }
                                            onSuccess(bitmap)
                                        }
                                    } else if (closableImage is CloseableBitmap) {
                                        closableImage.underlyingBitmap?.let { bitmap ->
                                            if (!bitmap.isRecycled) {
                                                // A copy is delivered because the underlying bitmap
                                                // belongs to the references closed below. A recycled
                                                // bitmap produces no callback.
                                                onSuccess(bitmap.copy(bitmap.config, false))
                                            }
                                        }
                                    } else {}
                                }
                            } finally {
                                resultRef.close()
                                closableRef.close()
                            }
                        }
                    }
                }
            }
        }, UiThreadImmediateExecutorService.getInstance())
    }
}
