package com.garlavo.android.pivottv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.garlavo.android.adobepass.bean.NLMvpd;
import com.garlavo.android.pivottv.ui.activity.AdobePassActivity;
import com.garlavo.android.pivottv.ui.activity.MainActivityBase;
import com.garlavo.android.pivottv.ui.activity.SplashActivity;
import com.garlavo.android.pivottv.ui.fragment.popup.PagesMenuFragment;
import com.garlavo.android.pivottv.util.DeviceUtil;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.application.config.Tab;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import localserver.LocalServer;

/**
 * The host's part of running the app under Robolectric, and no more: it starts the local server,
 * launches the launcher activity, runs the main looper and its clock while the app's background
 * threads work, starts each activity the app asks for, hands results back, and finishes the
 * activities the app finishes. Each launch begins as a new process (KilledProcess). An intent
 * for another app (a browser, a mail app) is kept for the test, not started.
 */
public final class AppHost {

    private static final long STEP_MILLIS = 50;

    private static AppHost sLast;

    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();

    private final List<Integer> mRequestCodes = new ArrayList<>();

    private final List<Intent> mOutside = new ArrayList<>();

    private AppHost() {}

    public static AppHost launch() throws Exception {
        LocalServer.start();
        return start();
    }

    /**
     * Launches the app with its server down, as on a device that is offline.
     */
    public static AppHost launchOffline() throws Exception {
        LocalServer.stop();
        return start();
    }

