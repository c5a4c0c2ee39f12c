/*
 * An Application that starts the skin module in onCreate and keeps the refresh flags
 * SkinModuleAppSupport asks for in a SparseBooleanArray keyed by int. applySkin chains two tasks:
 * installing starts only from the download's onSuccess, skinning is turned on only after the
 * install succeeds, and done gets 0, or the error id of whichever step failed, exactly once.
 */
package com.garlavo.theme;

import android.app.Application;
import android.util.SparseBooleanArray;

import com.garlavo.theme.skin.SkinManager;
import com.garlavo.theme.skin.bean.SkinInfo;
import com.garlavo.theme.skin.bean.SkinManagerBuilder;
import com.garlavo.theme.skin.interfaces.SkinModuleAppSupport;
import com.garlavo.theme.skin.task.SkinDownloadTask;
import com.garlavo.theme.skin.task.SkinInstallTask;

import java.io.File;
import java.util.function.IntConsumer;

/**
 * Example of the skin library: an application that inits the skin module at start, and
 * {@link #applySkin} downloads a skin zip, installs it and turns skinning on. NL* views made
 * after that show the skin's drawables and colours.
 */
public class SkinExampleApplication extends Application implements SkinModuleAppSupport {

    /**
     * A key never set, or removed, reads as false.
     */
    private final SparseBooleanArray mRefreshFlags = new SparseBooleanArray();

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once at start with a default SkinManagerBuilder, before any skin is applied.
        SkinManager.initSkinModule(this, new SkinManagerBuilder());
    }

    /**
     * Downloads skin.getLink(), installs it (checking its MD5) and turns skinning on.
     *
     * @param done gets 0 on success, else the download or install error code
     */
    public void applySkin(final SkinInfo skin, final IntConsumer done) {
        new SkinDownloadTask(this, skin) {
            @Override
            protected void onSuccess(File zip) {
                new SkinInstallTask(SkinExampleApplication.this, skin) {
                    @Override
                    protected void onSuccess(Void output) {
                        // The install task's own success handling runs first; only then is
                        // skinning turned on and 0 reported.
                        super.onSuccess(output);
                        SkinManager.setUseSkinModule(true);
                        done.accept(0);
                    }

                    @Override
                    protected void onError(Integer errorId) {
                        // An install failure reports its error id; skinning stays as it was.
                        super.onError(errorId);
                        done.accept(errorId);
                    }
                }.execute();
            }

            @Override
            protected void onError(Integer errorId) {
                // A download failure reports its error id and the install never starts.
                done.accept(errorId);
            }
        }.execute();
    }

    @Override
    public void initRefreshFlagMap() {
        // Drops every key, so all flags read false again.
        mRefreshFlags.clear();
    }

    @Override
    public void removeRefreshFlag(int key) {
        mRefreshFlags.delete(key);
    }

    @Override
    public void setRefreshFlag(int key, boolean flag) {
        mRefreshFlags.put(key, flag);
    }

    @Override
    public boolean getRefreshFlag(int key) {
        return mRefreshFlags.get(key);
    }

    @Override
    public void setAllRefreshFlagOpen() {
        // Sets only flags already present to true; keys never set still read false.
        for (int i = 0; i < mRefreshFlags.size(); i++) {
            mRefreshFlags.setValueAt(i, true);
        }
    }
}
