/*
 * Parses an authentication reply string into an NLAuthentication that holds the raw XML and the
 * leaf fields under its data element, and returns null when the XML cannot be parsed.
 */
package com.garlavo.nlservices.parser;

import com.garlavo.common.parser.DOMParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.util.DOMUtil;
import com.garlavo.nlservices.bean.NLAuthentication;

import org.w3c.dom.Element;

public class NLAuthParser extends BaseResopnseParser {

    private NLAuthParser() {
    }

    public static NLAuthentication parse(String xml) {
        NLAuthentication auth = null;
        try {
            Element documentElement = DOMParser.parseFromXml(xml).getDocumentElement();

            auth = new NLAuthentication();
            auth.setRawData(xml);
            auth.setDataMap(parseParams((Element) DOMUtil.getChildNode(documentElement, "data")));

        } catch (ParserException e) {
            e.printStackTrace();
            auth = null;
        }
        return auth;
    }

}
