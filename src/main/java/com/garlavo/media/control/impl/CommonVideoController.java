/*
 * Drives one MediaPlayer per opened request and keeps the player, the tracker made for that open
 * and the play/pause button in step. openMedia releases the previous player and tracker, makes a
 * new tracker, then prepares the new player asynchronously; onPrepared, onCompletion and onError
 * come back from the player and update tracker and controls. The surface may appear before or
 * after the player exists, so both openMedia and surfaceCreated attach it. Full screen is separate
 * state: setFullScreen records each layout change so the opposite call can undo it.
 */
package com.garlavo.media.control.impl;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.garlavo.common.assist.ResourcesManager;
import com.garlavo.media.control.MediaAnalytics;
import com.garlavo.media.control.MediaConfigurator;
import com.garlavo.media.control.MediaError;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.VideoController;
import com.garlavo.media.core.DataType;

import java.util.ArrayList;

/**
 * Plays the request's URL with the platform {@link MediaPlayer} on its surface, and tells the
 * trackers of its analytics what happens. Its children are found by name, as the library's
 * layouts give them: {@code m_surface} (SurfaceView), {@code m_play_pause} (CompoundButton,
 * checked while playing), {@code m_full_screen} and {@code m_full_screen_extra} (buttons) and
 * {@code m_message_text} (TextView for errors).
 */
public class CommonVideoController extends VideoController implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, SurfaceHolder.Callback {

    private static final MediaConfigurator CONFIGURATOR = new MediaConfigurator() {
        @Override
        public int getDefaultBandwidth() {
            // the platform player picks the bitrate itself
            return 0;
        }
    };

    private MediaAnalytics mAnalytics;
    /**
     * The tracker of the current open, or null when there is no analytics, it made no tracker, or
     * the media was released.
     */
    private MediaAnalytics.MediaTracker mTracker;
    private OnCompletionListener mCompletionListener;
    private OnFullScreenChangedListener mFullScreenListener;

    private MediaPlayer mPlayer;
    private MediaRequest mRequest;
    private MediaError mLastError;
    private SurfaceHolder mSurfaceHolder;
    /**
     * True only between onPrepared and a release or error; the queries that touch mPlayer check it
     * first.
     */
    private boolean mPrepared;
    /**
     * Records the user's last choice, so a pause asked for during preparation leaves the player
     * prepared but not started.
     */
    private boolean mPaused;
    /**
     * Elapsed-realtime clock at open; onPrepared subtracts it for the startup time, e.g. open at
     * 10000 and prepared at 10750 gives 750.
     */
    private long mOpenTime;

    private boolean mFullScreen;
    /** Views hidden and sizes changed for full screen, to be put back when it ends. */
    private final ArrayList<View> mHiddenViews = new ArrayList<View>();
    /**
     * Each entry is {view, old width, old height}, read back in setFullScreen with the matching
     * casts.
     */
    private final ArrayList<Object[]> mStretchedViews = new ArrayList<Object[]>();

    private CompoundButton mPlayPauseButton;
    private View mFullScreenButton;
    private View mFullScreenExtraButton;
    private TextView mMessageText;

