package com.garlavo.common.util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class DOMUtil {

    private DOMUtil() {}

    /**
     * The text and CDATA content of the element, or null for a null element.
     */
    public static String getTextValue(Element element) {
        return element == null ? null : element.getTextContent();
    }

    /**
     * The first direct child element with the given name, or null if there is none.
     */
    public static Node getChildNode(Element parent, String tagName) {
        if (parent != null) {
            for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node.getNodeType() == Node.ELEMENT_NODE && tagName.equals(node.getNodeName())) {
                    return node;
                }
            }
        }
        return null;
    }
}
