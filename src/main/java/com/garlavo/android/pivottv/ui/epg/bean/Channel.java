/*
 * Serializable channel record with a readable and writable string id and code.
 */
package com.garlavo.android.pivottv.ui.epg.bean;

import java.io.Serializable;

public interface Channel extends Serializable{

    public String getId();

    public String getCode();

    public void setCode(String value);

    public void setId(String value);

}
