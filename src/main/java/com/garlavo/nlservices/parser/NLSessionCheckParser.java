/*
 * Fetches a session-check URL over the network and turns the XML reply into an NLSessionCheck
 * holding the raw text and the fields of its data element. Connection, not-found and parse
 * failures are printed and reported as null.
 */
package com.garlavo.nlservices.parser;

import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.DOMParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.util.DOMUtil;
import com.garlavo.nlservices.bean.NLSessionCheck;
import com.garlavo.nlservices.helper.NLServicesHelper;

import org.w3c.dom.Element;

public class NLSessionCheckParser extends BaseResopnseParser {

    private NLSessionCheckParser() {
    }

    public static NLSessionCheck parse(String curi) {
        NLSessionCheck sessionCheck = null;
        try {
            // The task carries the shared headers and uses network-only caching from
            // NLServicesHelper.
            String xml = HttpDataService.getRemoteData(NLServicesHelper.obtainHttpDataTask(curi));
            Element documentElement = DOMParser.parseFromXml(xml).getDocumentElement();

            // Created only after parsing succeeds, so a failed parse leaves sessionCheck null.
            sessionCheck = new NLSessionCheck();
            sessionCheck.setRawData(xml);
            sessionCheck.setDataMap(parseParams((Element) DOMUtil.getChildNode(documentElement, "data")));

        } catch (ConnectionException e) {
            e.printStackTrace();
            sessionCheck = null;
        } catch (NotFoundException nfe) {
            nfe.printStackTrace();
            sessionCheck = null;
        } catch (ParserException pe) {
            pe.printStackTrace();
            sessionCheck = null;
        }

        return sessionCheck;
    }
}
