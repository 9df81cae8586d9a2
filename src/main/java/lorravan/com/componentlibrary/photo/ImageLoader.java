/*
 * One shared loader keeps an LruCache of decoded bitmaps and a deque of decode tasks drained by
 * daemon worker threads. loadImage tags the view with the path and serves a cached bitmap at once.
 * Otherwise it queues a task that decodes a scaled-down bitmap, caches it and posts it to the main
 * thread. There the tag is checked, so a recycled view shows only its latest path. Type chooses
 * which end of the deque the workers take from.
 */
package lorravan.com.componentlibrary.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * Loads local pictures into image views off the main thread, scaled down to the view, with a
 * memory cache. With LIFO the pictures asked for last (those just scrolled to) come first.
 */
public class ImageLoader {

    public enum Type {
        FIFO, LIFO
    }

    private static ImageLoader instance;

    private final LruCache<String, Bitmap> cache;
    private final LinkedBlockingDeque<Runnable> tasks = new LinkedBlockingDeque<>();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final Type type;

    private ImageLoader(int threadCount, Type type) {
        this.type = type;
        // The cache limit is an eighth of the maximum heap, in bytes, since sizeOf counts each
        // bitmap's bytes. For example, a 256 MB heap gives 32 MB, about eight 1000×1000 ARGB_8888
        // bitmaps of 4 MB each.
        cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        // Workers are created here and loop for the life of the loader. Being daemons, they do not
        // keep the process alive, and an interrupt ends a worker.
        for (int i = 0; i < threadCount; i++) {
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each worker blocks until a task arrives. Tasks are added at the tail, so
                    // LIFO runs the newest first and FIFO the oldest.
                    while (true) {
                        try {
                            (ImageLoader.this.type == Type.LIFO ? tasks.takeLast() : tasks.takeFirst()).run();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            });
            worker.setDaemon(true);
            worker.start();
        }
    }

    /** The loader made by the first call; later calls get the same one. */
    public static synchronized ImageLoader getInstance(int threadCount, Type type) {
        // Only the first call's arguments count; later callers get that loader whatever they pass.
        // The synchronized method keeps two first calls from building two loaders.
        if (instance == null) {
            instance = new ImageLoader(threadCount, type);
        }
        return instance;
    }

    /** Shows the picture at path in imageView; a view reused for another path ignores it. */
    public void loadImage(final String path, final ImageView imageView) {
        // The tag is set before the cache check, so even a cache hit stops a task still pending
        // for this view from drawing over it.
        imageView.setTag(path);
        Bitmap cached = cache.get(path);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // Clears the view so a recycled one does not show its previous picture while the decode
        // runs.
        imageView.setImageBitmap(null);
        // The size is read now, on the main thread. A view not yet laid out reports 0, and then
        // the screen size is used as the target.
        final int width = imageView.getWidth() > 0 ? imageView.getWidth() : imageView.getResources().getDisplayMetrics().widthPixels;
        final int height = imageView.getHeight() > 0 ? imageView.getHeight() : imageView.getResources().getDisplayMetrics().heightPixels;
        tasks.add(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(path, width, height);
                // Null when the file cannot be decoded; nothing is cached and the view stays
                // blank.
                if (bitmap == null) {
                    return;
                }
                cache.put(path, bitmap);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Drops the result if the view has been given another path since this task
                        // was queued.
                        if (path.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap decode(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the image size, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample doubles while a further halving still covers the target. For 4000×3000 into
        // 900×700: 2 (2000×1500) and 4 (1000×750) pass, 8 (500×375) fails, so sample = 4. An
        // unreadable file reports -1 sizes, so the loop is skipped.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
