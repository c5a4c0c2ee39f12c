/*
 * Gathers the shared vocabulary of the media layer: enums for source, player and CPU kinds,
 * integer codes for codecs, errors, events, log levels and MIME kinds, and small mutable holder
 * classes for samples, configs, ranges and statistics. The holders are plain public-field objects
 * with no checks beyond SeekRange.isValid, and their toString methods build human-readable text.
 * Sample and event codes are bit-oriented: SampleType flags are single bits that can be combined,
 * and a completed event is its base code with ET_FLAG_COMPLETED OR-ed in.
 */
package com.garlavo.media.core;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class DataType {

    /**
     * Ordinals do not line up with the MimeType constants below: MP4 has ordinal 0 while
     * MimeTypeMP4 is 1, and OFFLINE_MP4 has no MimeType counterpart.
     */
    public enum SourceType {
        MP4,
        OFFLINE_MP4,
        HLS,
        DASH,
        RTMP,
        OTHER
    }

    /**
     * Each flag other than SampleNone is a distinct power of two, so one flags value can carry
     * several at once; for example SampleBegin | SampleData is 3.
     */
    public static class SampleType {
        public static int SampleNone = 0;
        public static int SampleData = 1;
        public static int SampleBegin = 2;
        public static int SampleFormatChanged = 4;
        public static int SampleEnd = 8;
        public static int StreamChanged = 16;
        public static int SegmentEnd = 32;
        public static int CodecAbort = 0x40;
        public static int CodecEnded = 0x80;
        public static int CodecChanged = 0x100;
        public static int CodecDiscard = 0x200;

        /**
         * Tests one bit regardless of the others: flags 6 (SampleBegin | SampleFormatChanged)
         * gives true, flags 3 gives false.
         */
        public static boolean isFormatChanged(int flags) {
            return (SampleFormatChanged & flags) == SampleFormatChanged;
        }

        /**
         * With flags 3 this is true; with SampleNone (0) it is false.
         */
        public static boolean isSampleData(int flags) {
            return (SampleData & flags) == SampleData;
        }
    }

    /**
     * Keys compare case-insensitively through isSameKey, so "Accept" and "accept" match; the
     * constructor replaces the empty-string defaults with whatever it is given.
     */
    public static class KeyValue {
        public String key = "";
        public String value = "";

        public KeyValue(String k, String v) {
            key = k;
            value = v;
        }

        public boolean isSameKey(String k) {
            return key.compareToIgnoreCase(k) == 0;
        }

        public void setValue(String v) {
            value = v;
        }
    }

    /**
     * Integer codec identifiers; the shown code only declares them, and nothing here maps them to
     * each other or to the enums.
     */
    public static final int CODEC_H264 = 2;
    public static final int CODEC_VP8 = 3;
    public static final int CODEC_HEVC = 4;
    public static final int CODEC_AAC = 10002;
    public static final int CODEC_TX3G = 20002;
    public static final int CODEC_WEBVTT = 20003;
    public static final int CODEC_ASS = 20004;
    public static final int CODEC_BITMAP = 20005;
    public static final int CODEC_TEXT = 20006;
    public static final int CODEC_SRT = 20007;
    public static final int CODEC_CC608TEXT = 40002;
    public static final int CODEC_CC608RAW = 40003;
    public static final int CODEC_MP3 = 10003;
    public static final int CODEC_ID3 = 30002;

    /**
     * Error detail codes run from 0x01 to 0x17 with 0x14 not assigned; ERROR_WHAT_MEDIAPLAYER
     * below is a separate category value.
     */
    public static final int ERROR_EXTRA_UNKNOWN = 0x01;
    public static final int ERROR_EXTRA_PREPARE = 0x02;
    public static final int ERROR_EXTRA_SEEK = 0x03;
    public static final int ERROR_EXTRA_VIDEODECODER = 0x04;
    public static final int ERROR_EXTRA_AUDIODECODER = 0x05;
    public static final int ERROR_EXTRA_IO = 0x06;
    public static final int ERROR_EXTRA_UNSUPPORTED = 0x07;
    public static final int ERROR_EXTRA_TIMEOUT = 0x08;
    public static final int ERROR_EXTRA_NETWORK = 0x09;
    public static final int ERROR_EXTRA_DOWNLOAD = 0x0a;
    public static final int ERROR_EXTRA_AUDIOINITFAILED = 0x0b;
    public static final int ERROR_EXTRA_DOWNLOAD_MBRM3U8 = 0x0c;
    public static final int ERROR_EXTRA_INVALID_M3U8 = 0x0d;
    public static final int ERROR_EXTRA_PARSE_MBRM3U8 = 0x0e;
    public static final int ERROR_EXTRA_PARSE_SBRM3U8 = 0x0f;
    public static final int ERROR_EXTRA_NO_STREAM = 0x10;
    public static final int ERROR_EXTRA_MALFORMED = 0x11;
    public static final int ERROR_EXTRA_COMPLETION = 0x12;
    public static final int ERROR_EXTRA_IDLE_REASON_CANCELED = 0x13;
    public static final int ERROR_EXTRA_LICENSE_INCORRECT = 0x15;
    public static final int ERROR_EXTRA_LICENSE_EXPIRED = 0x16;
    public static final int ERROR_EXTRA_VIDEOINITFAILED = 0x17;

    public static final int ERROR_WHAT_MEDIAPLAYER = 0x4;

    /**
     * Each plain ET_MEDIAPLAYER_ code keeps the upper half 0x0006 of ET_MEDIAPLAYER and differs
     * only in the low 16 bits, including ET_MEDIAPLAYER_ERROR; declaration order is not numeric,
     * for example SEEKCOMPLETED (0x0b) follows INFOMATION (0x0d).
     */
    public static final int ET_UNKNOWN = 0;
    public static final int ET_MEDIAPLAYER = 0x00060000;
    public static final int ET_MEDIAPLAYER_PREPARE = 0x00060001;
    public static final int ET_MEDIAPLAYER_PLAY = 0x00060002;
    public static final int ET_MEDIAPLAYER_PAUSE = 0x00060003;
    public static final int ET_MEDIAPLAYER_SEEKTO = 0x00060004;
    public static final int ET_MEDIAPLAYER_SWITCHBITRATE = 0x00060005;
    public static final int ET_MEDIAPLAYER_SWITCHAUDIO = 0x00060006;
    public static final int ET_MEDIAPLAYER_STOP = 0x00060007;
    public static final int ET_MEDIAPLAYER_VIDEOSIZECHANGED = 0x00060008;
    public static final int ET_MEDIAPLAYER_SEEKRANGECHANGED = 0x00060009;
    public static final int ET_MEDIAPLAYER_BITRATECHANGED = 0x0006000a;
    public static final int ET_MEDIAPLAYER_CLOSEDCAPTION = 0x0006000c;
    public static final int ET_MEDIAPLAYER_INFOMATION = 0x0006000d;
    public static final int ET_MEDIAPLAYER_SEEKCOMPLETED = 0x0006000b;
    public static final int ET_MEDIAPLAYER_DATASTREAM = 0x0006000f;
    public static final int ET_MEDIAPLAYER_UNKNOWNTAG = 0x00060010;
    public static final int ET_MEDIAPLAYER_CODEC_INFORMATION = 0x00060011;
    public static final int ET_MEDIAPLAYER_BUFFERTIME = 0x00060013;
    public static final int ET_MEDIAPLAYER_WEBVTT = 0x00060012;
    public static final int ET_MEDIAPLAYER_EXTERNALPLAYER = 0x00060021;
    public static final int ET_MEDIAPLAYER_COMPLETION = 0x00060020;
    /**
     * Sits outside the 0x0006xxxx range, so OR-ing it into a base event marks completion without
     * clashing with any base code: PREPARE_COMPLETED is 0x10060001, and code & ~ET_FLAG_COMPLETED
     * gives back 0x00060001.
     */
    public static final int ET_FLAG_COMPLETED = 0x10000000;

    public static final int ET_MEDIAPLAYER_PREPARE_COMPLETED = ET_FLAG_COMPLETED | ET_MEDIAPLAYER_PREPARE;
    public static final int ET_MEDIAPLAYER_PLAY_COMPLETED = ET_FLAG_COMPLETED | ET_MEDIAPLAYER_PLAY;
    public static final int ET_MEDIAPLAYER_PAUSE_COMPLETED = ET_FLAG_COMPLETED | ET_MEDIAPLAYER_PAUSE;
    public static final int ET_MEDIAPLAYER_SEEKTO_COMPLETED = ET_FLAG_COMPLETED | ET_MEDIAPLAYER_SEEKTO;
    public static final int ET_MEDIAPLAYER_SWITCHBITRATE_COMPLETED = ET_FLAG_COMPLETED | ET_MEDIAPLAYER_SWITCHBITRATE;
    public static final int ET_MEDIAPLAYER_SWITCHAUDIO_COMPLETED = ET_FLAG_COMPLETED | ET_MEDIAPLAYER_SWITCHAUDIO;
    public static final int ET_MEDIAPLAYER_STOP_COMPLETED = ET_FLAG_COMPLETED | ET_MEDIAPLAYER_STOP;

    public static final int ET_MEDIAPLAYER_ERROR = 0x0006efff;

    /**
     * Debug, Warning, Error and Any are separate bits (1, 2, 4, 16) that can be OR-ed; All is 0xFF
     * and so contains every one of them, while None contains none.
     */
    public static final int LogLevel_None = 0x00000000;
    public static final int LogLevel_Debug = 0x00000001;
    public static final int LogLevel_Warning = 0x00000002;
    public static final int LogLevel_Error = 0x00000004;
    public static final int LogLevel_Any = 0x00000010;
    public static final int LogLevel_All = 0x000000FF;

    /**
     * Values 0 to 5; see SourceType for why they cannot be taken from enum ordinals.
     */
    public static final int MimeTypeUNKNOWN = 0;
    public static final int MimeTypeMP4 = 1;
    public static final int MimeTypeHLS = 2;
    public static final int MimeTypeDASH = 3;
    public static final int MimeTypeRTMP = 4;
    public static final int MimeTypeOTHER = 5;

    public enum PlayerType {
        Auto,
        Native,
        GarlaVoAuto,
        GarlaVoSoftware,
        Extended
    }

    public enum PlayerState {
        Stopped,
        Playing,
        Paused,
        Ended
    }

    public enum FileFormat {
        MP4,
        GIF
    }

    public interface EventTrigger {
        boolean updatePosition(long pos);
    }

    public enum CPUType {
        Unknown,
        NEON,
        VFPV3,
        VFP
    }

    /**
     * Both ends default to 0, which isValid rejects.
     */
    public static class SeekRange {
        public long beginTime = 0L;
        public long endTime = 0L;

        public SeekRange() {
            beginTime = 0L;
            endTime = 0L;
        }

        public SeekRange(long beginTime, long endTime) {
            setSeekRange(beginTime, endTime);
        }

        public void setSeekRange(long beginTime, long endTime) {
            this.beginTime = beginTime;
            this.endTime = endTime;
        }

        /**
         * Needs a non-negative start and an end strictly after it: (0, 1000) is valid, while
         * (1000, 1000) and (-1, 500) are not. Package-private, so only code in
         * com.garlavo.media.core can call it.
         */
        boolean isValid() {
            return beginTime >= 0 && endTime > beginTime;
        }
    }

    /**
     * The no-argument constructor leaves 0 x 0, and nothing here rejects negative sizes.
     */
    public static class VideoSize {
        public int width = 0;
        public int height = 0;

        public VideoSize() {
            width = 0;
            height = 0;
        }

        public VideoSize(int width, int height) {
            setVideoSize(width, height);
        }

        public void setVideoSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static class IdBitrate {
        public int id = 0;
        public int bitrate = 0;

        public IdBitrate(int id, int bitrate) {
            this.id = id;
            this.bitrate = bitrate;
        }

        /**
         * Divides by 1000 with integer truncation, so bitrate 1499999 prints "1499Kbps". A
         * negative id marks the automatic entry, shown as "Auto - 1499Kbps", or just "Auto" when
         * bitrate is 0 or less.
         */
        @Override
        public String toString() {
            if (id < 0) {
                //means auto bitrate selection
                return bitrate > 0 ? String.format("Auto - %dKbps", bitrate / 1000) : "Auto";
            }
            return String.format("%dKbps", bitrate / 1000);
        }
    }

    public static class IdLanguage {
        public int id = 0;
        public String language = "";
        public String name = "";

        public IdLanguage(int id, String language, String name) {
            this.id = id;
            this.language = language;
            this.name = name;
        }

        /**
         * Joins the three fields with colons: id 2, language "en" and name "English" give
         * "2:en:English", and a null string prints as "null".
         */
        @Override
        public String toString() {
            return String.format("%d:%s:%s", id, language, name);
        }
    }

    /**
     * isKey defaults to true, so a sample counts as key until a caller clears it.
     */
    public static class MediaSample {
        public int flags = 0;
        public byte[] buffer = null;
        public int size = 0;
        public long timestamp = 0;
        public boolean isCodecConfig = false;
        public boolean isKey = true;

        /**
         * The value labelled buffer is size, not the array contents, and isCodecConfig is not
         * printed.
         */
        @Override
        public String toString() {
            return String.format("flags:%d, buffer:%d, timestamp:%d, isKey:%s"
                    , flags, size, timestamp, (isKey ? "true" : "false"));
        }
    }

    /**
     * Defaults describe an empty key sample: no data, size 0 and isKey true; nothing here relates
     * dts to pts.
     */
    public static class StreamSample {
        public int codec = 0;
        public int flags = 0;
        public long dts = 0L;
        public long pts = 0L;
        public int width = 0;
        public int height = 0;
        public boolean isKey = true;
        public byte[] data = null;
        public int size = 0;

        @Override
        public String toString() {
            return String.format("codec:%d, flags:%d, dts:%d, pts:%d, width:%d, height:%d, isKey:%s, size:%d",
                    codec, flags, dts, pts, width, height, (isKey ? "true" : "false"), size);
        }
    }

    /**
     * These defaults stand until a caller sets the public fields; width and height are left at 0.
     */
    public static class AVCConfig {
        public int width = 0;
        public int height = 0;
        public int bitRate = 800000;
        public float frameRate = 25;
        public int colorFormat = 0;
        public int keyInterval = 2;
    }

    /**
     * Defaults: quality 100 and frameRate 25, with width and height left at 0.
     */
    public static class GIFConfig {
        public int width = 0;
        public int height = 0;
        public int quality = 100;
        public int frameRate = 25;
    }

    /**
     * Defaults: 2 channels, sample rate 44100, 16 bits per sample and bit rate 128000.
     */
    public static class AACConfig {
        public int channels = 2;
        public int sampleRate = 44100;
        public int bitsPerSample = 16;
        public int bitRate = 128000;
    }

    public static class DownloadError {
        public int m3u8Count = 0;
        public int tsCount = 0;
        public int keyCount = 0;
        public String description = "";

        /**
         * keyCount is an int printed through %s, which gives its decimal text, so 3 prints
         * "key:3".
         */
        @Override
        public String toString() {
            return String.format("m3u8:%d, ts:%d, key:%s, description:%s",
                    m3u8Count, tsCount, keyCount, description);
        }
    }

    public static class PlayerInfo {
        public int videoWidth = 0;
        public int videoHeight = 0;
        public int playingBitrate = 0;
        public long bytesLoaded = 0;
        public String multiCDNBytes = "";
        public int displayFrameCount = 0;
        public int discardSampleCount = 0;
        public int dropFrameCount = 0;
        public int bufferingPercent = -1;
        public long bufferDuration = 0;
        public String downloadUrl = "";
        public long downloadReadBytes = 0;
        public long downloadTotalBytes = 0;
        public int downloadSpeed = 0;
        public String videoCodec = "";

        /**
         * Builds a multi-line report with one field per line ending in "\n". playingBitrate is
         * divided by 1000 before its " Kbps" label, while downloadSpeed is printed as stored;
         * bufferingPercent prints "-1%" until it is set.
         */
        @Override
        public String toString() {
            StringBuffer strBuffer = new StringBuffer(1024 * 4);
            strBuffer.append("Video Size : ").append(videoWidth).append(" x ").append(videoHeight).append("\n");
            strBuffer.append("Playing Bitrate : ").append(playingBitrate / 1000).append(" Kbps").append("\n");
            strBuffer.append("Bytes Loaded : ").append(bytesLoaded).append("\n");
            strBuffer.append("MultiCDN Bytes :").append(multiCDNBytes).append("\n");
            strBuffer.append("Display Frames : ").append(displayFrameCount).append("\n");
            strBuffer.append("Discard Samples : ").append(discardSampleCount).append("\n");
            strBuffer.append("Dropped Frames : ").append(dropFrameCount).append("\n");
            strBuffer.append("Buffering Percent : ").append(bufferingPercent).append("%").append("\n");
            strBuffer.append("Buffer Duration : ").append(bufferDuration).append(" ms").append("\n");
            strBuffer.append("Download Url : ").append(downloadUrl).append("\n");
            strBuffer.append("Download Progesss : ").append(downloadReadBytes).append("/")
                    .append(downloadTotalBytes).append("\n");
            strBuffer.append("Download Speed : ").append(downloadSpeed).append(" Kbps").append("\n");
            strBuffer.append("Video Codec : ").append(videoCodec).append("\n");
            return strBuffer.toString();
        }
    }

    /**
     * Numeric fields default to -1 and strings to empty, while bufferTime starts as null rather
     * than a list. The protected fields are reachable only from subclasses and classes in
     * com.garlavo.media.core.
     */
    public static class QoSInfo {
        public String serverUrl= "";
        public String siteId= "";
        public String streamDescription= "";
        public String productId= "";
        public String cDNName= "";
        public String windowMode= "";
        public String userId= "";
        public int progId= -1;
        public String progType= "";
        public int gameId= -1;
        public String gameDate= "";
        public String homeTeam= "";
        public String awayTeam= "";

        protected String streamUrl= "";
        protected String appType= "";
        protected String clientId= "";
        protected String viewId= "";
        protected String deviceType= "";
        protected int streamType= -1;
        protected long streamLength= -1;
        protected long updateInterval= -1;
        protected String os= "";
        protected String player= "";
        protected String networkType= "";
        protected int bandwidth= -1;
        protected int bitrate= -1;
        protected int switchMethod= -1;
        protected int bytesLoaded= -1;
        protected int bytesLoadedDelta= -1;
        protected int bufferLength= -1;
        protected List<Integer> bufferTime= null;
        protected int dropFrameCount= -1;
        protected long startupTime= -1;
        protected long playTime= -1;

    }

    /**
     * Fields are package-private, so only code in com.garlavo.media.core can fill them;
     * sequenceIndex starts at -1 and the list starts empty.
     */
    public static class UnKnownTag{
        long sequenceIndex = -1 ;
        List<String> tags = new ArrayList<>();
    }

    /**
     * Each of the five named stages has a list that starts empty and a matching boolean that
     * starts false; both ids start at -1, and every field is package-private.
     */
    public static class DoubleClickCMD {

        long adID = -1 ;
        long sequenceIndex = -1;
        List<String> impression = new ArrayList<>();
        List<String> creativeView = new ArrayList<>();
        List<String> start = new ArrayList<>();

        List<String> firstQuartile = new ArrayList<>();
        List<String> midpoint = new ArrayList<>();
        List<String> thirdQuartile = new ArrayList<>();
        List<String> complete = new ArrayList<>();

        boolean isStartSend = false;
        boolean isFirstQuartileSend = false;
        boolean isMidPointSend = false;
        boolean isThirdQSend = false;
        boolean isCompleteSend = false;

    }
}
