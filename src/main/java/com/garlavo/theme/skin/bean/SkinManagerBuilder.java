package com.garlavo.theme.skin.bean;

import java.io.File;

/**
 * Options passed to SkinManager.initSkinModule; the values are read when SkinManager uses them, so
 * changes after init still apply.
 */
public class SkinManagerBuilder {

    private boolean isNeedLog;
    /**
     * On by default, so a missing builder and a fresh builder both check MD5.
     */
    private boolean isCheckMd5 = true;

    public boolean isNeedLog() {
        return isNeedLog;
    }

    /**
     * need to set true while you wan't out put Log or else set false<br/>
     *
     * @param isNeedLog
     */
    public void setNeedLog(boolean isNeedLog) {
        this.isNeedLog = isNeedLog;
    }

    public boolean isCheckMd5() {
        return isCheckMd5;
    }

    /**
     * need to set true while you wan't check skin md5
     *
     * @param isCheckMd5 default is true
     */
    public void setCheckMd5(boolean isCheckMd5) {
        this.isCheckMd5 = isCheckMd5;
    }

    private File mDownloadPath;

    public File getDownloadPath() {
        return mDownloadPath;
    }

    /**
     * @param downloadPath
     */
    public void setDownloadPath(File downloadPath) {
        mDownloadPath = downloadPath;
    }

    private File mInstallPath;

    public File getInstallPath() {
        return mInstallPath;
    }

    /**
     * @param installPath
     * @see #setDownloadPath(java.io.File)
     */
    public void setInstallPath(File installPath) {
        mInstallPath = installPath;
    }

    @Override
    public String toString() {
        // Fields are joined with no separator, only bracketed values.
        String str = "";
        str += "isNeedLog[" + isNeedLog + "]";
        str += "isCheckMd5[" + isCheckMd5 + "]";
        str += "mDownloadPath[" + mDownloadPath + "]";
        str += "mInstallPath[" + mInstallPath + "]";
        return str;
    }
}
