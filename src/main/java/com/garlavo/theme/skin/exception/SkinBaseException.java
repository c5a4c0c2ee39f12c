/*
 * Base checked exception for skin failures that keeps the skin involved and an error text in its
 * own fields rather than in the Throwable message, so getMessage stays null and callers read
 * getError and getSkin instead.
 */
package com.garlavo.theme.skin.exception;

import com.garlavo.theme.skin.bean.SkinInfo;

public class SkinBaseException extends Exception {
    private static final long serialVersionUID = 1L;

    /** 换肤出错时的皮肤资讯 */
    protected SkinInfo mSkin;
    /** 换肤出错时的提示资讯 */
    protected String mError;

    /**
     * Each constructor sets only the fields it takes; the other stays null, so getSkin or getError
     * may return null.
     */
    public SkinBaseException(SkinInfo skin, String error) {
        super();
        this.mSkin = skin;
        this.mError = error;
    }

    public SkinBaseException(SkinInfo skin) {
        super();
        this.mSkin = skin;
    }

    public SkinBaseException(String error) {
        super();
        this.mError = error;
    }

    public SkinBaseException() {
        super();
    }

    /**
     * @return the error
     */
    public String getError() {
        return mError;
    }

    /**
     * @param error
     *            the error to set
     */
    public void setError(String error) {
        this.mError = error;
    }

    /**
     * @return the skin
     */
    public SkinInfo getSkin() {
        return mSkin;
    }

    /**
     * @param skin
     *            the skin to set
     */
    public void setSkin(SkinInfo skin) {
        this.mSkin = skin;
    }

}
