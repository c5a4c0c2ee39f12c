/*
 * Installs an already downloaded skin: execute checks the zip exists, then an inner AsyncTask
 * unzips it off the main thread and saves the skin through SkinManager. The background step
 * returns null on success or one of the BaseInstallTask codes, and onPostExecute routes that to
 * onSuccess or onError. onError and onCancelled delete the unzipped output, and isRunning stays
 * true from execute until one of onError, onSuccess or onCancelled runs.
 */
package com.garlavo.theme.skin.task;

import android.content.Context;
import android.os.AsyncTask;

import com.garlavo.theme.skin.SkinManager;
import com.garlavo.theme.skin.bean.SkinInfo;
import com.garlavo.theme.skin.exception.MD5NotMatchingException;
import com.garlavo.theme.skin.exception.SkinNotFoundException;
import com.garlavo.theme.util.ThemeFileUtil;
import com.garlavo.theme.util.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipException;

/**
 * S_ZIP_NOTFOUND S_STORAGE_ERROR S_MD5_NOT_MATCHING S_SKIN_NOTFOUND
 */
public class SkinInstallTask extends BaseInstallTask {

    /** 当前准备安装的皮肤信息 **/
    private SkinInfo mSkin;
    private Context mContext;
    private File mOutputPath; // 解压之后存放的记录
    private InstallInnerTask mInnerTask;
    private boolean isRunning;

    public SkinInstallTask(Context context, SkinInfo skin) {
        this.mContext = context;
        this.mSkin = skin;
    }

    public SkinInstallTask(Context context) {
        this(context, null);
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

    @Override
    public void execute() {
        isRunning = true;
        // Reset so the cleanup in onError or onCancelled only targets this run's unzip output, not
        // a previous run's.
        mOutputPath = null;
        if (!SkinManager.isDownloaded(mSkin)) {
            // Reported synchronously on the calling thread, before any inner task is created.
            onError(S_ZIP_NOTFOUND);
            return;
        }
        mInnerTask = new InstallInnerTask();
        mInnerTask.execute();
    }

    @Override
    public void cancel() {
        // Before execute there is nothing to cancel; once running, a successful cancel makes
        // AsyncTask call the inner onCancelled instead of onPostExecute, which triggers the output
        // cleanup.
        if (mInnerTask != null) {
            mInnerTask.cancel(true);
        }
    }

    @Override
    public boolean isRunning() {
        return isRunning;
    }

    @Override
    protected void onStart(Void input) {

    }

    @Override
    protected void onError(Integer errorId) {
        ThemeFileUtil.deleteAllInDir(mOutputPath);
        isRunning = false;
    }

    @Override
    protected void onSuccess(Void output) {
        isRunning = false;
    }

    @Override
    protected void onCancelled(Void cancelValue) {
        ThemeFileUtil.deleteAllInDir(mOutputPath);
        isRunning = false;
    }

    private class InstallInnerTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            onStart(null);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                // Runs on the background thread; a null directory and zip or I/O failures all
                // collapse to S_STORAGE_ERROR, so the save step runs only after a successful
                // unzip.
                mOutputPath = ZipUtil.upZipSkin(mContext, mSkin);
                if (mOutputPath == null) {
                    return S_STORAGE_ERROR;
                }
            } catch (ZipException e) {
                return S_STORAGE_ERROR;
            } catch (IOException e) {
                return S_STORAGE_ERROR;
            }
            try {
                SkinManager.saveSkin(mSkin);
                // Null is the success marker that onPostExecute checks.
                return null;
            } catch (SkinNotFoundException e) {
                e.printStackTrace();
                return S_SKIN_NOTFOUND;
            } catch (MD5NotMatchingException e) {
                e.printStackTrace();
                return S_MD5_NOT_MATCHING;
            }
        }

        @Override
        protected void onPostExecute(Integer errorId) {
            super.onPostExecute(errorId);
            if (null == errorId) {
                onSuccess(null);
            } else {
                onError(errorId);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            SkinInstallTask.this.onCancelled(null);
        }
    }
}
