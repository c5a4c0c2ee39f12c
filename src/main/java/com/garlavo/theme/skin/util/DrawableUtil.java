/*
 * Builds skin drawables from files: bitmap images become plain or nine-patch drawables, and
 * selector XML becomes a StateListDrawable whose items use skin pictures, with the app's own
 * resources as fallback. A nine-patch image still carries its one-pixel marker border, so
 * readChunk and dealPaddingInfo scan those border pixels to build a chunk byte array.
 * decodeFromStream then crops the border and attaches the chunk by reflection, and
 * decodeDrawableFromAsset reads the padding back out of it. Decoded drawables are wrapped in NL
 * types that keep the resource id, and every getDrawable call reuses one static TypedValue.
 */
package com.garlavo.theme.skin.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;

import com.garlavo.theme.parser.XmlParser;
import com.garlavo.theme.skin.bean.Res;
import com.garlavo.theme.skin.bean.ResType;
import com.garlavo.theme.skin.bean.Selector;
import com.garlavo.theme.skin.bean.SkinFile;
import com.garlavo.theme.skin.bean.StateListItem;
import com.garlavo.theme.skin.bean.StatesParam;
import com.garlavo.theme.skin.widget.NLBitmapDrawable;
import com.garlavo.theme.skin.widget.NLNinePatchDrawable;
import com.garlavo.theme.util.ResUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;

public class DrawableUtil {

    /**
     * S_VALUE is shared by every getDrawable call. NO_COLOR is the value readChunk writes into
     * each color slot of the chunk.
     */
    private static final TypedValue S_VALUE = new TypedValue();private static final int NO_COLOR = 1;

