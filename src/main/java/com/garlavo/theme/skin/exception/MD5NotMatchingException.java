/*
 * Checked skin exception for an MD5 mismatch; its four constructors pass the skin and error text
 * straight to SkinBaseException, and SkinInstallTask maps it to S_MD5_NOT_MATCHING.
 */
package com.garlavo.theme.skin.exception;

import com.garlavo.theme.skin.bean.SkinInfo;

/**
 * S_MD5_NOT_MATCHING
 */
public class MD5NotMatchingException extends SkinBaseException {
    private static final long serialVersionUID = 1L;

    public MD5NotMatchingException(SkinInfo skin, String error) {
        super(skin, error);
    }

    public MD5NotMatchingException(SkinInfo skin) {
        super(skin);
    }

    public MD5NotMatchingException(String error) {
        super(error);
    }

    public MD5NotMatchingException() {
        super();
    }

}
