package com.garlavo.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlavo.common.assist.ResourcesManager;

/**
 * A class that describes a error panel, it is a view used to display
 * a loading state. The view present different state dependent on the
 * current state.
 *
 */
public class LoadingView extends RelativeLayout {

    private static boolean sResourcesInitialized;
    private static int sRetryViewId;
    private static int sErrorMessageViewId;
    private static int sLoadingProgressViewId;
    private static int sLoadingInformationViewId;

    private final LoadingHolder mLoadingHolder = new LoadingHolder();

    public LoadingView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingView(final Context context, final AttributeSet attrs,
                       final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Inflate a new loading view from the specified xml resource. Throws
     * an exception on failure.
     *
     * @param context application environment
     * @param res     resource identifier
     * @return the loading view
     */
    public static LoadingView inflate(final Context context, final int res) {
        // With no parent the root layout params from the XML are dropped, and a root element that
        // is not a LoadingView fails with a ClassCastException.
        return (LoadingView) LayoutInflater.from(context).inflate(res, null);
    }

    /**
     * Inflate a new loading view from the specified xml resource. Throws
     * an exception on failure.
     *
     * @param root root view
     * @param res  resource identifier
     * @return the loading view
     */
    public static LoadingView inflate(final ViewGroup root, final int res) {
        // A null root is rejected rather than passed on, since the Context overload already covers
        // inflating with no parent.
        if (root != null) {
            return (LoadingView) LayoutInflater.from(root.getContext()).
                    inflate(res, root, false);

        } else {
            throw new NullPointerException("Root view cannot be null. Use #inflate(Context, int) instead.");
        }
    }

    @Override
    protected void onFinishInflate() {
        // Ids must be resolved before the child lookups below, or every find would use the default
        // id of 0.
        initializeResources(getContext());

        // The view itself acts as the loading panel, so showing content hides this whole layout
        // unless the content panel lives outside it.
        mLoadingHolder.mLoadingPanel = this;
        mLoadingHolder.mRetryView = findView(sRetryViewId);
        mLoadingHolder.mLoadingProgressView = findView(sLoadingProgressViewId);
        mLoadingHolder.mErrorMessageView = findText(sErrorMessageViewId);
        mLoadingHolder.mLoadingInformationView = findText(sLoadingInformationViewId);
        // State is still unknown here, so reset changes no visibility; the layout's own
        // visibilities stay until a show call.
        mLoadingHolder.reset();
    }

    /**
     * Apply the specified content panel.
     *
     * @param contentPanel content panel.
     * @return loading view
     */
    public LoadingView applyContentPanel(final View contentPanel) {
        mLoadingHolder.applyContentPanel(contentPanel);
        return this;
    }

    public LoadingView setSupportRetryView(boolean supportRetryView) {
        mLoadingHolder.setSupportRetryView(supportRetryView);
        return this;
    }

    public LoadingView setSupportErrorMessageView(boolean supportErrorMessageView) {
        mLoadingHolder.setSupportErrorMessageView(supportErrorMessageView);
        return this;
    }

    /**
     * Listen to the retry event.
     *
     * @param onRetryListener
     * @return loading view
     */
    public LoadingView setOnRetryListener(final OnRetryListener onRetryListener) {
        mLoadingHolder.setOnRetryListener(onRetryListener);
        return this;
    }

    /**
     * Set the error message.
     *
     * @param errorMessageStringId string id res.
     * @return loading view.
     */
    public LoadingView setErrorMessage(final int errorMessageStringId) {
        mLoadingHolder.setErrorMessage(errorMessageStringId);
        return this;
    }

    /**
     * Set the error message.
     *
     * @param errorMessage error message text.
     * @return loading view.
     */
    public LoadingView setErrorMessage(final CharSequence errorMessage) {
        mLoadingHolder.setErrorMessage(errorMessage);
        return this;
    }

    /**
     * Set the loading progress information.
     *
     * @param loadingInformationStringId string id res.
     * @return loading view
     */
    public LoadingView setLoadingInformation(final int loadingInformationStringId) {
        mLoadingHolder.setLoadingInformation(loadingInformationStringId);
        return this;
    }
    /**
     * Set the loading progress information.
     *
     * @param loadingInformation loading information text.
     * @return loading view
     */
    public LoadingView setLoadingInformation(final CharSequence loadingInformation) {
        mLoadingHolder.setLoadingInformation(loadingInformation);
        return this;
    }

    /**
     * Show the specified view as contentPanel.
     *
     * @return loading view
     */
    public LoadingView showContent() {
        mLoadingHolder.showContent();
        return this;
    }

    /**
     * Show the loading state.
     *
     * @return loading view
     */
    public LoadingView showLoading() {
        mLoadingHolder.showLoading();
        return this;
    }

    /**
     * Show the loading state with the loading information.
     *
     * @param loadingInformationStringId string id res.
     * @return loading view
     */
    public LoadingView showLoading(final int loadingInformationStringId) {
        mLoadingHolder.showLoading(loadingInformationStringId);
        return this;
    }

    /**
     * Show the loading state with the loading information.
     *
     * @param loadingInformation loading information text.
     * @return loading view
     */
    public LoadingView showLoading(final CharSequence loadingInformation) {
        mLoadingHolder.showLoading(loadingInformation);
        return this;
    }

    /**
     * Show the error state.
     *
     * @return loading view.
     */
    public LoadingView showError() {
        mLoadingHolder.showError();
        return this;
    }

    /**
     * Show the error state with the error message.
     *
     * @param errorMessageStringId string id res.
     * @return loading view
     */
    public LoadingView showError(final int errorMessageStringId) {
        mLoadingHolder.showError(errorMessageStringId);
        return this;
    }

    /**
     * Show the error state with the error message.
     *
     * @param errorMessage error message text.
     * @return loading view
     */
    public LoadingView showError(final CharSequence errorMessage) {
        mLoadingHolder.showError(errorMessage);
        return this;
    }

    /**
     * Get the content panel.
     *
     * @return the content panel
     */
    public View getContentPanel() {
        return mLoadingHolder.getContentPanel();
    }

    /**
     * Get the loading panel.
     *
     * @return the loading panel
     */
    public View getLoadingPanel() {
        return mLoadingHolder.getLoadingPanel();
    }

    /**
     * Get the retry view.
     *
     * @return the retry view
     */
    public View getRetryView() {
        return mLoadingHolder.getRetryView();
    }

    /**
     * Get the loading progress view.
     *
     * @return the loading progress view
     */
    public View getLoadingProgressView() {
        return mLoadingHolder.getLoadingProgressView();
    }

    /**
     * Get the error message view.
     *
     * @return the error message view
     */
    public TextView getErrorMessageView() {
        return mLoadingHolder.getErrorMessageView();
    }

    /**
     * Get the loading information view.
     *
     * @return the loading information view
     */
    public TextView getLoadingInformationView() {
        return mLoadingHolder.getLoadingInformationView();
    }

    /**
     * Reset the current state.
     *
     * @return loading view
     */
    public LoadingView reset() {
        mLoadingHolder.reset();
        return this;
    }

    /**
     * An id of -1 means the name did not resolve, so no lookup is done and the part stays null.
     */
    private View findView(final int viewId) {
        return viewId != -1 ? findViewById(viewId) : null;
    }

    private TextView findText(final int viewId) {
        return viewId != -1 ? (TextView) findViewById(viewId) : null;
    }

    /**
     * Runs on the first onFinishInflate only, so ids are resolved against the first Context seen;
     * later contexts reuse the cached values.
     */
    private static void initializeResources(final Context context) {
        if (!sResourcesInitialized) {
            final ResourcesManager resourcesManager = ResourcesManager.getInstance(context);
            sRetryViewId = resourcesManager.getIdResource("retryView");
            sErrorMessageViewId = resourcesManager.getIdResource("errorMessage");
            sLoadingProgressViewId = resourcesManager.getIdResource("loadingProgress");
            sLoadingInformationViewId = resourcesManager.getIdResource("loadingInformation");
            sResourcesInitialized = true;
        }
    }

    public interface OnRetryListener {

        void onRetry(final View retryView);

    }

    /**
     * Keeps the panel, the four optional child views and the current state, and sets visibility to
     * match that state. Every child view may be null; null ones are skipped.
     */
    public static final class LoadingHolder {

        private static final int STATE_UNKNOWN = -1;
        private static final int STATE_CONTENT = 0;
        private static final int STATE_LOADING = 1;
        private static final int STATE_ERROR = 2;

        private static final int SHOW = View.VISIBLE;
        private static final int HIDE = View.GONE;

        private View mContentPanel;
        private View mLoadingPanel;
        private View mRetryView;
        private View mLoadingProgressView;
        private TextView mErrorMessageView;
        private TextView mLoadingInformationView;
        private boolean mSupportRetryView = true;
        private boolean mSupportErrorMessageView = true;

        /**
         * Starts unknown so nothing is shown or hidden until a show call picks a state.
         */
        private int mState = STATE_UNKNOWN;
        /**
         * A non-zero id takes precedence over the text when both are applied to a view; the
         * setters keep exactly one of the two in use.
         */
        private int mErrorMessageId = 0;
        private int mLoadingInformationId = 0;
        private CharSequence mErrorMessageText = null;
        private CharSequence mLoadingInformationText = null;

        /**
         * Created lazily on the first non-null listener and kept afterwards, so swapping listeners
         * never replaces the click handler on the retry view.
         */
        private OnRetryClickListener mOnRetryClickListener = null;

        /**
         * Each apply method acts only when the view reference changes, then re-applies the current
         * state so the new view matches it.
         */
        public LoadingHolder applyContentPanel(final View contentPanel) {
            if (mContentPanel != contentPanel) {
                mContentPanel = contentPanel;
                reset();
            }
            return this;
        }

        public LoadingHolder applyLoadingPanel(final View loadingPanel) {
            if (mLoadingPanel != loadingPanel) {
                mLoadingPanel = loadingPanel;
                reset();
            }
            return this;
        }

        public LoadingHolder applyRetryView(final View retryView) {
            if (mRetryView != retryView) {
                mRetryView = retryView;
                // The click handler is attached only when a listener is already set; otherwise
                // setOnRetryListener attaches it later.
                if (retryView != null
                        && mOnRetryClickListener != null
                        && mOnRetryClickListener.onRetryListener != null) {
                    retryView.setOnClickListener(mOnRetryClickListener);
                }
                reset();
            }
            return this;
        }

        public LoadingHolder applyLoadingProgressView(final View loadingProgressView) {
            if (mLoadingProgressView != loadingProgressView) {
                mLoadingProgressView = loadingProgressView;
                reset();
            }
            return this;
        }

        public LoadingHolder applyErrorMessageView(final TextView errorMessageView) {
            if (mErrorMessageView != errorMessageView) {
                mErrorMessageView = errorMessageView;
                // A newly applied text view gets the stored message, so text set before the view
                // existed is not lost.
                setText(errorMessageView, mErrorMessageId, mErrorMessageText);
                reset();
            }
            return this;
        }

        public LoadingHolder applyLoadingInformationView(final TextView loadingInformationView) {
            if (mLoadingInformationView != loadingInformationView) {
                mLoadingInformationView = loadingInformationView;
                setText(loadingInformationView, mLoadingInformationId, mLoadingInformationText);
                reset();
            }
            return this;
        }

        /**
         * Takes effect at once only in the error state; in other states the flag is read by the
         * next reset into error.
         */
        public LoadingHolder setSupportRetryView(boolean supportRetryView) {
            if (mSupportRetryView != supportRetryView) {
                mSupportRetryView = supportRetryView;
                if (mState == STATE_ERROR) {
                    setVisibility(mRetryView, mSupportRetryView);
                }
            }
            return this;
        }

        public LoadingHolder setSupportErrorMessageView(boolean supportErrorMessageView) {
            if (mSupportErrorMessageView != supportErrorMessageView) {
                mSupportErrorMessageView = supportErrorMessageView;
                if (mState == STATE_ERROR) {
                    setVisibility(mErrorMessageView, mSupportErrorMessageView);
                }
            }
            return this;
        }

        /**
         * Listen to the retry event.
         *
         * @param onRetryListener
         * @return loading holder
         */
        public LoadingHolder setOnRetryListener(final OnRetryListener onRetryListener) {
            // A null listener before any was set creates no handler, so the retry view keeps
            // whatever click listener it had.
            if (mOnRetryClickListener == null && onRetryListener != null) {
                mOnRetryClickListener = new OnRetryClickListener();
            }
            if (mOnRetryClickListener != null) {
                mOnRetryClickListener.onRetryListener = onRetryListener;
            }
            // The holder's handler replaces any click listener already on the retry view; once
            // created it stays attached even if the listener is later set to null, and clicks then
            // do nothing.
            if (mRetryView != null) {
                mRetryView.setOnClickListener(mOnRetryClickListener);
            }
            return this;
        }

        /**
         * Set the error message.
         *
         * @param errorMessageStringId string id res.
         * @return loading holder.
         */
        public LoadingHolder setErrorMessage(final int errorMessageStringId) {
            // Stores the id and clears the text, so re-applying an error message view later shows
            // this id.
            mErrorMessageId = errorMessageStringId;
            mErrorMessageText = null;
            setText(mErrorMessageView, errorMessageStringId, null);
            return this;
        }

        /**
         * Set the error message.
         *
         * @param errorMessage error message text.
         * @return loading holder.
         */
        public LoadingHolder setErrorMessage(final CharSequence errorMessage) {
            // Id 0 marks that the text is in use; a null text clears the view.
            mErrorMessageId = 0;
            mErrorMessageText = errorMessage;
            setText(mErrorMessageView, 0, errorMessage);
            return this;
        }

        /**
         * Set the loading progress information.
         *
         * @param loadingInformationStringId string id res.
         * @return loading holder
         */
        public LoadingHolder setLoadingInformation(final int loadingInformationStringId) {
            mLoadingInformationId = loadingInformationStringId;
            mLoadingInformationText = null;
            setText(mLoadingInformationView, loadingInformationStringId, null);
            return this;
        }

        /**
         * Set the loading progress information.
         *
         * @param loadingInformation loading information text.
         * @return loading holder
         */
        public LoadingHolder setLoadingInformation(final CharSequence loadingInformation) {
            mLoadingInformationId = 0;
            mLoadingInformationText = loadingInformation;
            setText(mLoadingInformationView, 0, loadingInformation);
            return this;
        }

        /**
         * Show the specified view as mContentPanel.
         *
         * @return loading holder
         */
        public LoadingHolder showContent() {
            return setState(STATE_CONTENT);
        }

        /**
         * Show the loading state.
         *
         * @return loading holder
         */
        public LoadingHolder showLoading() {
            return setState(STATE_LOADING);
        }

        /**
         * Show the loading state with the loading information.
         *
         * @param loadingInformationStringId string id res.
         * @return loading holder
         */
        public LoadingHolder showLoading(final int loadingInformationStringId) {
            // The text is updated before the state change, so the information is already in place
            // when the views become visible.
            return setLoadingInformation(loadingInformationStringId).showLoading();
        }

        /**
         * Show the loading state with the loading information.
         *
         * @param loadingInformation loading information text.
         * @return loading holder
         */
        public LoadingHolder showLoading(final CharSequence loadingInformation) {
            return setLoadingInformation(loadingInformation).showLoading();
        }

        /**
         * Show the error state.
         *
         * @return loading holder.
         */
        public LoadingHolder showError() {
            return setState(STATE_ERROR);
        }

        /**
         * Show the error state with the error message.
         *
         * @param errorMessageStringId string id res.
         * @return loading holder
         */
        public LoadingHolder showError(final int errorMessageStringId) {
            return setErrorMessage(errorMessageStringId).showError();
        }

        /**
         * Show the error state with the error message.
         *
         * @param errorMessage error message text.
         * @return loading holder
         */
        public LoadingHolder showError(final CharSequence errorMessage) {
            return setErrorMessage(errorMessage).showError();
        }

        /**
         * Get the content panel.
         *
         * @return the content panel
         */
        public View getContentPanel() {
            return mContentPanel;
        }

        /**
         * Get the loading panel.
         *
         * @return the loading panel
         */
        public View getLoadingPanel() {
            return mLoadingPanel;
        }

        /**
         * Get the retry view.
         *
         * @return the retry view
         */
        public View getRetryView() {
            return mRetryView;
        }

        /**
         * Get the loading progress view.
         *
         * @return the loading progress view
         */
        public View getLoadingProgressView() {
            return mLoadingProgressView;
        }

        /**
         * Get the error message view.
         *
         * @return the error message view
         */
        public TextView getErrorMessageView() {
            return mErrorMessageView;
        }

        /**
         * Get the loading information view.
         *
         * @return the loading information view
         */
        public TextView getLoadingInformationView() {
            return mLoadingInformationView;
        }

        /**
         * Reset the current state.
         *
         * @return loading holder
         */
        public LoadingHolder reset() {
            // With no state chosen yet, reset leaves all visibilities untouched.
            if (mState != STATE_UNKNOWN) {
                switch (mState) {
                    case STATE_CONTENT:
                        // Content state hides the loading panel and every child view, leaving only
                        // the content visible.
                        setVisibility(mContentPanel, SHOW);
                        setVisibility(mLoadingPanel, HIDE);
                        setVisibility(mRetryView, HIDE);
                        setVisibility(mErrorMessageView, HIDE);
                        setVisibility(mLoadingProgressView, HIDE);
                        setVisibility(mLoadingInformationView, HIDE);
                        break;
                    case STATE_LOADING:
                        // Loading state shows the progress view and information text and hides the
                        // retry and error parts.
                        setVisibility(mContentPanel, HIDE);
                        setVisibility(mLoadingPanel, SHOW);
                        setVisibility(mRetryView, HIDE);
                        setVisibility(mErrorMessageView, HIDE);
                        setVisibility(mLoadingProgressView, SHOW);
                        setVisibility(mLoadingInformationView, SHOW);
                        break;
                    case STATE_ERROR:
                        // Error state shows the retry and error message views only where
                        // supported, and always hides progress and information.
                        setVisibility(mContentPanel, HIDE);
                        setVisibility(mLoadingPanel, SHOW);
                        setVisibility(mRetryView, mSupportRetryView);
                        setVisibility(mErrorMessageView, mSupportErrorMessageView);
                        setVisibility(mLoadingProgressView, HIDE);
                        setVisibility(mLoadingInformationView, HIDE);
                        break;
                }
            }
            return this;
        }

        /**
         * Every show call re-applies all visibilities, even when the state is unchanged.
         */
        private LoadingHolder setState(final int state) {
            mState = state;
            return reset();
        }

        private static void setText(final TextView view, final int resId, final CharSequence text) {
            if (view != null) {
                // A resource id of 0 is treated as no id, so the text, which may be null, is used
                // instead.
                if (resId == 0) {
                    view.setText(text);
                } else {
                    view.setText(resId);
                }
            }
        }

        /**
         * Hidden views use GONE rather than INVISIBLE, so they take no room in the layout.
         */
        private static void setVisibility(final View view, final boolean show) {
            setVisibility(view, show ? SHOW : HIDE);
        }

        private static void setVisibility(final View view, final int visibility) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }

        private static class OnRetryClickListener implements View.OnClickListener {

            OnRetryListener onRetryListener;

            @Override
            public void onClick(final View v) {
                // Clicks are dropped while no listener is set; the retry view passed on is the one
                // clicked.
                if (onRetryListener != null) {
                    onRetryListener.onRetry(v);
                }
            }

        }

    }

}
