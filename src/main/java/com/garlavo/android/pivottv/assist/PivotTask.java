/*
 * Base task that fetches a URL, parses the text with the XML or JSON parser given at construction,
 * and reports to subclasses through onStart, onAccess and onError. The framework runs onPreExecute
 * first, which checks the inputs and calls onStart. It then runs doInBackground, followed by
 * onPostExecute or the TaskError handler. The raw response text is kept in a field so every
 * callback also receives it. Any error whose text FeedUtil.isGEO recognizes is reported as
 * GEO_BLOCKED_AREA.
 */
package com.garlavo.android.pivottv.assist;

import com.garlavo.android.pivottv.util.FeedUtil;
import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.connection.util.ClearUriUtil;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.exception.ParserException;

public abstract class PivotTask extends Task<Object> {

    private CommonParser.IXMLObject mParserObjectXml;

    private CommonParser.IJSONObject mParserObjectJson;

    private String mUrl;

    /**
     * Set only by doInBackground. It is null before the first fetch and keeps the previous
     * response if a later fetch throws.
     */
    private String mGotDataString;

    public PivotTask(TaskContext context, String url, CommonParser.IXMLObject parserObjectXml) {
        super(context);
        this.mUrl = url;
        this.mParserObjectXml = parserObjectXml;
    }

    public PivotTask(TaskContext context, String url, CommonParser.IJSONObject parserObjectJson) {
        super(context);
        this.mUrl = url;
        this.mParserObjectJson = parserObjectJson;
    }

    public void notifyStart() {
        onStart();
    }

    public void notifyAccess(Object result, String gotData) {
        onAccess(result, gotData);
    }

    public void notifyError(ERROR error, String gotData) {
        // The geo check overrides the given error, so for example a DATA_PARSE_ERROR on geo text
        // reaches subclasses as GEO_BLOCKED_AREA.
        if (FeedUtil.isGEO(gotData)) {
            onError(ERROR.GEO_BLOCKED_AREA, gotData);
        }
        else {
            onError(error, gotData);
        }

    }

    @Override
    protected boolean onPreExecute(boolean refreshManually) {
        boolean result = false;
        if (checkGivenValues(mUrl, mParserObjectXml, mParserObjectJson)) {
            notifyStart();
            result = true;
        }
        else {
            // The text is null here unless an earlier run of this task stored a response.
            notifyError(ERROR.DATA_NOT_VALID, mGotDataString);
        }

        return result;
    }

    protected boolean checkGivenValues(String url, CommonParser.IXMLObject parserObjectXml,
            CommonParser.IJSONObject parserObjectJson) {
        // Requires a URL and at least one parser. It reads the fields, so the arguments passed by
        // onPreExecute are the same values.
        return (mParserObjectJson != null || mParserObjectXml != null) && url != null;
    }

    @Override
    protected Object doInBackground() throws NotFoundException, ConnectionException, ParserException {
        ClearUriUtil.clearUri(mUrl, true);
        mGotDataString = HttpDataService.getRemoteData(mUrl, false);
        // Each constructor sets only one parser, so the XML parser is used when present and the
        // JSON one otherwise.
        return CommonParser.parseFromString(mGotDataString,
                mParserObjectXml == null ? mParserObjectJson : mParserObjectXml);
    }

    @Override
    protected void onError(TaskError error, boolean isRefreshManually) {

        switch (error) {
            case CONNECTION_ERROR:
                notifyError(ERROR.CONNECTION_ERROR, mGotDataString);
                break;
            case DATA_NOT_FOUND:
                notifyError(ERROR.DATA_NOT_FOUND, mGotDataString);
                break;
            case DATA_PARSE_ERROR:
                notifyError(ERROR.DATA_PARSE_ERROR, mGotDataString);
                break;
            // Any other TaskError produces no callback, so the subclass hears of neither success
            // nor failure.
            default:
                break;
        }

    }

    @Override
    protected void onPostExecute(Object result, boolean isRefreshManually) {
        notifyAccess(result, mGotDataString);
    }

    protected abstract void onError(ERROR error, String statusDescription);

    protected abstract void onAccess(Object result, String gotData);

    protected abstract void onStart();

    public enum ERROR {
        DATA_NOT_FOUND, CONNECTION_ERROR, DATA_PARSE_ERROR, DATA_NOT_VALID, GEO_BLOCKED_AREA
    }
}
