package com.garlavo.theme.skin.interfaces;

import java.io.File;

/**
 * Visitor passed to ThemeFileUtil.everyFileIn; the return value is handed back to that walker for
 * each file or directory.
 */
public interface EveryFileListener {
    /**
     * Called for each file visited by ThemeFileUtil.everyFileIn.
     * 
     * @param file
     *            the visited file or directory
     */
    public boolean everyFileIn(File file);
}
