/*
 * Reads XML configuration documents into a map of simple settings. A root may hold an "olist"
 * element whose "did" children map an id, or "*" for any id, to another config URL. When the given
 * id matches, the parse methods fetch that URL and read it instead, passing a null id so the
 * redirect is followed at most once. Otherwise each child element of the root that holds only text
 * becomes a name-to-text entry. The parse2 methods also accept comma-joined URL lists, which are
 * stored as a setting instead of being fetched.
 */
package com.garlavo.common.parser;

import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.util.StringUtil;

import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CommonConfigParser {
    private CommonConfigParser() {
    }

    public static class CommonConfig {

        /**
         * Stays null until the first setting is stored, so getParams returns null for a root
         * without child elements. When an element name repeats, the last value is kept.
         */
        HashMap<String, String> params;

        public HashMap<String, String> getParams() {
            return params;
        }
    }

    public static CommonConfig parse(String url, String did) throws ConnectionException, ParserException,
            NotFoundException {
        Element e = DOMParser.parseFromUrl(url).getDocumentElement();
        String tmpUrl = parseOlistUrl(e, did);
        CommonConfig config;

        if (tmpUrl != null) {
            // A null id makes parseOlistUrl return null at once, so the fetched document is read
            // for its own settings and is not redirected again.
            config = parse(tmpUrl, null);
        } else {
            config = new CommonConfig();
            parseParams(e, config);
        }

        return config;
    }

    public static CommonConfig parse2(Element root, String did) throws ConnectionException, ParserException,
            NotFoundException {
        String tmpUrl = parseMultipleOlistUrl(root, did);
        CommonConfig config;

        // A blank result or a comma-separated list keeps the settings of this root. A list is
        // stored under OLIST_KEY_NAME rather than fetched, while a single URL is fetched and read
        // with a null id.
        if (StringUtil.isBlankSpace(tmpUrl) || tmpUrl.contains(",")) {
            config = new CommonConfig();
            parseParams(root, config);
            if (!StringUtil.isBlankSpace(tmpUrl) && tmpUrl.contains(",")) {
                if (config.params == null) {
                    config.params = new HashMap<>();
                }
                config.params.put(OLIST_KEY_NAME, tmpUrl);
            }
        } else {
            config = parse2(tmpUrl, null);
        }

        return config;
    }

    public static CommonConfig parse2(String url, String did) throws ConnectionException, ParserException,
            NotFoundException {
        Element e = DOMParser.parseFromUrl(url).getDocumentElement();
        return parse2(e, did);
    }

    /**
     * Fills the caller's config and returns the root element whose children were read. When a
     * match was found, that is the redirected document's root.
     */
    public static Element parse(String url, String did, CommonConfig config) throws ConnectionException, ParserException,
            NotFoundException {
        Element e = DOMParser.parseFromUrl(url).getDocumentElement();
        String tmpUrl = parseOlistUrl(e, did);

        if (tmpUrl != null) {
            e = parse(tmpUrl, null, config);
        } else {
            parseParams(e, config);
        }

        return e;
    }

    public static void parseParams(Element e, CommonConfig config) throws ConnectionException, ParserException,
            NotFoundException {
        if (config == null) {
            return;
        }

        NodeList children = e.getChildNodes();
        int len = children.getLength();

        if (len == 0) {
            return;
        }

        for (int i = 0; i < len; i++) {
            Node child = children.item(i);

            if (child instanceof Element) {
                Element childEle = (Element) child;
                NodeList childChildren = childEle.getChildNodes();
                String value = null;
                int childChildLen;

                // A child with any element inside it, such as the olist element itself, is
                // skipped. Otherwise its first child node supplies the text, and whitespace-only
                // or missing text is stored as null.
                if ((childChildLen = childChildren.getLength()) > 0) {
                    boolean isTextNode = true;

                    for (int j = 0; j < childChildLen; j++) {
                        if (childChildren.item(j) instanceof Element) {
                            isTextNode = false;
                            break;
                        }
                    }

                    if (!isTextNode) {
                        continue;
                    }

                    value = childChildren.item(0).getNodeValue();
                    value = value != null && value.trim().length() == 0 ? null : value;
                }

                if (config.params == null) {
                    config.params = new HashMap<>();
                }

                config.params.put(child.getNodeName(), value);
            }
        }
    }

    public static final String OLIST_KEY_NAME = "olisturl";

    /**
     * Only the first olist element in document order is used, and its did descendants are checked
     * in order. The first match decides the result, even when no url is found. Example: with olist
     * url="A" and a did "x" without a url, the id "x" returns "A"; with neither url it returns
     * null. A blank id returns null.
     */
    public static String parseOlistUrl(Element e, String did) {
        if (StringUtil.isBlankSpace(did)) {
            return null;
        }

        NodeList olist = e.getElementsByTagName("olist");
        if (olist == null || olist.getLength() == 0) {
            return null;
        }

        Node itemN = olist.item(0);
        if (!(itemN instanceof Element)) {
            return null;
        }

        Element olisturlE = (Element) itemN;
        NodeList dids = olisturlE.getElementsByTagName("did");
        if (dids == null) {
            return null;
        }

        int len = dids.getLength();
        for (int i = 0; i < len; i++) {
            itemN = dids.item(i);
            if (!(itemN instanceof Element)) {
                continue;
            }
            Node child = itemN.getFirstChild();
            if (child == null) {
                continue;
            }

            String pcDid = child.getNodeValue();
            if ("*".equals(pcDid) || did.equals(pcDid)) {
                String urlStr = ((Element) itemN).getAttribute("url");
                if (StringUtil.isBlankSpace(urlStr)) {
                    urlStr = olisturlE.getAttribute("url");
                    return StringUtil.isBlankSpace(urlStr) ? null : urlStr;
                } else {
                    return urlStr;
                }
            }
        }

        return null;
    }

    /**
     * Worked cases for a matching did: a did url "B" returns "B". A blank did url with olist url
     * "A" returns "A". A did url "B,C" with olist url "A" returns "A,B,C". A did url "B,C" without
     * an olist url returns null.
     */
    public static String parseMultipleOlistUrl(Element root, String did) {
        if (StringUtil.isBlankSpace(did)) {
            return null;
        }

        NodeList olist = root.getElementsByTagName("olist");
        if (olist == null || olist.getLength() == 0) {
            return null;
        }

        Node itemN = olist.item(0);
        if (!(itemN instanceof Element)) {
            return null;
        }

        Element olisturlE = (Element) itemN;
        NodeList dids = olisturlE.getElementsByTagName("did");
        if (dids == null) {
            return null;
        }

        int len = dids.getLength();
        for (int i = 0; i < len; i++) {
            itemN = dids.item(i);
            if (!(itemN instanceof Element)) {
                continue;
            }
            Node child = itemN.getFirstChild();
            if (child == null) {
                continue;
            }

            String pcDid = child.getNodeValue();
            if ("*".equals(pcDid) || did.equals(pcDid)) {
                String defalutUrl = olisturlE.getAttribute("url");
                String urlStr = ((Element) itemN).getAttribute("url");
                if (!StringUtil.isBlankSpace(urlStr) && !urlStr.contains(",")) {
                    return urlStr;
                } else if (!StringUtil.isBlankSpace(defalutUrl) && !urlStr.contains(",")) {
                    return defalutUrl;
                } else if (!StringUtil.isBlankSpace(defalutUrl) && !StringUtil.isBlankSpace(urlStr)) {
                    return defalutUrl + "," + urlStr;
                } else {
                    return null;
                }
            }
        }

        return null;
    }
}
