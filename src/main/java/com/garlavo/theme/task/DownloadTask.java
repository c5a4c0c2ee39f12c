package com.garlavo.theme.task;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads url into outputPath/fileName on a background thread. The file is written under a
 * temporary name and renamed when complete, so a failed or cancelled download leaves no partial
 * file. Callbacks are empty hooks for subclasses.
 */
public class DownloadTask extends BaseThemeTask<Void, Integer, File, Void> {

    /** the output file cannot be named, or its directory cannot be made or written */
    public static final int S_PATH_ERROR = 1002;
    /** the download failed (no url, bad answer, connection or write error) */
    public static final int S_DOWNLOAD_ERROR = 1003;

    private static final int S_TIMEOUT = 15000;
    private static final String S_TEMP_EXT = ".part";

    private String mUrl;
    private File mOutputPath;
    private String mFileName;
    private DownloadInnerTask mInnerTask;
    private boolean isRunning;

    public DownloadTask(String url, File outputPath, String fileName) {
        mUrl = url;
        mOutputPath = outputPath;
        mFileName = fileName;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    /**
     * @return outputPath/fileName, or null while either is unknown
     */
    public File getOutputFile() {
        return mOutputPath == null || mFileName == null ? null : new File(mOutputPath, mFileName);
    }

    /**
     * @return 0 when the output directory exists (or was made) and can be written, else
     *         {@link #S_PATH_ERROR}
     */
    protected int checkPath() {
        final File outputFile = getOutputFile();
        if (outputFile == null) {
            return S_PATH_ERROR;
        }
        final File dir = outputFile.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return S_PATH_ERROR;
        }
        return dir.canWrite() ? 0 : S_PATH_ERROR;
    }

    @Override
    public void execute() {
        isRunning = true;
        final int errorId = checkPath();
        if (errorId != 0) {
            isRunning = false;
            onError(errorId);
            return;
        }
        mInnerTask = new DownloadInnerTask(mUrl, getOutputFile());
        mInnerTask.execute();
    }

    @Override
    public void cancel() {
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
    }

    @Override
    protected void onSuccess(File output) {
    }

    @Override
    protected void onCancelled(Void cancelValue) {
    }

    /**
     * Fetches the url into the output file; returns null on success or S_DOWNLOAD_ERROR.
     */
    private class DownloadInnerTask extends AsyncTask<Void, Void, Integer> {

        private final String mTaskUrl;
        private final File mTarget;

        DownloadInnerTask(String url, File target) {
            mTaskUrl = url;
            mTarget = target;
        }

        @Override
        protected void onPreExecute() {
            onStart(null);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            if (mTaskUrl == null) {
                return S_DOWNLOAD_ERROR;
            }
            final File temp = new File(mTarget.getPath() + S_TEMP_EXT);
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(mTaskUrl).openConnection();
                connection.setConnectTimeout(S_TIMEOUT);
                connection.setReadTimeout(S_TIMEOUT);
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return S_DOWNLOAD_ERROR;
                }
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(temp)) {
                    final byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        if (isCancelled()) {
                            throw new IOException("cancelled");
                        }
                        out.write(buffer, 0, read);
                    }
                }
                if ((mTarget.exists() && !mTarget.delete()) || !temp.renameTo(mTarget)) {
                    throw new IOException("cannot rename " + temp);
                }
                return null;
            } catch (IOException e) {
                temp.delete();
                return S_DOWNLOAD_ERROR;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(Integer errorId) {
            isRunning = false;
            if (errorId == null) {
                onSuccess(mTarget);
            } else {
                onError(errorId);
            }
        }

        @Override
        protected void onCancelled() {
            isRunning = false;
            DownloadTask.this.onCancelled(null);
        }
    }
}
