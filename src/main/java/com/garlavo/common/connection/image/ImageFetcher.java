/*
 * Each fetcher owns a memory cache sized in bytes, a three-thread daemon pool and a disc directory
 * for the configured version. execute registers the task as the current one for its view and
 * either answers from memory on the spot or submits load. load tries the disc, then the network,
 * fills both caches and posts the bitmap back to the main thread for task.finish. The three shared
 * fetchers live in static fields. Setting a configuration shuts down the old pool before building
 * the new fetcher, and each new fetcher first queues removal of images cached under other
 * versions.
 */
package com.garlavo.common.connection.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;

import com.garlavo.common.connection.cache.disc.DiscCache;
import com.garlavo.common.connection.util.ByteBufferUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images off the main thread through a memory and a disc cache and sets them on views on
 * the main thread. There are three shared fetchers, each made from its own configuration: themed,
 * temporary and persistent; a getter returns null until its configuration is set.
 */
public class ImageFetcher {

    private static final int THREAD_COUNT = 3;

    private static final int TIMEOUT_MILLIS = 15000;

    private static ImageFetcher sThemedFetcher;

    private static ImageFetcher sTemporaryFetcher;

    private static ImageFetcher sPersistentFetcher;

    /**
     * The last task started for each view (main thread only), so an older task never overwrites
     * the image of a view that was reused.
     */
    private static final WeakHashMap<View, ImageTask> sTargets = new WeakHashMap<>();

    private final ImageFetcherConfiguration mConfig;

    private final LruCache<String, Bitmap> mMemoryCache;

