/*
 * Loads account configuration XML from a URL and turns the root's simple child elements into a
 * string map. If the document has an olist entry that matches the device id, the parser follows
 * that entry's URL instead. The recursive call passes a null device id, so at most one such
 * redirect is followed. Both parse overloads wrap every error, network and XML failures included,
 * in GarlavoAccountException.
 */
package com.garlavo.android.pivottv.nlaccount.common.parser;

import com.garlavo.android.pivottv.nlaccount.common.bean.AccountConfig;
import com.garlavo.android.pivottv.nlaccount.common.exception.GarlavoAccountException;
import com.garlavo.common.parser.DOMParser;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This parser will parse account configurations from GarlaVo Online List XML.
 */
public class AccountConfigParser {

    /**
     * Private, so the class is used only through its static methods.
     */
    private AccountConfigParser() {

    }

    /**
     * Returns the config from the followed list when an olist entry matches did, and otherwise
     * from this document's own params. A null or blank did skips the olist lookup entirely.
     */
    public static AccountConfig parse(String listUrl, String did) throws GarlavoAccountException {
        try {
            Document doc = DOMParser.parseFromUrl(listUrl);
            Element ele = doc.getDocumentElement();

            String olistUrl = parseOlistUrl(ele, did);
            if (olistUrl != null) {
                // The null did makes parseOlistUrl return null one level down, which limits the
                // redirect to one hop.
                return parse(olistUrl, null);
            } else {
                AccountConfig accountConfig = new AccountConfig();
                parseParams(ele, accountConfig);
                return accountConfig;
            }
        } catch (Exception e) {
            throw new GarlavoAccountException(e);
        }
    }

    /**
     * Fills the caller's config instead of creating one. It returns the root element of the
     * document the params came from, which is the redirected document when an olist match was
     * followed.
     */
    public static Element parse(String listUrl, String did, AccountConfig accountConfig)
            throws GarlavoAccountException {
        try {
            Document doc = DOMParser.parseFromUrl(listUrl);
            Element ele = doc.getDocumentElement();

            String olistUrl = parseOlistUrl(ele, did);
            if (olistUrl != null) {
                ele = parse(olistUrl, null, accountConfig);
            } else {
                parseParams(ele, accountConfig);
            }

            return ele;
        } catch (Exception e) {
            throw new GarlavoAccountException(e);
        }
    }

    /**
     * Maps each child element's name to its text. A child with no nodes maps to null,
     * all-whitespace text maps to null, and a child that contains any element is skipped. Only the
     * first child node's value is read. A repeated tag keeps its last value. If the root has no
     * child nodes, or the config is null, nothing is set. Example: <a> x </a><b/><c><d/></c> gives
     * {a=" x ", b=null}.
     */
    public static void parseParams(Element ele, AccountConfig accountConfig) {
        if (accountConfig != null) {
            NodeList nodes = ele.getChildNodes();
            int len = nodes.getLength();
            if (len != 0) {
                HashMap<String, String> params = new HashMap<String, String>();
                for (int i = 0; i < len; i++) {
                    Node node = nodes.item(i);
                    if (node instanceof Element) {
                        Element eleParam = (Element) node;
                        NodeList subNodes = eleParam.getChildNodes();
                        int subLen = subNodes.getLength();

                        String value = null;
                        if (subLen > 0) {
                            boolean isText = true;
                            for (int j = 0; j < subLen; j++) {
                                if (subNodes.item(j) instanceof Element) {
                                    isText = false;
                                    break;
                                }
                            }

                            if (isText) {
                                value = subNodes.item(0).getNodeValue();
                                if (value != null && value.trim().length() == 0) {
                                    value = null;
                                }
                            } else continue;
                        }

                        params.put(node.getNodeName(), value);
                    }
                }

                accountConfig.setParams(params);
            }
        }
    }

    /**
     * Checks only the first olist element anywhere below ele, then its did elements in document
     * order; the first did whose text is "*" or equals did wins. That entry's url attribute is
     * used first, then the olist's own. If both are blank it returns null rather than trying later
     * did entries. getAttribute returns an empty string for a missing attribute, which the trim
     * checks treat as blank.
     */
    public static String parseOlistUrl(Element ele, String did) {
        if (did == null || did.trim().length() == 0) return null;

        NodeList nodes = ele.getElementsByTagName("olist");
        if (nodes == null || nodes.getLength() == 0) return null;
        Node node = nodes.item(0);
        if (!(node instanceof Element)) return null;
        Element eleOlist = (Element) node;
        nodes = eleOlist.getElementsByTagName("did");
        if (nodes == null) return null;
        int len = nodes.getLength();
        for (int i = 0; i < len; i++) {
            node = nodes.item(i);
            if (!(node instanceof Element)) continue;
            node = node.getFirstChild();
            if (node == null) continue;
            String value = node.getNodeValue();
            // "*" matches every device.
            if ("*".equals(value) || did.equals(value)) {
                String url = ((Element) nodes.item(i)).getAttribute("url");
                if (url != null && url.trim().length() > 0) return url;

                url = eleOlist.getAttribute("url");
                if (url != null && url.trim().length() > 0) return url;
                return null;
            }
        }

        return null;
    }
}
