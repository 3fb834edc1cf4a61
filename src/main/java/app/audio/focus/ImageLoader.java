package app.audio.focus;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads cover images off the main thread and keeps them in memory under their URL; each loaded
 * image is announced through ImageReadyNotifier on the main looper.
 */
public enum ImageLoader {
    /**
     * A single enum constant, so there is one cache for the whole process.
     */
    INSTANCE;

    public final Map<String, Bitmap> cache = new ConcurrentHashMap<>();

    public void load(final String url) {
        // load never checks the cache, so each call downloads again and replaces any bitmap kept
        // for that URL.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // An undecodable body caches nothing and notifies no one.
                    if (bitmap == null)
                        return;
                    // The bitmap is stored before the notice is posted, so an observer calling
                    // getCachedBitmap from the notice finds it.
                    cache.put(url, bitmap);
                    // Observers are told on the main looper and only after a successful decode.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ImageReadyNotifier.getInstance().notifyImageReady(url);
                        }
                    });
                } catch (IOException e) {
                    // A failed download or malformed URL is only printed; no notice is sent.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The image kept for this URL, or null when none has been loaded.
     */
    public Bitmap getCachedBitmap(String url) {
        return cache.get(url);
    }
}
