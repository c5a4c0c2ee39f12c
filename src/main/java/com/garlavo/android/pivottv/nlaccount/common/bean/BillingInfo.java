/*
 * Holds billing data parsed from an XML response. XMLAutoFill first fills the annotated fields
 * from the document root. A scan of the root's direct children then sets noAccess if a noAccess
 * element is present. The phone number, login, address, card and game objects are reached through
 * plain getters and setters.
 */
package com.garlavo.android.pivottv.nlaccount.common.bean;

import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.DOMParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.parser.reflect.AutoFill;
import com.garlavo.common.parser.reflect.XMLAutoFill;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Billing information.
 *
 */
public class BillingInfo implements CommonParser.ISpecialObject {

    /**
     * The path tells the auto-filler to read lang, alerts and optins under the prefs element.
     */
    @AutoFill(path = "prefs")
    private String lang;

    @AutoFill(path = "prefs")
    private String alerts;

    @AutoFill(path = "prefs")
    private String optins;

    private String phone;

    private LoginInfo login;

    private BillingAddress billingAddress;

    private CardInfo card;

    private BillingGame game;

    /**
     * Starts false. parse can only set it to true, never back to false.
     */
    private boolean noAccess = false;

    /**
     * source must be a whole XML document string. XMLAutoFill runs before the scan, so fields are
     * filled even when the response turns out to be a noAccess one.
     */
    @Override
    public void parse(String source) throws NotFoundException,
            ParserException {
        Document doc = DOMParser.parseFromXml(source);
        Element root = doc.getDocumentElement();
        XMLAutoFill.fill(this, root);

        NodeList nodes = root.getChildNodes();
        int len = nodes.getLength();
        for (int i = 0; i < len; i++) {
            Node node = nodes.item(i);
            if (node instanceof Element) {
                Element e = (Element) node;
                String tag = e.getTagName();

                // Only the tag name is checked; the element's content is ignored, and the scan
                // stops at the first match.
                if ("noAccess".equals(tag)) {
                    noAccess = true;
                    return;
                }
            }
        }
    }

    public LoginInfo getLogin() {
        return login;
    }

    public void setLogin(LoginInfo login) {
        this.login = login;
    }

    public BillingAddress getBillingAddress() {
        return billingAddress;
    }

    public void setBillingAddress(BillingAddress billingAddress) {
        this.billingAddress = billingAddress;
    }

    public CardInfo getCard() {
        return card;
    }

    public void setCard(CardInfo card) {
        this.card = card;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public BillingGame getGame() {
        return game;
    }

    public void setGame(BillingGame game) {
        this.game = game;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getAlerts() {
        return alerts;
    }

    public void setAlerts(String alerts) {
        this.alerts = alerts;
    }

    public String getOptins() {
        return optins;
    }

    public void setOptins(String optins) {
        this.optins = optins;
    }

    public boolean isNoAccess() {
        return noAccess;
    }

    public void setNoAccess(boolean noAccess) {
        this.noAccess = noAccess;
    }

}
