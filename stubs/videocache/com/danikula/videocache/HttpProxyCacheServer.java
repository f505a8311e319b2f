// Stand-in for AndroidVideoCache (com.danikula.videocache, not served by the registry).
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps copies of played http(s) media in the app's cache dir (video-cache/, named by the MD5 of
 * the URL). getProxyUrl gives the file:// URL of a finished copy; otherwise it returns the URL as
 * it is and downloads a copy in the background for the next time.
 */
public class HttpProxyCacheServer {
    private static final String TAG = "HttpProxyCacheServer";
    private static final ExecutorService DOWNLOADER = Executors.newSingleThreadExecutor();
    private static final Set<String> downloading = new HashSet<>();

    private final File cacheDir;

    public HttpProxyCacheServer(Context context) {
        cacheDir = new File(context.getCacheDir(), "video-cache");
    }

    public String getProxyUrl(String url) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        final File cached = new File(cacheDir, md5(url));
        if (cached.isFile()) {
            return Uri.fromFile(cached).toString();
        }
        download(url, cached);
        return url;
    }

    private static void download(final String url, final File target) {
        synchronized (downloading) {
            if (!downloading.add(url)) {
                return;
            }
        }
        DOWNLOADER.execute(new Runnable() {
            @Override
            public void run() {
                // Written under a temporary name so a half-done copy is never handed out.
                File partial = new File(target.getPath() + ".download");
                try {
                    target.getParentFile().mkdirs();
                    InputStream in = new URL(url).openStream();
                    OutputStream out = new FileOutputStream(partial);
                    try {
                        byte[] buffer = new byte[64 * 1024];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        in.close();
                        out.close();
                    }
                    if (!partial.renameTo(target)) {
                        partial.delete();
                    }
                } catch (Exception e) {
                    Log.w(TAG, "not cached: " + url, e);
                    partial.delete();
                } finally {
                    synchronized (downloading) {
                        downloading.remove(url);
                    }
                }
            }
        });
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
