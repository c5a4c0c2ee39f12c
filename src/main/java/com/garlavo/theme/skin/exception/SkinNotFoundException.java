/*
 * Checked skin exception for a missing skin; SkinInstallTask maps it to S_SKIN_NOTFOUND, and its
 * constructors set no error text.
 */
package com.garlavo.theme.skin.exception;

import com.garlavo.theme.skin.bean.SkinInfo;

/**
 * S_SKIN_NOTFOUND
 */
public class SkinNotFoundException extends SkinBaseException {
    private static final long serialVersionUID = 1L;

    public SkinNotFoundException(SkinInfo skin) {
        super(skin);
    }

    public SkinNotFoundException() {
        super();
    }
}
