/*
 * Downloads a skin's zip into the skin download storage, configuring the generic DownloadTask with
 * the skin's link as URL and SkinManager's zip name as file name. A task built with only a context
 * has no URL until setSkin is called. checkPath turns a failed path check into S_SDCARD_ERROR when
 * the target lies on an SD card that is not ready.
 */
package com.garlavo.theme.skin.task;

import android.content.Context;

import com.garlavo.theme.skin.SkinManager;
import com.garlavo.theme.skin.bean.SkinInfo;
import com.garlavo.theme.task.DownloadTask;
import com.garlavo.theme.util.ThemeFileUtil;

import java.io.File;

/**
 * S_SDCARD_ERROR
 */
public class SkinDownloadTask extends DownloadTask {

    /** sd卡出错，不可用来写入 **/
    public static final int S_SDCARD_ERROR = 1001;

    /** 当前下载的皮肤信息 **/
    private SkinInfo mSkin;

    /**
     * 
     * @param context
     * @param skin
     *            皮肤资料
     */
    public SkinDownloadTask(Context context, SkinInfo skin) {
        this(skin == null ? null : skin.getLink(), ThemeFileUtil.getSkinDownloadStorage(context), SkinManager
                .getZipName(skin));
    }

    public SkinDownloadTask(Context context) {
        this(null, ThemeFileUtil.getSkinDownloadStorage(context), null);
    }

    private SkinDownloadTask(String url, File outputPath, String fileName) {
        super(url, outputPath, fileName);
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
        // Keeps the base task's URL and file name in step with the new skin; a null skin clears
        // the URL.
        super.setUrl(skin == null ? null : skin.getLink());
        super.setFileName(SkinManager.getZipName(skin));
    }

    @Override
    public void execute() {
        super.execute();
    }

    @Override
    @Deprecated
    public void setFileName(String fileName) {
        super.setFileName(fileName);
    }

    @Override
    @Deprecated
    public void setUrl(String url) {
        super.setUrl(url);
    }

    @Override
    protected int checkPath() {
        int errorId = super.checkPath();
        // Only a failed base check is refined; a zero result passes through unchanged, and a
        // failure off the SD card keeps its original code.
        if (0 != errorId) {
            File outputFile = getOutputFile();
            File sdCardPath = ThemeFileUtil.getSdCardPath();
            if (outputFile != null && sdCardPath != null
                    && outputFile.getAbsolutePath().contains(sdCardPath.getAbsolutePath())) {
                if (!ThemeFileUtil.checkSdCardReady()) {
                    errorId = S_SDCARD_ERROR;
                }
            }
        }
        return errorId;
    }
}
