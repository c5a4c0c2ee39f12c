/*
 * Reads an XML configuration into an AdvanceConfig node. parse may follow an olist redirect chosen
 * by device id. It then fills the node with XMLAutoFill and sorts the root's direct child elements
 * into two groups. Leaf elements go into the node's own params map by element name. Elements named
 * by getSpecialElements are each collected into their own map. The node's merge hook gets both
 * groups, and subclasses can combine them with the mergeSpecial helpers.
 */
package com.garlavo.android.pivottv.dao;

import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.DOMParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.parser.reflect.AutoFill;
import com.garlavo.common.parser.reflect.XMLAutoFill;
import com.garlavo.common.util.StringUtil;

import java.util.HashMap;
import java.util.HashSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A custom parser for NL advance mvc configuration.
 */

public class AdvanceConfigParser {

    /**
     * All methods are static, and the private constructor blocks instances.
     */
    private AdvanceConfigParser()
    {

    }

    /**
     * Parses the configuration at the given url into the given node,
     * following an olist redirect when one matches the did.
     *
     * @param vmapUrl
     * @param did
     * @return
     */
	public static <T extends AdvanceConfig> T parse(String vmapUrl, String did, T node)
            throws ConnectionException, NotFoundException, ParserException
    {
        Document document = DOMParser.parseFromUrl(vmapUrl);
        Element root = document.getDocumentElement();

        // check if olist
        String olistUrl = parseOlistUrl(root, did);
        // A matching olist entry replaces this document entirely. The same node is filled from the
        // redirected URL, and the nested call passes a null did instead of the original one.
        if (olistUrl != null) {
            return parse(olistUrl, null, node);
        }

        XMLAutoFill.fill(node, root);

        // parse params
        HashMap<String, HashMap<String, String>> params = parseParams(root, node.getParams(), getSpecialElements(node));
        // merge gets the params map that parseParams has already filled with leaf values, plus the
        // per-name special maps. The base merge does nothing, so special values reach params only
        // if a subclass merges them, for example with mergeSpecial.
        node.merge(node.getParams(), params);

        return node;
    }

    private static HashSet<String> getSpecialElements(AdvanceConfig config)
    {
        String[] elements = config.getSpecialElements();
        // A null or empty array gives null, and parseParams treats that the same as having no
        // special names.
        if (elements == null || elements.length == 0) {
            return null;
        }

        HashSet<String> set = new HashSet<String>(elements.length);
        for (String element : elements) {
            set.add(element);
        }

        return set;
    }

    private static HashMap<String, HashMap<String, String>> parseParams(Element root, HashMap<String, String> params, HashSet<String> special)
            throws ConnectionException, ParserException, NotFoundException
    {
        HashMap<String, HashMap<String, String>> specialParams = null;

        // With no params map and no special names there is nothing to collect, so the children are
        // never scanned.
        if (params == null && (special == null || special.isEmpty()))
            return null;

        NodeList nodeList = root.getChildNodes();

        int nodeLength = nodeList.getLength();
        if (nodeLength == 0)
            return null;

        Node node;
        Element element;
        String key;
        for (int i = 0; i < nodeLength; i++) {
            node = nodeList.item(i);
            // Only element children count, so text, whitespace and comments between tags are
            // skipped.
            if (!(node instanceof Element)) {
                continue;
            }

            element = (Element)node;
            key = node.getNodeName();

            // special child node
            if (special != null && special.contains(key)) {
                HashMap<String, String> childParams = null;
                // A repeated special name reuses its map. For example,
                // <x><a>1</a></x><x><a>2</a></x> yields x → {a → 2}.
                if (specialParams == null) {
                    specialParams = new HashMap<String, HashMap<String, String>>();
                } else {
                    childParams = specialParams.get(key);
                }

                if (childParams == null) {
                    childParams = new HashMap<String, String>();
                    specialParams.put(key, childParams);
                }

                // The recursive call passes no special names, so the special element's leaf
                // children land in childParams. Its return value, always null here, is dropped.
                parseParams(element, childParams, null);
            }
            // normal child node
            else {

                // check value
                if (params == null)
                    continue;

                NodeList list = element.getChildNodes();
                int length = list.getLength();
                String value = null;
                if (length > 0) {
                    boolean needValue = true;
                    for (int j = 0; j < length; j++) {
                        // An element with any element child is a container, not a value, so it is
                        // skipped and nothing is stored for it.
                        if (list.item(j) instanceof Element) {
                            needValue = false;
                            break;
                        }
                    }

                    if (!needValue)
                        continue;

                    // The value is the first child node's value, so <name>abc</name> gives "abc".
                    // An empty <name/> has no children, so it is stored as null. A repeated name
                    // overwrites the earlier value.
                    value = list.item(0).getNodeValue();

                    // an empty text node is stored as null.
                    if (value != null && value.trim().length() == 0) {
                        value = null;
                    }
                }

                // store it.
                params.put(key, value);
            }
        }

        return specialParams;
    }

