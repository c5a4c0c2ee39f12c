/*
 * Checked skin exception subtype whose four constructors only forward the skin and error text to
 * SkinBaseException, adding no state or behavior of its own.
 */
package com.garlavo.theme.skin.exception;

import com.garlavo.theme.skin.bean.SkinInfo;

public class SkinSupportAppException extends SkinBaseException {
    private static final long serialVersionUID = 1L;

    public SkinSupportAppException(SkinInfo skin, String error) {
        super(skin, error);
    }

    public SkinSupportAppException(SkinInfo skin) {
        super(skin);
    }

    public SkinSupportAppException(String error) {
        super(error);
    }

    public SkinSupportAppException() {
        super();
    }

}
