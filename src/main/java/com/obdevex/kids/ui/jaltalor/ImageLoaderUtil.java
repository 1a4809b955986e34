/*
 * A single shared loader, made on the first getInstance, that puts pictures into ImageViews. A
 * cached bitmap shows at once. Otherwise the view is cleared, and the picture is downloaded and
 * decoded on NetworkClient.ioExecutor, cached, and posted back to the main thread. The view's tag
 * holds the url last asked for, and a finished download is shown only if the tag still matches.
 */
package com.obdevex.kids.ui.jaltalor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.network.NetworkClient;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads pictures from their address into ImageViews, off the main thread, with a small memory
 * cache. A recycled view shows only the picture last asked for it.
 */
public class ImageLoaderUtil {
    private static ImageLoaderUtil instance;
    /**
     * sizeOf is not overridden, so this counts entries: at most 32 bitmaps, with the least
     * recently used dropped first.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<>(32);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized ImageLoaderUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoaderUtil();
        }
        return instance;
    }

    public void displayImage(final ImageView imageView, final String url) {
        // The tag is set first so that an older download for this view sees a different url and is
        // dropped. For example, when a row is reused from url A to url B, A's picture is discarded
        // when it arrives.
        imageView.setTag(url);
        Bitmap cached = TextUtils.isEmpty(url) ? null : cache.get(url);
        // With nothing cached this sets null, so a recycled view does not keep showing the
        // previous row's picture while it waits.
        imageView.setImageBitmap(cached);
        // An empty or null url leaves the view cleared and fetches nothing.
        if (cached != null || TextUtils.isEmpty(url)) {
            return;
        }
        NetworkClient.ioExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    Response response = MyApplication.getInstance().getNetworkClient().okHttpClient()
                            .newCall(new Request.Builder().url(url).build()).execute();
                    byte[] bytes = response.body().bytes();
                    response.close();
                    // decodeByteArray returns null for bytes that are not an image. That, like any
                    // download error, leaves the view empty and caches nothing.
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (bitmap == null) {
                    return;
                }
                // Cached even if the view has moved on, so the next request for this url is served
                // at once.
                cache.put(url, bitmap);
                final Bitmap loaded = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Calling equals on url also covers a tag that is null.
                        if (url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(loaded);
                        }
                    }
                });
            }
        });
    }
}
