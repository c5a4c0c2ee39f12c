/*
 * Fetches a poster feed from the configured locDLServer URL and shows it in a ViewPager with a dot
 * indicator. The pager auto-advances every eight seconds after a ten-second delay.
 * ViewPagerAdapter reports six times as many pages as posters and maps each page to a poster by
 * modulo. A scheduled single-thread executor advances the shared mCurrentIndex and posts to a
 * main-thread Handler, which moves the pager. instantiateItem also writes mCurrentIndex.
 */
package com.garlavo.android.pivottv.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.assist.PivotTask;
import com.garlavo.android.pivottv.bean.home.Home;
import com.garlavo.android.pivottv.ui.widget.IconPageIndicator;
import com.garlavo.android.pivottv.ui.widget.IconPagerAdapter;
import com.garlavo.android.pivottv.ui.widget.PageIndicator;
import com.garlavo.android.pivottv.util.FeedUtil;
import com.garlavo.common.widget.LoadingView;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class HomeFragmentBase extends BaseContentFragment implements ViewPager.OnPageChangeListener {
    protected ScheduledExecutorService mScheduledExecutorService;
    protected ViewPager mViewPager;
    protected PageIndicator mPageIndicator;
    protected LoadingView mPosterLoadingView;
    protected ViewPagerAdapter mViewPagerAdapter;
    private Handler mHandler;
    protected int mCurrentIndex;
    protected PivotTask mPosterTask;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View root = getView();
        initView(root);
        refreshPoster();
        scrollPoster();
    }


    private void scrollPoster() {
        mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        mScheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 10L, 8L,
                TimeUnit.SECONDS);
        // The first ScrollTask run waits ten seconds, which leaves time for this assignment. The
        // handler is built on the main thread, so its callback can touch the ViewPager.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // While paused the move is skipped, but ScrollTask has already advanced
                // mCurrentIndex.
                boolean result = false;
                if (!isPaused()) {
                    // Page 0 leaves mCurrentIndex at -1 through instantiateItem, and that value is
                    // clamped to page 0 here.
                    mViewPager.setCurrentItem(mCurrentIndex >= 0 ? mCurrentIndex : 0);
                    result = true;
                }
                return result;
            }
        });
    }

    private void initView(View root) {
        mViewPager = (ViewPager) root.findViewById(R.id.fragment_home_view_page);
        mPageIndicator = (IconPageIndicator) root.findViewById(R.id.comp_featured_program_indicator);
        mPosterLoadingView = (LoadingView) root.findViewById(R.id.fragment_home_indicator_loading);
        // Binds the pager as the loading view's content panel, so showLoading, showError and
        // showContent swap between them.
        mPosterLoadingView.applyContentPanel(mViewPager);
        mPosterLoadingView.showContent();
        mPosterLoadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void onRetry(View retryView) {
                refreshPoster();
            }
        });
    }

    protected void refreshPoster() {
        // Destroys the earlier request so a retry replaces it rather than running alongside it.
        if (mPosterTask != null) {
            mPosterTask.destroy();
        }
        mPosterTask = new PivotTask(getTaskContext(), getDlFeedUrl(), new Home()) {
            @Override
            protected void onStart() {
                if (mPosterLoadingView != null) {
                    mPosterLoadingView.showLoading();
                }
            }

            @Override
            protected void onError(PivotTask.ERROR error, String url) {
                FeedUtil.errorStation(mPosterLoadingView, error);
            }

            @Override
            protected void onAccess(Object result, String url) {
                if (mPosterLoadingView != null) {
                    mPosterLoadingView.showContent();
                }
                Home home = (Home) result;
                // A null Home keeps the content panel and the old adapter. A null or empty dl
                // shows a retryable not-found error instead of building an adapter.
                if (home != null) {
                    if (home.getDl() != null && home.getDl().length != 0) {
                        mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), home);
                        mViewPager.setAdapter(mViewPagerAdapter);
                        mPageIndicator.setViewPager(mViewPager, 0);
                        // Page changes are observed only once an adapter exists, because
                        // onPageSelected reads it.
                        mViewPager.setOnPageChangeListener(HomeFragmentBase.this);
                        mViewPagerAdapter.notifyDataSetChanged();
                    } else {
                        mPosterLoadingView.setSupportRetryView(true);
                        mPosterLoadingView.showError(R.string.VIDEOS_NOT_FOUND);
                    }
                }

            }
        };
        mPosterTask.execute();
    }

    private String getDlFeedUrl() {
        return ConfigManager.getValue("locDLServer");
    }


    @Override
    public void onDestroy() {
        // shutdown lets a run already in progress finish and schedules no further runs.
        mScheduledExecutorService.shutdown();
        super.onDestroy();
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (mViewPagerAdapter.getHome().getDl().length > 0) {
            // Keeps the dot on the matching poster; with 3 posters, page 7 lights dot 7 % 3 = 1.
            mPageIndicator.setCurrentItem(position % mViewPagerAdapter.getHome().getDl().length, false);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected String getPageName() {
        return "Home";
    }

    public class ScrollTask implements Runnable {

        @Override
        public void run() {
            // Skip until the poster feed has loaded; an exception here would cancel the schedule
            if (mViewPagerAdapter == null) {
                return;
            }
            // Runs on the executor thread. With 4 posters, index 3 wraps to 0, and the message
            // hands the pager move to the main thread.
            if (mViewPagerAdapter.getHome().getDl().length > 0) {
                mCurrentIndex = (mCurrentIndex + 1) % mViewPagerAdapter.getHome().getDl().length;
                mHandler.obtainMessage().sendToTarget();
            }
        }
    }


    /**
     * A virtual strip of the posters repeated six times. POSITION_NONE makes every
     * notifyDataSetChanged re-create the pages, and the empty destroyItem keeps the base adapter
     * from removing pages that leave the window.
     */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {
        private final int ICONS = R.drawable.comp_home_dl_dot_state;
        private Home home;

        public Home getHome() {
            return home;
        }

        public ViewPagerAdapter(FragmentManager fm, Home home) {
            super(fm);
            this.home = home;
        }

        /**
         * Replaces the data only; the pager sees it after notifyDataSetChanged.
         */
        public void reset(Home home) {
            this.home = home;
        }

        @Override
        public int getIconResId(int index) {
            return R.drawable.comp_home_dl_dot_state;
        }

        @Override
        public Fragment getItem(int position) {
            // The divisor falls back to 1 when there are no posters. With 3 posters, position 5
            // builds poster 2.
            return home == null ? null : PosterFragmentBase.newInstance(home.getDl()[position % (getIndicatorCount() == 0 ? 1 : getIndicatorCount())]);
        }

        @Override
        public int getCount() {
            // For example, 4 posters give 24 pages; a null home or dl gives none.
            return home != null && home.getDl() != null ? home.getDl().length * 6 : 0;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base adapter is asked for the position folded into the poster range, so pages p
            // and p + count share one fragment slot. That fragment is then re-bound to its poster.
            PosterFragmentBase posterFragmentBase = (PosterFragmentBase) super.instantiateItem(container, position % (getIndicatorCount() == 0 ? 1 : getIndicatorCount()));
            posterFragmentBase.reSetDl(home.getDl()[position % (getIndicatorCount() == 0 ? 1 : getIndicatorCount())]);
            // The pager places a page's view only when it lays its children out; a reused view is
            // already its child and the re-bind changes no view, so the pager is asked to.
            container.requestLayout();

            // Stores the page before this one, so the next tick's (i + 1) % count lands on this
            // page's poster. For page 0 it stores -1, which the tick turns into 0.
            mCurrentIndex = position - 1;
            return posterFragmentBase;
        }

        @Override
        public int getIndicatorCount() {
            return home != null && home.getDl() != null ? home.getDl().length : 0;
        }
    }

}
