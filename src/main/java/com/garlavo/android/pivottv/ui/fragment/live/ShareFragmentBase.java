/*
 * Runs the Twitter share tab of a live page: it searches tweets for a configured query, lists them
 * in a pull-to-refresh list, and posts the user's text prefixed with that query. onCreate reads
 * config and creates the shared tweet list and its adapter, and onViewCreated binds a
 * ShareViewHolder and then chooses between the login cover and a first search. Both search
 * listeners write into the same mTweetList and mNextQuery, so a refresh replaces the list and a
 * pull-up appends the next page. Login state is checked again after a login dialog closes and
 * whenever a logout broadcast arrives while the view exists.
 */
package com.garlavo.android.pivottv.ui.fragment.live;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.account.twitter.TwitterAccount;
import com.garlavo.android.pivottv.account.twitter.TwitterLoginListenerImpl;
import com.garlavo.android.pivottv.account.twitter.listener.TwitterSearchListener;
import com.garlavo.android.pivottv.account.twitter.listener.TwitterTweetListener;
import com.garlavo.android.pivottv.ui.activity.BasePivotActivity;
import com.garlavo.android.pivottv.ui.adapter.ShareAdapter;
import com.garlavo.android.pivottv.ui.widget.PivotPullToRefreshListView;
import com.garlavo.common.util.DialogHelper;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.common.util.StringUtil;
import com.garlavo.common.widget.LoadingView;
import com.garlavo.common.widget.ToastManager;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Status;

