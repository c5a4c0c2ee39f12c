/*
 * Parses a publish point answer as XML and takes the text of the first path element. It trims that
 * text and returns it, or throws a GarlavoAccountException that carries the whole answer.
 */
package com.garlavo.android.pivottv.nlaccount.common.parser;

import com.garlavo.android.pivottv.nlaccount.AccConst;
import com.garlavo.android.pivottv.nlaccount.common.exception.GarlavoAccountException;
import com.garlavo.common.parser.DOMParser;
import com.garlavo.common.util.DOMUtil;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the stream path out of a publish point answer (the first &lt;path&gt; element).
 */
public class PublishPointResponseParser {

    /**
     * No instances; the single method is static.
     */
    private PublishPointResponseParser() {
    }

    /**
     * Throws when the answer holds no path, e.g. for an unknown id or a session that may not
     * watch it.
     */
    public static String parser(String xml) throws Exception {
        NodeList paths = DOMParser.parseFromXml(xml).getElementsByTagName(AccConst.NODE_PATH);
        String path = paths.getLength() > 0 ? DOMUtil.getTextValue((Element) paths.item(0)) : null;
        // Blank counts as missing, so a path of three spaces throws just like no element at all.
        if (path == null || path.trim().length() == 0) {
            throw new GarlavoAccountException("No publish point path in: " + xml);
        }
        return path.trim();
    }
}
