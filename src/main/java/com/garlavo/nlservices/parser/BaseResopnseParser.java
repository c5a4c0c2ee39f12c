/*
 * Flattens the direct child elements of an XML element into a map from name to text. The response
 * parsers use this shared step for their data sections.
 */
package com.garlavo.nlservices.parser;

import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BaseResopnseParser {

    public static HashMap<String, String> parseParams(Element parentElement) {

        // Stays null when the element is null or has no child nodes, so callers must handle a null
        // map.
        HashMap<String, String> data = null;

        if (parentElement != null) {

            NodeList nl = parentElement.getChildNodes();

            int count = nl.getLength();

            if (count != 0) {

                data = new HashMap<String, String>();

                for (int i = 0; i < count; i++) {

                    Node d = nl.item(i);

                    // Text, comment and other non-element nodes between children are skipped.
                    if (d instanceof Element) {

                        Element de = (Element) d;

                        NodeList t = de.getChildNodes();

                        int tcount = t.getLength();

                        String value = null;

                        if (tcount > 0) {
                            
                            boolean isText = true;
                            
                            for(int j = 0; j < tcount; j++) {
                                // A child that holds nested elements is a structure rather than a
                                // value, and is left out of the map entirely.
                                if(t.item(j) instanceof Element) {
                                    isText = false;
                                    break;
                                }
                            }
                            
                            if(!isText) {
                                continue;
                            }
                            
                            // Only the first child node's text is taken. Whitespace-only text
                            // becomes null, e.g. <id>  </id> maps id to null.
                            value = t.item(0).getNodeValue();
                            if (value != null && value.trim().length() == 0) {
                                value = null;
                            }
                        }

                        // An empty element such as <id/> is stored with a null value. A repeated
                        // tag name overwrites the earlier entry.
                        data.put(d.getNodeName(), value);
                    }
                }

            }
        }

        return data;
    }

}