    /**
     * 从file创建Drawable
     */
    public static Drawable decodeDrawableFromFile(Context context, SkinFile file, Res res)
            throws Exception {
        // A null context or res gives null without opening the file.
        if (context == null || res == null) {
            return null;
        }

        // The skin file is read as a stream. The finally block closes it whether decoding succeeds
        // or throws, and ignores any error from close.
        InputStream in = new FileInputStream(file);
        try {
            return getDrawable(
                    context.getResources(),
                    res.getId(),
                    in,
                    res,
                    file.isNinePatch());
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * 通过流获取Drawable
     */
    private static Drawable getDrawable(Resources resource, int id, InputStream in, Res res, boolean isNinePatch) {
        Drawable draw = null;

        try {
            // Resolves the resource id first. An unknown id throws here and is caught below, so
            // the method returns null.
            resource.getValue(id, S_VALUE, true);

            String srcName = S_VALUE.string.toString();
            String type = srcName == null ? res.getName() : srcName;

            // Any failure in decoding, including a stream that does not decode to a bitmap, lands
            // in the catch block and yields null.
            draw = decodeDrawableFromAsset(resource, in, isNinePatch);

            draw = coverToNLWidget(draw, resource, id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return draw;
    }

    /**
     * Only nine-patch and bitmap drawables are replaced with NL wrappers that carry the id. Any
     * other drawable type is returned unchanged.
     */
    private static Drawable coverToNLWidget(Drawable draw, Resources res, int id) {
        if (draw == null) {
            return null;
        }

        if (draw instanceof NinePatchDrawable) {
            draw = NLNinePatchDrawable.newInstance((NinePatchDrawable) draw, id);
        } else if (draw instanceof BitmapDrawable) {
            draw = new NLBitmapDrawable(res, ((BitmapDrawable) draw).getBitmap(), id);
        }
        return draw;
    }


    /**
     * 解析xml文件构建Selector Drawable
     */
    public static Drawable getDrawableFromXml(Context context, SkinFile file) {
        if (file == null) {
            return null;
        }

        // The parsed items are resolved against the app's drawable resources. The file's parent
        // directory is passed along and must exist, or no selector is built.
        Selector selector = XmlParser.parser(file);
        return buildSelector(context, selector, file.getParentFile());
    }


    /**
     * 构建Selector
     */
    private static Drawable buildSelector(Context context, Selector selector, File picParentPath) {
        if (context == null || selector == null || !selector.isValid() ||
                picParentPath == null || !picParentPath.exists()) {
            return null;
        }

        StateListDrawable selectorDra = new StateListDrawable();
        StateListItem[] items = selector.getItems();
        for (StateListItem item : items) {
            if (item == null) {
                continue;
            }

            //根据获取要的有效的Item的图片名称
            String draw = getRealDrawName(item.getDrawableName());
            // One item whose drawable name cannot be reduced to a last path segment drops the
            // whole selector, not just that item.
            if (draw == null) {
                return null;
            }

            //获取图片id
            int resourceId = ResUtil.getIdUseName(context, ResType.drawable.toString(), draw,
                    context.getPackageName());

            //获取图片资源
            Res res = ResUtil.getIdResource(context.getResources(), resourceId);

            //获取图片，皮肤中没有时使用应用自带资源
            Drawable picDrawable = ViewUtil.getSkinDrawable(context, res);
            if (picDrawable == null) {
                // Fallback to the packaged resource when the skin has no version of this picture.
                picDrawable = context.getResources().getDrawable(resourceId);
            }

            //获取图片状态
            int[] states = getStates(item.getStates());
            // Items without a picture or states are skipped, so the selector can end up with fewer
            // items than the XML.
            if (picDrawable == null || states == null) {
                continue;
            }

            //添加到Selector
            selectorDra.addState(states, picDrawable);

        }

        return selectorDra;
    }

    /**
     * Maps selector XML attribute names to framework state attribute ids. Names not listed here
     * are ignored by getStates.
     */
    public static final HashMap<String, Integer> S_STATES_MAP = new HashMap<String, Integer>();

    static {
        S_STATES_MAP.put("android:state_above_anchor", android.R.attr.state_above_anchor);
        S_STATES_MAP.put("android:state_active", android.R.attr.state_active);
        S_STATES_MAP.put("android:state_checkable", android.R.attr.state_checkable);
        S_STATES_MAP.put("android:state_checked", android.R.attr.state_checked);
        S_STATES_MAP.put("android:state_empty", android.R.attr.state_empty);
        S_STATES_MAP.put("android:state_enabled", android.R.attr.state_enabled);
        S_STATES_MAP.put("android:state_expanded", android.R.attr.state_expanded);
        S_STATES_MAP.put("android:state_first", android.R.attr.state_first);
        S_STATES_MAP.put("android:state_focused", android.R.attr.state_focused);
        S_STATES_MAP.put("android:state_last", android.R.attr.state_last);
        S_STATES_MAP.put("android:state_long_pressable", android.R.attr.state_long_pressable);
        S_STATES_MAP.put("android:state_middle", android.R.attr.state_middle);
        S_STATES_MAP.put("android:state_pressed", android.R.attr.state_pressed);
        S_STATES_MAP.put("android:state_selected", android.R.attr.state_selected);
        S_STATES_MAP.put("android:state_single", android.R.attr.state_single);
        S_STATES_MAP.put("android:state_window_focused", android.R.attr.state_window_focused);

    }

    /**
     * 获取动态状态，通过外部传进来的统一状态数据
     */
    private static int[] getStates(StatesParam[] states) {
        int[] s;
        // No states means the item is keyed on state_enabled alone.
        if (states == null || states.length <= 0 || S_STATES_MAP == null) {
            s = new int[]{
                    android.R.attr.state_enabled,
            };
        } else {
            s = new int[states.length];
            int index = 0;
            for (int i = 0; i < states.length; i++) {
                // Example: pressed with switcher "true" and focused with "false" give
                // {state_pressed, -state_focused}. A negative id means the state must be absent.
                // Boolean.valueOf gives true only for "true" in any case; null or other text gives
                // false.
                Integer st = S_STATES_MAP.get(states[i].getState());
                boolean switcher = false;
                try {
                    switcher = Boolean.valueOf(states[i].getSwitcher());
                } catch (Exception e) {
                }
                // Unknown names are skipped without advancing index, so any unused trailing slots
                // stay 0.
                if (st != null) {
                    s[index++] = switcher ? st.intValue() : -st.intValue();
                }
            }
            // If no name was recognized, fall back to state_enabled as in the empty case.
            if (index <= 0) {
                s = new int[]{
                        android.R.attr.state_enabled,
                };
            }
        }

        return s;
    }


    /**
     * 获取图片资源名
     */
    private static String getRealDrawName(String str) {

        String draw = null;

        if (str == null) {
            return draw;
        }

        // Example: "@drawable/btn_bg" splits to ["@drawable", "btn_bg"] and gives "btn_bg". "/"
        // splits to an empty array and gives null.
        String[] drawArr = str.split("/");

        if (drawArr.length > 0) {
            //取最后一个
            draw = drawArr[drawArr.length - 1];
        }

        return draw;
    }

    /**
     * 图片数据流转换成bitmap
     */
    public static Bitmap decodeFromStream(InputStream in, boolean isNinePatch)
            throws Exception {
        Bitmap srcBm = BitmapFactory.decodeStream(in);

        if (!isNinePatch) {
            return srcBm;
        }

        // The chunk must be read before cropping and recycling, because it comes from the border
        // pixels that the crop removes.
        byte[] chunk = readChunk(srcBm);

        //去除九宫格的边框像素
        Bitmap bitmap = Bitmap.createBitmap(srcBm, 1, 1, srcBm.getWidth() - 2, srcBm.getHeight() - 2);
        srcBm.recycle();

        // 通过反射写入 NinePatch chunk
        Field f = bitmap.getClass().getDeclaredField("mNinePatchChunk");
        f.setAccessible(true);
        // Attaches the computed chunk to the cropped bitmap through a private field, so
        // getNinePatchChunk returns it. A missing field throws, and the exception goes to the
        // caller.
        f.set(bitmap, chunk);

        return bitmap;
    }


    /**
     * 从数据流解码Drawable
     */
    public static Drawable decodeDrawableFromAsset(Resources resources, InputStream in,
                                                   boolean isNinePatch) throws Exception {
        Bitmap bm = decodeFromStream(in, isNinePatch);

        Drawable draw = null;

        // The chunk decides the drawable type: only bitmaps that carry a chunk become
        // NinePatchDrawable, with padding taken from it.
        if (bm.getNinePatchChunk() == null) {
            draw = new BitmapDrawable(bm);
        } else {
            Rect padding = new Rect();
            readPaddingFromChunk(bm.getNinePatchChunk(), padding);
            draw = new NinePatchDrawable(resources, bm, bm.getNinePatchChunk(),
                    padding, null);
        }

        return draw;
    }

    /**
     * 从chunk 取出 padding
     */
    public static void readPaddingFromChunk(byte[] chunk, Rect padding) {
        // Reads four little-endian ints at the offsets where dealPaddingInfo wrote left, right,
        // top and bottom.
        if (padding != null) {
            padding.left = getInt(chunk, 12);
            padding.right = getInt(chunk, 16);
            padding.top = getInt(chunk, 20);
            padding.bottom = getInt(chunk, 24);
        }
    }


    /**
     * 转换 Chunk 目标数据
     */
    public static byte[] readChunk(Bitmap resourceBmp) throws IOException {

        if (resourceBmp == null) {
            return null;
        }

        final int BM_W = resourceBmp.getWidth();
        final int BM_H = resourceBmp.getHeight();
        int xPointCount = 0, yPointCount = 0;
        int xPointRange = BM_W - 2;
        int yPointRange = BM_H - 2;
        ByteArrayOutputStream bao = new ByteArrayOutputStream();

        // chunk info
        for (int i = 0; i < 32; i++) {
            bao.write(0);
        }


        // x blocks
        int pixels[] = new int[xPointRange];
        // Reads the top row from x=1, leaving out the two corner pixels.
        resourceBmp.getPixels(pixels, 0, BM_W, 1, 0, xPointRange, 1);
        boolean ff = pixels[0] == 0xff000000;
        boolean fl = pixels[pixels.length - 1] == 0xff000000;

        int lastColor = 0;
        // Records each index where the color changes. lastColor starts at 0, so leading
        // transparent pixels add no point. Example: [0,0,B,B,B,0,0,0] with B opaque black writes 2
        // and 5, giving xPointCount 2 and xBlocks 3.
        for (int i = 0, len = pixels.length; i < len; i++) {
            if (lastColor != pixels[i]) {
                xPointCount++;
                writeInt(bao, i);
                lastColor = pixels[i];
            }
        }

        // A run that reaches the last pixel has no closing change inside the loop, so the row
        // length is written as its end.
        if (fl) {
            xPointCount++;
            writeInt(bao, pixels.length);
        }

        int xBlocks = (xPointCount + 1);
        // 去除边框点
        if (ff) {
            xBlocks--;
        }
        if (fl) {
            xBlocks--;
        }

        // y blocks
        pixels = new int[yPointRange];
        // Reads the left column from y=1 as a one-pixel-wide strip; stride 1 packs it into
        // consecutive array slots.
        resourceBmp.getPixels(pixels, 0, 1, 0, 1, 1, yPointRange);
        boolean ft = pixels[0] == 0xff000000;
        boolean fb = pixels[pixels.length - 1] == 0xff000000;

        lastColor = 0;
        for (int i = 0, len = pixels.length; i < len; i++) {
            if (lastColor != pixels[i]) {
                yPointCount++;
                writeInt(bao, i);
                lastColor = pixels[i];
            }
        }


        if (fb) {
            yPointCount++;
            writeInt(bao, pixels.length);
        }

        int yBlocks = (yPointCount + 1);
        // 去除边框点
        if (ft) {
            yBlocks--;
        }
        if (fb) {
            yBlocks--;
        }

        // color
        for (int i = 0, len = xBlocks * yBlocks; i < len; i++) {
            writeInt(bao, NO_COLOR);
        }

        byte[] data = bao.toByteArray();

        // chunk info
        data[0] = 1;
        data[1] = (byte) xPointCount;
        data[2] = (byte) yPointCount;
        data[3] = (byte) (xBlocks * yBlocks);

        // padding
        dealPaddingInfo(resourceBmp, data);

        return data;
    }


    /**
     * 处理 9-Patch padding
     */
    private static void dealPaddingInfo(Bitmap bm, byte[] data) {

        if (bm == null) {
            return;
        }

        // Reads the bottom marker row. The first black pixel from the left gives left padding, and
        // the distance of the last black pixel from the row end gives right padding. Example:
        // length 8 with black at 2..5 gives left 2 and right 8-5-1=2.
        int[] pdh = new int[bm.getWidth() - 2];
        bm.getPixels(pdh, 0, pdh.length, 1, bm.getHeight() - 1, pdh.length, 1);

        for (int i = 0; i < pdh.length; i++) {
            if (0xff000000 == pdh[i]) {
                writeInt(data, 12, i);
                break;
            }
        }

        for (int i = pdh.length - 1; i >= 0; i--) {
            if (0xff000000 == pdh[i]) {
                writeInt(data, 16, pdh.length - i - 1);
                break;
            }
        }


        int[] pdv = new int[bm.getHeight() - 2];
        // Same scan on the right column for top and bottom padding. With no black pixel on a side,
        // the zero already in the header stays.
        bm.getPixels(pdv, 0, 1, bm.getWidth() - 1, 1, 1, pdv.length);

        for (int i = 0; i < pdv.length; i++) {
            if (0xff000000 == pdv[i]) {
                writeInt(data, 20, i);
                break;
            }
        }


        for (int i = pdv.length - 1; i >= 0; i--) {
            if (0xff000000 == pdv[i]) {
                writeInt(data, 24, pdv.length - i - 1);
                break;
            }
        }
    }


    /**
     * Writes v as four bytes, least significant first, to match getInt.
     */
    private static void writeInt(OutputStream os, int v) throws IOException {
        if (os != null) {
            os.write(0xFF & (v >> 0x00));
            os.write(0xFF & (v >> 0x08));
            os.write(0xFF & (v >> 0x10));
            os.write(0xFF & (v >> 0x18));
        }
    }

    private static void writeInt(byte data[], int position, int v) {
        // Writes nothing when the four bytes would not fit in the array.
        if (data != null && (position + 3) < data.length) {
            data[position + 0] = (byte) (0xFF & (v >> 0x00));
            data[position + 1] = (byte) (0xFF & (v >> 0x08));
            data[position + 2] = (byte) (0xFF & (v >> 0x10));
            data[position + 3] = (byte) (0xFF & (v >> 0x18));
        }
    }

    private static int getInt(byte data[], int position) {
        int value = 0;

        // Reassembles a little-endian int. Masking each byte with 0xFF stops sign extension, and
        // an offset out of range gives 0.
        if (data != null && (position + 3) < data.length) {
            value = (0x00000000)
                    | ((0x00000000) | (0x000000FF & data[position + 0])) |
                    ((0x00000000) | (0x000000FF & data[position + 1]) << 0x08) |
                    ((0x00000000) | (0x000000FF & data[position + 2]) << 0x10) |
                    ((0x00000000) | (0x000000FF & data[position + 3]) << 0x18);
        }

        return value;

    }

}
