/*
 * Checks ImageFetcher's image loading against LocalServer under Robolectric, both through a
 * BaseActivity as the app launches and through a fetcher built from a themed configuration. setUp
 * starts the server and moves a shared ImageTaskContext through create, start and resume, so tasks
 * bound to it deliver. Tests later stop, hide, show or destroy that context to see results held or
 * dropped. Images are identified either by the resource id a drawable was created from (stub,
 * error, or 0 for none) or by the colour of the bitmap's centre pixel. Results reach views through
 * the main looper, which Robolectric runs only when idled, so waitFor and settle poll while idling
 * it.
 */
package com.garlavo.common.connection.image;

import static org.junit.Assert.assertEquals;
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

import com.garlavo.android.pivottv.bean.AppConfig;
import com.garlavo.android.pivottv.dao.AdvanceConfigParser;
import com.garlavo.framework.activity.BaseActivity;
import com.garlavo.framework.application.BaseApplication;
import com.garlavo.framework.application.config.ConfigManager;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * Image loading against the local server's placeholder images: a feed's image through a
 * BaseActivity as the app launches, then the fetcher's cache, version and delivery rules.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageFetcherTest {

    /** A screen of the app. */
    public static class Screen extends BaseActivity {
    }

    /**
     * Base for the fetcher tests' image URLs; the first test takes its URLs from the app config
     * instead.
     */
    private static final String IMAGES = LocalServer.BASE + "images/";

    /**
     * Expected centre-pixel colours of the server's carousel, poster and ad images, compared with
     * pixel().
     */
    private static final int CAROUSEL = 0xFF1E5AA8;

    private static final int POSTER = 0xFF2E8B57;

    private static final int AD = 0xFFC03050;

    /**
     * Platform drawables used as stub and error images; resId recognises them by the id
     * Robolectric records.
     */
    private static final int STUB = android.R.drawable.ic_menu_gallery;

    private static final int ERROR = android.R.drawable.ic_delete;

    private Application mApp;

    /**
     * The lifecycle owner of the fetcher tests' tasks; its state decides whether a finished image
     * is shown, held or dropped.
     */
    private ImageTaskContext mContext;

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        mApp = RuntimeEnvironment.getApplication();
        mContext = new ImageTaskContext();
        // The create, start, resume order brings the context to the state in which results go
        // straight to views.
        mContext.create();
        mContext.start();
        mContext.resume();
    }

    @After
    public void tearDown() throws Exception {
        // Shuts down every fetcher so no worker or cache carries over to the next test, then
        // restarts the server that a test may have stopped.
        ImageFetcher.shutdownAll();
        LocalServer.start();
    }

    /**
     * Installs a themed configuration from a reset builder and returns the themed fetcher; the
     * directory is a name, which the versions test finds under the app's cache directory with one
     * subfolder per version. Version and count drive cache invalidation and eviction.
     */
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
    public void feedImageLandsInViewStubFirstErrorOnMissingNothingWhenDestroyed() throws Exception {
        // The launch as SplashActivity drives it: asset config, then the app config feed.
        BaseApplication app = (BaseApplication) mApp;
        // Replays the launch notifications in the order the app makes them, so ConfigManager holds
        // the feed's values before any screen exists.
        app.notifyApplicationLaunched();
        AppConfig config = AdvanceConfigParser.parse(ConfigManager.getValue("configFeedUrl"), "device-1", new AppConfig());
        app.notifyServerConfigLoaded(config.getParams());
        app.notifyInitialized();
        // setup() takes the activity through its lifecycle to resumed, so its image context
        // delivers results.
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        Screen screen = controller.get();

        // The carousel poster, as PosterFragmentBase asks for it.
        String url = ConfigManager.getValue("dlImageUrl", null, new String[][] {{"image", "12_iphone.jpg"}});
        ImageView poster = new ImageView(screen);
        ProgressBar progress = new ProgressBar(screen);
        screen.fetchPersistentImage(url, poster, progress, STUB);
        // Before the load ends the view already shows the stub and the progress bar is visible;
        // the progress bar hides only when the task ends.
        assertEquals(STUB, resId(poster.getDrawable()));
        assertEquals(View.VISIBLE, progress.getVisibility());
        waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals(CAROUSEL, pixel(poster));

        // A sequence the feed lacks names no image: the task's image stays as the error image.
        String missing = ConfigManager.getValue("dlImageUrl", null, new String[][] {{"image", null + "_iphone.jpg"}});
        ImageView none = new ImageView(screen);
        ProgressBar noneProgress = new ProgressBar(screen);
        screen.fetchPersistentImage(missing, none, noneProgress, ERROR);
        waitFor(() -> noneProgress.getVisibility() == View.GONE);
        assertEquals(ERROR, resId(none.getDrawable()));

        // The screen goes away before its image arrives.
        ImageView gone = new ImageView(screen);
        ProgressBar goneProgress = new ProgressBar(screen);
        // A different image, so it can't come from the memory cache at once, bound to the screen's
        // own context so destroying the screen affects it.
        ImageTask last = ImageTask.obtain(screen.getImageTaskContext(), url.replace("12_", "13_"), gone, goneProgress, STUB);
        screen.fetchPersistentImage(last);
        // Destroyed before the result arrives: after settling, the view keeps the stub and the
        // progress bar stays visible, so nothing was delivered.
        controller.pause().stop().destroy();
        settle(last);
        assertEquals(STUB, resId(gone.getDrawable()));
        assertEquals(View.VISIBLE, goneProgress.getVisibility());
    }

    @Test
    public void configuredStubAndErrorUnlessTaskHasItsOwnImage() throws Exception {
        // Version 1 with disc cache count 0.
        ImageFetcher fetcher = fetcher("images-themed", 1, 0);
        ImageView view = new ImageView(mApp);
        // A task with no image of its own shows the configured stub at once and the configured
        // error image once the missing file fails.
        fetcher.execute(ImageTask.obtain(mContext, IMAGES + "posters/missing.jpg", view));
        assertEquals(STUB, resId(view.getDrawable()));
        waitFor(() -> resId(view.getDrawable()) == ERROR);

        int own = android.R.drawable.ic_menu_camera;
        ImageView other = new ImageView(mApp);
        ProgressBar progress = new ProgressBar(mApp);
        // The task's own image, not the configured error image, is what the view keeps after the
        // same failure.
        fetcher.execute(ImageTask.obtain(mContext, IMAGES + "posters/missing.jpg", other, progress, own));
        waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals(own, resId(other.getDrawable()));

        // A view that is not an ImageView (the ad banner) gets the image as its background.
        View ad = new View(mApp);
        ProgressBar adProgress = new ProgressBar(mApp);
        // Image id 0 means no image of its own, so the configured stub goes on the plain View's
        // background, later replaced by the ad bitmap.
        fetcher.execute(ImageTask.obtain(mContext, IMAGES + "ads/home.png", ad, adProgress, 0));
        assertEquals(STUB, resId(ad.getBackground()));
        waitFor(() -> adProgress.getVisibility() == View.GONE);
        assertEquals(AD, pixel(ad.getBackground()));
    }

    @Test
    public void resultWaitsWhileStoppedOrHiddenNewerTaskOwnsTheViewDestroyDrops() throws Exception {
        ImageFetcher fetcher = fetcher("images-themed", 1, 0);
        // Stopped before execute: after the load ends the result is held and the view keeps the
        // stub.
        mContext.stop();
        ImageView view = new ImageView(mApp);
        ImageTask task = ImageTask.obtain(mContext, IMAGES + "posters/5_ipad_e1.jpg", view);
        fetcher.execute(task);
        settle(task);
        assertEquals(STUB, resId(view.getDrawable()));
        // Hidden and then started it still holds the image; show() alone, with no looper idling,
        // puts the poster in the view.
        mContext.hide();
        mContext.start();
        assertEquals(STUB, resId(view.getDrawable()));
        mContext.show();
        assertEquals(POSTER, pixel(view));

        // A recycled view: the older task's image, still loading, never replaces the newer one's
        // (here at once from the memory cache).
        ImageView row = new ImageView(mApp);
        // The older task must go to the network, while the newer one for the same view finds the
        // poster in the memory cache and shows it at once; after the older one settles the view
        // still shows the poster.
        ImageTask older = ImageTask.obtain(mContext, IMAGES + "dl/6_ipad.jpg", row);
        fetcher.execute(older);
        fetcher.execute(ImageTask.obtain(mContext, IMAGES + "posters/5_ipad_e1.jpg", row));
        assertEquals(POSTER, pixel(row));
        settle(older);
        assertEquals(POSTER, pixel(row));

        // Destroyed while started: the load in flight is dropped, and a new task does nothing.
        ImageView gone = new ImageView(mApp);
        ImageTask cancelled = ImageTask.obtain(mContext, IMAGES + "dl/7_ipad.jpg", gone);
        fetcher.execute(cancelled);
        // Destroyed with the load in flight: the load's result is dropped and the stub stays; a
        // task made afterwards leaves its view with no drawable at all, resId 0.
        mContext.destroy();
        settle(cancelled);
        assertEquals(STUB, resId(gone.getDrawable()));
        ImageView later = new ImageView(mApp);
        fetcher.execute(ImageTask.obtain(mContext, IMAGES + "dl/7_ipad.jpg", later));
        assertEquals(0, resId(later.getDrawable()));
    }

    @Test
    public void memoryThenDiscCacheServeWithoutNetworkUnlessDisabled() throws Exception {
        // A separate cache directory and version 3, so earlier tests' images are not found here.
        ImageFetcher fetcher = fetcher("images-cache", 3, 0);
        String url = IMAGES + "posters/7_ipad_eb.jpg";
        // The first load comes from the network and fills both caches before the server stops.
        assertEquals(POSTER, pixel(load(fetcher, url)));
        LocalServer.stop();

        ImageView fromMemory = new ImageView(mApp);
        // Offline and without waiting, the memory cache serves the poster within execute.
        fetcher.execute(ImageTask.obtain(mContext, url, fromMemory));
        assertEquals(POSTER, pixel(fromMemory));

        // With memory cleared, the disc cache serves it, still offline.
        ImageFetcher.clearMemoryCache();
        assertEquals(POSTER, pixel(load(fetcher, url)));

        // The ad's task turns both caches off: it must go to the (stopped) network.
        ImageView uncached = new ImageView(mApp);
        ProgressBar progress = new ProgressBar(mApp);
        ImageTask task = ImageTask.obtain(mContext, url, uncached, progress, 0);
        // Both caches turned off, so the task can only use the stopped network and ends on the
        // configured error image.
        task.memoryCacheMode = ImageTask.Mode.DISABLED;
        task.discCacheMode = ImageTask.Mode.DISABLED;
        fetcher.execute(task);
        waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals(ERROR, resId(uncached.getDrawable()));
    }

    @Test
    public void newVersionDropsCachedImagesAndCountKeepsRecentOnes() throws Exception {
        // The version's subfolder "1" under this directory holds the disc-cached files.
        File directory = new File(mApp.getCacheDir(), "images-versions");
        ImageFetcher fetcher = fetcher("images-versions", 1, 2);
        // Count 2 keeps at most two images; loads are spaced more than a second apart so their
        // recency can be told apart.
        for (String sequence : new String[] {"1", "2", "3"}) {
            assertEquals(POSTER, pixel(load(fetcher, IMAGES + "posters/" + sequence + "_ipad_e1.jpg")));
            Thread.sleep(1100);
        }
        // Three loads with count 2 leave exactly two files in the version-1 folder.
        assertEquals(2, new File(directory, "1").listFiles().length);

        // Offline, the same version still has the two most recent images, not the oldest.
        LocalServer.stop();
        // Reinstalling the same version keeps the files: offline, image 3 still loads while image
        // 1, the oldest, was evicted and ends on the error image.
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
        // A null future means no background work was started for the task; the pause gives
        // anything posted around the future's completion time a chance to arrive before the looper
        // runs it.
        waitFor(() -> task.future == null || task.future.isDone());
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Polls for up to 10 seconds, idling the main looper before each check so posted results
        // can satisfy the condition; fails with "timed out" at the deadline and sleeps 20 ms
        // between checks.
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
        // 0 stands for no drawable; otherwise the resource id Robolectric recorded for the
        // drawable.
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    private static int pixel(ImageView view) {
        return pixel(view.getDrawable());
    }

    private static int pixel(Drawable drawable) {
        // Needs a BitmapDrawable; the centre is sampled, so a 100x100 bitmap is read at (50, 50).
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