    public CommonVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Any child not found stays null and every later use checks for null, so a layout may
        // leave controls out.
        SurfaceView surface = (SurfaceView) findChild("m_surface");
        if (surface != null) {
            surface.getHolder().addCallback(this);
        }
        mPlayPauseButton = (CompoundButton) findChild("m_play_pause");
        if (mPlayPauseButton != null) {
            mPlayPauseButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isPlaying()) {
                        pauseMedia();
                    } else {
                        resumeMedia();
                    }
                }
            });
        }
        OnClickListener fullScreenClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFullscreen();
            }
        };
        mFullScreenButton = findChild("m_full_screen");
        if (mFullScreenButton != null) {
            mFullScreenButton.setOnClickListener(fullScreenClick);
        }
        mFullScreenExtraButton = findChild("m_full_screen_extra");
        if (mFullScreenExtraButton != null) {
            mFullScreenExtraButton.setOnClickListener(fullScreenClick);
        }
        mMessageText = (TextView) findChild("m_message_text");
        // Puts the button in its unchecked, disabled state before any media is opened.
        updateControls();
    }

    private View findChild(String name) {
        // The id is looked up by name at run time; a result of 0 is taken as no such id and gives
        // null.
        int id = ResourcesManager.getInstance(getContext()).getIdResource(name);
        return id == 0 ? null : findViewById(id);
    }

    public void setMediaAnalytics(MediaAnalytics analytics) {
        mAnalytics = analytics;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mCompletionListener = listener;
    }

    public void setOnFullScreenChangedListener(OnFullScreenChangedListener listener) {
        mFullScreenListener = listener;
    }

    public void setSupportFullScreenControls(boolean supported) {
        int visibility = supported ? VISIBLE : GONE;
        if (mFullScreenButton != null) {
            mFullScreenButton.setVisibility(visibility);
        }
        if (mFullScreenExtraButton != null) {
            mFullScreenExtraButton.setVisibility(visibility);
        }
    }

    /**
     * Advertisements are not played by this controller; the mode is accepted and has no effect.
     */
    public void setAdvertisementMode(int mode) {
    }

    /**
     * Stops what plays now and starts the request's media.
     */
    public void openMedia(MediaRequest request) {
        // Passing true tells the old tracker other media replaces it, and that tracker is
        // destroyed before the new one is made, so two trackers are never live at once.
        release(true);
        mRequest = request;
        // Clears what the previous open left, so queries and the button show nothing stale while
        // the new player prepares.
        mLastError = null;
        mPrepared = false;
        mPaused = false;
        showMessage(null);
        // Made before the player so trackOpen precedes every other callback of this open.
        mTracker = mAnalytics != null ? mAnalytics.createTracker(this) : null;
        if (mTracker != null) {
            mTracker.trackOpen();
        }
        mOpenTime = SystemClock.elapsedRealtime();
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        try {
            mPlayer.setDataSource(request.getUrl());
            // When the surface already exists it is attached now; otherwise surfaceCreated
            // attaches it later.
            if (mSurfaceHolder != null) {
                mPlayer.setDisplay(mSurfaceHolder);
            }
            // Returns at once; onPrepared or onError follows from the player.
            mPlayer.prepareAsync();
        } catch (Exception e) {
            // setDataSource and prepareAsync can throw; such a failure is reported like a player
            // error, with the unknown code.
            fail(MediaPlayer.MEDIA_ERROR_UNKNOWN, e.toString());
        }
        updateControls();
    }

    /**
     * Stops playback and lets the trackers go.
     */
    public void releaseMedia() {
        release(false);
        updateControls();
    }

    public void pauseMedia() {
        // The tracker hears of a pause only when playback was actually running, while mPaused is
        // set either way.
        if (isPlaying()) {
            mPlayer.pause();
            if (mTracker != null) {
                mTracker.trackPause(true);
            }
        }
        mPaused = true;
        updateControls();
    }

    public void resumeMedia() {
        // Before preparation only the flag changes, and onPrepared then starts playback.
        if (mPrepared && !isPlaying()) {
            mPlayer.start();
            if (mTracker != null) {
                mTracker.trackResume(true);
            }
        }
        mPaused = false;
        updateControls();
    }

    private void release(boolean isMediaSwitched) {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            mPrepared = false;
        }
        if (mTracker != null) {
            // trackRelease comes before destroyTracker, so the tracker gets its last event before
            // it is handed back.
            mTracker.trackRelease(isMediaSwitched);
            mAnalytics.destroyTracker(mTracker);
            mTracker = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mPrepared = true;
        if (mTracker != null) {
            mTracker.trackPrepared(SystemClock.elapsedRealtime() - mOpenTime);
        }
        if (!mPaused) {
            mp.start();
        }
        updateControls();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mTracker != null) {
            mTracker.trackCompletion();
        }
        updateControls();
        if (mCompletionListener != null) {
            // The outside listener runs last, after tracker and controls, so it sees the finished
            // state.
            mCompletionListener.onCompletion();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Only the code and a text with both numbers are kept, e.g. what=1 and extra=2 give the
        // message "what=1, extra=2".
        fail(what, "what=" + what + ", extra=" + extra);
        // handled: the player does not go on to report a completion
        return true;
    }

    private void fail(int what, String message) {
        mLastError = new MediaError(what, message);
        // Clearing mPrepared disables the button and stops position, duration and live queries
        // from reading the failed player.
        mPrepared = false;
        if (mTracker != null) {
            // Every failure here, including one thrown during openMedia, is reported with true.
            mTracker.trackError(true);
        }
        // The text of the string resource VIDEO_ERR_DEFAULT replaces the raw message when found; 0
        // means there is no such resource.
        int text = ResourcesManager.getInstance(getContext()).getStringResource("VIDEO_ERR_DEFAULT", 0);
        showMessage(text != 0 ? getContext().getString(text) : message);
        updateControls();
    }

    private void showMessage(String message) {
        if (mMessageText != null) {
            mMessageText.setText(message);
            // A null message hides the text view, which is how openMedia clears an old error.
            mMessageText.setVisibility(message == null ? GONE : VISIBLE);
        }
    }

    private void updateControls() {
        if (mPlayPauseButton != null) {
            // Checked follows real playback, and enabled needs a prepared player, so before
            // preparation or after an error the button cannot be pressed.
            mPlayPauseButton.setChecked(isPlaying());
            mPlayPauseButton.setEnabled(mPrepared);
        }
    }

    public void toggleFullscreen() {
        setFullScreen(!mFullScreen);
    }

    /**
     * Full screen hides the status bar and stretches this view over its window: every ancestor is
     * made to match its parent and their other children are hidden, until full screen ends.
     */
    public void setFullScreen(boolean fullScreen) {
        // A call with the current state does nothing, so records are never taken twice or restored
        // from empty lists.
        if (fullScreen == mFullScreen) {
            return;
        }
        mFullScreen = fullScreen;
        // The status-bar flag needs an activity window; with another context only the layout
        // changes.
        if (getContext() instanceof Activity) {
            if (fullScreen) {
                ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        if (fullScreen) {
            View child = this;
            ViewParent parent = getParent();
            // Climbs until the child is the android.R.id.content view or there is no parent group,
            // so the content view keeps its size and its siblings stay visible.
            while (parent instanceof ViewGroup && child.getId() != android.R.id.content) {
                ViewGroup group = (ViewGroup) parent;
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params != null) {
                    // Old sizes are saved before being overwritten, e.g. a view 200 pixels high is
                    // recorded as 200 and set to match its parent.
                    mStretchedViews.add(new Object[]{child, params.width, params.height});
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    child.setLayoutParams(params);
                }
                for (int i = 0; i < group.getChildCount(); i++) {
                    View sibling = group.getChildAt(i);
                    // Only visible siblings are hidden and recorded, so ones already invisible or
                    // gone stay that way when full screen ends.
                    if (sibling != child && sibling.getVisibility() == VISIBLE) {
                        sibling.setVisibility(GONE);
                        mHiddenViews.add(sibling);
                    }
                }
                child = group;
                parent = group.getParent();
            }
        } else {
            // Undo walks the records in the order they were taken, and the lists are cleared
            // afterwards so the next full screen starts empty.
            for (Object[] stretched : mStretchedViews) {
                View view = (View) stretched[0];
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.width = (Integer) stretched[1];
                params.height = (Integer) stretched[2];
                view.setLayoutParams(params);
            }
            for (View view : mHiddenViews) {
                view.setVisibility(VISIBLE);
            }
            mStretchedViews.clear();
            mHiddenViews.clear();
        }
        if (mFullScreenListener != null) {
            mFullScreenListener.onFullScreenChanged(fullScreen);
        }
    }

    @Override
    public boolean isFullScreen() {
        return mFullScreen;
    }

    @Override
    public boolean isPlaying() {
        return mPlayer != null && mPrepared && mPlayer.isPlaying();
    }

    @Override
    public MediaRequest getMediaRequest() {
        return mRequest;
    }

    @Override
    public MediaConfigurator getConfigurator() {
        return CONFIGURATOR;
    }

    /**
     * A stream with no known length (the platform player gives 0 or less) is live.
     */
    @Override
    public boolean isLive() {
        return mPrepared && mPlayer.getDuration() <= 0;
    }

    @Override
    public int getDuration() {
        // Negative lengths from the player are reported as 0, the unknown value.
        return mPrepared ? Math.max(mPlayer.getDuration(), 0) : 0;
    }

    @Override
    public long getCurrentPosition() {
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    /**
     * The platform player does not tell its bitrate.
     */
    @Override
    public DataType.IdBitrate getCurrentBitrate() {
        return null;
    }

    @Override
    public long getBytesLoaded() {
        return 0;
    }

    @Override
    public int getDropFrameCount() {
        return 0;
    }

    @Override
    public MediaError getLastError() {
        return mLastError;
    }

    @Override
    public DataType.SeekRange getSeekRange() {
        return null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        if (mPlayer != null) {
            mPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The player is detached because this holder's surface is no longer valid.
        mSurfaceHolder = null;
        if (mPlayer != null) {
            mPlayer.setDisplay(null);
        }
    }
}
