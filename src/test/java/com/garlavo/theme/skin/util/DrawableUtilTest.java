/*
 * Draws a nine-patch PNG by hand with java.awt, decodes it through DrawableUtil, and checks the
 * size, the chunk's divs and padding, and the padding of the drawable built from the same bytes,
 * which must match the chunk's.
 */
package com.garlavo.theme.skin.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.garlavo.theme.skin.widget.NLNinePatchDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.ImageIO;

/**
 * Decoding of a raw skin nine-patch (with its 1-px border) into a bitmap with a chunk.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DrawableUtilTest {

    private static final int BLACK = 0xFF000000;

    @Test
    public void rawNinePatchGivesDivsAndPadding() throws Exception {
        // 12x12 with a 10x10 inside: stretch x 3..6 and y 2..5, content x 2..7 and y 1..8.
        BufferedImage image = new BufferedImage(12, 12, BufferedImage.TYPE_INT_ARGB);
        // Two coloured rows give an inside pixel to check once the border is cut off.
        for (int i = 1; i <= 10; i++) {
            image.setRGB(i, 1, 0xFF336699);
            image.setRGB(i, 6, 0xFF336699);
        }
        // Top and left marks are the stretch areas; cutting the border shifts them by one, so x
        // 4..7 becomes 3..6.
        for (int x = 4; x <= 7; x++) {
            image.setRGB(x, 0, BLACK);
        }
        for (int y = 3; y <= 6; y++) {
            image.setRGB(0, y, BLACK);
        }
        // Bottom and right marks are the content area: x 3..8 becomes 2..7, leaving 2 px on each
        // side of 10, and y 2..9 becomes 1..8, leaving 1 px top and bottom.
        for (int x = 3; x <= 8; x++) {
            image.setRGB(x, 11, BLACK);
        }
        for (int y = 2; y <= 9; y++) {
            image.setRGB(11, y, BLACK);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);

        Bitmap bitmap = DrawableUtil.decodeFromStream(new ByteArrayInputStream(png.toByteArray()), true);

        assertEquals(10, bitmap.getWidth());
        assertEquals(10, bitmap.getHeight());
        // Inside pixel (0, 0) is image pixel (1, 1), in a coloured row.
        assertEquals(0xFF336699, bitmap.getPixel(0, 0));
        byte[] chunk = bitmap.getNinePatchChunk();
        ByteBuffer buffer = ByteBuffer.wrap(chunk).order(ByteOrder.LITTLE_ENDIAN);
        // Bytes 1 to 3 count two x divs, two y divs and 3×3 = 9 region colours.
        assertArrayEquals(new byte[] {1, 2, 2, 9}, new byte[] {chunk[0], chunk[1], chunk[2], chunk[3]});
        // The divs follow the 32-byte chunk header with exclusive ends, so x 3..6 reads 3, 7.
        assertArrayEquals(new int[] {3, 7, 2, 6},
                new int[] {buffer.getInt(32), buffer.getInt(36), buffer.getInt(40), buffer.getInt(44)});
        Rect padding = new Rect();
        DrawableUtil.readPaddingFromChunk(chunk, padding);
        assertEquals(new Rect(2, 1, 2, 1), padding);

        Drawable drawable = NLNinePatchDrawable.newInstance((NinePatchDrawable) DrawableUtil.decodeDrawableFromAsset(
                RuntimeEnvironment.getApplication().getResources(), new ByteArrayInputStream(png.toByteArray()), true), 7);
        Rect drawablePadding = new Rect();
        assertTrue(drawable.getPadding(drawablePadding));
        assertEquals(padding, drawablePadding);
        assertEquals(10, drawable.getIntrinsicWidth());
    }
}
