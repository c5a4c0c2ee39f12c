package com.garlavo.common.connection.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * The fetcher as BaseApplication configures it, against the local server's placeholder images.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageFetcherTest {

    private static final String IMAGES = LocalServer.BASE + "images/";

    private static final int CAROUSEL = 0xFF1E5AA8;

    private static final int POSTER = 0xFF2E8B57;

    private static final int AD = 0xFFC03050;

    private static final int STUB = android.R.drawable.ic_menu_gallery;

    private static final int ERROR = android.R.drawable.ic_delete;

    private Application mApp;

    private ImageTaskContext mContext;

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        mApp = RuntimeEnvironment.getApplication();
        mContext = new ImageTaskContext();
        mContext.create();
        mContext.start();
        mContext.resume();
    }

    @After
    public void tearDown() throws Exception {
        ImageFetcher.shutdownAll();
        LocalServer.start();
    }

    /** The persistent fetcher as BaseApplication.onApplicationLaunched sets it up. */
    private ImageFetcher persistentFetcher() {
        ImageFetcherConfiguration.Builder builder = new ImageFetcherConfiguration.Builder(mApp, false).reset();
        builder.setVersion(0);
        builder.setStubImage(0);
        builder.setErrorImage(0);
        builder.setDiscCacheDirectory("images-persistent");
        ImageFetcher.shutdownAll();
        ImageFetcher.setPersistentConfiguration(builder.build());
        return ImageFetcher.getPersistentFetcher();
    }

    private ImageFetcher fetcher(String directory, int version, int count) {
        ImageFetcherConfiguration.Builder builder = new ImageFetcherConfiguration.Builder(mApp, false).reset();
        builder.setVersion(version);
        builder.setDiscCacheCount(count);
        builder.setStubImage(STUB);
        builder.setErrorImage(ERROR);
        builder.setDiscCacheDirectory(directory);
        ImageFetcher.setThemedConfiguration(builder.build());
        return ImageFetcher.getThemedFetcher();
    }

    @Test
    public void imageLandsInViewStubFirstErrorOnMissingNothingWhenDestroyed() throws Exception {
        ImageFetcher fetcher = persistentFetcher();
        ImageView poster = new ImageView(mApp);
        ProgressBar progress = new ProgressBar(mApp);
        fetcher.execute(ImageTask.obtain(mContext, IMAGES + "dl/12_iphone.jpg", poster, progress, STUB));
        assertEquals(STUB, resId(poster.getDrawable()));
        assertEquals(View.VISIBLE, progress.getVisibility());
        waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals(CAROUSEL, pixel(poster));

        ImageView missing = new ImageView(mApp);
        ProgressBar missingProgress = new ProgressBar(mApp);
        fetcher.execute(ImageTask.obtain(mContext, IMAGES + "dl/null_iphone.jpg", missing, missingProgress, ERROR));
        waitFor(() -> missingProgress.getVisibility() == View.GONE);
        assertEquals(ERROR, resId(missing.getDrawable()));

        ImageTaskContext destroyed = new ImageTaskContext();
        destroyed.create();
        destroyed.start();
        ImageView gone = new ImageView(mApp);
        ProgressBar goneProgress = new ProgressBar(mApp);
        ImageTask task = ImageTask.obtain(destroyed, IMAGES + "dl/13_iphone.jpg", gone, goneProgress, STUB);
        fetcher.execute(task);
        destroyed.destroy();
        settle(task);
        assertEquals(STUB, resId(gone.getDrawable()));
        assertEquals(View.VISIBLE, goneProgress.getVisibility());
        ImageView later = new ImageView(mApp);
        fetcher.execute(ImageTask.obtain(destroyed, IMAGES + "dl/12_iphone.jpg", later, null, STUB));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(later.getDrawable());
    }

    @Test
    public void configuredStubAndErrorUnlessTaskHasItsOwnImage() throws Exception {
        ImageFetcher fetcher = fetcher("images-themed", 1, 0);
        ImageView view = new ImageView(mApp);
        fetcher.execute(ImageTask.obtain(mContext, IMAGES + "posters/missing.jpg", view));
        assertEquals(STUB, resId(view.getDrawable()));
        waitFor(() -> resId(view.getDrawable()) == ERROR);

        int own = android.R.drawable.ic_menu_camera;
        ImageView other = new ImageView(mApp);
        ProgressBar progress = new ProgressBar(mApp);
        fetcher.execute(ImageTask.obtain(mContext, IMAGES + "posters/missing.jpg", other, progress, own));
        waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals(own, resId(other.getDrawable()));

        // A view that is not an ImageView (the ad banner) gets the image as its background.
        View ad = new View(mApp);
        ProgressBar adProgress = new ProgressBar(mApp);
        fetcher.execute(ImageTask.obtain(mContext, IMAGES + "ads/home.png", ad, adProgress, 0));
        assertEquals(STUB, resId(ad.getBackground()));
        waitFor(() -> adProgress.getVisibility() == View.GONE);
        assertEquals(AD, pixel(ad.getBackground()));
    }

    @Test
    public void resultWaitsWhileStoppedOrHiddenAndNewerTaskOwnsTheView() throws Exception {
        ImageFetcher fetcher = fetcher("images-themed", 1, 0);
        mContext.stop();
        ImageView view = new ImageView(mApp);
        ImageTask task = ImageTask.obtain(mContext, IMAGES + "posters/5_ipad_e1.jpg", view);
        fetcher.execute(task);
        settle(task);
        assertEquals(STUB, resId(view.getDrawable()));
        mContext.hide();
        mContext.start();
        assertEquals(STUB, resId(view.getDrawable()));
        mContext.show();
        assertEquals(POSTER, pixel(view));

        // A recycled view: the older task's image, still loading, never replaces the newer one's
        // (here at once from the memory cache).
        ImageView row = new ImageView(mApp);
        ImageTask older = ImageTask.obtain(mContext, IMAGES + "dl/6_ipad.jpg", row);
        fetcher.execute(older);
        fetcher.execute(ImageTask.obtain(mContext, IMAGES + "posters/5_ipad_e1.jpg", row));
        assertEquals(POSTER, pixel(row));
        settle(older);
        assertEquals(POSTER, pixel(row));
    }

    @Test
    public void memoryThenDiscCacheServeWithoutNetworkUnlessDisabled() throws Exception {
        ImageFetcher fetcher = fetcher("images-cache", 3, 0);
        String url = IMAGES + "posters/7_ipad_eb.jpg";
        assertEquals(POSTER, pixel(load(fetcher, url)));
        LocalServer.stop();

        ImageView fromMemory = new ImageView(mApp);
        fetcher.execute(ImageTask.obtain(mContext, url, fromMemory));
        assertEquals(POSTER, pixel(fromMemory));

        ImageFetcher.clearMemoryCache();
        assertEquals(POSTER, pixel(load(fetcher, url)));

        // The ad's task turns both caches off: it must go to the (stopped) network.
        ImageView uncached = new ImageView(mApp);
        ProgressBar progress = new ProgressBar(mApp);
        ImageTask task = ImageTask.obtain(mContext, url, uncached, progress, 0);
        task.memoryCacheMode = ImageTask.Mode.DISABLED;
        task.discCacheMode = ImageTask.Mode.DISABLED;
        fetcher.execute(task);
        waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals(ERROR, resId(uncached.getDrawable()));
    }

    @Test
    public void newVersionDropsCachedImagesAndCountKeepsRecentOnes() throws Exception {
        File directory = new File(mApp.getCacheDir(), "images-versions");
        ImageFetcher fetcher = fetcher("images-versions", 1, 2);
        for (String sequence : new String[] {"1", "2", "3"}) {
            assertEquals(POSTER, pixel(load(fetcher, IMAGES + "posters/" + sequence + "_ipad_e1.jpg")));
            Thread.sleep(1100);
        }
        assertEquals(2, new File(directory, "1").listFiles().length);

        // Offline, the same version still has the two most recent images, not the oldest.
        LocalServer.stop();
        fetcher = fetcher("images-versions", 1, 2);
        assertEquals(POSTER, pixel(load(fetcher, IMAGES + "posters/3_ipad_e1.jpg")));
        assertEquals(ERROR, resId(load(fetcher, IMAGES + "posters/1_ipad_e1.jpg").getDrawable()));

        // A new version drops them.
        fetcher = fetcher("images-versions", 2, 2);
        waitFor(() -> !new File(directory, "1").exists());
        assertEquals(ERROR, resId(load(fetcher, IMAGES + "posters/3_ipad_e1.jpg").getDrawable()));
    }

    /** Loads the image into a new view with the configured stub and error images. */
    private ImageView load(ImageFetcher fetcher, String url) throws Exception {
        ImageView view = new ImageView(mApp);
        ProgressBar progress = new ProgressBar(mApp);
        ImageTask task = ImageTask.obtain(mContext, url, view, progress, 0);
        fetcher.execute(task);
        waitFor(() -> progress.getVisibility() == View.GONE);
        return view;
    }

    /** Lets the task's background work end and the main looper run what it posted. */
    private static void settle(ImageTask task) throws Exception {
        waitFor(() -> task.future == null || task.future.isDone());
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private static int resId(Drawable drawable) {
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    private static int pixel(ImageView view) {
        return pixel(view.getDrawable());
    }

    private static int pixel(Drawable drawable) {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
