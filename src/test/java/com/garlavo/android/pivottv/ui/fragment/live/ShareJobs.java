/*
 * Abstract JUnit base for tests of the Chat tab's Twitter sharing against the local server: web
 * sign-in, the tweet box's count and paste limit, posting, paged pull-to-refresh, a search that
 * ends after the tab is left, and sign-out from settings. Subclasses supply device() for
 * screenshot names and may override assertLiveVideo, which signIn calls around the dialog; the
 * base version checks nothing. startSignedIn runs before each test, so every test begins on the
 * Chat tab with the login cover present. holdTasks gates AsyncTask.SERIAL_EXECUTOR, letting a test
 * decide when the app's queued background work runs.
 */
package com.garlavo.android.pivottv.ui.fragment.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavo.android.pivottv.AppHost;
import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.account.twitter.TwitterAccount;
import com.garlavo.android.pivottv.ui.fragment.popup.SettingsFragment;
import com.garlavo.android.pivottv.ui.fragment.popup.TwitterLoginFragment;
import com.garlavo.android.pivottv.ui.widget.PivotPullToRefreshListView;
import com.garlavo.framework.application.config.ConfigManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import twitter4j.Status;

/**
 * The jobs of the Chat tab (Twitter share), from the app's start signed in; the device classes
 * say what differs.
 */
public abstract class ShareJobs {

    /**
     * Set fresh by startSignedIn before each test and shared by every helper below.
     */
    protected AppHost host;

    /**
     * Goes into screenshot paths, for example target/share-<device>-cover.png.
     */
    protected abstract String device();

    /** Waits until the live video, where the device shows one beside the chat, plays or not. */
    protected void assertLiveVideo(boolean playing) {
    }

    @Before
    public void startSignedIn() throws Exception {
        // The launch is signed in to the app's own account; the Twitter session starts out signed
        // out, as the first test's cover shows.
        host = AppHost.launchSignedIn();
        host.openTab("chat");
        // The share fragment is built after the tab opens, so the test waits for the cover view to
        // exist before checking it.
        assertTrue(host.runUntil(() -> find(R.id.fragment_share_login_cover_view) != null, 10000));
    }

