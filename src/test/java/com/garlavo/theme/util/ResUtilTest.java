/*
 * Checks both directions of the name matching ResUtil does: an app resource id mapped to its type
 * and entry name, and skin files in a folder registered under keys built from a path prefix and
 * the file name.
 */
package com.garlavo.theme.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;

import com.garlavo.android.pivottv.R;
import com.garlavo.theme.skin.bean.Res;
import com.garlavo.theme.skin.bean.ResType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * The names a skin's files are matched on: app resource ids to bare entry names, and skin file
 * names to resource keys.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResUtilTest {

    @Test
    public void idsResolveToBareEntryNamesOfDrawablesAndColoursOnly() {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        Res res = ResUtil.getIdResource(resources, R.drawable.ic_launcher);
        assertEquals(ResType.drawable, res.getType());
        assertEquals("ic_launcher", res.getName());
        res = ResUtil.getIdResource(resources, R.color.epg_title_text_color);
        assertEquals(ResType.color, res.getType());
        assertEquals("epg_title_text_color", res.getName());
        // Only drawable and colour ids map; a string id and id 0 both give null.
        assertNull(ResUtil.getIdResource(resources, R.string.APP_NAME));
        assertNull(ResUtil.getIdResource(resources, 0));
    }

    @Test
    public void skinFilesAreKeyedByNameWithoutExtension() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "drawable");
        dir.mkdirs();
        // Three extensions, including the double .9.png, check that the whole extension is
        // dropped.
        for (String name : new String[] {"btn.9.png", "bg.png", "sel.xml"}) {
            new File(dir, name).createNewFile();
        }
        // Keys are the prefix, a slash and the bare name: btn.9.png is keyed as /drawable/btn, not
        // /drawable/btn.9.
        ResUtil.uploadResources(dir, "/drawable");
        assertTrue(ResUtil.isContainsResource("/drawable/btn"));
        assertTrue(ResUtil.isContainsResource("/drawable/bg"));
        assertTrue(ResUtil.isContainsResource("/drawable/sel"));
        // cleanData drops every registered key, so bg is no longer found.
        ResUtil.cleanData();
        assertFalse(ResUtil.isContainsResource("/drawable/bg"));
    }
}
