// Stand-in for an image-loading library (com.image.loader.ImageLoader): fetches a picture URL on a
// background thread with HttpURLConnection, decodes it with BitmapFactory (scaled down to the
// screen size), keeps it in a small memory cache and sets it on the ImageView on the UI thread.
// com.loader.image.AsyncImageLoader and com.b.a.a_2 hand on to this class.
package com.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ImageLoader {

    private static final String TAG = "ImageLoader";

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });

    /** Shared by all loaders; sized in bytes to an eighth of the heap. */
    private static final LruCache<String, Bitmap> CACHE =
            new LruCache<String, Bitmap>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The URL each view should show last; a recycled view ignores older loads. UI thread only. */
    private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();
    private final int maxWidth;
    private final int maxHeight;

    public ImageLoader(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        maxWidth = metrics.widthPixels;
        maxHeight = metrics.heightPixels;
    }

    /** Call on the UI thread. The view keeps its current picture until the new one is loaded. */
    public void display(final ImageView view, final String url) {
        wanted.put(view, url);
        Bitmap cached = CACHE.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                if (bitmap == null)
                    return;
                CACHE.put(url, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(wanted.get(view)))
                            view.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private Bitmap load(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "HTTP " + connection.getResponseCode() + " for " + url);
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1)
                out.write(buffer, 0, n);
            in.close();
            byte[] data = out.toByteArray();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sampleSize = 1;
            while (options.outWidth / (sampleSize * 2) >= maxWidth || options.outHeight / (sampleSize * 2) >= maxHeight)
                sampleSize *= 2;
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (IOException e) {
            Log.w(TAG, "cannot load " + url, e);
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}
