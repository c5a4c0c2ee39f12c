/*
 * Pairs one drawable name with the states under which it applies, forming one entry of a Selector.
 * Both fields stay null when built with the no-argument constructor.
 */
package com.garlavo.theme.skin.bean;

public class StateListItem {
    private String drawableName;
    private StatesParam[] states;

    public StateListItem() {
    }

    public StateListItem(String drawableName, StatesParam[] states) {
        this.drawableName = drawableName;
        this.states = states;
    }

    public String getDrawableName() {
        return drawableName;
    }

    public void setDrawableName(String drawableName) {
        this.drawableName = drawableName;
    }

    public StatesParam[] getStates() {
        return states;
    }

    public void setStates(StatesParam[] states) {
        this.states = states;
    }
}
