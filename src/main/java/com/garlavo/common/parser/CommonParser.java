/*
 * Turns remote or cached text into caller-supplied objects, whose marker interface picks the
 * format: JSON, XML or the object's own parse method. The parse overloads differ only in how
 * HttpDataService is asked for the text: a plain URL, a cache flag, a POST flag, a cache mode,
 * form pairs or a prepared task. All of them then pass through parseFromString, which fills and
 * returns the same object.
 */
package com.garlavo.common.parser;

import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.parser.reflect.JSONAutoFill;
import com.garlavo.common.parser.reflect.XMLAutoFill;
import com.garlavo.common.util.StringUtil;

import java.util.List;

import org.apache.http.NameValuePair;

public class CommonParser {
    /**
     * Private root bound for the generic methods; callers implement one of the three public
     * sub-interfaces.
     */
    private static interface IParsableObject {
    };

    public static interface IJSONObject extends IParsableObject {
    };

    public static interface IXMLObject extends IParsableObject {
    };

    /**
     * Receives the whole response text and fills the object itself, bypassing the JSON and XML
     * fillers.
     */
    public static interface ISpecialObject extends IParsableObject {
        public void parse(String s) throws NotFoundException, ParserException;
    }

    public static <T extends IParsableObject> T parse(String url, T obj) throws ConnectionException, NotFoundException,
            ParserException {
        String strData = HttpDataService.getRemoteData(url, null);

        return parseFromString(strData, obj);
    }

    @Deprecated
    public static <T extends IParsableObject> T parse(String url, T obj, boolean needCache)
            throws ConnectionException, NotFoundException, ParserException {
        String strData = HttpDataService.getRemoteData(url, null, needCache);

        return parseFromString(strData, obj);
    }

    public static <T extends IParsableObject> T parse(String url, boolean post, T obj)
            throws ConnectionException, NotFoundException, ParserException {
        String strData = HttpDataService.getRemoteData(url, post);

        return parseFromString(strData, obj);
    }

    public static <T extends IParsableObject> T parse(String url, com.garlavo.common.connection.HttpDataTask.CacheMode mode,
            T obj) throws ConnectionException, NotFoundException, ParserException {
        String strData = HttpDataService.getRemoteData(url, null, mode);
        return parseFromString(strData, obj);
    }

    public static <T extends IParsableObject> T parse(String url, List<NameValuePair> nvps, T obj)
            throws ConnectionException, NotFoundException, ParserException {
        String strData = HttpDataService.getRemoteData(url, nvps);

        return parseFromString(strData, obj);
    }

    public static <T extends IParsableObject> T parse(HttpDataTask task, T obj) throws ConnectionException,
            NotFoundException, ParserException {
        String strData = HttpDataService.getRemoteData(task);

        return parseFromString(strData, obj);
    }

    @Deprecated
    public static <T extends IParsableObject> T parseCache(String url, T obj) throws ConnectionException,
            NotFoundException, ParserException {
        String strData = HttpDataService.getCacheData(url);

        return parseFromString(strData, obj);
    }

    public static <T extends IParsableObject> T parseFromString(String strData, T obj) throws ConnectionException,
            NotFoundException, ParserException {
        // Blank text and a null result both end in NotFoundException, so callers never get null
        // back. A null obj matches no branch below and lands here.
        if (!StringUtil.isBlankSpace(strData)) {
            T resultObj = innerParseFromString(strData, obj);
            if (resultObj != null) {
                return resultObj;
            }
        }
        throw new NotFoundException("There are no data available.");
    }

    private static <T extends IParsableObject> T innerParseFromString(String strData, T obj) throws ConnectionException,
            NotFoundException, ParserException {
        // ISpecialObject is tested first, so an object that also implements IJSONObject or
        // IXMLObject is still parsed by its own method. The object is filled in place and returned
        // as given.
        if (obj instanceof ISpecialObject) {
            ((ISpecialObject) obj).parse(strData);
        } else if (obj instanceof IJSONObject) {
            JSONAutoFill.fill(obj, JSONParser.parseObjectFromJSON(strData));
        } else if (obj instanceof IXMLObject) {
            // The XML text is parsed into a DOM document, and its root element is handed to
            // XMLAutoFill.
            XMLAutoFill.fill(obj, DOMParser.parseFromXml(strData).getDocumentElement());
        }

        return obj;
    }
}
