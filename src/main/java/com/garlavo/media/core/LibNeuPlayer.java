/*
 * Wraps a native media player library behind an abstract class that holds process-wide settings in
 * static fields and routes native callbacks to player instances. loadLibrary must run first: it
 * stores the Context, derives the library and data paths and loads the native libraries, after
 * which init starts the native side, lists the hardware decoders and passes on the decoder
 * blocklist. Each player instance gets an int handle from createContext and is registered in
 * gContexts under it. The private static handlers look that handle up and forward events, samples
 * and frames to the subclass's abstract methods. Many protected jni_ methods take that same
 * handle.
 */
package com.garlavo.media.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.view.Surface;
import android.view.WindowManager;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class LibNeuPlayer {
    /**
     * Set by loadLibrary; init and initHttps read it, so neither has a Context until loadLibrary
     * has run.
     */
    private static Context gContext = null;

    /**
     * Only stored and returned in this class; it starts true.
     */
    private static boolean gIsJavaVideoPlayerEnabled = true;

    /**
     * Both paths end with "/" once loadLibrary runs, so callers can append a file name directly.
     */
    private static String gLibPath = "";
    private static String gDataPath = "";
    private static int gDisplayPixelFormat = 1; // RGBA
    /**
     * Only bit 0 is tested here, in the static onEventHandler: when set, events are logged. The
     * start value has every low bit set, so event logging begins on.
     */
    private static int gLogLevel = 0xFF;
    /**
     * Per-event-type override for event logging; a type with no entry is logged. Guarded by its
     * own monitor because enableLogType and the event dispatcher may run on different threads.
     */
    private static Map<Integer, Boolean> gLogTypes = new LinkedHashMap<Integer, Boolean>();
    /**
     * Pipe-separated list of decoder names that goes to native code only inside init, so additions
     * made after init do not reach it.
     */
    private static String gOMXBlacklist = "OMX.rk.video_decoder.avc";
    /**
     * Keys have the form "MANUFACTURER|MODEL" in upper case, and the Set keeps each key once.
     */
    private static Set<String> gModelBlocklist = new LinkedHashSet<String>();
    /**
     * Pipe-separated, lower-case MIME types filled by enumSupportedCodecs; empty until then and on
     * SDK versions below 16.
     */
    private static String gSupportedCodecs = "";
    /**
     * Maps each native context handle to the LibNeuPlayer that owns it. Every access synchronizes
     * on the map itself.
     */
    static SparseArray<Object> gContexts = new SparseArray<Object>();

    //load native libraries
    public static boolean loadLibrary(Context context) {
        // Stays false if any library fails to load; the libraries after the failing one are then
        // not attempted.
        boolean isOk = false;

        gContext = context;

        ApplicationInfo info = context.getApplicationInfo();
        gLibPath = info.nativeLibraryDir + "/";
        gDataPath = info.dataDir + "/";
        // Read once here; a later display change is not reflected in the stored value.
        gDisplayPixelFormat = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getPixelFormat();

        try {
            System.loadLibrary("crypto");
            System.loadLibrary("ssl");
            System.loadLibrary("curl");
            System.loadLibrary("neuplayer");

            isOk = true;
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            NLog.exception(e);
        }

        return isOk;
    }

    /**
     * Builds gSupportedCodecs from the platform codec list, keeping decoders only and skipping
     * names containing "omx.google" and types containing ".sw.dec". Example: decoders reporting
     * "video/avc", "VIDEO/AVC" and "video/hevc" give "video/avc|video/hevc".
     */
    public static void enumSupportedCodecs() {
        gSupportedCodecs = "";

        if (android.os.Build.VERSION.SDK_INT >= 16) {
            int numCodecs = MediaCodecList.getCodecCount();
            for (int i = 0; i < numCodecs; i++) {
                MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
                if (!codecInfo.isEncoder() && !codecInfo.getName().toLowerCase().contains("omx.google")) {
                    String[] types = codecInfo.getSupportedTypes();
                    for (int j = 0; j < types.length; j++) {
                        String type = types[j].toLowerCase();
                        // Repeats are detected by searching the joined string built so far, not a
                        // separate set.
                        if (!type.contains(".sw.dec") && !gSupportedCodecs.contains(type)) {
                            // The separator goes in before every type except the first, so the
                            // result has no leading or trailing pipe.
                            if (!gSupportedCodecs.isEmpty()) {
                                gSupportedCodecs += "|";
                            }

                            gSupportedCodecs += type;
                        }
                    }
                }
            }
        }

        Log.d("NeuPlayer", gSupportedCodecs);
    }

    public static String getSupportedCodecs() {
        return gSupportedCodecs;
    }

    /**
     * Empty names are ignored and the rest are appended after a pipe. Repeated names are not
     * filtered out.
     */
    public static void addOMXBlacklist(String codecName) {
        if (!codecName.isEmpty()) {
            gOMXBlacklist += "|";
            gOMXBlacklist += codecName;
        }
    }

    public static void addModelBlacklist(String manufacturer, String model) {
        // Both parts are upper-cased so matching ignores case. Example: ("abc", "d1") is stored as
        // "ABC|D1", and inModelBlacklist builds the same form from Build.MANUFACTURER and
        // Build.MODEL.
        String str = manufacturer.toUpperCase() + "|" + model.toUpperCase();
        if (!gModelBlocklist.contains(str)) {
            gModelBlocklist.add(str);
        }
    }

    public static boolean inModelBlacklist() {
        String str = Build.MANUFACTURER.toUpperCase() + "|" + Build.MODEL.toUpperCase();
        return gModelBlocklist.contains(str);
    }

    /**
     * Needs loadLibrary first, both for the native code and for gContext and gLibPath. The
     * built-in model entries go in on every call, but the Set keeps each entry once.
     */
    public static boolean init(){
        addModelBlacklist("Sony","D2202");
        addModelBlacklist("Sony","D2203");
        addModelBlacklist("Sony","D2206");
        addModelBlacklist("Sony","D2243");

        boolean isOk = jni_init(gContext, Build.VERSION.SDK_INT, getLibPath(), false);

        // Codec listing and the blocklist hand-off happen only when native init succeeded.
        if (isOk) {
            enumSupportedCodecs();
            jni_setOMXBlacklist(gOMXBlacklist);
        }

        return isOk;
    }

    //video player
    public static void enableJavaVideoPlayer(boolean enable) {
        gIsJavaVideoPlayerEnabled = enable;
    }

    public static boolean isJavaVideoPlayerEnabled() {
        return gIsJavaVideoPlayerEnabled;
    }

    public static String getLibPath() {
        return gLibPath;
    }

    public static String getDataPath() {
        return gDataPath;
    }

    /**
     * Copies a raw resource to saveFile in 1 KB chunks. It returns true only when the whole copy
     * finished and the output was closed, and false on any exception.
     */
    public static boolean copyResourceFile(Context context, int rawId, String saveFile) {
        boolean isOk = false;

        try {
            Resources res = context.getResources();
            if (res != null) {
                InputStream inStream = res.openRawResource(rawId);
                if (inStream != null) {
                    FileOutputStream outStream = new FileOutputStream(saveFile);
                    if (outStream != null) {
                        byte[] buffer = new byte[1024];
                        for (; ; ) {
                            int len = inStream.read(buffer);
                            // read returns -1 at end of stream; the check also stops on a
                            // zero-length read.
                            if (len <= 0) {
                                break;
                            }

                            outStream.write(buffer, 0, len);
                        }

                        outStream.close();
                        isOk = true;
                    }

                    inStream.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isOk;
    }

    public static int getDisplayPixelFormat() {
        return gDisplayPixelFormat;
    }

    protected static void jniSetLogLevel(int level) {
        // The Java copy lets onEventHandler test the level without a native call.
        gLogLevel = level;
        jni_setLogLevel(level);
    }

    public static void enableLogType(int type, boolean enabled) {
        synchronized (gLogTypes) {
            gLogTypes.put(type, enabled);
        }
    }

    /**
     * Reads a raw resource as text in 1 KB chunks and hands it to native HTTPS setup. If gContext
     * is null or reading fails, the exception is caught and whatever text was read so far,
     * possibly empty, is still passed on.
     */
    public static void initHttps(int rawId) {
        StringBuffer textBuffer = new StringBuffer();

        try {
            Resources res = gContext.getResources();
            if (res != null) {
                InputStream inStream = res.openRawResource(rawId);
                if (inStream != null) {
                    byte[] buffer = new byte[1024];
                    for (; ; ) {
                        int len = inStream.read(buffer);
                        if (len <= 0) {
                            break;
                        }

                        textBuffer.append(Util.byteArray2String(buffer, len));
                    }

                    inStream.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        jni_initHttps(textBuffer.toString());
    }

    /**
     * The native handle becomes the key under which static callbacks find this instance. Pass the
     * returned value to closeContext when done.
     */
    protected int createContext() {
        int ctx = jni_create();
        synchronized (gContexts) {
            gContexts.put(ctx, this);
        }
        return ctx;
    }

    /**
     * The mapping is removed before the native close, so callbacks that arrive from then on find
     * no instance and are dropped.
     */
    protected void closeContext(int ctx) {
        synchronized (gContexts) {
            gContexts.remove(ctx);
        }
        jni_close(ctx);
    }

    /**
     * Both native values are divided by 1000 before being stored. Example: 5000 and 125000 become
     * 5 and 125. The zero range is the fallback when the native array is not of length 2.
     */
    protected void getSeekRange(int ctx, DataType.SeekRange seekRange) {
        long[] beginEnd = new long[2];
        jni_getSeekRange(ctx, beginEnd);

        if (beginEnd != null && beginEnd.length == 2) {
            seekRange.setSeekRange(beginEnd[0] / 1000, beginEnd[1] / 1000);
        } else {
            seekRange.setSeekRange(0, 0);
        }
    }

    protected void getVideoSize(int ctx, DataType.VideoSize videoSize) {
        int[] widthHeight = new int[2];
        jni_getVideoSize(ctx, widthHeight);

        if (widthHeight != null && widthHeight.length == 2) {
            videoSize.setVideoSize(widthHeight[0], widthHeight[1]);
        } else {
            videoSize.setVideoSize(0, 0);
        }
    }

    protected List<DataType.IdBitrate> getBitrates(int ctx) {
        ArrayList<DataType.IdBitrate> bitrates = new ArrayList<DataType.IdBitrate>();
        // Each long packs a stream id in its high 32 bits and a bitrate in its low 32 bits.
        long[] ibs = jni_getBitrates(ctx);
        if (ibs != null && ibs.length > 0) {
            for (int i = 0; i < ibs.length; i++) {
                // The unsigned shift moves the id down without sign extension. Example:
                // 0x0000000300177000 gives id 3, and the cast below keeps the low word, bitrate
                // 0x177000 = 1536000.
                int id = (int) (ibs[i] >>> 32);
                int bitrate = (int) (ibs[i] & 0xFFFFFFFF);

                DataType.IdBitrate ib = new DataType.IdBitrate(id, bitrate);
                bitrates.add(ib);
            }
        }

        return bitrates;
    }

    /**
     * The native string lists streams as "id:language,name" entries separated by pipes. Example:
     * "1:eng,Main|2:fra" gives (1, "eng", "Main") and (2, "fra", "").
     */
    protected List<DataType.IdLanguage> getAudioStreams(int ctx) {
        ArrayList<DataType.IdLanguage> streams = new ArrayList<DataType.IdLanguage>();

        ArrayList<DataType.KeyValue> kvs = Util.splitKeyValues(jni_getAudioStreams(ctx), "\\|", ":");
        for (DataType.KeyValue kv : kvs) {
            int id = Util.String2int(kv.key);
            String language = kv.value;
            String name = "";

            // Only the first comma splits, so a name may itself contain commas. With no comma the
            // whole value is the language and the name is empty.
            int pos = kv.value.indexOf(",");
            if (pos >= 0) {
                language = kv.value.substring(0, pos);
                name = kv.value.substring(pos + 1);
            }

            DataType.IdLanguage stream = new DataType.IdLanguage(id, language, name);
            streams.add(stream);
        }

        return streams;
    }

    /**
     * Same format and parsing as getAudioStreams, applied to the subtitle stream list.
     */
    protected List<DataType.IdLanguage> getSubtitleStreams(int ctx) {
        ArrayList<DataType.IdLanguage> streams = new ArrayList<DataType.IdLanguage>();

        ArrayList<DataType.KeyValue> kvs = Util.splitKeyValues(jni_getSubtitleStreams(ctx), "\\|", ":");
        for (DataType.KeyValue kv : kvs) {
            int id = Util.String2int(kv.key);
            String language = kv.value;
            String name = "";

            int pos = kv.value.indexOf(",");
            if (pos >= 0) {
                language = kv.value.substring(0, pos);
                name = kv.value.substring(pos + 1);
            }

            DataType.IdLanguage stream = new DataType.IdLanguage(id, language, name);
            streams.add(stream);
        }

        return streams;
    }

    /**
     * Returns a GIF encoder handle that gifAddFrame and gifDestroy take; none of the three needs a
     * player context.
     */
    public static int gifCreate(String name, int width, int height, int color, int quality, int delay) {
        return jni_gifCreate(name, width, height, color, quality, delay);
    }

    public static int gifAddFrame(int ctx, int[] argbData) {
        return jni_gifAddFrame(ctx, argbData);
    }

    public static void gifDestroy(int ctx) {
        jni_gifDestroy(ctx);
    }

    /**
     * Static entry for events tagged with a native context handle. The event is logged first, then
     * parsed and sent to the owning instance.
     */
    private static void onEventHandler(int ctx, int type, char[] data, int length) {
        String params = Util.charArray2String(data, length);

        // Logging needs bit 0 of gLogLevel set, and then an enableLogType entry can turn off a
        // single type.
        if ((gLogLevel & 1) == 1) {
            boolean isLog = true;
            synchronized (gLogTypes) {
                if (gLogTypes.containsKey(type)) {
                    isLog = gLogTypes.get(type);
                }
            }

            if (isLog) {
                // Example: type 0x1001 with params "a=1" is logged as "0x00001001:a=1".
                NLog.log(1, String.format("0x%08X:%s", type, params));
            }
        }

        LibNeuPlayer thisObject;
        // The lock is held only for the lookup, so the handler below runs without blocking threads
        // that create or close contexts.
        synchronized (gContexts) {
            thisObject = (LibNeuPlayer) gContexts.get(ctx);
        }

        if (thisObject != null) {
            // Params arrive as key=value pairs separated by semicolons, for example
            // "state=2;pos=100".
            ArrayList<DataType.KeyValue> kvs = Util.splitKeyValues(params, ";", "=");
            thisObject.onEventHandler(type, kvs);
        }
    }

    /**
     * Forwards native log lines under the "CoreLibrary" tag at the level native code chose.
     */
    private static void onLogPost(int level, char[] data, int length) {
        String log = Util.charArray2String(data, length);
        NLog.log("CoreLibrary", level, log);
    }

    /**
     * Like the other static handlers below, it routes by handle. Data for an unknown or already
     * closed handle is dropped.
     */
    private static void onVideoSampleHandler(int ctx, int codec, int flags, long dts, long pts, int width, int height, boolean isKey, byte[] data, int size) {
        LibNeuPlayer thisObject;
        synchronized (gContexts) {
            thisObject = (LibNeuPlayer) gContexts.get(ctx);
        }

        if (thisObject != null) {
            thisObject.onVideoSampleHandler(codec, flags, dts, pts, width, height, isKey, data, size);
        }
    }

    private static void onVideoRenderHandler(int ctx, long timestamp, int width, int height, int format, int[] videoData) {
        LibNeuPlayer thisObject;
        synchronized (gContexts) {
            thisObject = (LibNeuPlayer) gContexts.get(ctx);
        }

        if (thisObject != null) {
            thisObject.onVideoRenderHandler(timestamp, width, height, format, videoData);
        }
    }

    private static void onAudioRenderHandler(int ctx, long timestamp, int channels, int sampleRate, byte[] audioData) {
        LibNeuPlayer thisObject;
        synchronized (gContexts) {
            thisObject = (LibNeuPlayer) gContexts.get(ctx);
        }

        if (thisObject != null) {
            thisObject.onAudioRenderHandler(timestamp, channels, sampleRate, audioData);
        }
    }

    private static void onSubtitleRenderHandler(int ctx, int codec, int flags, long beginDts, long endDts, int x, int y, int width, int height, byte[] data, int size) {
        LibNeuPlayer thisObject;
        synchronized (gContexts) {
            thisObject = (LibNeuPlayer) gContexts.get(ctx);
        }

        if (thisObject != null) {
            thisObject.onSubtitleRenderHandler(codec, flags, beginDts, endDts, x, y, width, height, data, size);
        }
    }

    //native methods
    private static native boolean jni_init(Context context, int sdkVersion, String libPath, boolean isPlayerBuildIn);
    protected static native void jni_term();
    /**
     * Returns the handle that createContext registers; other jni_ calls taking ctx expect this
     * value.
     */
    private static native int jni_create();
    protected static native void jni_destroy(int ctx);
    private static native void jni_close(int ctx);
    protected static native String jni_getLibraryVersion(String libName);
    private static native void jni_setLogLevel(int level);
    private static native void jni_setOMXBlacklist(String omxBlacklist);
    protected static native void jni_prepare(int ctx);
    protected static native void jni_abortPrepare(int ctx);
    protected static native void jni_stop(int ctx);
    protected static native void jni_play(int ctx);
    protected static native void jni_pause(int ctx);
    protected static native void jni_test(int ctx, String action);

    protected static native void jni_setDataSource(int ctx, String url, int isExclusive);
    protected static native void jni_addSubtitleStream(int ctx, String url, String language, String title);
    protected static native void jni_setSupportedCodecs(int ctx, String codecs);
    protected static native void jni_setVideoSurface(int ctx, Surface surface);
    protected static native void jni_setAudioFormat(int ctx, int channels, int sampleRate, int bitsPerSample);
    protected static native void jni_removeHttpHeaders(int ctx);
    protected static native void jni_setHttpHeader(int ctx, String key, String value);
    protected static native void jni_setHttpTimeout(int ctx, int connectTimeout, int readTimeout, int writeTimeout);
    protected static native void jni_setHttpProxy(int ctx, int type, String host, String port);
    protected static native void jni_setCookieManager(int ctx, int cookieManager);
    protected static native void jni_clearGlobalCookies();
    protected static native void jni_releaseCookieManager(int ctx);
    protected static native void jni_setHandleRender(int ctx, boolean isHandled);
    protected static native void jni_setDecodeMode(int ctx, int decodeMode);
    protected static native void jni_setBandwidthRange(int ctx, int minBitrate, int maxBitrate);
    protected static native void jni_setDefaultLanguage(int ctx, String languageAudio, String languageSubtitle);
    protected static native void jni_setDefaultBitrate(int ctx, int bitrate);
    protected static native void jni_setPreciseSeek(int ctx, boolean isPreciseSeek);
    protected static native void jni_setKeyRedirect(int ctx, String urlPrefix, byte[] aesKey);
    protected static native void jni_setLicense(String drmLicenseUrl);
    protected static native void jni_setKeyData(int ctx, String schemeUuid, String licenseUrl);
    protected static native void jni_updatePlayerPosition(int ctx, long playerPosition, long playerUpdateTime);
    protected static native long jni_getPlayingPosition(int ctx);
    protected static native long jni_getDuration(int ctx);
    protected static native void jni_getPlayerInfo(int ctx, Object obj);
    protected static native long jni_getCurrentPosition(int ctx);
    /**
     * Fills both slots of the passed array; getSeekRange scales the values.
     */
    protected static native void jni_getSeekRange(int ctx, long[] beginEnd);
    protected static native boolean jni_isMbr(int ctx);
    protected static native boolean jni_isLive(int ctx);
    protected static native boolean jni_isEnded(int ctx);
    protected static native int jni_getBitrateId(int ctx);
    protected static native void jni_switchBitrate(int ctx, int bitrateId);
    protected static native void jni_selectClosedCaption(int ctx, int channelId);
    protected static native void jni_switchSubtitleStream(int ctx, int streamId);
    protected static native void jni_switchAudioStream(int ctx, int streamId);
    protected static native void jni_setVideoFirstFrameDisplayed(int ctx);
    protected static native int jni_readVideoSample(int ctx, int decodeMode);
    protected static native int jni_getSubtitleStreamId(int ctx);
    protected static native int jni_getAudioStreamId(int ctx);
    protected static native boolean jni_hasClosedCaption(int ctx);
    protected static native int jni_closedCaptionChannel(int ctx);
    /**
     * Each element packs an id in its high 32 bits and a bitrate in its low 32 bits, unpacked by
     * getBitrates.
     */
    protected static native long[] jni_getBitrates(int ctx);
    protected static native String jni_getSubtitleStreams(int ctx);
    /**
     * Returns the pipe-separated "id:language,name" list parsed by getAudioStreams;
     * jni_getSubtitleStreams uses the same format.
     */
    protected static native String jni_getAudioStreams(int ctx);
    protected static native int[] jni_getDisplayFrame(int ctx, int[] data);
    protected static native int jni_readAudioSample(int ctx, byte[] data);
    protected static native void jni_getVideoSize(int ctx, int[] widthHeight);
    protected static native int jni_gifCreate(String name, int width, int height, int color, int quality, int delay);
    protected static native int jni_gifAddFrame(int ctx, int[] data);
    protected static native void jni_gifDestroy(int ctx);
    protected static native void jni_initHttps(String certificates);
    /**
     * These conversion helpers take no context handle and can be called without a player, once the
     * native library is loaded.
     */
    public static native void jni_convertRGBA2ARGB(int width, int height, byte[] srcData,  int[] dstData);
    public static native void jni_convertARGB2YUV(int width, int height, int[] srcData,  int srcStride, byte[] dstData);
    public static native void jni_scaleARGB(int srcWidth, int srcHeight, int[] srcData, int dstWidth, int dstHeight, int[] dstData);

    //abstract method
    protected abstract void onEventHandler(int type, ArrayList<DataType.KeyValue> kvs);
    /**
     * The abstract handlers are called only from the matching static handlers, and only while this
     * instance is registered in gContexts.
     */
    protected abstract void onVideoSampleHandler(int codec, int flags, long dts, long pts, int width, int height, boolean isKey, byte[] data, int size);
    protected abstract void onVideoRenderHandler(long timestamp, int width, int height, int format, int[] videoData);
    protected abstract void onAudioRenderHandler(long timestamp, int channels, int sampleRate, byte[] audioData);
    protected abstract void onSubtitleRenderHandler(int codec, int flags, long beginDts, long endDts, int x, int y, int width, int height, byte[] data, int size);
}