    private static AppHost start() throws Exception {
        // The screens of an earlier test in this JVM go with their process.
        if (sLast != null) {
            for (int i = sLast.mStack.size() - 1; i >= 0; i--) {
                Activity activity = sLast.mStack.get(i).get();
                try {
                    activity.getWindowManager().removeViewImmediate(
                            activity.getWindow().getDecorView());
                    sLast.mStack.get(i).pause().stop().destroy();
                } catch (RuntimeException alreadyGone) {
                    // A screen its test already finished.
                }
            }
        }
        KilledProcess.drop();
        // The platform player plays what the host registers for it: every URL is a long media.
        ShadowMediaPlayer.setMediaInfoProvider(
                source -> new ShadowMediaPlayer.MediaInfo(60 * 60 * 1000, 0));
        AppHost host = new AppHost();
        sLast = host;
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).setClass(app, SplashActivity.class);
        host.start(intent, -1);
        return host;
    }

    /**
     * Launches the app and signs in at its sign-in screen with the local server's free-preview
     * account, as a user would; returns on the main screen.
     */
    public static AppHost launchSignedIn() throws Exception {
        AppHost host = launch();
        host.runUntil(AdobePassActivity.class);
        host.runUntil(() -> host.top().findViewById(R.id.have_preview_account_btn) != null, 10000);
        host.click(R.id.have_preview_account_btn);
        host.runUntil(() -> host.top().findViewById(R.id.editor_username) != null, 10000);
        host.type(R.id.editor_username, "viewer@example.com");
        host.type(R.id.editor_password, "preview1");
        host.click(R.id.btn_login);
        host.runUntil(MainActivityBase.class);
        return host;
    }

    /**
     * Launches the app and signs in with the TV provider as a user would, and returns on the main
     * screen: the provider picked in the sign-in grid, then its login page. Robolectric's WebView
     * runs no page, so the page's part is done here: its Sign in button sends the browser to the
     * redirect_uri of its own URL, which is handed to the app's WebViewClient.
     */
    public static AppHost launchSignedInWithProvider(String mvpdId) throws Exception {
        AppHost host = launch();
        AdobePassActivity signIn = host.runUntil(AdobePassActivity.class);
        GridView grid = signIn.findViewById(R.id.provider_grid);
        assertTrue(host.runUntil(() -> grid.getAdapter() != null && grid.getChildCount() > 0, 10000));
        int position = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (mvpdId.equals(((NLMvpd) grid.getAdapter().getItem(i)).getId())) {
                position = i;
            }
        }
        assertTrue(mvpdId, position >= 0);
        grid.performItemClick(grid.getChildAt(position), position, grid.getAdapter().getItemId(position));
        ViewGroup container = signIn.findViewById(R.id.webview_container);
        assertTrue(host.runUntil(() -> container.getChildCount() == 1
                && shadowOf((WebView) container.getChildAt(0)).getLastLoadedUrl() != null, 10000));
        WebView web = (WebView) container.getChildAt(0);
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.startsWith(LocalServer.BASE + "mvpd/login.html?"));
        assertEquals(mvpdId, Uri.parse(page).getQueryParameter("mvpd"));
        assertEquals(200, ((HttpURLConnection) new URL(page).openConnection()).getResponseCode());
        String redirect = Uri.parse(page).getQueryParameter("redirect_uri");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));
        host.runUntil(MainActivityBase.class);
        return host;
    }

    /**
     * Answers the local Twitter sign-in page that the web view loaded as a user would (the screen
     * name, then Sign in or Cancel). Robolectric's WebView runs no page, so the GET of the page's
     * form is sent here, and the callback URL the server sends the browser to is handed to the
     * app's WebViewClient.
     */
    public static void answerTwitterSignIn(WebView web, String screenName, boolean allow)
            throws Exception {
        String pageUrl = shadowOf(web).getLastLoadedUrl();
        assertTrue(pageUrl, pageUrl.startsWith(LocalServer.BASE + "twitter/oauth/authenticate?"));
        String page = read(new URL(pageUrl));
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(page);
        Matcher token = Pattern.compile("name=\"oauth_token\" value=\"([^\"]+)\"").matcher(page);
        assertTrue(page, action.find() && token.find());
        HttpURLConnection c = (HttpURLConnection) new URL(new URL(pageUrl), action.group(1)
                + "?oauth_token=" + token.group(1) + "&screen_name=" + screenName
                + (allow ? "&allow=Sign+in" : "&deny=Cancel")).openConnection();
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                c.getHeaderField("Location")));
    }

    /**
     * Opens the main screen's tab of the given config id as a user does: on a phone from the menu
     * that the logo opens, on a tablet with its header button. The header drops a tap that comes
     * within 100 ms (wall clock) of the one before, its own tap of the first tab at the start
     * included; no user taps that fast, so the tap waits that out.
     */
    public void openTab(String id) throws InterruptedException {
        List<Tab> tabs = ConfigManager.getTabs("main");
        int index = -1;
        for (int i = 0; i < tabs.size(); i++) {
            if (id.equals(tabs.get(i).getId())) {
                index = i;
            }
        }
        assertTrue(id, index >= 0);
        if (DeviceUtil.isTablet(top().getResources())) {
            Thread.sleep(150);
            ViewGroup buttons = top().findViewById(R.id.main_header_view_container_center_btn_group);
            buttons.getChildAt(index).performClick();
        } else {
            click(R.id.main_header_view_container_left);
            dialog(PagesMenuFragment.class).getView().findViewById(id.hashCode()).performClick();
        }
        run(200);
    }

    /**
     * Waits for the top activity's dialog fragment of the given class (the app tags each with its
     * class's simple name) until it shows with its view, and returns it.
     */
    public <T extends DialogFragment> T dialog(Class<T> type) {
        FragmentActivity activity = (FragmentActivity) top();
        String tag = type.getSimpleName();
        assertTrue(tag, runUntil(() -> {
            DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
            return dialog.getView() != null && dialog.getDialog().isShowing();
        }, 10000));
        return type.cast(activity.getSupportFragmentManager().findFragmentByTag(tag));
    }

    /**
     * Swipes the home carousel to the page and taps Watch on its poster of the given title.
     */
    public void watchOnHome(int page, String title) {
        ViewPager pager = top().findViewById(R.id.fragment_home_view_page);
        assertTrue(runUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > page, 10000));
        pager.setCurrentItem(page);
        run(200);
        View name = findText(pager, title);
        assertNotNull(title, name);
        ((View) name.getParent()).findViewById(R.id.comp_home_poster_common_play_btn).performClick();
    }

    /**
     * Takes the latest intent that the app sent to another app (a browser, a mail app), which
     * the host keeps instead of starting.
     */
    public Intent takeOutsideIntent() {
        if (!runUntil(() -> !mOutside.isEmpty(), 10000)) {
            throw new AssertionError("No intent for another app from " + top());
        }
        Intent latest = mOutside.get(mOutside.size() - 1);
        mOutside.clear();
        return latest;
    }

    public Activity top() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).get();
    }

    /**
     * Makes the top activity again from its saved state, as the system does after a rotation.
     */
    public void recreateTop() {
        mStack.get(mStack.size() - 1).recreate();
        step();
    }

    /**
     * Runs the app until the condition holds, for at most the given real time. A condition that
     * throws (a view not there yet) does not hold.
     */
    public boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            step();
            try {
                if (condition.getAsBoolean()) {
                    return true;
                }
            } catch (RuntimeException notYet) {
                // Checked again after the next step.
            }
        }
        return false;
    }

    /**
     * Runs the app until an activity of the given class is on top.
     */
    public <T extends Activity> T runUntil(Class<T> type) {
        if (!runUntil(() -> type.isInstance(top()), 30000)) {
            throw new AssertionError("Reached " + top() + ", not " + type.getSimpleName());
        }
        return type.cast(top());
    }

    /**
     * Runs the app for the given time of its clock.
     */
    public void run(long millis) {
        for (long t = 0; t < millis; t += STEP_MILLIS) {
            step();
        }
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idle();
        Activity top = top();
        if (top != null) {
            org.robolectric.shadows.ShadowActivity.IntentForResult next =
                    shadowOf(top).getNextStartedActivityForResult();
            if (next != null) {
                start(next.intent, next.requestCode);
                return;
            }
            if (top.isFinishing()) {
                finishTop();
                return;
            }
        }
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (started != null && (top == null || !started.filterEquals(top.getIntent()))) {
            start(started, -1);
            return;
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MILLIS));
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void start(Intent intent, int requestCode) {
        if (intent.getComponent() == null) {
            mOutside.add(intent);
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return;
        }
        Activity below = top();
        if (below != null && !below.isFinishing()) {
            mStack.get(mStack.size() - 1).pause().stop();
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Robolectric's controller takes the intent it is given, as the system would.
        mStack.add(Robolectric.buildActivity(type, intent).setup());
        mRequestCodes.add(requestCode);
        // The application's record of this start is consumed with it.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private void finishTop() {
        ActivityController<? extends Activity> done = mStack.remove(mStack.size() - 1);
        int requestCode = mRequestCodes.remove(mRequestCodes.size() - 1);
        Activity finished = done.get();
        done.pause().stop().destroy();
        if (mStack.isEmpty()) {
            return;
        }
        ActivityController<? extends Activity> below = mStack.get(mStack.size() - 1);
        if (below.get().isFinishing()) {
            return;
        }
        if (requestCode >= 0) {
            shadowOf(below.get()).receiveResult(finished.getIntent(),
                    shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        }
        below.restart().start().resume();
    }

    /**
     * Clicks the view with the given id in the top activity's window.
     */
    public void click(int id) {
        View view = top().getWindow().getDecorView().findViewById(id);
        if (view == null) {
            throw new AssertionError("No view " + id + " in " + top());
        }
        view.performClick();
        step();
    }

    /**
     * Types the text into the view with the given id in the top activity's window.
     */
    public void type(int id, String text) {
        ((TextView) top().getWindow().getDecorView().findViewById(id)).setText(text);
    }

    /**
     * The texts of the visible TextViews (buttons included) of the top activity's window.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * The first visible TextView under the view with the given text, or null.
     */
    public static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Saves the top screen with its open dialogs drawn where the window manager places them
     * (gravity and offsets, kept inside the display).
     */
    public void screenshotWithDialogs(String path) throws Exception {
        View screen = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        for (Fragment f : ((FragmentActivity) top()).getSupportFragmentManager().getFragments()) {
            Dialog dialog = f instanceof DialogFragment ? ((DialogFragment) f).getDialog() : null;
            if (dialog == null || !dialog.isShowing()) {
                continue;
            }
            View view = dialog.getWindow().getDecorView();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            int h = lp.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            int left = h == Gravity.RIGHT ? screen.getWidth() - view.getWidth() - lp.x
                    : h == Gravity.LEFT ? lp.x : (screen.getWidth() - view.getWidth()) / 2 + lp.x;
            int top = (lp.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP ? lp.y
                    : (screen.getHeight() - view.getHeight()) / 2 + lp.y;
            // The window manager keeps a window inside the display.
            left = Math.max(0, Math.min(left, screen.getWidth() - view.getWidth()));
            top = Math.max(0, Math.min(top, screen.getHeight() - view.getHeight()));
            canvas.save();
            canvas.translate(left, top);
            view.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The page at the URL, as a browser gets it. */
    public static String read(URL url) throws Exception {
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static void screenshot(View view, String path) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
