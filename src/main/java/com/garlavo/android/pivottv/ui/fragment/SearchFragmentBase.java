/*
 * Runs a keyword search and shows the results in a horizontal list. A search starts from the
 * keyboard's search or done action, or from the search button. It runs a PivotTask against a feed
 * URL from FeedUtil, and its callback refills mDataList, the same list instance the adapter
 * displays. A LoadingView around the list switches between loading, content and error states, and
 * its retry reruns the query with the field's current text. Tapping a result opens DetailActivity
 * for that item.
 */
package com.garlavo.android.pivottv.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.android.pivottv.K;
import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.assist.PivotTask;
import com.garlavo.android.pivottv.bean.home.Doc;
import com.garlavo.android.pivottv.bean.home.HomeOnDemand;
import com.garlavo.android.pivottv.interfaces.OnDemandSupport;
import com.garlavo.android.pivottv.ui.activity.BasePivotActivity;
import com.garlavo.android.pivottv.ui.activity.DetailActivity;
import com.garlavo.android.pivottv.ui.adapter.OnDemandAdapterImp;
import com.garlavo.android.pivottv.ui.widget.HorizontalListView;
import com.garlavo.android.pivottv.util.FeedUtil;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.util.StringUtil;
import com.garlavo.common.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class SearchFragmentBase extends BaseContentFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener, HorizontalListView.OnScrollRightBottomListener,
		LoadingView.OnRetryListener {

	/**
	 * Holds the one in-flight search; each new search destroys the previous task before creating
	 * its replacement.
	 */
	protected PivotTask mSearchTask;

	/**
	 * Shared by reference with mSearchAdapter, so the task callback changes this list in place
	 * rather than handing the adapter a new one.
	 */
	protected List<OnDemandSupport> mDataList;

	protected HorizontalListView mSearchContentListView;

	protected OnDemandAdapterImp mSearchAdapter;

	protected TextView mSearchTitle;

	protected EditText mSearchKey;

	protected ImageView mSearchButton;

	protected LoadingView mLoadingView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initComponent must come before setAdapter, because setAdapter attaches to
		// mSearchContentListView, which only initComponent looks up.
		initComponent();
		setAdapter();
		showSoftInput();
	}

	private void showSoftInput() {
		// The keyboard request runs on the Timer's thread about 500 ms after scheduling, giving
		// the edit field time to be laid out first.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager)mSearchKey.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mSearchKey, 0);
			}
		}, 500);

	}

	private void setAdapter() {
		mDataList = new ArrayList<OnDemandSupport>();
		mSearchAdapter = new OnDemandAdapterImp((BasePivotActivity) getActivity(), mDataList,
				getImageTaskContext(), true, true);
		mSearchContentListView.setAdapter(mSearchAdapter);
		mSearchContentListView.setOnItemClickListener(this);
		mSearchContentListView.setOnScrollRightBottomListener(this);
	}

	private void initComponent() {
		View rootvView = getView();
		mSearchTitle = (TextView) rootvView.findViewById(R.id.fragment_search_title);
		mSearchKey = (EditText) rootvView.findViewById(R.id.fragment_search_key);
		mSearchKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Both the search and the done actions start a search; returning false leaves the
				// event unconsumed, so the editor's default handling still runs.
				if(actionId==EditorInfo.IME_ACTION_SEARCH||actionId==EditorInfo.IME_ACTION_DONE){
					beginSearch();
				}
				return false;
			}
		});
		mSearchButton = (ImageView) rootvView.findViewById(R.id.fragment_search_button);
		mSearchContentListView = (HorizontalListView) rootvView.findViewById(R.id.fragment_search_horizontal_list_view);
		mSearchButton.setOnClickListener(this);
		mLoadingView = (LoadingView)rootvView.findViewById(R.id.comp_search_loading);
		// The list is registered as the loading view's content panel before showContent, so the
		// screen starts by showing the list.
		mLoadingView.applyContentPanel(mSearchContentListView);
		mLoadingView.showContent();
		mLoadingView.setOnRetryListener(this);
	}

	public void onClick(View v) {
		// Only the button path hides the keyboard here; the editor-action path calls beginSearch
		// directly.
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mSearchKey.getWindowToken(), 0);
		beginSearch();
	}

	private void beginSearch() {
		String key = mSearchKey.getText().toString();
		// getText().toString() does not return null, so the blank check decides: "   " shows the
		// warning title and runs no task, while "  news " shows "news" in the title but passes the
		// untrimmed text to the URL.
		if (key == null || StringUtil.isBlankSpace(key)) {
			mSearchTitle.setText(R.string.FRAGMENT_SEARCH_TITLE_TIPS_WAR);
		} else {
			mSearchTitle.setText(getResources().getString(R.string.FRAGMENT_SEARCH_TITILE_TIPS, key.trim()));
			refreshSearchTask(key);
		}
		// The title is made visible in both branches.
		mSearchTitle.setVisibility(View.VISIBLE);
	}

	private void refreshSearchTask(String key) {
		if (mSearchTask != null) {
			mSearchTask.destroy();
		}
		mSearchTask = new PivotTask(getTaskContext(), getSearchFeedUrl(key),
				new HomeOnDemand()) {
			@Override
			protected void onStart() {
				if (mLoadingView != null) {
					mLoadingView.showLoading();
				}
			}

			@Override
			protected void onError(ERROR error, String gotData) {
				// Failures go to FeedUtil, which sets the loading view's error state.
				FeedUtil.errorStation(mLoadingView, error);
			}

			@Override
			protected void onAccess(Object result, String gotData) {
				HomeOnDemand mOnDemand = (HomeOnDemand) result;
				// Old results are cleared before the null checks, so an empty response leaves the
				// list empty and shows the no-result message.
				mDataList.clear();
				// A null response or null docs gives no rows, and null entries are skipped, so
				// docs [a, null, b] yields two rows.
				Doc[] docs = mOnDemand == null || mOnDemand.getResponse() == null ? null
						: mOnDemand.getResponse().getDocs();
				if (docs != null && docs.length > 0) {
					for (Doc d : docs) {
						if (d != null) {
							mDataList.add(d);
						}
					}
				}
				// Re-attaching the same adapter is how the list picks up the changed mDataList.
				mSearchContentListView.setAdapter(mSearchAdapter);
				if (mLoadingView != null) {
					mLoadingView.showContent();
				}
				if (mDataList.size() <= 0) {
					// An empty result replaces the content with the no-result message and hides
					// the retry option.
					mLoadingView.setSupportRetryView(false);
					mLoadingView.showError(R.string.FRAGMENT_SEARCH_NO_RESULT);
				}
			}
		};
		mSearchTask.execute();
	}

	private String getSearchFeedUrl(String key) {
		return FeedUtil.getSearchFeedUrl(getActivity(), key);
	}

	/**
	 * All scroll callbacks are empty, so reaching the end of the list loads nothing more.
	 */
	@Override
	public void onScrollRefresh() {

	}

	@Override
	public void onScrollBegin() {

	}

	public void onScrollButtom() {
	}

	@Override
	public void onScrollBeginNormal() {

	}

	@Override
	public void onScrollButtomNormal() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes mDataList directly, which is the adapter's own row order.
		toDetailPage(mDataList.get(position));
	}

	private void toDetailPage(OnDemandSupport doc) {
		Intent intent = new Intent(getActivity(), DetailActivity.class);
		intent.putExtra(Extras.key(K.DETAIL.ONDEMANDITEM), doc);
		startActivity(intent);
	}

	@Override
	public void onRetry(View retryView) {
		// Retry uses whatever the field holds now, skipping beginSearch's blank check and title
		// update.
		refreshSearchTask(mSearchKey.getText().toString());
	}

	@Override
	protected String getPageName() {
		return "Search";
	}

}