public abstract class ShareFragmentBase extends BaseLiveFragment implements TwitterTweetListener,
        View.OnClickListener, LoadingView.OnRetryListener {

    /**
     * Looks up the share views once and sets up the tweet box, which shows the search query as its
     * hint and a remaining-character counter.
     */
    protected class ShareViewHolder {

        TextView tweetCharLeft;

        View tweet;

        EditText content;

        View headerConteainerTweet;

        LoadingView loadingView;

        PivotPullToRefreshListView listView;

        View contentMain;

        View loginCoverView;

        View sendContainer;

        public ShareViewHolder(View root) {
            if (root != null) {
                tweetCharLeft = (TextView) root.findViewById(R.id.fragment_share_twitter_tweet_words_left);
                tweet = root.findViewById(R.id.fragment_share_twitter_tweet_btn);
                content = (EditText) root.findViewById(R.id.fragment_share_twitter_content);
                if (content != null) {
                    content.setHint(mTwitterQueryStr);
                }
                headerConteainerTweet = root
                        .findViewById(R.id.fragment_share_twitter_header_tweet);
                loadingView = (LoadingView) root.findViewById(R.id.fragment_share_loading);
                listView = (PivotPullToRefreshListView) root
                        .findViewById(R.id.fragment_share_twitter_list_view);
                // A cache colour hint of 0 makes the list's scroll cache transparent, so the list
                // background stays visible while scrolling.
                listView.getRefreshableView().setCacheColorHint(0);
                contentMain = root.findViewById(R.id.fragment_share_content_main);
                loginCoverView = root.findViewById(R.id.fragment_share_login_cover_view);
                sendContainer = root.findViewById(R.id.fragment_share_twitter_header_tweet_send_container);
                initViews();
            }
        }

        /**
         * Starts the counter at the full limit, because the box is empty when the view is first
         * built.
         */
        private void initViews() {
            setLeftWrods(mTweetMaxSize);
            setConfigration();
        }

        private void setConfigration() {
            if (content != null) {
                // Multi-line input with top gravity and no horizontal scrolling lets long tweets
                // wrap inside the box instead of staying on one scrolling line.
                content.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                content.setGravity(Gravity.TOP);
                content.setSingleLine(false);
                content.setHorizontallyScrolling(false);
                content.addTextChangedListener(new TextWatcher() {
                    private CharSequence temp;

                    private int selectionStart;

                    private int selectionEnd;

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        temp = s;
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The limit counts only the typed text, not the query prefix that tweet()
                        // adds, so with the default limit of 130 and 135 characters typed the
                        // counter shows -5 until the trim below cuts the text back.
                        int number = mTweetMaxSize - s.length();
                        setLeftWrods(number);
                        selectionStart = content.getSelectionStart();
                        selectionEnd = content.getSelectionEnd();
                        // temp is the text from onTextChanged, so this tests the length after the
                        // edit; an over-limit edit removes the character just before the cursor
                        // (the delete re-enters this watcher until the text fits) and keeps the
                        // cursor where the trim left it.
                        if (temp.length() > mTweetMaxSize) {
                            s.delete(selectionStart - 1, selectionEnd);
                            int tempSelection = content.getSelectionStart();
                            content.setText(s);
                            content.setSelection(tempSelection);
                        }
                    }
                });
            }
        }

        private void setLeftWrods(int number) {
            if (tweetCharLeft != null) {
                tweetCharLeft.setText(buildText(number));
            }
        }

        private CharSequence buildText(int number) {
            // The resource text holds a %WORDSNUM% placeholder, so 130 characters left becomes
            // that sentence with "130" in it; a missing string gives an empty label.
            String str = getString(R.string.TWITTER_TWEET_CHARACTERS_LEFT);
            return str == null ? "" : str.replace("%WORDSNUM%", number + "");
        }
    }

    private ShareViewHolder mViewHoler;

    private BaseAdapter mAdapter;

    private List<Status> mTweetList;

    /**
     * Search query from config; it is also the hint, the prefix of each posted tweet and the query
     * for a first page.
     */
    private String mTwitterQueryStr;

    /**
     * Character limit for the typed text, read from config with 130 passed to ParseUtil.parseInt
     * as the fallback.
     */
    private int mTweetMaxSize;

    private TwitterAccount mTwitterAccount;

    private ProgressDialog mTweetDialog;

    /**
     * Query for the next older page, taken from the last search result; null means no further
     * page, or no search done yet.
     */
    private Query mNextQuery;

    /**
     * Broadcast action that makes every share view with a live receiver check the login state
     * again.
     */
    public static final String S_TWITTER_LOGOUT_ACTION = "ShareFragmentBase.S_TWITTER_LOGOUT_ACTION";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTwitterQueryStr = ConfigManager.getValue("twitterSearchQuery");
        mTweetMaxSize = ParseUtil.parseInt(
                ConfigManager.getValue("twitterContentMaxSize"), 130);
        mTwitterAccount = TwitterAccount.getInstance();
        mTweetList = new ArrayList<Status>();
        // The adapter keeps the same list object, so later clear and addAll calls on mTweetList
        // show up after notifyDataSetChanged.
        mAdapter = new ShareAdapter(getActivity(), mTweetList, (BasePivotActivity) getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewHoler = new ShareViewHolder(view);
        mViewHoler.content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done key posts as the Tweet button does; returning false leaves
                // the event unconsumed, so the editor's default Done handling still runs.
                if (EditorInfo.IME_ACTION_DONE == actionId) {
                    tweet();
                }
                return false;
            }
        });
        mViewHoler.loginCoverView.setOnClickListener(mLoginCoverViewListener);
        initViews();
        // Runs after the listeners are attached, because a logged-in user triggers a search whose
        // callbacks touch the list and loading view at once.
        refreshLoginCoverView();

        // Registered here and unregistered in onDestroyView, so the receiver only exists while the
        // views it updates exist.
        getActivity().registerReceiver(mTwitterLogoutReceiver,
                new IntentFilter(S_TWITTER_LOGOUT_ACTION));
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(mTwitterLogoutReceiver);
        super.onDestroyView();
    }

    /**
     * Logged-in users see the content and a fresh search; everyone else sees only the login cover.
     */
    private void refreshLoginCoverView() {
        if (mTwitterAccount.isLoginTwitter()) {
            showContentMain();
            load();
        } else {
            showLoginCoverView();
        }
    }

    private void initViews() {
        setClickListener(mViewHoler.tweet);
        setClickListener(mViewHoler.sendContainer);
        initLoadingView();
        initListView();
    }

    private void initLoadingView() {
        if (mViewHoler.loadingView != null) {
            mViewHoler.loadingView.applyContentPanel(mViewHoler.listView);
            mViewHoler.loadingView.setOnRetryListener(this);
        }
    }

    private void initListView() {
        if (mViewHoler.listView != null) {
            mViewHoler.listView.setAdapter(mAdapter);
            // BOTH turns on pull-down refresh and pull-up load-more; onRefreshComplete later
            // narrows it when no next page exists.
            mViewHoler.listView.setMode(PullToRefreshBase.Mode.BOTH);
            mViewHoler.listView
                    .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                        @Override
                        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                            refresh();
                        }

                        @Override
                        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                            loadMore();
                        }
                    });
        }
    }

    protected void loadMore() {
        searchTweetsMore();
    }

    protected void refresh() {
        searchTweets();
    }

    /**
     * Shows the loading spinner before the first-page search; a pull-down refresh skips this
     * because the list shows its own refresh indicator.
     */
    protected void load() {
        showLoading();
        refresh();
    }

    @Override
    public void onClick(View v) {
        if (v == mViewHoler.tweet) {
            hideInputKeyBoard();
            tweet();
        } else if (v == mViewHoler.sendContainer) {
            // Tapping the send area outside the button only closes the keyboard.
            hideInputKeyBoard();
        }
    }

    private void hideInputKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mViewHoler.content.getWindowToken(), 0);
    }

    private String getTweetMsg() {
        return mViewHoler.content == null ? null : mViewHoler.content.getText().toString();
    }

    /**
     * An empty or blank message only shows a toast; with query "#show" and text "hello" the posted
     * text is "#show hello". Posting without a login opens the login dialog instead.
     */
    private void tweet() {
        if (isLoginTwitter()) {
            String msg = getTweetMsg();
            if (StringUtil.isBlankSpace(msg)) {
                ToastManager.show(getString(R.string.TWITTER_TWEET_CONTENT_EMPTY), Toast.LENGTH_SHORT);
            } else {
                tweetMessage(mTwitterQueryStr + " " + msg);
            }
        } else {
            loginTwitter();
        }
    }

    private BroadcastReceiver mTwitterLogoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshLoginCoverView();
        }
    };

    private View.OnClickListener mLoginCoverViewListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Tapping the cover when a login already exists loads straight away without the
            // dialog.
            if (isLoginTwitter()) {
                load();
            } else {
                loginTwitter();
            }
        }
    };

    private void showLoginCoverView() {
        mViewHoler.contentMain.setVisibility(View.GONE);
        mViewHoler.loginCoverView.setVisibility(View.VISIBLE);
    }

    private void showContentMain() {
        mViewHoler.contentMain.setVisibility(View.VISIBLE);
        mViewHoler.loginCoverView.setVisibility(View.GONE);
    }

    private void showRetryView() {
        showContentMain();
        // The retry view only appears when no tweets are shown; a retry tap reaches onRetry, which
        // runs load().
        if (mViewHoler.loadingView != null) {
            mViewHoler.loadingView.setSupportRetryView(true);
            mViewHoler.loadingView.showError(R.string.LOADING_RETRY);
        }
    }

    private void showLoading() {
        showContentMain();
        if (mViewHoler.loadingView != null) {
            mViewHoler.loadingView.showLoading();
        }
    }

    private void showContent() {
        showContentMain();
        if (mViewHoler.loadingView != null) {
            // The loading view is switched only while the list is not yet visible, so a refresh
            // that ends over a shown list does not switch it again.
            if (mViewHoler.listView == null || mViewHoler.listView.getVisibility() != View.VISIBLE) {
                mViewHoler.loadingView.showContent();
            }
        }
    }

    private void setClickListener(View view) {
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    protected boolean isLoginTwitter() {
        return mTwitterAccount.isLoginTwitter();
    }

    /**
     * Shows a progress dialog that stays up until onTweetMessageSuccess or onTweetMessageFaild
     * dismisses it.
     */
    protected void tweetMessage(String msg) {
        mTweetDialog = DialogHelper.showProgressDialog(getActivity(),
                R.string.TWITTER_SENDING_MESSAGE, false);
        mTwitterAccount.tweetMessage(msg, this);
    }

    protected void loginTwitter() {
        mTwitterAccount.login(getSupportFragmentManager(), new TwitterLoginListenerImpl(
                getActivity()) {
            @Override
            public void onTwitterLoginSuccess() {
                // Loads only if nothing is listed yet, so a list already on screen is not
                // reloaded.
                super.onTwitterLoginSuccess();
                showContentMain();
                if (mTweetList.size() <= 0) {
                    load();
                }
            }

            @Override
            public void onLoginFragmentDismiss() {
                // Runs when the login dialog closes for any reason, so the cover state is
                // recomputed and subclasses get onHasLoginResult whether or not the login worked.
                super.onLoginFragmentDismiss();
                refreshLoginCoverView();
                onHasLoginResult();
            }
        });
    }

    /**
     * Hook for subclasses, called after the login dialog closes; empty here.
     */
    protected void onHasLoginResult(){}

    protected void searchTweets() {
        mTwitterAccount.searchTweets(getDefaultQuery(), mRefreshListener);
    }

    /**
     * Pages through mNextQuery, or starts again from the first-page query when no next page is
     * known.
     */
    protected void searchTweetsMore() {
        mTwitterAccount
                .searchTweets(mNextQuery == null ? getDefaultQuery() : mNextQuery, mLoadMoreListener);
    }

    private TwitterSearchListener mLoadMoreListener = new TwitterSearchListenerImpl(false);

    private TwitterSearchListener mRefreshListener = new TwitterSearchListenerImpl(true);

    /**
     * A single listener class serves both searches; needClearData decides whether a result
     * replaces the list (refresh) or is appended to it (load-more).
     */
    private class TwitterSearchListenerImpl implements TwitterSearchListener {

        private final boolean needClearData;

        public TwitterSearchListenerImpl(boolean needClearData) {
            this.needClearData = needClearData;
        }

        @Override
        public void onSearchFailed(String errorCode) {
            // A search that ends after the fragment left its activity has no screen to report to.
            if (!isAdded()) {
                return;
            }
            onRefreshComplete();
            ToastManager.show(getString(R.string.SHARE_TWITTER_MSG_SEARCH_FAILED), Toast.LENGTH_SHORT);
            if (mTweetList.size() <= 0) {
                showRetryView();
            }
        }

        @Override
        public void onSearchResult(QueryResult result) {
            if (result != null) {
                // Stored before onRefreshComplete, which reads it to pick the pull mode for the
                // next gesture.
                mNextQuery = result.nextQuery();
                onRefreshComplete();
                refreshDataList(needClearData, result.getTweets());
            } else {
                // A null result is handled as a failure with no error code.
                onSearchFailed(null);
            }
        }

        private void onRefreshComplete() {
            if (mViewHoler.listView != null) {
                showContent();
                mViewHoler.listView.onRefreshComplete();
                // With no next page, pull-up is switched off and only pull-down refresh remains.
                if (mNextQuery == null) {
                    mViewHoler.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    mViewHoler.listView.setMode(PullToRefreshBase.Mode.BOTH);
                }
            }
        }
    }

    /**
     * A null list leaves the data and adapter untouched even when a clear was asked for.
     */
    private void refreshDataList(boolean needClear, List<Status> newList) {
        if (newList != null) {
            if (needClear) {
                mTweetList.clear();
            }
            mTweetList.addAll(newList);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTweetMessageSuccess() {
        // A post that ends after the fragment left its activity shows no dialog change or toast.
        if (!isAdded()) {
            return;
        }
        dismissTweetDialog();
        ToastManager.show(getText(R.string.TWITTER_SEND_MESSAGE_SUCCESS), Toast.LENGTH_SHORT);
    }

    @Override
    public void onTweetMessageFaild(String errorCodeString) {
        if (!isAdded()) {
            return;
        }
        dismissTweetDialog();
        ToastManager.show(getText(R.string.TWITTER_SEND_MESSAGE_FAILED), Toast.LENGTH_SHORT);
    }

    private void dismissTweetDialog() {
        if (mTweetDialog != null) {
            mTweetDialog.dismiss();
        }
    }

    /**
     * A new Query each call, so a first-page search never carries paging state from earlier
     * results.
     */
    private Query getDefaultQuery(){
        return new Query(mTwitterQueryStr);
    }

    @Override
    protected String getAdImageUrl() {
        return ConfigManager.getValue("adChatImage");
    }

    @Override
    protected String getAdLinkUrl() {
        return ConfigManager.getValue("adChatLink");
    }

    @Override
    public BaseLiveFragment.LABEL getLabel() {
        return BaseLiveFragment.LABEL.SHARE;
    }

    @Override
    protected String getPageName() {
        return "Share";
    }

    @Override
    public void onRetry(View retryView) {
        load();
    }
}
