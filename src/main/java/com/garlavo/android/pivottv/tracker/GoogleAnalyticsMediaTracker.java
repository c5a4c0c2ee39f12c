/*
 * Reports video playback to Google Analytics through STAnalyticsTracker. It sends a start event on
 * open, a one-time 50 percent event, a completion event and a repeating duration event while
 * playback runs. PivotMediaAnalytics is the factory the player uses, and each createTracker call
 * builds a GoogleMediaTracker that wraps a fresh InnerMediaTracker, which receives the player
 * callbacks. InnerMediaTracker stamps pause and resume times into its AnalyticsHolder and folds
 * each pause into a running total with countTime; the position check uses that total to measure
 * watched time. Its AnalyticsHandler keeps one delayed message queued while playing, and pause,
 * seek, completion, release and reset stop it.
 */
package com.garlavo.android.pivottv.tracker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.garlavo.android.pivottv.component.provider.STAnalyticsTracker;
import com.garlavo.android.pivottv.component.provider.Tracking;
import com.garlavo.android.pivottv.component.provider.googleanalytics.GAEventParams;
import com.garlavo.android.pivottv.ui.player.VideoParams;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.media.control.MediaAnalytics;
import com.garlavo.media.control.MediaControl;

public class GoogleAnalyticsMediaTracker {

	/**
	 * STATE is the value that getGoogleAnalyticsEvent maps to the 50 percent event.
	 */
	private enum VIDEO_STATE {
		VIDEO_OPEN, VIDEO_COMPLETION, STATE
	};

	/**
	 * Entry point for player setup; the returned factory keeps the context and params and passes
	 * them to every tracker it creates.
	 */
	public static MediaAnalytics createInstance(Context context,
			VideoParams params) {
		return new PivotMediaAnalytics(context, params);
	}

	/**
	 * Builds one InnerMediaTracker per tracker and tears it down on reset.
	 */
	private static class GoogleMediaTracker extends MediaAnalytics.WrappedMediaTracker {
		public GoogleMediaTracker(Context context, MediaControl player,
				VideoParams params) {
			super();
			mInnerTracker = new InnerMediaTracker(context, player, params);
		}

		@Override
		public void trackPrepared(long elapsedRealtime) {
			super.trackPrepared(elapsedRealtime);
		}
		
		@Override
		public void trackReset(boolean openingMeida) {
			super.trackReset(openingMeida);
			// The inner tracker is destroyed before it is dropped, so its pending duration message
			// is removed and its holder state is cleared rather than left queued.
			if (mInnerTracker instanceof InnerMediaTracker) {
				((InnerMediaTracker) mInnerTracker).destroy();
			}
			mInnerTracker = null;
		}
		
	}

	/**
	 * Holds per-playback timing state; the duration is read again when the media is prepared, since
	 * a player knows it only then.
	 */
	public static class InnerMediaTracker extends MediaAnalytics.SimpleMediaTracker {

		// track position for 50% view
		private int mDuration;
		/**
		 * Half of the duration by integer division, e.g. a duration of 125 gives 62; it is the
		 * threshold for the 50 percent event.
		 */
		private int mHalfDuration;
		private MediaControl mPlayer;
		private VideoParams mVideoParams;
		/**
		 * Watched time as computed on the latest position update; it is compared with
		 * mHalfDuration.
		 */
		private long							mPlayTime;
		private AnalyticsHolder 			  	mAnalyticsHolder;
		private AnalyticsHandler				mAnalyticsHandler;
		
		public InnerMediaTracker(Context context, MediaControl player,
				VideoParams params) {
			super(player);
			mPlayer = player;
			mVideoParams = params;
			mDuration = mPlayer.getDuration();
			mHalfDuration = mDuration / 2;
			mAnalyticsHolder = new AnalyticsHolder(context);
			mAnalyticsHandler = new AnalyticsHandler();
		}

