/*
 * A state name paired with a switcher string, the condition a StateListItem holds. The no-argument
 * constructor leaves both null for the setters to fill.
 */
package com.garlavo.theme.skin.bean;

public class StatesParam {
    private String state;
    private String switcher;

    public StatesParam(String state, String switcher) {
        this.state = state;
        this.switcher = switcher;
    }

    public StatesParam() {

    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getSwitcher() {
        return switcher;
    }

    public void setSwitcher(String switcher) {
        this.switcher = switcher;
    }
}