    /**
     * Parse the olist url.
     *
     * @param root
     * @param did
     * @return
     */
    public static String parseOlistUrl(Element root, String did)
    {
        // A blank did means no redirect is looked up.
        if (StringUtil.isBlankSpace(did)) {
            return null;
        }

        // 1. get the olist node
        NodeList nodeList = root.getElementsByTagName("olist");
        // getElementsByTagName searches all descendants, and the first olist in document order is
        // used.
        if (nodeList == null || nodeList.getLength() == 0) {
            return null;
        }

        Node node = nodeList.item(0);
        if (!(node instanceof Element)) {
            return null;
        }
        Element olistNode = (Element)node;

        // 2. parse the did tags
        nodeList = olistNode.getElementsByTagName("did");
        if (nodeList == null) {
            return null;
        }

        int length = nodeList.getLength();
        String nodeDid;
        Node firstNode;
        for (int i = 0; i < length; i++) {
            node = nodeList.item(i); // the did node
            if (!(node instanceof Element)) {
                continue;
            }
            // A did tag with no child node cannot match and is skipped.
            firstNode = node.getFirstChild();
            if (firstNode == null) {
                continue;
            }
            nodeDid = firstNode.getNodeValue();

            // if did matches, or is wildcard.
            if ("*".equals(nodeDid) || did.equals(nodeDid)) {
                // Entries are checked in document order and the first match wins. So a "*" entry
                // listed before the exact did takes precedence. The did tag's own url is
                // preferred, and the olist url is the fallback.
                String url = ((Element)node).getAttribute("url");
                if (StringUtil.isBlankSpace(url)) {
                    url = olistNode.getAttribute("url");
                    if (StringUtil.isBlankSpace(url)) {
                        // If both urls are blank, null is returned at once and later did entries
                        // are not tried.
                        return null;
                    }
                }
                return url;
            }

        }

        return null;
    }

    /**
     * Base class for holding generic advance configuration
     */
    public static class AdvanceConfig implements CommonParser.IXMLObject
    {
        /**
         * The map is excluded from autofill and created at declaration. It is never reassigned, so
         * getParams never returns null.
         */
        @AutoFill(ignore = true)
        private HashMap<String, String> params = new HashMap<String, String>();

        public final HashMap<String, String> getParams()
        {
            return params;
        }

        /**
         * Subclasses override this to name child elements that should be collected as separate
         * maps.
         */
        protected String[] getSpecialElements()
        {
            return null;
        }

        protected void merge(HashMap<String, String> params, HashMap<String, HashMap<String, String>> special)
        {
        }

        protected static final void mergeSpecial(HashMap<String, String> params, HashMap<String, HashMap<String, String>> special)
        {
            if (special == null)
                return;

            // HashMap value order is unspecified. When two special maps share a key, which value
            // ends up in params is not fixed.
            for (HashMap<String, String> map : special.values()) {
                if (map != null) {
                    params.putAll(map);
                }
            }
        }

        protected static final void mergeSpecial(HashMap<String, String> params, HashMap<String, HashMap<String, String>> special, String[] names)
        {
            if (special == null || names == null || names.length == 0)
                return;

            HashMap<String, String> map;
            // Names are applied in array order, so a later name overrides an earlier one on shared
            // keys. Names missing from special are skipped.
            for (String name : names) {
                map = special.get(name);
                if (map != null) {
                    params.putAll(map);
                }
            }
        }
    }
}