		@Override
		protected void trackPositionUpdate(long position) {
			super.trackPositionUpdate(position);
			// Live streams have no fixed length and paused playback adds no watched time, so
			// neither is checked.
			if (mPlayer.isLive() || !mPlayer.isPlaying()) {
				return;
			}
			if (mAnalyticsHolder.getHasNotTrack50Percent()) {
				// Up to the halfway point the player position is used directly. Beyond it, watched
				// time is wall-clock time since preparation minus the accumulated pause time, so a
				// seek past the middle does not fire the event by itself. Example: half 60000,
				// start at T, now T+75000 and pauses totalling 10000 give 65000, which fires the
				// event.
				if (position <= mHalfDuration) {
					mPlayTime = position;
				} else {
					mPlayTime = System.currentTimeMillis() - mAnalyticsHolder.getVideoStartTime() - mAnalyticsHolder.getVideoPauseLastTime();
				}
				if (mPlayTime >= mHalfDuration) {
					// The flag is cleared right after sending, so the event is reported at most
					// once until initilize re-arms it.
					mAnalyticsHolder.trackerGoogleAnalytics(VIDEO_STATE.STATE);
					mAnalyticsHolder.setHasNotTrack50Percent(false);
				}
			}
		}

		@Override
		public void trackOpen() {
			super.trackOpen();
			mAnalyticsHolder.trackerGoogleAnalytics(VIDEO_STATE.VIDEO_OPEN);
			countTime();
		}

		@Override
		public void trackPrepared(long elapsedRealtime) {
			super.trackPrepared(elapsedRealtime);
			mDuration = mPlayer.getDuration();
			mHalfDuration = mDuration / 2;
			// The duration timer starts at preparation, and the start time stamped here is the
			// base for the wall-clock watched time in trackPositionUpdate.
			mAnalyticsHandler.trackAnalyticsFiveMinute();
			mAnalyticsHolder.setVideoStartTime(System.currentTimeMillis());
			countTime();
		}

		@Override
		public void trackPause(boolean userRequested) {
			super.trackPause(userRequested);
			// Pausing cancels the pending duration message and stamps the pause; the resume that
			// follows closes the interval.
			mAnalyticsHandler.stopTrackAnalyticsFiveMinute();
			mAnalyticsHolder.setVideoPauseTime(System.currentTimeMillis());
			countTime();
		}

		@Override
		public void trackResume(boolean userRequested) {
			super.trackResume(userRequested);
			// Restarting the timer begins a full interval again, so time played before a pause
			// does not count toward the next duration event.
			mAnalyticsHandler.trackAnalyticsFiveMinute();
			mAnalyticsHolder.setVideoResumeTime(System.currentTimeMillis());
			countTime();
		}

		@Override
		public void trackSeek(long position) {
			super.trackSeek(position);
			// A seek is handled like a pause until trackSeekCompleted stamps the matching resume,
			// so time spent seeking is added to the pause total.
			mAnalyticsHandler.stopTrackAnalyticsFiveMinute();
			mAnalyticsHolder.setVideoPauseTime(System.currentTimeMillis());
			countTime();
		}

		@Override
		public void trackSeekCompleted() {
			super.trackSeekCompleted();
			mAnalyticsHandler.trackAnalyticsFiveMinute();
			mAnalyticsHolder.setVideoResumeTime(System.currentTimeMillis());
			countTime();
		}

		@Override
		public void trackCompletion() {
			super.trackCompletion();
			mAnalyticsHolder.trackerGoogleAnalytics(VIDEO_STATE.VIDEO_COMPLETION);
			mAnalyticsHandler.stopTrackAnalyticsFiveMinute();
			countTime();
		}

