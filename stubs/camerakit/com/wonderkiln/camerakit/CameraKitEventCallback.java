// Stand-in for CameraKit (not served by the registry): no camera is opened; captures are placeholders.
package com.wonderkiln.camerakit;

public interface CameraKitEventCallback<T> {
    void callback(T event);
}