    private final ExecutorService mExecutor;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private ImageFetcher(ImageFetcherConfiguration config) {
        mConfig = config;
        // Capacity in bytes is a sixteenth of the heap limit. With a 256 MB limit that is
        // 16,777,216 bytes, room for four 1000×1000 ARGB_8888 bitmaps of 4,000,000 bytes each.
        mMemoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 16)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        // Daemon threads don't keep the runtime alive on their own.
        mExecutor = Executors.newFixedThreadPool(THREAD_COUNT, runnable -> {
            Thread thread = new Thread(runnable, "ImageFetcher");
            thread.setDaemon(true);
            return thread;
        });
        // This is the first job in the pool, but with three threads it can run at the same time as
        // the first loads.
        mExecutor.execute(this::dropOtherVersions);
    }

    public static ImageFetcher getThemedFetcher() {
        return sThemedFetcher;
    }

    public static ImageFetcher getTemporaryFetcher() {
        return sTemporaryFetcher;
    }

    public static ImageFetcher getPersistentFetcher() {
        return sPersistentFetcher;
    }

    public static void setThemedConfiguration(ImageFetcherConfiguration config) {
        sThemedFetcher = replace(sThemedFetcher, config);
    }

    public static void setTemporaryConfiguration(ImageFetcherConfiguration config) {
        sTemporaryFetcher = replace(sTemporaryFetcher, config);
    }

    public static void setPersistentConfiguration(ImageFetcherConfiguration config) {
        sPersistentFetcher = replace(sPersistentFetcher, config);
    }

    /**
     * Stops the three fetchers; each getter returns null until its configuration is set again.
     */
    public static void shutdownAll() {
        setThemedConfiguration(null);
        setTemporaryConfiguration(null);
        setPersistentConfiguration(null);
    }

    public static void clearMemoryCache() {
        for (ImageFetcher fetcher : new ImageFetcher[] {
                sThemedFetcher, sTemporaryFetcher, sPersistentFetcher}) {
            if (fetcher != null) {
                // Only memory is cleared. Disc files stay and refill the memory cache on their
                // next load.
                fetcher.mMemoryCache.evictAll();
            }
        }
    }

    private static ImageFetcher replace(ImageFetcher fetcher, ImageFetcherConfiguration config) {
        if (fetcher != null) {
            // shutdownNow drops queued loads and interrupts running ones, whose results are then
            // not posted, so their views keep the stub image.
            fetcher.mExecutor.shutdownNow();
        }
        return config != null ? new ImageFetcher(config) : null;
    }

    static boolean isCurrentTask(ImageTask task) {
        // A task without a view is always current; otherwise only the last task executed for that
        // view is.
        return task.target == null || sTargets.get(task.target) == task;
    }

    /**
     * Shows the stub image, then loads the image in the background; nothing happens for a
     * destroyed context. Call on the main thread.
     */
    public void execute(final ImageTask task) {
        if (task.context.isDestroyed()) {
            return;
        }
        if (task.target != null) {
            ImageTask previous = sTargets.put(task.target, task);
            // The identity check keeps a task that is executed again from cancelling itself.
            if (previous != null && previous != task) {
                previous.context.remove(previous);
                previous.cancel();
            }
        }
        // start runs before the memory lookup, so even a cache hit shows the stub first, and
        // finish replaces it at once.
        task.start(mConfig);
        task.context.add(task);
        // The memory cache is keyed by url alone. A null url skips it, and load then gives null.
        Bitmap bitmap = task.memoryCacheMode != ImageTask.Mode.DISABLED && task.url != null
                ? mMemoryCache.get(task.url) : null;
        if (bitmap != null) {
            task.finish(bitmap);
            return;
        }
        task.future = mExecutor.submit(() -> {
            final Bitmap loaded = load(task);
            // An interrupted worker, as after shutdownNow, posts nothing.
            if (!Thread.currentThread().isInterrupted()) {
                mHandler.post(() -> task.finish(loaded));
            }
        });
    }

    /**
     * The image from the disc cache, else from the network; null when it can't be had.
     */
    private Bitmap load(ImageTask task) {
        if (task.url == null) {
            return null;
        }
        boolean disc = task.discCacheMode != ImageTask.Mode.DISABLED;
        // Disc files are named by the MD5 digest of the url, inside the configured version's
        // directory.
        File file = disc ? new File(mConfig.getVersionDirectory(), DiscCache.digest(task.url)) : null;
        Bitmap bitmap = null;
        if (file != null && file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                bitmap = decode(ByteBufferUtil.readAll(in));
            } catch (IOException e) {
                // An unreadable file, or bytes that BitmapFactory can't decode, falls through to
                // the network below.
                bitmap = null;
            }
            // Touching the file marks it as recently used, which store relies on when it deletes
            // the oldest files.
            file.setLastModified(System.currentTimeMillis());
        }
        if (bitmap == null) {
            byte[] data = download(task.url);
            bitmap = decode(data);
            // Only bytes that decoded are written, so the disc never holds data that failed to
            // decode as an image.
            if (bitmap != null && file != null) {
                store(file, data);
            }
        }
        // The memory cache is filled even when the task disables the disc cache.
        if (bitmap != null && task.memoryCacheMode != ImageTask.Mode.DISABLED) {
            mMemoryCache.put(task.url, bitmap);
        }
        return bitmap;
    }

    private static byte[] download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // Any status outside 200–299 gives null, and so does any IOException or runtime error,
            // including a bad url.
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return ByteBufferUtil.readAll(in);
            }
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static Bitmap decode(byte[] data) {
        return data != null ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
    }

    /**
     * Writes the image through a temporary file, then drops the least recently used images past
     * the configured count.
     */
    private synchronized void store(File file, byte[] data) {
        File directory = file.getParentFile();
        directory.mkdirs();
        File temp = new File(directory, file.getName() + ".tmp");
        try (OutputStream out = new FileOutputStream(temp)) {
            out.write(data);
        } catch (IOException e) {
            temp.delete();
            return;
        }
        temp.renameTo(file);
        File[] files = directory.listFiles();
        // A count of 0 or less turns pruning off. Example: a limit of 100 with 103 files sorts
        // them oldest first by last-modified time and deletes the first three. The file just
        // written is the newest, so it stays.
        if (mConfig.discCacheCount > 0 && files != null && files.length > mConfig.discCacheCount) {
            Arrays.sort(files, Comparator.comparingLong(File::lastModified));
            for (int i = 0; i < files.length - mConfig.discCacheCount; i++) {
                files[i].delete();
            }
        }
    }

    /**
     * Deletes the images cached under any version other than the configured one.
     */
    private void dropOtherVersions() {
        // The root holds one entry per version. Every file or directory in it not named like the
        // current version is removed.
        File[] versions = mConfig.directory.listFiles();
        if (versions == null) {
            return;
        }
        String current = mConfig.getVersionDirectory().getName();
        for (File version : versions) {
            if (!version.getName().equals(current)) {
                File[] files = version.listFiles();
                if (files != null) {
                    for (File file : files) {
                        file.delete();
                    }
                }
                version.delete();
            }
        }
    }
}
