/*
 * Connects the media player's analytics hooks to QoS tracking. MEDIA_ANALYSIS creates a
 * NeuQosTracker for a player only when its request carries QoSParams, then starts its periodic
 * position updates and stops them when the tracker is destroyed. NeuQosTracker forwards each
 * player event to its own GarlavoQoSTracker, reading extra state from the player. It keeps a
 * fallback bitrate for moments when the player reports none.
 */
package com.garlavo.android.tracker;

import com.garlavo.android.tracker.qos.bean.QoSParams;
import com.garlavo.media.control.MediaAnalytics;
import com.garlavo.media.control.MediaConfigurator;
import com.garlavo.media.control.MediaControl;
import com.garlavo.media.control.MediaError;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.core.DataType;

import java.util.Map;

public class Tracker {

    public final static MediaAnalytics MEDIA_ANALYSIS = new MediaAnalytics() {
        // Interval handed to startUpdatePosition for periodic position reports.
        private final static int UPDATE_POSITION = 5 * 1000;

        @Override
        public MediaTracker createTracker(MediaControl control) {
            MediaRequest mediaRequest = control.getMediaRequest();
            Object qosParamsObject = mediaRequest.getParam(QoSParams.KEY);
            NeuQosTracker tracker = null;
            if (qosParamsObject != null && qosParamsObject instanceof QoSParams) {
                QoSParams qosParams = (QoSParams) qosParamsObject;
                tracker = new NeuQosTracker(control, qosParams);
                tracker.startUpdatePosition(UPDATE_POSITION);
            }
            // Null when the request has no QoSParams under QoSParams.KEY or holds another type
            // there; such media is not tracked.
            return tracker;
        }

        @Override
        public void destroyTracker(MediaTracker tracker) {
            if (tracker != null && tracker instanceof NeuQosTracker) {
                ((NeuQosTracker) tracker).stopUpdatePosition();
            }
        }
    };

    private static class NeuQosTracker extends MediaAnalytics.SimpleMediaTracker {
        private final GarlavoQoSTracker mTracker;
        /**
         * Fallback bitrate in the units sent to the QoS tracker. It is set from the configurator's
         * default bandwidth on open, then replaced by each non-null switched bitrate divided by
         * 1000.
         */
        private int mDefaultBitrate;

        public NeuQosTracker(MediaControl control, QoSParams qosParams) {
            super(control);
            mTracker = new GarlavoQoSTracker(qosParams);
        }

        @Override
        public void trackOpen() {
            super.trackOpen();

            MediaConfigurator configurator = mPlayer.getConfigurator();
            if (configurator != null) {
                // Left at its earlier value, zero on a fresh tracker, when there is no
                // configurator.
                mDefaultBitrate = configurator.getDefaultBandwidth();
            }

            mTracker.trackOpen();
        }


        @Override
        public void trackRelease(boolean isMediaSwitched) {
            super.trackRelease(isMediaSwitched);

            mTracker.trackRelease();
        }

        @Override
        public void trackPrepared(long startupTime) {
            super.trackPrepared(startupTime);

            // Unlike GarlavoQoSTracker.trackPrepared, which reports position 0, this sends the
            // player's actual position, bitrate and counters before startTrack.
            mTracker.trackStartupTime(startupTime);
            mTracker.trackStreamType(mPlayer.isLive());
            mTracker.trackWindowMode(mPlayer.isFullScreen());

            // As in trackOpen, the configurator may be null here; it then counts as no default.
            MediaConfigurator configurator = mPlayer.getConfigurator();
            mTracker.trackBitrateSwitched(configurator != null && configurator.getDefaultBandwidth() > 0);


            DataType.IdBitrate currentBitrate = mPlayer.getCurrentBitrate();
            // The player's bitrate is divided by 1000 to match mDefaultBitrate; for example,
            // 2500000 becomes 2500, and null falls back to mDefaultBitrate.
            int bitrate = currentBitrate == null ? mDefaultBitrate : currentBitrate.bitrate / 1000;
            mTracker.trackPlayerUpdate(
                    mPlayer.getCurrentPosition(),
                    mPlayer.getDuration(),
                    bitrate,
                    mPlayer.getBytesLoaded(),
                    mPlayer.getDropFrameCount(),
                    mPlayer.isFullScreen()
            );

            mTracker.startTrack();
        }

        @Override
        public void trackCompletion() {
            super.trackCompletion();

            mTracker.trackCompletion();
            mTracker.stopTrack();
        }

        @Override
        public void trackError(boolean isMediaPlayer) {
            super.trackError(isMediaPlayer);
            MediaError mediaError = mPlayer.getLastError();
            // With no last error, -1 and a null message are reported.
            mTracker.trackError(mediaError != null ? mediaError.what : -1,
                    mediaError != null ? mediaError.message : null);
        }

        @Override
        public void trackReset(boolean isMediaSwitched) {
            super.trackReset(isMediaSwitched);
            mTracker.trackReset();
        }

        @Override
        public void trackBitrateSwitched(DataType.IdBitrate bitrate) {
            super.trackBitrateSwitched(bitrate);
            // A null bitrate is ignored and keeps the previous fallback. Otherwise the new value
            // becomes the fallback, and GarlavoQoSTracker records only whether it is positive.
            if (bitrate != null) {
                mDefaultBitrate = bitrate.bitrate / 1000;
                mTracker.trackBitrateSwitched(mDefaultBitrate);
            }
        }

        @Override
        public void trackCodecInformationReady(Map<String, String> codecInformation) {
            // Passed straight through without calling the superclass method.
            mTracker.trackCodecInformationReady(codecInformation);
        }

        @Override
        protected void trackPositionUpdate(long currentPosition) {
            super.trackPositionUpdate(currentPosition);
            DataType.IdBitrate currentBitrate = mPlayer.getCurrentBitrate();
            // For example, on-demand media at 65000 with a seek range beginning at 5000 reports
            // 60000. Live media, or on-demand media with no seek range, reports the position
            // unchanged.
            DataType.SeekRange seekRange = mPlayer.getSeekRange();

            // for on-demand media the position is reported relative to the start of the seek range
            long position = mPlayer.isLive() ? currentPosition :
                    (seekRange != null ? currentPosition - seekRange.beginTime : currentPosition);

            int bitrate = currentBitrate == null ? mDefaultBitrate : currentBitrate.bitrate / 1000;
            mTracker.trackPlayerUpdate(
                    position,
                    mPlayer.getDuration(),
                    bitrate,
                    mPlayer.getBytesLoaded(),
                    mPlayer.getDropFrameCount(),
                    mPlayer.isFullScreen()
            );
        }
    }
}