		/**
		 * Adds the gap between the last pause and resume stamps to the pause total, then clears
		 * both stamps; it acts only when the resume stamp is later. Example: a pause at 1000 and a
		 * resume at 4000 add 3000. When only a pause has been stamped, the resume stamp is 0, so
		 * nothing changes until the resume arrives.
		 */
		private void countTime() {
			if (mAnalyticsHolder.getVideoResumeTime() > mAnalyticsHolder
					.getVideoPauseTime()) {
				long pauseRangTime = mAnalyticsHolder.getVideoPauseLastTime()
						+ (mAnalyticsHolder.getVideoResumeTime() - mAnalyticsHolder
								.getVideoPauseTime());
				// The total is only replaced when a pause stamp exists and the result is positive,
				// so a resume stamp paired with a zero pause stamp (resume with no pause) is ignored.
				if (mAnalyticsHolder.getVideoPauseTime() > 0L && pauseRangTime > 0L) {
					mAnalyticsHolder.setVideoPauseLastTime(pauseRangTime);
				}
				mAnalyticsHolder.setVideoPauseTime(0);
				mAnalyticsHolder.setVideoResumeTime(0);
			}
		}
		
		/**
		 * Called by GoogleMediaTracker.trackReset; it resets the timing and the 50 percent flag
		 * and removes the pending duration message.
		 */
		public void destroy() {
			mAnalyticsHolder.initilize();
			mAnalyticsHandler.stopTrackAnalyticsFiveMinute();
			mAnalyticsHolder.destroy();
		}
		
		@Override
		public void trackRelease(boolean openingMeida) {
			super.trackRelease(openingMeida);
			// Resetting here lets the same tracker report a new 50 percent event for the next
			// media.
			mAnalyticsHolder.initilize();
			mAnalyticsHandler.stopTrackAnalyticsFiveMinute();			
		}
		
		/**
		 * The handler is bound to the Looper of the thread that builds the tracker, so that thread
		 * needs a Looper, and messages are handled there.
		 */
		@SuppressLint({"HandlerLeak", "HandlerLeak"})
		private class AnalyticsHandler extends Handler {

			private long durationInterval;
			public static final int TRACK_GOOGLE_ANALYTICS = 1;
			
			public AnalyticsHandler() {
				// The config value is in seconds and a missing value means 300000 ms; for example
				// "120" gives 120000 ms. A value Long.valueOf cannot parse throws
				// NumberFormatException here.
				String duration = ConfigManager.getValue("gaDurationInterval");
				if (duration == null) {
					durationInterval = 1000 * 60 * 5;
				} else {
					durationInterval = Long.valueOf(duration) * 1000;
				}
			}
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == TRACK_GOOGLE_ANALYTICS) {
					mAnalyticsHolder.trackerGoogleAnalyticsFiveMinute(durationInterval);
				}
				// Rescheduling happens after every message, so the duration event repeats each
				// interval until it is stopped.
				trackAnalyticsFiveMinute();
			}
			
			public void trackAnalyticsFiveMinute() {
				// Any pending message is removed first, so only one stays queued and each call
				// restarts the full interval.
				if (hasMessages(TRACK_GOOGLE_ANALYTICS)) {
					removeMessages(TRACK_GOOGLE_ANALYTICS);
				}
				sendEmptyMessageDelayed(TRACK_GOOGLE_ANALYTICS, durationInterval);
			}