    @Test
    public void signedOutCoverThenWebSignInListsQueryTweets() throws Exception {
        // While signed out, the cover shows and the main content is gone.
        assertEquals(View.VISIBLE, find(R.id.fragment_share_login_cover_view).getVisibility());
        assertEquals(View.GONE, find(R.id.fragment_share_content_main).getVisibility());
        screenshot("cover");

        // signIn(true) returns only once the list has rows.
        signIn(true);
        assertEquals("Signed in to Twitter.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, find(R.id.fragment_share_login_cover_view).getVisibility());
        List<Status> tweets = rows();
        assertFalse(tweets.isEmpty());
        for (int i = 0; i < tweets.size(); i++) {
            // The tweet's text is the failure message, so a failing row is named in the report.
            assertTrue(tweets.get(i).getText(), tweets.get(i).getText().contains(query()));
            // Ids must fall strictly from row to row, newest first. For i == 0 the check
            // short-circuits, so index -1 is never read.
            assertTrue(i == 0 || tweets.get(i).getId() < tweets.get(i - 1).getId());
        }
        // The list shows a tweet's text and its author, and leaves out a tweet that does not match
        // the query.
        assertTrue(AppHost.texts(list()).contains("The drama series is on at eight #livetv"));
        assertTrue(AppHost.texts(list()).contains("@nightowl"));
        assertFalse(AppHost.texts(list()).contains("A tweet about something else entirely"));
        screenshot("tweets");
    }

    @Test
    public void deniedSignInIsReported() throws Exception {
        signIn(false);
        assertEquals("Twitter sign-in was cancelled.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, find(R.id.fragment_share_login_cover_view).getVisibility());
        assertEquals(View.GONE, find(R.id.fragment_share_content_main).getVisibility());
    }

    @Test
    public void tweetCountsLeftRefusesEmptyAndPostsWithQuery() throws Exception {
        signIn(true);
        TextView left = (TextView) find(R.id.fragment_share_twitter_tweet_words_left);
        // The empty box leaves the full 140. A 25-character message would leave 115.
        assertEquals("140 characters left", left.getText().toString());
        // nanoTime makes the text unique on each run, so the newest row can only be this tweet.
        String message = "Great show " + System.nanoTime();
        host.type(R.id.fragment_share_twitter_content, message);
        assertEquals((140 - message.length()) + " characters left", left.getText().toString());

        // A text of only spaces counts as empty and is refused with a toast.
        host.type(R.id.fragment_share_twitter_content, "   ");
        host.click(R.id.fragment_share_twitter_tweet_btn);
        // The short run lets the refusal toast be posted before it is read.
        host.run(200);
        assertEquals("Please write something to tweet.", ShadowToast.getTextOfLatestToast());

        // A paste past the limit is cut to it, and the cursor stays at the paste's end.
        EditText content = (EditText) find(R.id.fragment_share_twitter_content);
        // The box is cleared so the paste starts at position 0.
        content.setText("");
        ClipboardManager clipboard = (ClipboardManager) content.getContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Fifteen copies of the 10-character string make 150 characters, 10 past the limit, so the
        // paste should be cut to 140.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "0123456789".repeat(15)));
        // The paste goes through the text view's context-menu action, the path a user's paste
        // takes.
        content.onTextContextMenuItem(android.R.id.paste);
        assertEquals(140, content.length());
        assertEquals(140, content.getSelectionStart());
        assertEquals("0 characters left", left.getText().toString());

        host.type(R.id.fragment_share_twitter_content, message);
        // tweet() waits for the sent toast, so the post has finished before the list is refreshed.
        tweet();
        // A pull down re-runs the search, so the new tweet comes in at the top.
        pull(true);
        Status first = rows().get(0);
        // The posted text is the query, a space, then the message, so the tweet matches the
        // search.
        assertEquals(query() + " " + message, first.getText());
        // The author is the screen name that signIn answered the web page with.
        assertEquals("viewer", first.getUser().getScreenName());
        screenshot("tweeted");
    }

    @Test
    public void pullDownRefreshesAndPullUpLoadsOlder() throws Exception {
        signIn(true);
        // Enough tweets that the search needs a second page.
        for (int i = 0; i < 9; i++) {
            // Nine posts push the search past one page, whose size is checked below as 15.
            host.type(R.id.fragment_share_twitter_content, "pager " + i);
            tweet();
        }
        pull(true);
        List<Status> firstPage = rows();
        assertEquals(15, firstPage.size());
        // "pager 8" was posted last, so it is the newest and comes first.
        assertEquals(query() + " pager 8", firstPage.get(0).getText());
        // BOTH means pulling up from the end is enabled while older pages remain.
        assertEquals(PullToRefreshBase.Mode.BOTH, list().getMode());

        ListView rows = list().getRefreshableView();
        // Selecting the last row puts the list at its end, where a pull up can start.
        rows.setSelection(rows.getCount() - 1);
        host.run(200);
        pull(false);
        List<Status> all = rows();
        assertTrue(all.size() > 15);
        // Older tweets are appended; the first 15 rows stay the same and in the same order.
        assertEquals(firstPage, all.subList(0, 15));
        // The order still falls across the page boundary, between rows 14 and 15.
        assertTrue(all.get(15).getId() < all.get(14).getId());
        // The last row is the server's oldest matching tweet, so the whole history was loaded.
        assertEquals("Watching the morning show on #livetv, great guests today",
                all.get(all.size() - 1).getText());
        // Once no older page is left, only the pull down stays enabled.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list().getMode());
    }

    @Test
    public void aSearchThatFailsAfterTheTabIsLeftIsDropped() throws Exception {
        signIn(true);
        // The search runs once the tab is left and the device is offline.
        CountDownLatch left = holdTasks();
        // The pull is accepted and shows as refreshing, but its search waits behind the gate.
        startPull(true);
        // The tab is left before the search has run.
        host.openTab("home");
        // Stopping the server makes the held search fail once it runs.
        LocalServer.stop();
        // Releases the gate so the search runs now, after the tab was left.
        left.countDown();
        // A long run gives the failed search time to finish and report.
        host.run(1000);
        // The server is started again for the tests that follow.
        LocalServer.start();
        // The failure leaves the Home page on screen.
        assertTrue(find(R.id.fragment_home_view_page).isShown());
    }

    @Test
    public void signOutFromSettingsCoversTheList() throws Exception {
        signIn(true);
        assertFalse(rows().isEmpty());
        // Settings opens as a dialog from the header's right button.
        host.click(R.id.main_header_view_right_btn_settings);
        SettingsFragment settings = host.dialog(SettingsFragment.class);
        TextView sharing = settings.getView().findViewById(R.id.fragment_settings_item_sharing_text);
        assertEquals("Sign out of Twitter", sharing.getText().toString());
        // The sharing item's text says Sign out, so a click on it signs out.
        settings.getView().findViewById(R.id.fragment_settings_item_sharing).performClick();
        host.run(200);
        assertEquals("Signed out of Twitter.", ShadowToast.getTextOfLatestToast());
        // The account singleton's state must follow the sign-out, not only the views.
        assertFalse(TwitterAccount.getInstance().isLoginTwitter());
        assertEquals(View.VISIBLE, find(R.id.fragment_share_login_cover_view).getVisibility());
        assertEquals(View.GONE, find(R.id.fragment_share_content_main).getVisibility());
        // Settings is opened again to see its label change back to Sign in.
        host.click(R.id.main_header_view_right_btn_settings);
        settings = host.dialog(SettingsFragment.class);
        sharing = settings.getView().findViewById(R.id.fragment_settings_item_sharing_text);
        assertEquals("Sign in to Twitter", sharing.getText().toString());
    }

    /**
     * Taps the login cover, waits for the web view to load the sign-in page, and answers it with
     * Sign in (or Cancel); the callback URL the server sends back goes to the app's WebViewClient.
     */
    private void signIn(boolean allow) throws Exception {
        // Twitter answers after the dialog shows, as over a real network: the app's tasks wait
        // behind a gate until then (the dialog drops a sign-in page that comes before it shows).
        CountDownLatch shown = holdTasks();
        // The live video plays before the dialog opens.
        assertLiveVideo(true);
        // The cover's click opens the sign-in dialog, and the app's requests queue behind the gate
        // set above.
        find(R.id.fragment_share_login_cover_view).performClick();
        TwitterLoginFragment login = host.dialog(TwitterLoginFragment.class);
        // The gate is released only once the dialog is visible, so the sign-in page arrives after
        // it shows.
        assertTrue(host.runUntil(login::isVisible, 10000));
        shown.countDown();
        // While the dialog covers the screen, the live video stops.
        assertLiveVideo(false);
        WebView web = login.getView().findViewById(R.id.web_view);
        // Robolectric's shadow records the last URL the web view loaded, so a non-null value means
        // the sign-in page was requested.
        assertTrue(host.runUntil(() -> shadowOf(web).getLastLoadedUrl() != null, 10000));
        AppHost.screenshot(login.getDialog().getWindow().getDecorView(),
                "target/share-" + device() + "-signin.png");
        // Answers the page as "viewer", allowing or cancelling the sign-in.
        AppHost.answerTwitterSignIn(web, "viewer", allow);
        // The dialog is removed once the answer comes back.
        assertTrue(host.runUntil(() -> !login.isAdded(), 10000));
        // The live video plays again once the dialog is gone.
        assertLiveVideo(true);
        if (allow) {
            // After an allowed sign-in the search runs, so the list fills.
            assertTrue(host.runUntil(() -> !rows().isEmpty(), 10000));
        } else {
            // After a cancelled sign-in no list comes; the short run lets the toast post.
            host.run(200);
        }
    }

    /** Holds the app's background tasks until the returned latch is counted down. */
    private static CountDownLatch holdTasks() {
        // A count of 1 means a single countDown opens the gate.
        CountDownLatch latch = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time in the order they were given, so this blocking
        // task holds back every AsyncTask queued on it after it.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                // The 10-second timeout opens the gate on its own if a test never counts it down,
                // so the queue cannot stay blocked.
                latch.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that the catch cleared.
                Thread.currentThread().interrupt();
            }
        });
        return latch;
    }

    /** Taps Tweet and waits for the server's answer. */
    private void tweet() {
        // Clearing earlier toasts means the wait below can only end on this tweet's answer.
        ShadowToast.reset();
        host.click(R.id.fragment_share_twitter_tweet_btn);
        assertTrue(host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        assertEquals("Your tweet was sent.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Pulls the list down from its top (or up from its bottom) past the threshold and lets go,
     * then waits for the search to end.
     */
    private void pull(boolean down) {
        PivotPullToRefreshListView view = startPull(down);
        // isRefreshing turns false when the search ends, whether it succeeded or failed.
        assertTrue(host.runUntil(() -> !view.isRefreshing(), 10000));
        // The extra run lets the list's rows update after the refresh state ends.
        host.run(200);
    }

    /** Pulls the list as pull does, and returns while its search runs. */
    private PivotPullToRefreshListView startPull(boolean down) {
        PivotPullToRefreshListView view = list();
        float x = view.getWidth() / 2f;
        // A pull down starts a quarter of the way down and a pull up three quarters down, so the
        // drag has room in its direction.
        float y = down ? view.getHeight() / 4f : view.getHeight() * 3 / 4f;
        // 100 dp in pixels, negative for a pull up. At mdpi's density of 1.0 it is 100 px; at
        // density 2.0 it would be 200 px.
        float step = (down ? 1 : -1) * 100 * view.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_UP};
        // With a 100 px step the points go 0, 25, 100, 100. The first small move starts the drag
        // and the second carries it past the threshold before the finger lifts.
        float[] offsets = {0, step / 4, step, step};
        for (int i = 0; i < actions.length; i++) {
            // Events are 20 ms apart from the same down time, with no meta state.
            MotionEvent event = MotionEvent.obtain(t, t + i * 20, actions[i], x, y + offsets[i], 0);
            view.dispatchTouchEvent(event);
            // Recycling returns each obtained event to MotionEvent's pool.
            event.recycle();
        }
        // A refreshing state proves the drag passed the threshold and started a search.
        assertTrue(view.isRefreshing());
        return view;
    }

    /** The configured search query, which each tweet carries. */
    private static String query() {
        // The query comes from the app's config, so the tests follow whatever query is set there.
        return ConfigManager.getValue("twitterSearchQuery");
    }

    private PivotPullToRefreshListView list() {
        return (PivotPullToRefreshListView) find(R.id.fragment_share_twitter_list_view);
    }

    /** The tweets the list shows, in order. */
    private List<Status> rows() {
        // Rows come from the adapter, not from child views, so tweets outside the visible area are
        // included.
        ListView view = list().getRefreshableView();
        List<Status> rows = new ArrayList<>();
        // Without an adapter the loop never runs and the list is empty.
        for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
            rows.add((Status) view.getAdapter().getItem(i));
        }
        return rows;
    }

    private View find(int id) {
        // Each lookup searches the current top activity, so it follows tab changes and new
        // activities.
        return host.top().findViewById(id);
    }

    private void screenshot(String name) throws Exception {
        // Captures the whole window of the top activity to target/share-<device>-<name>.png.
        AppHost.screenshot(host.top().getWindow().getDecorView(),
                "target/share-" + device() + "-" + name + ".png");
    }
}
