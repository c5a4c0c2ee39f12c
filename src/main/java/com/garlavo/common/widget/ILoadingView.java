package com.garlavo.common.widget;

/**
 * UI interface of loading state.
 *
 */
@Deprecated
public interface ILoadingView {

    /**
     * The Loading view in the loading state presents the loading information here.
     *
     * @param prefix
     */
    void setPrefixString(String prefix);

    /**
     * The Loading view in the loading state.
     */
    void startLoading();

    /**
     * The Loading view in the loading state.
     *
     * @param loadingTipStringId
     */
    void startLoading(int loadingTipStringId);

    /**
     * Stop the loading state.
     */
    void stopLoading();


    /**
     * Should the view print log?
     *
     * @param logEnable
     */
    void setLogEnable(boolean logEnable);
}
