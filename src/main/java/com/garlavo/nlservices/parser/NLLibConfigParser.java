/*
 * Downloads a configuration XML document and turns it into an NLLibConfigItem, following a
 * per-device redirect when the document lists one. parse fetches and parses the document, then
 * asks parseOlistUrl whether the device id is routed elsewhere. If it is, parse calls itself on
 * that URL; otherwise the root's leaf children become the config map. Any connection, not-found or
 * parse failure at any level produces null.
 */
package com.garlavo.nlservices.parser;

import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.DOMParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.nlservices.bean.NLLibConfigItem;
import com.garlavo.nlservices.helper.NLServicesHelper;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NLLibConfigParser extends BaseResopnseParser {

    private NLLibConfigParser() {
    }

    public static NLLibConfigItem parse(String curi, String did) {
        NLLibConfigItem config = null;
        try {
            // When a redirect is followed, the raw data from this fetch is discarded, because
            // config is replaced by the nested result.
            config = new NLLibConfigItem();
            String xml = HttpDataService.getRemoteData(NLServicesHelper.obtainHttpDataTask(curi));
            config.setRawData(xml);
            Element documentElement = DOMParser.parseFromXml(xml).getDocumentElement();
            String olistUrl = parseOlistUrl(documentElement, did);
            if (olistUrl != null) {
                // Repeats with the same device id, so the redirected document may itself redirect
                // again.
                config = parse(olistUrl, did);
            } else {
                config.setConfigMap(parseParams(documentElement));
            }

        } catch (ConnectionException e) {
            e.printStackTrace();
            config = null;
        } catch (NotFoundException nfe) {
            nfe.printStackTrace();
            config = null;
        } catch (ParserException pe) {
            pe.printStackTrace();
            config = null;
        }

        return config;
    }

    public static String parseOlistUrl(Element documentElement, String did) {
        String olistUrl = null;
        // A null or blank device id never redirects.
        if (did == null || did.trim().length() == 0) {
            return olistUrl;
        }

        NodeList olists = documentElement.getElementsByTagName("olist");

        if (olists == null || olists.getLength() == 0) {
            return olistUrl;
        }

        // Only the first olist element anywhere in the document is consulted.
        Node odidParent = olists.item(0);
        if (!(odidParent instanceof Element)) {
            return olistUrl;
        }

        Element de = (Element) odidParent;

        // Searches all descendants of that olist, not only its direct children.
        NodeList odids = de.getElementsByTagName("did");

        if (odids == null) {
            return olistUrl;
        }

        for (int i = 0, size = odids.getLength(); i < size; i++) {

            Node d = odids.item(i);

            if (!(d instanceof Element)) {
                continue;
            }

            Node t = d.getFirstChild();

            if (t == null) {
                continue;
            }

            String value = t.getNodeValue();

            // The first did whose first child text is "*" or exactly the device id decides the
            // result. Later matches are never examined.
            if (!"*".equals(value) && !did.equals(value)) {
                continue;
            }

            // getAttribute gives an empty string when the attribute is absent, so a blank did url
            // falls back to the olist url. For example, device abc with <olist
            // url="U"><did>xyz</did><did>*</did></olist> returns U.
            olistUrl = ((Element) d).getAttribute("url");
            if (olistUrl != null && olistUrl.trim().length() > 0) {
                return olistUrl;
            }

            olistUrl = de.getAttribute("url");

            if (olistUrl != null && olistUrl.trim().length() > 0) {
                return olistUrl;
            }

            // A match with no usable url on either element means no redirect.
            return null;
        }

        // Reached only when no did matched, so this is always null.
        return olistUrl;

    }
}
