/*
 * On-demand detail screen with two modes, chosen by the item's type. A Doc item shows a single
 * detail page with poster, description and a watch button. Any other item shows a series page,
 * whose episode list is fetched by id; for a SubCategory that has sub-categories, a popup selector
 * switches seasons. gotoSecondPage, refreshDetail, the popup listener and onRetry share
 * mSubCategory, mId, mCategoriesList and mSeriesTask. The adapter is set before the first fetch,
 * and each fetch stores its id in mId so a retry repeats the last request. Fetched docs are sorted
 * by name before they are listed.
 */
package com.garlavo.android.pivottv.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garlavo.android.pivottv.K;
import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.assist.PivotTask;
import com.garlavo.android.pivottv.bean.home.Doc;
import com.garlavo.android.pivottv.bean.home.HomeOnDemand;
import com.garlavo.android.pivottv.bean.ondemand.SubCategory;
import com.garlavo.android.pivottv.interfaces.OnDemandSupport;
import com.garlavo.android.pivottv.ui.activity.BasePivotActivity;
import com.garlavo.android.pivottv.ui.adapter.SeasonTitleAdapter;
import com.garlavo.android.pivottv.ui.player.VideoUtil;
import com.garlavo.android.pivottv.util.DeviceUtil;
import com.garlavo.android.pivottv.util.FeedUtil;
import com.garlavo.android.pivottv.util.ImageUtil;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class OnDemandDetailFragment extends BasePivotFragment implements View.OnClickListener, LoadingView.OnRetryListener {

    private ImageView mPoster;
    private TextView mName;
    private TextView mDetail;
    /**
     * Built once in initView; the season list inside it gets a new adapter each time the selector
     * is tapped.
     */
    private PopupWindow mSelectorPopUp;
    private View mDetailPageContainer;
    private View mSecondPageContainer;
    private SeriesAdapter mSeriesAdapter;
    private TextView mWatchButton;
    private ListView mSeriesListView;
    private ListView mSeasonListView;
    private TextView mTitle;
    private TextView mSelector;
    private SeasonTitleAdapter mSeasonAdapter;
    private List<OnDemandSupport> mSelectList;
    /**
     * Set only when the item is a SubCategory; while it is null, setRereshTask fetches nothing.
     */
    private SubCategory mSubCategory;
    private LoadingView mLoadingView;
    /**
     * Backing list for SeriesAdapter; each successful fetch clears and refills it.
     */
    private List<OnDemandSupport> mCategoriesList;

    private PivotTask mSeriesTask;
    private OnDemandSupport mData;
    /**
     * Id of the last requested series or season, reused by onRetry.
     */
    private String mId;

    public static OnDemandDetailFragment newInstance(OnDemandSupport program) {

        OnDemandDetailFragment detail = new OnDemandDetailFragment();
        // Kept in the arguments, so a fragment the system recreates gets it back in onCreate.
        Bundle arguments = new Bundle();
        arguments.putSerializable(Extras.key(K.DETAIL.ONDEMANDITEM), program);
        detail.setArguments(arguments);
        return detail;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mData = (OnDemandSupport) getArguments().getSerializable(Extras.key(K.DETAIL.ONDEMANDITEM));
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_on_demand_detail;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);
        setDetailUI();
    }

    private void setSeasonAdapter() {

        // Rebuilt from the sub-categories each time the popup opens, so it always matches
        // mSubCategory.
        mSelectList = new ArrayList<>();

        if (null != mSubCategory) {
            for (int i = 0; i < mSubCategory.getSubCategories().length; i++) {
                mSelectList.add(mSubCategory.getSubCategories()[i]);
            }
        }
        mSeasonAdapter = new SeasonTitleAdapter(getActivity(), mSelectList);
        mSeasonListView.setAdapter(mSeasonAdapter);
        mSeasonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen season's title goes into the selector, its id is fetched, and the
                // popup closes.
                if (null != mSelectList && mSelectList.size() > 0) {

                    mSelector.setText(mSelectList.get(position).getTitle());
                    refreshDetail(mSelectList.get(position).getId());
                    mSelectorPopUp.dismiss();
                }
            }
        });
    }

    private void setDetailUI() {
        if (mData != null) {
            // A Doc means the item came from Features and gets the single detail page; every other
            // type goes to the series page.
            if (isFromFeatures()) {
                //display internal when click Features series
                mDetailPageContainer.setVisibility(View.VISIBLE);
                mSecondPageContainer.setVisibility(View.GONE);
                mName.setText(mData.getTitle());
                if (mData.getDesc() != null)
                    mDetail.setText(mData.getDesc().replace("\r", ""));
                mWatchButton.setText(R.string.WATCH_NOW);
                ((BasePivotActivity)getActivity()).
                        fetchThemedImage(ImageUtil.getCommonPosterFeedUrl(mData.getSequence(), DeviceUtil.isPhone(getResources())),
                                mPoster, null, R.drawable.fragment_on_demand_defult);
            } else {
                gotoSecondPage();
            }
        }
    }

    private boolean isFromFeatures() {

        return null != mData && mData instanceof Doc;
    }

    private void initView(View root) {
        mTitle = (TextView) root.findViewById(R.id.comp_on_demand_detail_series_title);

        mSelector = (TextView) root.findViewById(R.id.comp_on_demand_detail_series_selector);

        mPoster = (ImageView) root.findViewById(R.id.comp_on_demand_detail_poster);

        mName = (TextView) root.findViewById(R.id.comp_on_demand_detail_name);

        mDetail = (TextView) root.findViewById(R.id.comp_on_demand_detail_des);

        mWatchButton = (TextView) root.findViewById(R.id.comp_on_demand_detail_watch_button);
        // Only the watch button is wired here; the selector gets its listener later, in
        // gotoSecondPage, and only when seasons exist.
        mWatchButton.setOnClickListener(this);

        mDetailPageContainer = root.findViewById(R.id.comp_on_demand_detail_container);

        mSecondPageContainer = root.findViewById(R.id.comp_on_demand_detail_series);

        mSeriesListView = (ListView) root.findViewById(R.id.comp_on_demand_detail_series_list);

        mLoadingView = (LoadingView) root.findViewById(R.id.comp_on_demand_detail_loading);
        mLoadingView.showContent();
        mLoadingView.applyContentPanel(mSeriesListView);
        // The loading view's retry goes to onRetry, which repeats the fetch for mId.
        mLoadingView.setOnRetryListener(this);

        //init season selector pop window
        View selector = getLayoutInflater().inflate(R.layout.comp_on_demand_detail_season_list, null, false);

        mSeasonListView = (ListView) selector.findViewById(R.id.comp_on_demand_detail_series_list);

        // The popup has a fixed width of 168 pixels, and its height wraps the season list.
        mSelectorPopUp = new PopupWindow(selector, 168, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With outside touches and focus enabled, a tap outside the popup can dismiss it.
        mSelectorPopUp.setOutsideTouchable(true);
        mSelectorPopUp.setFocusable(true);
        mSelectorPopUp.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_app_bg_transparent));
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.comp_on_demand_detail_watch_button:
                play(mData);
                break;
            case R.id.comp_on_demand_detail_series_selector:
                setSeasonAdapter();
                // The adapter is rebuilt before the popup is shown, dropped 5 pixels below the
                // selector.
                mSelectorPopUp.showAsDropDown(mSelector, 0, 5);
                break;
        }
    }

    private void gotoSecondPage() {

        mDetailPageContainer.setVisibility(View.GONE);
        mSecondPageContainer.setVisibility(View.VISIBLE);

        //init series title and poster
        mTitle.setText(mData.getTitle());
        ((BasePivotActivity)getActivity()).
                fetchThemedImage(ImageUtil.getListPosterFeedUrl(mData.getSequence(), DeviceUtil.isPhone(getResources())),
                        mPoster, null, R.drawable.fragment_on_demand_defult);

        // Only SubCategory items get a selector, and it starts on the first sub-category's name.
        if (mData instanceof SubCategory) {
            mSubCategory = (SubCategory) mData;
            if (null == mSubCategory.getSubCategories()) {
                mSelector.setVisibility(View.GONE);
            } else {
                mSelector.setVisibility(View.VISIBLE);
                mSelector.setOnClickListener(this);
                mSelector.setText(mSubCategory.getSubCategories()[0].getName());
            }
        }
        // The adapter and mCategoriesList must exist before the fetch, because onAccess clears and
        // fills that list.
        setDetailAdapter();
        setRereshTask();
    }

    private void setRereshTask() {

        // On the series page, an item that is not a SubCategory triggers no fetch, so its list
        // stays empty.
        if (null == mSubCategory) {
            return;
        }
        // Without sub-categories, the item's own id is fetched; otherwise the first season's id is
        // fetched, matching the selector's initial text.
        if (null == mSubCategory.getSubCategories()) {
            refreshDetail(mSubCategory.getId());
        } else {
            refreshDetail(mSubCategory.getSubCategories()[0].getId());
        }
    }

    private void setDetailAdapter() {

        mCategoriesList = new ArrayList<>();

        mSeriesAdapter = new SeriesAdapter();
        mSeriesListView.setAdapter(mSeriesAdapter);
        mSeriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mCategoriesList != null && mCategoriesList.size() > position) {
                    play(mCategoriesList.get(position));
                }
            }
        });
    }

    private void play(OnDemandSupport data) {
        // Items without an id are not played.
        if(data != null && data.getId() != null) {
            VideoUtil.playVideo(getActivity(), getTaskContext(), data.getSequence(),
                    data.isUserAuth(), null, VideoUtil.buildVideoRequest(data));
        }
    }

    private void refreshDetail(String id) {

        // Recorded before the fetch starts, so onRetry can repeat it even after a failure.
        mId = id;

        if (mSeriesTask != null) {
            mSeriesTask.destroy();
        }

        mSeriesTask = new PivotTask(getTaskContext(), getSeriesDetailFeedUrl(id), new HomeOnDemand()) {
            @Override
            protected void onStart() {

                if (mLoadingView != null) {
                    mLoadingView.showLoading();
                }
            }

            @Override
            protected void onError(ERROR error, String gotData) {


                FeedUtil.errorStation(mLoadingView, error);
            }

            @Override
            protected void onAccess(Object data, String gotData) {

                HomeOnDemand param = (HomeOnDemand) data;
                if (null != param) {
                    // A missing response or docs array shows the no-retry message and returns
                    // before the list is cleared, so earlier entries stay in the adapter.
                    if (null == param.getResponse() || null == param.getResponse().getDocs()) {
                        mLoadingView.setSupportRetryView(false);
                        mLoadingView.showError(R.string.VIDEOS_NOT_FOUND_NO_RETRY);
                        return;
                    }
                    Doc[] docs = param.getResponse().getDocs();
                    // An empty docs array, or one where every doc is null, reaches the
                    // empty-message branch below.
                    if (null != docs) {
                        // The array is sorted in place before nulls are filtered, so the list
                        // comes out in name order.
                        popSort(docs);
                        mCategoriesList.clear();
                        for (Doc doc : docs) {
                            if (null != doc) {
                                mCategoriesList.add(doc);
                            }
                        }
                        mSeriesAdapter.notifyDataSetChanged();

                        if (mLoadingView != null) {
                            mLoadingView.showContent();
                        }

                        // For example, docs of [null] leave the list empty and show the no-retry
                        // message.
                        if (mCategoriesList.size() <= 0) {
                            mLoadingView.setSupportRetryView(false);
                            mLoadingView.showError(R.string.VIDEOS_NOT_FOUND_NO_RETRY);
                        }
                    }
                }
            }

            // Bubble sort into ascending name order using String.compareTo, which is
            // case-sensitive, so "Zebra" comes before "apple". Pairs where either doc or either
            // name is null are never swapped. For names [B, A, C], the first pass swaps B and A,
            // and the second pass finds [A, B, C] already in order.
            private void popSort(Doc[] docs) {

                Doc tempDoc = new Doc();
                for (int i = 0; i < docs.length - 1; i++) {
                    for (int j = 0; j < docs.length - i - 1; j++) {
                        // A null entry in the array is never swapped and is dropped by the null
                        // filter later.
                        if (docs[j] != null && docs[j + 1] != null
                                && docs[j].getName() != null
                                && docs[j + 1].getName() != null
                                && docs[j].getName().compareTo(docs[j + 1].getName()) > 0) {
                            tempDoc = docs[j];
                            docs[j] = docs[j + 1];
                            docs[j + 1] = tempDoc;
                        }
                    }
                }
            }
        };
        mSeriesTask.execute();
    }

    private String getSeriesDetailFeedUrl(String id) {
        return FeedUtil.getFeaturesFeedUrlById(getActivity(), id);
    }

    @Override
    public void onRetry(View retryView) {

        // mId stays null until the first fetch has been requested.
        refreshDetail(mId);
    }

    /**
     * Caches the row's name view so recycled rows skip findViewById.
     */
    public class CategoryHolder {

        private final TextView mName;

        public CategoryHolder(View parent) {

            mName = (TextView) parent.findViewById(R.id.item_on_demand_detail_name);
        }
    }

    public class SeriesAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mCategoriesList != null ? mCategoriesList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mCategoriesList != null ? mCategoriesList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycled rows reuse the holder stored in their tag; new rows are inflated and tagged
         * with a new holder.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            OnDemandSupport data = mCategoriesList.get(position);

            CategoryHolder holder;

            if (null == convertView) {

                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_on_demand_detail_tablet, parent, false);

                holder = new CategoryHolder(convertView);

                convertView.setTag(holder);
            } else {
                holder = (CategoryHolder) convertView.getTag();
            }
            if (null != mCategoriesList && mCategoriesList.size() > 0) {
                holder.mName.setText(data.getTitle());
            }

            return convertView;
        }
    }

    @Override
    protected String getPageName() {
        String title = mData == null ? null : mData.getTitle();
        // Gives "Videos/<title>" for Features items and "Videos/Series/<title>" otherwise, or null
        // when there is no item or title.
        return title == null ? null : isFromFeatures() ? "Videos/" + title : "Videos/Series/" + title;
    }
}
