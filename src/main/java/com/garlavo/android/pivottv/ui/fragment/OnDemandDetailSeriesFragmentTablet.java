/*
 * Shows one on-demand series on tablets: a header with poster, title and description, a list of
 * episodes for one season, and the inherited embedded player. The SubCategory given to newInstance
 * decides what loads first. Its own id is used when it has no sub-categories, otherwise the first
 * season's id, and a season popup loads others. Each load runs a PivotTask that refills the shared
 * mCategoriesList in place, sorted by rank, then updates the header and adapter. Only the first
 * load auto-plays, at mCurrentPosition. Tapping a row updates the header and plays that episode;
 * tapping the cover replays the remembered one.
 */
package com.garlavo.android.pivottv.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.garlavo.android.pivottv.component.OnDemandItemHolder;
import com.garlavo.android.pivottv.interfaces.OnDemandSupport;
import com.garlavo.android.pivottv.ui.activity.BasePivotActivity;
import com.garlavo.android.pivottv.ui.adapter.OnDemandAdapter;
import com.garlavo.android.pivottv.ui.adapter.SeasonTitleAdapter;
import com.garlavo.android.pivottv.util.FeedUtil;
import com.garlavo.android.pivottv.util.ImageUtil;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.widget.LoadingView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OnDemandDetailSeriesFragmentTablet extends OnDemandDetailFragmentTabletBase implements LoadingView.OnRetryListener, AdapterView.OnItemClickListener, View.OnClickListener {
    
    /**
     * Only the latest load is kept: refreshSeries destroys the previous task before creating the
     * next.
     */
    private PivotTask mListTask;
    private ListView mListView;
    
    /**
     * Same view as the base class's cover, so a click on the cover while it is shown replays the
     * current episode.
     */
    private ImageView mPlayerCoverImage;
    private LoadingView mLoadingView;
    private PopupWindow mSelectorPopUp;
    
    private ListView mSeasonListView;
    private SeasonDocAdapter mSeasionDocAdapter;
    /**
     * Created once in setAdapter and shared with mSeasionDocAdapter; loads clear and refill this
     * same list, so it must not be reassigned elsewhere.
     */
    private List<OnDemandSupport> mCategoriesList;
    
    /**
     * Rebuilt from the SubCategory each time the season popup opens; popup positions index this
     * list.
     */
    private List<OnDemandSupport> mSelectList;
    
    /**
     * Cleared after the first load that reaches the header update, so later season switches do not
     * start playback.
     */
    private boolean mIsFirstTimeToAutoPlay = true;
    
    private SeasonTitleAdapter mSeasonAdapter;
    private View mSeasionContainer;
    
    private SubCategory mSubCategory;
    
    private ImageView mSeriesPoster;
    private TextView mSeriesTitle;
    private TextView mSeriesDetail;
    
    /**
     * Index into mCategoriesList of the last episode chosen; 0 until a row is tapped and not reset
     * when another season loads.
     */
    private int mCurrentPosition;
    private TextView mTips;
    private TextView mSeriesTips;
    private View mSeasionInfContainer;
    private TextView mSeasionName;
    /**
     * Id of the last requested feed, reused by onRetry.
     */
    private String mId;
    
    public static OnDemandDetailSeriesFragmentTablet newInstance(SubCategory program) {
        OnDemandDetailSeriesFragmentTablet fragment = new OnDemandDetailSeriesFragmentTablet();
        // Kept in the arguments, so a fragment the system recreates gets it back in onCreate.
        Bundle arguments = new Bundle();
        arguments.putSerializable(Extras.key(K.DETAIL.ONDEMANDITEM), program);
        fragment.setArguments(arguments);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments come from newInstance; initView reads this SubCategory's sub-categories,
        // so it needs a non-null value there.
        mSubCategory = (SubCategory) getArguments().getSerializable(Extras.key(K.DETAIL.ONDEMANDITEM));
    }
    
    @Override
    protected int getLayout() {
        return R.layout.fragment_on_demand_detail_tablet;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters: initView finds mListView, setAdapter binds the list to it, and only then
        // can the task started by setRefreshTask fill that list.
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        setAdapter();
        setRefreshTask();
    }
    
    private void setRefreshTask() {
        if (mSubCategory != null) {
            // Example: a series with seasons [S1, S2] loads S1's id; a SubCategory with no
            // sub-categories loads its own id. A non-null array is expected to hold at least one
            // season.
            if ((mSubCategory.getSubCategories() == null)) {
                refreshSeries(mSubCategory.getId());
            } else {
                refreshSeries(mSubCategory.getSubCategories()[0].getId());
            }
        }
    }
    
    private void initView(View view) {
        mPlayerCoverImage = (ImageView) view.findViewById(R.id.comp_videos_cover_view);
        mPlayerCoverImage.setBackgroundResource(R.drawable.comp_on_demand_detail_player_select_state_left);
        mPlayerCoverImage.setOnClickListener(this);
        mTips = (TextView) view.findViewById(R.id.comp_videos_view_tips);
        mTips.setVisibility(View.GONE);
        mSeriesTips = (TextView) view.findViewById(R.id.comp_videos_view_name);
        mSeriesTips.setText(R.string.SERIES_ON_DEMAND);
        mSeriesTips.setTextColor(Color.WHITE);
        
        mSeasionInfContainer = (View) view.findViewById(R.id.fragment_on_demand_series_inf_container);
        mSeasionName = (TextView) view.findViewById(R.id.comp_videos_view_related);
        mSeasionContainer = view.findViewById(R.id.comp_videos_view_series_container);
        // The season label and picker appear only when sub-categories exist; the label starts at
        // the first season's name, matching the id setRefreshTask loads.
        if ((mSubCategory.getSubCategories() == null)) {
            mSeasionContainer.setVisibility(View.GONE);
        } else {
            mSeasionContainer.setVisibility(View.VISIBLE);
            mSeasionName.setText(mSubCategory.getSubCategories()[0].getName());
        }
        mListView = (ListView) view.findViewById(R.id.comp_videos_view_related_list_view);
        mLoadingView = (LoadingView) view.findViewById(R.id.comp_videos_view_series_loading);
        mLoadingView.showContent();
        mLoadingView.applyContentPanel(mListView);
        mLoadingView.setOnRetryListener(this);
        
        mSeriesPoster = (ImageView) view.findViewById(R.id.fragment_on_demand_series_poster);
        mSeriesTitle = (TextView) view.findViewById(R.id.fragment_on_demand_series_title);
        mSeriesDetail = (TextView) view.findViewById(R.id.fragment_on_demand_series_detail);
        
        // Inflated without a parent; the popup's width comes from the dimension and its height
        // wraps the content.
        View mSelectorContentView = getLayoutInflater().inflate(R.layout.comp_on_demand_detail_season_list_tablet, null, false);
        mSeasonListView = (ListView) mSelectorContentView.findViewById(R.id.comp_on_demand_detail_series_list);
        mSelectorPopUp = new PopupWindow(mSelectorContentView, getResources().getDimensionPixelOffset(R.dimen.comp_on_demand_series_pop_width), ViewGroup.LayoutParams.WRAP_CONTENT);
        mSelectorPopUp.setOutsideTouchable(true);
        mSelectorPopUp.setFocusable(true);
        mSelectorPopUp.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_app_bg_transparent));
    }
    
    private void refreshSeries(String id) {
        // Stored before the task starts so that a retry after a failure requests the same season
        // again.
        mId = id;
        if (mListTask != null) {
            mListTask.destroy();
        }
        mListTask = new PivotTask(getTaskContext(), getFeedUrl(id), new HomeOnDemand()) {
            
            @Override
            protected void onStart() {
                if (mLoadingView != null) {
                    mLoadingView.showLoading();
                }
            }
            
            @Override
            protected void onError(ERROR error, String gotData) {
                FeedUtil.errorStation(mLoadingView, error);
                // INVISIBLE rather than GONE keeps the header's space in the layout while hiding
                // it.
                mSeasionInfContainer.setVisibility(View.INVISIBLE);
            }
            
            @Override
            protected void onAccess(Object result, String gotData) {
                HomeOnDemand mDemand = (HomeOnDemand) result;
                if (mDemand != null && mDemand.getResponse() != null) {
                    Doc[] mDatas = mDemand.getResponse().getDocs();
                    mSeasionInfContainer.setVisibility(View.VISIBLE);
                    // An empty or missing docs array shows the same empty state as a response
                    // without a body.
                    if (mDatas != null && mDatas.length > 0) {
                        // The list is cleared only when at least one doc arrived; an empty
                        // response leaves the previous rows in mCategoriesList.
                        mCategoriesList.clear();
                        for (Doc data : mDatas) {
                            // Null entries are dropped, so list positions need not match array
                            // indexes.
                            if (data != null) {
                                mCategoriesList.add(data);
                            }
                        }
                        // sort
                        Collections.sort(mCategoriesList, new Comparator<OnDemandSupport>() {
                            
                            @Override
                            public int compare(OnDemandSupport lhs, OnDemandSupport rhs) {
                                // Ascending by rank: ranks 3, 1, 2 become 1, 2, 3, so position 0
                                // is the lowest rank.
                                return ((Doc) lhs).getRank() - ((Doc) rhs).getRank();
                            }
                        });
                        
                        // The header uses the first doc in response order, not the first row after
                        // sorting. If that entry is null, the header, adapter and loading view are
                        // left as they were.
                        if (mDatas != null && mDatas[0] != null) {
                            mSeriesTitle.setText(mDatas[0].getTitle());
                            if (mDatas[0].getDesc() != null) {
                                // Carriage returns are removed, so CRLF text keeps only its line
                                // feeds.
                                mSeriesDetail.setText(mDatas[0].getDesc().replace("\r", ""));
                            }
                            ((BasePivotActivity) getActivity()).fetchThemedImage(ImageUtil.getDocPoster(mDatas[0].getSequence()), mSeriesPoster, null,
                                R.drawable.fragment_home_dl_bg_default);
                            
                            mSeasionDocAdapter.notifyDataSetChanged();
                            
                            if (mLoadingView != null) {
                                mLoadingView.showContent();
                                if (mCategoriesList.size() <= 0) {
                                    mLoadingView.setSupportRetryView(false);
                                    mLoadingView.showError(R.string.VIDEOS_NOT_FOUND_NO_RETRY);
                                }
                            }
                            if (mIsFirstTimeToAutoPlay) {
                                // Uses the sorted list: on the first load, with mCurrentPosition
                                // 0, the lowest-ranked episode plays.
                                play(mCategoriesList.get(mCurrentPosition));
                            }
                            mIsFirstTimeToAutoPlay = false;
                        }
                        
                    } else if (mLoadingView != null) {
                        // Reached when the docs array is null or empty; retry is turned off, so
                        // this empty state stays until another season is picked.
                        mLoadingView.setSupportRetryView(false);
                        mLoadingView.showError(R.string.VIDEOS_NOT_FOUND_NO_RETRY);
                    }
                } else if (mLoadingView != null) {
                    // A response without a body shows the empty state, as on the phone.
                    mLoadingView.setSupportRetryView(false);
                    mLoadingView.showError(R.string.VIDEOS_NOT_FOUND_NO_RETRY);
                }
            }
        };
        mListTask.execute();
    }
    
    private String getFeedUrl(String id) {
        return FeedUtil.getFeaturesFeedUrlById(getActivity(), id);
    }
    
    private void setAdapter() {
        mCategoriesList = new ArrayList<OnDemandSupport>();
        mSeasionDocAdapter = new SeasonDocAdapter((BasePivotActivity) getActivity(), mCategoriesList);
        mListView.setAdapter(mSeasionDocAdapter);
        mListView.setOnItemClickListener(this);
    }
    
    @Override
    public void onRetry(View retryView) {
        // Repeats the last request, which may be a season picked from the popup rather than the
        // first one.
        refreshSeries(mId);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The size check ignores a position outside the current list, e.g. one from before a
        // reload shrank it.
        if (mCategoriesList != null && mCategoriesList.size() > position) {
            mSeriesTitle.setText(mCategoriesList.get(position).getTitle());
            if (mCategoriesList.get(position).getDesc() != null) {
                mSeriesDetail.setText(mCategoriesList.get(position).getDesc().replace("\r", ""));
            }
            ((BasePivotActivity) getActivity()).fetchThemedImage(ImageUtil.getDocPoster(mCategoriesList.get(position).getSequence()), mSeriesPoster, null,
                R.drawable.fragment_home_dl_bg_default);
            // The base play skips restarting if this episode is already playing; the position is
            // saved either way for the cover click.
            play(mCategoriesList.get(position));
            mCurrentPosition = position;
        }
        
    }
    
    /**
     * Binds one episode row: poster from the item image URL, title, and description with carriage
     * returns removed.
     */
    public class SeasionItemHolder extends OnDemandItemHolder {
        
        private final TextView name;
        private final TextView detail;
        private final ImageView poster;
        
        public SeasionItemHolder(final View convertView) {
            poster = (ImageView) convertView.findViewById(R.id.item_videos_view_holder_poster);
            name = (TextView) convertView.findViewById(R.id.item_videos_view_holder_name);
            detail = (TextView) convertView.findViewById(R.id.item_videos_view_holder_discription);
        }
        
        @Override
        public void setContentDataToItem(final OnDemandSupport doc) {
            if (doc != null) {
                // The season container gets its click listener here, not in initView, so the
                // picker opens only after a row has been bound and only for series with seasons.
                if (mSubCategory.getSubCategories() != null) {
                    mSeasionContainer.setOnClickListener(OnDemandDetailSeriesFragmentTablet.this);
                }
                ((BasePivotActivity) getActivity()).fetchThemedImage(ImageUtil.getItemImageUrl(doc.getSequence()), poster, null,
                    R.drawable.fragment_on_demand_defult_item);
                name.setText(doc.getTitle());
                
                if (doc.getDesc() != null) {
                    detail.setText(doc.getDesc().replace("\r", ""));
                }
            }
        }
    }
    
    public class SeasonDocAdapter extends OnDemandAdapter {
        
        public SeasonDocAdapter(BasePivotActivity activty, List<OnDemandSupport> dataList) {
            super(activty, dataList);
        }
        
        @Override
        protected OnDemandItemHolder createHolder(View convertView) {
            return new SeasionItemHolder(convertView);
        }
        
        @Override
        protected View getConvertView(LayoutInflater infalter, ViewGroup parent, int position) {
            return infalter.inflate(R.layout.item_videos_view_holder, parent, false);
            
        }
        
        /**
         * Passed to OnDemandAdapter to ask it to reuse holders.
         */
        @Override
        protected boolean isNeedReusingHolder() {
            return true;
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comp_videos_view_series_container:
                setSeasonAdapter();
                // The list is rebuilt first; the popup then opens below the season container, 5
                // pixels lower.
                mSelectorPopUp.showAsDropDown(mSeasionContainer, 0, 5);
                break;
            
            case R.id.comp_videos_cover_view:
                // The bounds check covers the cover being tapped before the first load, when
                // position 0 is not yet valid.
                if (mCategoriesList != null && mCurrentPosition < mCategoriesList.size()) {
                    play(mCategoriesList.get(mCurrentPosition));
                }
                break;
            
        }
        
    }
    
    private void setSeasonAdapter() {
        mSelectList = new ArrayList<OnDemandSupport>();
        if (mSubCategory != null) {
            // Only reached from the container click, which is wired only when sub-categories are
            // non-null, so this array is present here.
            for (int i = 0; i < mSubCategory.getSubCategories().length; i++) {
                mSelectList.add(mSubCategory.getSubCategories()[i]);
            }
        }
        mSeasonAdapter = new SeasonTitleAdapter(getActivity(), mSelectList);
        mSeasonListView.setAdapter(mSeasonAdapter);
        mSeasonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mSelectList != null && mSelectList.size() > 0) {
                    // The label uses the season's title here, while initView used getName for the
                    // first season.
                    mSeasionName.setText(mSelectList.get(position).getTitle());
                    // Loading another season keeps mCurrentPosition and does not auto-play,
                    // because mIsFirstTimeToAutoPlay is already false after the first load.
                    refreshSeries(mSelectList.get(position).getId());
                    mSelectorPopUp.dismiss();
                }
            }
        });
    }
    
    @Override
    protected String getPageName() {
        // A series titled X yields "Videos/Series/X"; null when no SubCategory was passed.
        return mSubCategory == null ? null : ("Videos/Series/" + mSubCategory.getTitle());
    }
    
}
