/*
 * Shows one Dl item as a poster: an image, a description, a title and one action button. The
 * button plays the item's program if it has one, otherwise opens its link, and is hidden if
 * neither is set. The item is handed in through newInstance or reSetDl and stored directly in a
 * field. Views are bound once in onActivityCreated, but the click handlers read mDl again at click
 * time. A later reSetDl therefore changes what a click does, but not the text or image already
 * shown.
 */
package com.garlavo.android.pivottv.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.android.pivottv.R;
import com.garlavo.android.pivottv.bean.home.Dl;
import com.garlavo.android.pivottv.bean.home.Program;
import com.garlavo.android.pivottv.ui.player.VideoUtil;
import com.garlavo.android.pivottv.util.DeviceUtil;
import com.garlavo.android.pivottv.util.ImageUtil;
import com.garlavo.android.pivottv.util.SettingsUtil;
import com.garlavo.common.connection.image.ImageTask;
import com.garlavo.common.util.StringUtil;

public class PosterFragmentBase extends BasePivotFragment {

    /**
     * Item shown by this poster; it may be null, in which case no view is filled.
     */
    protected Dl mDl;

    /**
     * The item is set straight on the new instance rather than passed through fragment arguments.
     */
    public static PosterFragmentBase newInstance(Dl dl) {
        PosterFragmentBase mPosterFragmentBase = new PosterFragmentBase();
        mPosterFragmentBase.mDl = dl;
        return mPosterFragmentBase;
    }

    /**
     * Replaces the item. Views already bound are not refreshed; only later clicks see the new
     * value.
     */
    public void reSetDl(Dl dl) {
        mDl = dl;
    }

    @Override
    protected int getLayout() {
        // The phone and tablet layouts must both contain the four view ids that PageHolderBase
        // looks up.
        return DeviceUtil.isPhone(getResources()) ? R.layout.comp_home_poster : R.layout.comp_home_poster_tablet;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        PageHolderBase pageHolder = new PageHolderBase(getView());
        initStation(pageHolder);
    }

    private void initStation(PageHolderBase pageHolder) {
        if (mDl != null) {
            // A non-blank image value only gates the load. The URL itself is built from the item's
            // sequence and the device type.
            if (mDl.getImage() != null && !StringUtil.isBlankSpace(mDl.getImage())) {
                String url = ImageUtil.getDlImageUrl(mDl.getSequence(), DeviceUtil.isPhone(getResources()));
                // The default background drawable is used by the image task while loading or when
                // the load fails.
                ImageTask task = ImageTask.obtain(getImageTaskContext(), url, pageHolder.poster, null, R.drawable.fragment_home_dl_bg_default);
                fetchPersistentImage(task);
            }
            if (mDl.getDesc() != null && !StringUtil.isBlankSpace(mDl.getDesc())) {
                // Carriage returns are dropped, so Windows line endings such as "a\r\nb" display
                // as "a\nb".
                pageHolder.detail.setText(mDl.getDesc().replace("\r", ""));
            }
            // A program takes precedence over a link. The title is set only in this branch.
            if (mDl.getProgram() != null) {
                pageHolder.name.setText(mDl.getProgram().getTitle());
                pageHolder.watchState.setText(R.string.WATCH);
                pageHolder.watchState.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The program is read again here because reSetDl may have replaced mDl
                        // since binding.
                        Program mProgram = mDl.getProgram();
                        if (mProgram != null) {
                            VideoUtil.playVideo(getActivity(), getTaskContext(), mProgram.getId(),
                                    mProgram.isUserAuth(), null, VideoUtil.buildVideoRequest(mDl));
                        }
                    }
                });
            } else if (mDl.getLink() != null && !StringUtil.isBlankSpace(mDl.getLink())) {
                pageHolder.watchState.setText(R.string.OTHER);
                pageHolder.watchState.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SettingsUtil.openLink(getActivity(), mDl.getLink());
                    }
                });
            } else {
                // The button is hidden only when there is neither a program nor a non-blank link.
                pageHolder.watchState.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected String getPageName() {
        return null;
    }

    /**
     * Looks up the poster views once from the fragment's root view so initStation can fill them.
     */
    public class PageHolderBase {

        final TextView name;
        final TextView detail;
        final TextView watchState;
        final ImageView poster;

        public PageHolderBase(View layoutForm) {
            name = (TextView) layoutForm.findViewById(R.id.comp_home_poster_title);
            detail = (TextView) layoutForm.findViewById(R.id.comp_home_poster_program_detail);
            watchState = (TextView) layoutForm.findViewById(R.id.comp_home_poster_common_play_btn);
            poster = (ImageView) layoutForm.findViewById(R.id.comp_home_poster_pic);
        }

    }

}
