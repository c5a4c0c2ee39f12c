package com.garlavo.nlservices.impl;

import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.DOMParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.util.DOMUtil;
import com.garlavo.nlservices.INLPublishingPoints;
import com.garlavo.nlservices.bean.NLPublishingPoints;
import com.garlavo.nlservices.helper.NLServicesHelper;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NLPublishingPointsServices implements INLPublishingPoints {

    /**
     * Posts the publishing point request and returns the stream URL (the &lt;path&gt; text), or null
     * on connection, not-found or parse errors and when the answer holds no path.
     */
    @Override
    public String getPlaybackURL(String url, NLPublishingPoints ppt) {
        String path = null;
        try {
            String xml = HttpDataService.getRemoteData(NLServicesHelper.obtainHttpDataTask(url, ppt.getPost()));
            NodeList paths = DOMParser.parseFromXml(xml).getElementsByTagName("path");
            if (paths.getLength() > 0) {
                path = DOMUtil.getTextValue((Element) paths.item(0)).trim();
            }
        } catch (ConnectionException e) {
            e.printStackTrace();
        } catch (NotFoundException nfe) {
            nfe.printStackTrace();
        } catch (ParserException pe) {
            pe.printStackTrace();
        }

        return path == null || path.length() == 0 ? null : path;
    }
}
