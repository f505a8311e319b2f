// Stand-in for the ZEGO audio room SDK (not served by the registry): in-process, no audio, no network.
package com.zego.zegoavkit2;

import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Media file player. Nothing is decoded or heard: start reports onPlayStart, then onPlayEnd after
 * PLAY_MILLIS; stop reports onPlayStop. Callbacks run on the main looper.
 */
public class ZegoMediaPlayer {
    /** How long every file "plays" before onPlayEnd. */
    public static final long PLAY_MILLIS = 1000L;
    /** Reported through onPlayError when the file to play does not exist. */
    public static final int ERROR_NO_FILE = -1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IZegoMediaPlayerCallback callback;
    private boolean playing;

    private final Runnable endTask = new Runnable() {
        @Override
        public void run() {
            playing = false;
            if (callback != null) {
                callback.onPlayEnd();
            }
        }
    };

    public void init(int playerType) {
    }

    public void setCallback(IZegoMediaPlayerCallback callback) {
        this.callback = callback;
    }

    public void setVolume(int volume) {
    }

    /** Plays the file once; repeat is not honoured. */
    public void start(String path, boolean repeat) {
        handler.removeCallbacks(endTask);
        if (path == null || !new File(path).exists()) {
            playing = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onPlayError(ERROR_NO_FILE);
                    }
                }
            });
            return;
        }
        playing = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onPlayStart();
                }
            }
        });
        handler.postDelayed(endTask, PLAY_MILLIS);
    }

    public void stop() {
        handler.removeCallbacks(endTask);
        if (!playing) {
            return;
        }
        playing = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onPlayStop();
                }
            }
        });
    }

    public void uninit() {
        handler.removeCallbacks(endTask);
        playing = false;
        callback = null;
    }
}
