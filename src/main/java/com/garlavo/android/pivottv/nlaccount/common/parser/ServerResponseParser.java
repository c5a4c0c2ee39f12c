/*
 * Turns a server's XML reply into an AccountResponse holding two maps. The text of each child of a
 * data element goes into the data map, and the text of every other direct child of the root goes
 * into the response map. Keys are tag names, so a repeated tag keeps only its last value, and a
 * second data element replaces the first data map entirely. Empty input and any parse failure are
 * rethrown as GarlavoAccountException.
 */
package com.garlavo.android.pivottv.nlaccount.common.parser;

import android.text.TextUtils;

import com.garlavo.android.pivottv.nlaccount.common.bean.AccountResponse;
import com.garlavo.android.pivottv.nlaccount.common.exception.GarlavoAccountException;
import com.garlavo.common.parser.DOMParser;
import com.garlavo.common.util.DOMUtil;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This parser will parse a server response. Children of the &lt;data&gt; element go to the data map,
 * all other top-level elements go to the response map.
 */
public class ServerResponseParser {

    public static AccountResponse parser(String xml) throws GarlavoAccountException {
        try {
            // Thrown inside the try, so it reaches the caller wrapped in a second
            // GarlavoAccountException whose cause carries this message.
            if (TextUtils.isEmpty(xml)) throw new GarlavoAccountException("return xml is empty");
            Document doc = DOMParser.parseFromXml(xml);
            Element ele = doc.getDocumentElement();
            AccountResponse accountResponse = new AccountResponse();
            HashMap<String, String> props = new HashMap<String, String>();
            NodeList nodes = ele.getChildNodes();
            int len = nodes.getLength();
            for (int i = 0; i < len; i++) {
                Node node = nodes.item(i);
                if (node instanceof Element) {
                    Element childEle = (Element) node;
                    String nodeName = childEle.getTagName();
                    if ("data".equals(nodeName)) {
                        HashMap<String, String> dataMap = new HashMap<String, String>();
                        NodeList dates = childEle.getChildNodes();
                        int dataLen = dates.getLength();
                        for (int j = 0; j < dataLen; j++) {
                            Node dataNode = dates.item(j);
                            if (dataNode instanceof Element) {
                                Element dataNdoeElement = (Element) dataNode;
                                String dataNodeName = dataNdoeElement.getTagName();
                                String dataNodeTextValue = DOMUtil.getTextValue(dataNdoeElement);
                                dataMap.put(dataNodeName, dataNodeTextValue);
                            }
                        }
                        // Set only when a data element exists; otherwise the data map is never
                        // set.
                        accountResponse.setDataMap(dataMap);
                    } else {
                        String nodeTextValue = DOMUtil.getTextValue(childEle);
                        props.put(nodeName, nodeTextValue);
                    }
                }
            }

            // The response map is always set, even when it is empty.
            accountResponse.setResponseMap(props);

            return accountResponse;
        } catch (Exception e) {
            throw new GarlavoAccountException(e);
        }
    }
}
