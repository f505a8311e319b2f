// Stand-in for AndroidImageSlider (com.daimajia.slider.library; the registry serves only a
// support-library build).
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One slide of a SliderLayout: an image URL, a description, a scale type and a click listener.
 * Subclasses build the slide's view in getView(); bindEventAndShow wires the click and loads the
 * image into the given ImageView.
 */
public abstract class BaseSliderView {
    private static final String TAG = "BaseSliderView";
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(2);

    protected Context mContext;
    protected OnSliderClickListener mOnSliderClickListener;
    private String mUrl;
    private String mDescription;
    private ScaleType mScaleType;

    public enum ScaleType {
        CenterCrop
    }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    protected BaseSliderView(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public BaseSliderView image(String url) {
        mUrl = url;
        return this;
    }

    public String getUrl() {
        return mUrl;
    }

    public BaseSliderView description(String description) {
        mDescription = description;
        return this;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setScaleType(ScaleType scaleType) {
        mScaleType = scaleType;
    }

    public ScaleType getScaleType() {
        return mScaleType;
    }

    public void setOnSliderClickListener(OnSliderClickListener listener) {
        mOnSliderClickListener = listener;
    }

    /** The slide's view, made each time the slider shows this slide. */
    public abstract View getView();

    /**
     * A click on v reports this slide to the click listener. The image at the URL is downloaded
     * off the main thread and shown in targetImageView with the slide's scale type.
     */
    protected void bindEventAndShow(View v, final ImageView targetImageView) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnSliderClickListener != null) {
                    mOnSliderClickListener.onSliderClick(BaseSliderView.this);
                }
            }
        });
        if (targetImageView == null) {
            return;
        }
        if (mScaleType == ScaleType.CenterCrop) {
            targetImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        final String url = mUrl;
        if (url == null || url.isEmpty()) {
            return;
        }
        final int maxSide = 2 * Math.max(mContext.getResources().getDisplayMetrics().widthPixels,
                mContext.getResources().getDisplayMetrics().heightPixels);
        final Handler main = new Handler(Looper.getMainLooper());
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url, maxSide);
                if (bitmap != null) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            targetImageView.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        });
    }

    /** Decodes the image at url, halved until neither side exceeds maxSide; null on failure. */
    private static Bitmap download(String url, int maxSide) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            InputStream in = new URL(url).openStream();
            try {
                byte[] buffer = new byte[16 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            byte[] data = bytes.toByteArray();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sample = 1;
            while (options.outWidth / sample > maxSide || options.outHeight / sample > maxSide) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Exception e) {
            Log.w(TAG, "slide image not loaded: " + url, e);
            return null;
        }
    }
}
