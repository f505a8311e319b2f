// Stand-in for CameraKit (not served by the registry): no camera is opened; captures are placeholders.
package com.wonderkiln.camerakit;

import android.graphics.Bitmap;

/** A captured photo: the bitmap and its JPEG bytes. */
public class CameraKitImage {
    private final Bitmap bitmap;
    private final byte[] jpeg;

    public CameraKitImage(Bitmap bitmap, byte[] jpeg) {
        this.bitmap = bitmap;
        this.jpeg = jpeg;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public byte[] getJpeg() {
        return jpeg;
    }
}