			public void stopTrackAnalyticsFiveMinute() {
				if (hasMessages(TRACK_GOOGLE_ANALYTICS)) {
					removeMessages(TRACK_GOOGLE_ANALYTICS);
				}
			}
		}
		
		private class AnalyticsHolder {
			private long videoPauseLastTime = 0L;
			private long videoStartTime = 0L;
			private long videoPauseTime = 0L;
			private long videoResumeTime = 0L;
			private boolean hasNotTrack50Percent = true;
			/**
			 * trackerGoogleAnalytics caches this on first use, while the duration event reads the
			 * params again each time.
			 */
			private Tracking mTrackParams;
			private Context mContext;

			public AnalyticsHolder(Context context) {
				mContext = context;
			}

			public long getVideoPauseLastTime() {
				return videoPauseLastTime;
			}

			public void setVideoPauseLastTime(long videoPauseLastTime) {
				this.videoPauseLastTime = videoPauseLastTime;
			}

			public long getVideoStartTime() {
				return videoStartTime;
			}

			public void setVideoStartTime(long videoStartTime) {
				this.videoStartTime = videoStartTime;
			}

			public long getVideoPauseTime() {
				return videoPauseTime;
			}

			public void setVideoPauseTime(long videoPauseTime) {
				this.videoPauseTime = videoPauseTime;
			}

			public long getVideoResumeTime() {
				return videoResumeTime;
			}

			public void setVideoResumeTime(long videoResumeTime) {
				this.videoResumeTime = videoResumeTime;
			}

			public boolean getHasNotTrack50Percent() {
				return hasNotTrack50Percent;
			}

			public void setHasNotTrack50Percent(boolean hasNotTrack50Percent) {
				this.hasNotTrack50Percent = hasNotTrack50Percent;
			}

			/**
			 * Drops the event when the state maps to no action or the video params carry no
			 * tracking info; these events always carry the value 0.
			 */
			public void trackerGoogleAnalytics(VIDEO_STATE videoState) {
				if (videoState == null) {
					return;
				}
				String action = getGoogleAnalyticsEvent(videoState);
				if (TextUtils.isEmpty(action)) {
					return;
				}
				if (mTrackParams == null) {
					mTrackParams = getTracking();
				}
				if (mTrackParams == null) {
					return;
				}
				Tracking.TRACKING_CATEGORY t = mTrackParams.getCategory();
				// The category must be non-null, since a switch on a null enum throws
				// NullPointerException. Categories other than the two mapped ones produce a null
				// category string.
				String category = getGoogleAnalyticsCategory(t);
				String label = mTrackParams.getLabel();
				GAEventParams params = new GAEventParams(category, action, label, 0);
				STAnalyticsTracker.getInstance(mContext.getApplicationContext())
						.trackEvent(params);
			}

			public void trackerGoogleAnalyticsFiveMinute(long durationInterval) {
				Tracking trackParams = getTracking();
				if (trackParams != null) {
					String category = getGoogleAnalyticsCategory(trackParams.getCategory());
					String action = "Video Duration";
					String label = trackParams.getLabel();
					// The event value is the interval in seconds, e.g. 300000 ms gives 300.
					GAEventParams params = new GAEventParams(category, action, label, durationInterval / 1000);
					STAnalyticsTracker.getInstance(mContext).trackEvent(params);
				}
			}
			
			private Tracking getTracking() {
				return mVideoParams != null ? mVideoParams.getTrackingParams() : null;
			}
			
			/**
			 * Clears all stamps and re-arms the 50 percent event.
			 */
			public void initilize() {
				videoPauseLastTime = 0L;
				videoPauseTime = 0L;
				videoResumeTime = 0L;
				videoStartTime = 0L;
				hasNotTrack50Percent = true;
			}

			public void destroy() {
			}

			private String getGoogleAnalyticsEvent(VIDEO_STATE state) {
				String event = null;
				switch (state) {
				case VIDEO_OPEN:
					event = "Video Start";
					break;
				case VIDEO_COMPLETION:
					event = "Video Complete";
					break;
				case STATE:
					event = "Video 50 Percent";
					break;
				}
				return event;
			}
			
			private String getGoogleAnalyticsCategory(Tracking.TRACKING_CATEGORY category) {
				String category1 = null;
				switch (category) {
				case CHANNEL_LIVE:
					category1 = "Channel Live";
					break;
				case VIDEOS:
					category1 = "Videos";
					break;
				}
				return category1;
			}
		}
	}

	public static class PivotMediaAnalytics implements MediaAnalytics {
		private final Context context;
 		private final VideoParams params;

		PivotMediaAnalytics(Context context, VideoParams params) {
			this.context = context;
			this.params = params;
		}

		@Override
		public MediaTracker createTracker(MediaControl player) {
			// A new tracker is built for every player, so trackers share no timing state.
			return new GoogleMediaTracker(context, player, params);
		}
		
		@Override
		public void destroyTracker(MediaTracker tracker) {

		}
	}
}
