/*
 * Fills one Bean from an XML document with XMLAutoFill and another from a JSON object with
 * JSONAutoFill, then checks both with assertFilled, so the two fillers must agree on key mapping,
 * type conversion and what they leave alone. Bean's fields cover an inherited field, AutoFill key
 * and path settings, primitive, boxed and long values, a nested bean, arrays of beans and of
 * strings, an ignored field and a field with no source value.
 */
package com.garlavo.common.parser.reflect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.garlavo.common.parser.DOMParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The fill rules the feed beans rely on, for XML and for JSON.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AutoFillTest {

    static class Base {
        String id;
    }

    static class Bean extends Base {
        /**
         * The key names the namespaced element or JSON key to read instead of the field name.
         */
        @AutoFill(key = "nl:type")
        String type;
        /**
         * With a path, the key is read under media:content: an attribute of that element in XML, a
         * member of the array's object in JSON.
         */
        @AutoFill(key = "url", path = "media:content")
        String url;
        String version;
        int count;
        /**
         * The default 7 must survive a value that can't convert, "x" in XML and null in JSON.
         */
        Integer size = 7;
        /**
         * 9000000000 exceeds the int range, so a long must take it whole.
         */
        long total;
        boolean live;
        Part part;
        Part[] items;
        String[] tags;
        @AutoFill(ignore = true)
        String skipped;
        String untouched = "keep";
    }

    static class Part {
        String name;

        /**
         * Private no-arg constructor; the fillers still create Part instances, as the filled part
         * and items show.
         */
        private Part() {}
    }

    @Test
    public void fillsFromXml() throws Exception {
        Bean bean = new Bean();
        // The padded " 12 " must come out as "12", "1" as true, and the root's version attribute
        // fills version, checked only for XML.
        XMLAutoFill.fill(bean, DOMParser.parseFromXml("<rss version='2.0'><id> 12 </id><nl:type>ANDROID</nl:type>"
                + "<media:content url='http://a/b'/><count>5</count><size>x</size><total>9000000000</total>"
                + "<live>1</live><part><name>p</name></part><items><name>a</name></items><items><name>b</name></items>"
                + "<tags>t1</tags><tags>t2</tags><skipped>s</skipped></rss>").getDocumentElement());
        assertFilled(bean);
        assertEquals("2.0", bean.version);
    }

    @Test
    public void fillsFromJson() throws Exception {
        Bean bean = new Bean();
        // A JSON number id becomes the string "12", the string "5" the int 5 and "true" the
        // boolean.
        JSONAutoFill.fill(bean, new JSONObject("{\"id\":12,\"nl:type\":\"ANDROID\",\"media:content\":[{\"url\":\"http://a/b\"}],"
                + "\"count\":\"5\",\"size\":null,\"total\":9000000000,\"live\":\"true\",\"part\":{\"name\":\"p\"},"
                + "\"items\":[{\"name\":\"a\"},{\"name\":\"b\"}],\"tags\":[\"t1\",\"t2\"],\"skipped\":\"s\"}"));
        assertFilled(bean);
    }

    /** What both fills leave in the bean alike. */
    private static void assertFilled(Bean bean) {
        assertEquals("12", bean.id);
        assertEquals("ANDROID", bean.type);
        assertEquals("http://a/b", bean.url);
        assertEquals(5, bean.count);
        assertEquals(Integer.valueOf(7), bean.size);
        assertEquals(9000000000L, bean.total);
        assertTrue(bean.live);
        assertEquals("p", bean.part.name);
        assertEquals("b", bean.items[1].name);
        assertArrayEquals(new String[] {"t1", "t2"}, bean.tags);
        // skipped stays null though both sources give it a value, and untouched keeps its initial
        // value.
        assertNull(bean.skipped);
        assertEquals("keep", bean.untouched);
    }
}
