package com.garlavo.theme.skin.bean;

import java.io.File;
import java.net.URI;

/**
 * file of a skin, able to tell whether it is a nine-patch image
 */
public class SkinFile extends File {

    /**
     * File subclass; every constructor passes straight to File.
     */
    public SkinFile(File dir, String name) {
        super(dir, name);
    }

    public SkinFile(String path) {
        super(path);
    }

    public SkinFile(String dirPath, String name) {
        super(dirPath, name);
    }

    public SkinFile(URI uri) {
        super(uri);
    }

    /**
     * check the name is it a nine-patch an not
     *
     * @return true if the name ended with .9.png
     */
    public boolean isNinePatch() {
        final String name = getName();
        final boolean result = name != null && name.endsWith(".9.png");
        return result;
    }

    /**
     * Needed because File is Serializable.
     */
    private static final long serialVersionUID = 1L;
}
