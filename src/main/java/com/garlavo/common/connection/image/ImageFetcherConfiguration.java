package com.garlavo.common.connection.image;

import android.content.Context;

import java.io.File;
import java.util.Random;

/**
 * Settings of one {@link ImageFetcher}: its disc cache directory, the cache version (a new
 * version drops the images cached under another one), how many images the disc keeps, and the
 * stub and error images.
 */
public class ImageFetcherConfiguration {

    /**
     * Images kept on disc when no count is set.
     */
    private static final int DEFAULT_DISC_CACHE_COUNT = 100;

    final File directory;

    final int version;

    final int discCacheCount;

    final int stubImage;

    final int errorImage;

    private ImageFetcherConfiguration(Builder builder) {
        File root = builder.mExternal ? builder.mContext.getExternalCacheDir() : null;
        if (root == null) {
            root = builder.mContext.getCacheDir();
        }
        directory = new File(root, builder.mDirectory);
        version = builder.mVersion;
        discCacheCount = builder.mDiscCacheCount;
        stubImage = builder.mStubImage;
        errorImage = builder.mErrorImage;
    }

    /**
     * The folder of this version's cached images.
     */
    File getVersionDirectory() {
        return new File(directory, String.valueOf(version));
    }

    public static class Builder {

        private final Context mContext;

        private final boolean mExternal;

        private int mVersion;

        private int mDiscCacheCount;

        private int mStubImage;

        private int mErrorImage;

        private String mDirectory;

        /**
         * @param external true to keep the disc cache in the external cache directory when there
         *                 is one, false for the internal one
         */
        public Builder(Context context, boolean external) {
            mContext = context;
            mExternal = external;
            reset();
        }

        /**
         * Back to the defaults: version 0, DEFAULT_DISC_CACHE_COUNT images, no stub or error
         * image, directory "images".
         */
        public Builder reset() {
            mVersion = 0;
            mDiscCacheCount = DEFAULT_DISC_CACHE_COUNT;
            mStubImage = 0;
            mErrorImage = 0;
            mDirectory = "images";
            return this;
        }

        public Builder setVersion(int version) {
            mVersion = version;
            return this;
        }

        /**
         * A new random version, so nothing cached before is used again.
         */
        public Builder setVersionRandomly() {
            mVersion = new Random().nextInt();
            return this;
        }

        /**
         * @param count the most images kept on disc, the least recently used going first; 0 for
         *              no limit
         */
        public Builder setDiscCacheCount(int count) {
            mDiscCacheCount = count;
            return this;
        }

        public Builder setStubImage(int resId) {
            mStubImage = resId;
            return this;
        }

        /**
         * @param resId shown when the image can't be had; 0 for none
         */
        public Builder setErrorImage(int resId) {
            mErrorImage = resId;
            return this;
        }

        /**
         * @param name the folder under the cache directory
         */
        public Builder setDiscCacheDirectory(String name) {
            mDirectory = name;
            return this;
        }

        public ImageFetcherConfiguration build() {
            return new ImageFetcherConfiguration(this);
        }
    }
}
