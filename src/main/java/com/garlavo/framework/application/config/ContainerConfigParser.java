/*
 * Reads XML config files from the app's assets into a ContainerConfig. The public parse opens and
 * DOM-parses one file, hands each params, pages and tabs child of the root to its own method, then
 * repeats for the file named by the root's next attribute, so a chain of files accumulates into
 * one config and later files override matching keys, page ids and tab groups. Param values, page
 * names and tab text and options that start with "@string/" are replaced by the app's string
 * resource of that name. One DocumentBuilder is shared by all calls and reset before each file.
 */
package com.garlavo.framework.application.config;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ContainerConfigParser {

    private final Context mContext;
    private final AssetManager mAssetManager;
    private final DocumentBuilder mDocumentBuilder;

    /**
     * The single builder made here is reused by every parse; coalescing merges CDATA sections into
     * the surrounding text and comments are left out of the tree. A factory that cannot produce a
     * builder makes construction fail with IllegalStateException.
     */
    public ContainerConfigParser(Context context) {
        mContext = context;
        mAssetManager = context.getAssets();
        
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        documentBuilderFactory.setCoalescing(true);
        documentBuilderFactory.setIgnoringComments(true);
        documentBuilderFactory.setIgnoringElementContentWhitespace(true);

        try {
            mDocumentBuilder = documentBuilderFactory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException("Failed to create document builder.", e);
        }
    }

    /**
     * Parses the asset at path config, then recurses with the returned next path; a null path ends
     * the chain. Each file's stream stays open until the files after it finish, since closing
     * happens in finally after the recursive call. I/O and XML errors are rethrown as
     * IllegalStateException, leaving containerConfig with whatever earlier files and sections
     * already added.
     */
    public void parse(String config, ContainerConfig containerConfig) {
        if (config != null) {
            try {
                // Clears state left on the shared builder by the previous file; a failure here is
                // only printed.
                mDocumentBuilder.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            InputStream inputStream = null;
            try {
                inputStream = mAssetManager.open(config);
                Document document = mDocumentBuilder.parse(inputStream);
                String next = parse(document, containerConfig);
                parse(next, containerConfig);
            } catch (IOException e) {
                throw new IllegalStateException("Failed to parse config.", e);
            } catch (SAXException e) {
                throw new IllegalStateException("Failed to parse config.", e);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns the trimmed next attribute of the root, or null when it is absent or blank.
     */
    private String parse(Document document, ContainerConfig containerConfig) {
        String next;
        Element element = document.getDocumentElement();
        if (element == null) {
            return null;
        }

        // use="false" skips this file's sections, but its next attribute is still followed; a
        // missing or blank use counts as true.
        if (getBoolenAttribute(element, "use", true)) {
            NodeList nodeList = element.getChildNodes();
            // Only direct children of the root are dispatched, and a section name may repeat, each
            // occurrence merging into the config in document order.
            for (int i = 0, c = nodeList.getLength(); i < c; i++) {
                Node node = nodeList.item(i);
                if (node instanceof Element) {
                    String nodeName = node.getNodeName();
                    if ("params".equals(nodeName)) {
                        parseParams((Element) node, containerConfig);
                    } else if ("pages".equals(nodeName)) {
                        parsePages((Element) node, containerConfig);
                    } else if ("tabs".equals(nodeName)) {
                        parseTabs((Element) node, containerConfig);
                    }
                }
            }
        }
        next = element.getAttribute("next");
        if (next != null) {
            next = next.trim();
            if (next.length() <= 0) {
                next = null;
            }
        }
        return next;
    }

    private void parseParams(Element element, ContainerConfig containerConfig) {
        // Reassigned because parseParams creates the map when the config had none.
        containerConfig.params = parseParams(element, containerConfig.params);
    }

    private void parsePages(Element element, ContainerConfig containerConfig) {

        // getElementsByTagName matches page elements at any depth below this section, in document
        // order.
        NodeList nodeList = element.getElementsByTagName("page");
        int length = nodeList.getLength();
        if (length > 0) {
            Node node;
            Element childElement;
            Page page;

            for (int i = 0; i < length; i++) {
                node = nodeList.item(i);
                if (node instanceof Element) {
                    childElement = (Element) node;
                    page = new Page();
                    page.id = childElement.getAttribute("id");
                    // Pages without a non-blank id are skipped, and the id is stored trimmed; a
                    // repeated id replaces the earlier page, including one from a previous file.
                    if (page.id != null && (page.id = page.id.trim()).length() > 0) {
                        page.className = childElement.getAttribute("className");
                        page.name = i18n(childElement.getAttribute("name"));
                        page.blank = getBoolenAttribute(childElement, "blank", false);
                        page.params = parseParams(childElement, page.params);

                        if (containerConfig.pages == null) {
                            containerConfig.pages = new HashMap<String, Page>();
                        }
                        containerConfig.pages.put(page.id, page);
                    }
                }
            }
        }
    }

    private void parseTabs(Element element, ContainerConfig containerConfig) {
        NodeList nodeList = element.getElementsByTagName("tab");
        int length = nodeList.getLength();
        if (length > 0) {
            Node node;
            Element childElement;
            Tab tab;
            // Every tab in this section gets this group, which is also its key in the tabs map;
            // DOM getAttribute returns an empty string when the attribute is absent.
            String group = element.getAttribute("group");
            ArrayList<Tab> tabs = null;
            String pageString;
            String[] pageArray;

            for (int i = 0; i < length; i++) {
                node = nodeList.item(i);
                if (node instanceof Element) {
                    childElement = (Element) node;
                    tab = new Tab();
                    tab.id = childElement.getAttribute("id");
                    tab.text = i18n(childElement.getAttribute("text"));
                    tab.style = childElement.getAttribute("style");
                    tab.group = group;
                    tab.options = i18n(childElement.getAttribute("options"));
                    tab.params = parseParams(childElement, tab.params);

                    // pages="home, detail,," yields pages [home, detail] and defaultPage home;
                    // blank pieces are dropped and order is kept.
                    pageString = childElement.getAttribute("pages");
                    if (pageString != null) {
                        pageArray = pageString.split(",");
                        for (String p : pageArray) {
                            if (p != null) {
                                p = p.trim();
                                if (p.length() > 0) {
                                    if (tab.defaultPage == null) {
                                        tab.defaultPage = p;
                                    }
                                    if (tab.pages == null) {
                                        tab.pages = new ArrayList<String>();
                                    }
                                    tab.pages.add(p);
                                }
                            }
                        }
                    }

                    // The list is created and stored on the first tab, so a section without tabs
                    // leaves the map untouched, while a non-empty section replaces any list
                    // already stored for the same group instead of appending to it.
                    if (tabs == null) {
                        if (containerConfig.tabs == null) {
                            containerConfig.tabs = new HashMap<String, ArrayList<Tab>>();
                        }
                        containerConfig.tabs.put(group, (tabs = new ArrayList<Tab>()));
                    }
                    tabs.add(tab);
                }
            }
        }
    }

    private HashMap<String, String> parseParams(Element element, HashMap<String, String> result) {
        NodeList nodeList = element.getElementsByTagName("param");
        int length = nodeList.getLength();
        if (length > 0) {
            Node node;
            Element childElement;
            String key, value;

            for (int i = 0; i < length; i++) {
                node = nodeList.item(i);
                if (node instanceof Element) {
                    childElement = (Element) node;
                    key = childElement.getAttribute("key");
                    if (key != null) {
                        key = key.trim();
                        if (key.length() > 0) {
                            value = childElement.getAttribute("value");
                            if (value != null && value.length() > 0) {
                                if (result == null) {
                                    result = new HashMap<String, String>();
                                }
                                // i18n returns null for an unknown resource name, which stores
                                // null under the key so later lookups treat it as missing.
                                result.put(key, i18n(value));
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    private final static String I18N_PREFIX = "@string/";
    private final static int I18N_LENGTH = I18N_PREFIX.length();

    private String i18n(String text) {
        if (text != null && text.startsWith(I18N_PREFIX)) {
            String str = text.substring(I18N_LENGTH);
            int id = mContext.getResources().getIdentifier(str, "string", mContext.getPackageName());
            return id != 0 ? mContext.getString(id) : null;
        }
        return text;
    }

    /**
     * Absent or blank attributes give defaultValue; otherwise only a case-insensitive "true" is
     * true, so "yes" or "1" read as false.
     */
    private static boolean getBoolenAttribute(Element element, String name, boolean defaultValue) {
        String value = element.getAttribute(name);
        if (value != null) {
            value = value.trim();
            if (value.length() > 0) {
                return Boolean.parseBoolean(value);
            }
        }
        return defaultValue;
    }
}
