// Stand-in for CameraKit (not served by the registry): no camera is opened; captures are placeholders.
package com.wonderkiln.camerakit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Camera preview. No camera is opened: start/stop only track the started state, facing and
 * flash are stored, captureImage hands back a solid grey picture of the view's size and
 * captureVideo writes a tiny placeholder clip to the given file.
 */
public class CameraView extends FrameLayout {
    private static final int PLACEHOLDER_WIDTH = 480;
    private static final int PLACEHOLDER_HEIGHT = 640;
    /** The placeholder clip: a bare MP4 "ftyp" box, no media. */
    private static final byte[] PLACEHOLDER_CLIP = {
            0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm'
    };

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;
    private int facing;
    private int flash;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public int getFacing() {
        return facing;
    }

    public void setFacing(int facing) {
        this.facing = facing;
    }

    public int getFlash() {
        return flash;
    }

    public void setFlash(int flash) {
        this.flash = flash;
    }

    /** Hands a placeholder photo to the callback on the main thread. */
    public void captureImage(final CameraKitEventCallback<CameraKitImage> callback) {
        int width = getWidth() > 0 ? getWidth() : PLACEHOLDER_WIDTH;
        int height = getHeight() > 0 ? getHeight() : PLACEHOLDER_HEIGHT;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        final CameraKitImage image = new CameraKitImage(bitmap, jpeg.toByteArray());
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.callback(image);
            }
        });
    }

    /** Writes the placeholder clip to file at once; stopVideo then has nothing left to do. */
    public void captureVideo(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(PLACEHOLDER_CLIP);
        } catch (IOException e) {
            android.util.Log.w("CameraView", "placeholder clip not written to " + file + ": " + e);
        }
    }

    public void stopVideo() {
    }
}
