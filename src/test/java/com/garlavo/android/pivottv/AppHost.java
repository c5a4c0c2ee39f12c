package com.garlavo.android.pivottv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlavo.android.pivottv.ui.activity.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

/**
 * The host's part of running the app under Robolectric, and no more: it starts the local server,
 * launches the launcher activity, runs the main looper and its clock while the app's background
 * threads work, starts each activity the app asks for, hands results back, and finishes the
 * activities the app finishes.
 */
public final class AppHost {

    private static final long STEP_MILLIS = 50;

    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();

    private final List<Integer> mRequestCodes = new ArrayList<>();

    private AppHost() {}

    public static AppHost launch() throws Exception {
        LocalServer.start();
        // The platform player plays what the host registers for it: every URL is a long media.
        ShadowMediaPlayer.setMediaInfoProvider(
                source -> new ShadowMediaPlayer.MediaInfo(60 * 60 * 1000, 0));
        AppHost host = new AppHost();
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
        host.runUntil(com.garlavo.android.pivottv.ui.activity.AdobePassActivity.class);
        host.runUntil(() -> host.top().findViewById(R.id.have_preview_account_btn) != null, 10000);
        host.click(R.id.have_preview_account_btn);
        host.runUntil(() -> host.top().findViewById(R.id.editor_username) != null, 10000);
        host.type(R.id.editor_username, "viewer@example.com");
        host.type(R.id.editor_password, "preview1");
        host.click(R.id.btn_login);
        host.runUntil(com.garlavo.android.pivottv.ui.activity.MainActivityBase.class);
        return host;
    }

    public Activity top() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).get();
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

    public static void screenshot(View view, String path) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
